package unnamed;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

import app.util.AppUtils;

/**
 * Writes the stack trace of an uncaught exception to a file in the app's folder of the given name
 * (files/StackTraces/<time>.txt), then hands the exception on to the handler that was in place.
 */
public class CustomizedExceptionHandler implements Thread.UncaughtExceptionHandler {

    private final String directoryName;
    private final Thread.UncaughtExceptionHandler previousHandler;

    public CustomizedExceptionHandler(String directoryName) {
        this.directoryName = directoryName;
        this.previousHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        try {
            Context context = AppUtils.getAppContext();
            File dir = new File(context.getFilesDir(), directoryName);
            if (dir.isDirectory() || dir.mkdirs()) {
                try (PrintWriter writer = new PrintWriter(new FileWriter(new File(dir, System.currentTimeMillis() + ".txt")))) {
                    writer.println("Thread: " + thread.getName());
                    throwable.printStackTrace(writer);
                }
            }
        } catch (Throwable ignored) {
            // Writing the trace must not hide the original exception.
        }
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, throwable);
        }
    }
}
