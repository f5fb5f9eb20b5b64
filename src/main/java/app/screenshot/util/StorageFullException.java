package app.screenshot.util;

/**
 * The disk is full (ENOSPC): saving stops instead of trying other folders.
 */
public class StorageFullException extends RuntimeException {

    public StorageFullException(Throwable cause) {
        super(cause);
    }
}
