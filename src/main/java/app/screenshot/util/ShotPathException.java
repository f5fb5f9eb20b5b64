package app.screenshot.util;

/**
 * No folder or file could be made for a capture; the message tells which step failed.
 */
public class ShotPathException extends RuntimeException {

    public ShotPathException(String message) {
        super(message);
    }
}
