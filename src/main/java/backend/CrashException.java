package backend;

/** An error thrown on purpose to try the crash handling. */
public final class CrashException extends RuntimeException {
    public CrashException(String message, Throwable cause) {
        super(message, cause);
    }
}
