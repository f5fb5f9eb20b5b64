/*
 * Unchecked exception carrying only a message, so throwers need not declare it.
 */
package app.capture2;

public final class CaptureException extends RuntimeException {
    public CaptureException(String str) {
        super(str);
    }
}
