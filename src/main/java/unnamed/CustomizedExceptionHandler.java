package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Process;

import com.draroza.base.activity.CrashReportActivity;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

import app.util.AppUtils;
import common.CrashHandler;

/**
 * Writes the stack trace of an uncaught exception to a file in the app's folder of the given name
 * (files/StackTraces/<time>.txt) and starts the crash report screen on it, ending the process. While
 * crash handling is off (the crash report screen is showing) or the screen can't be started, it
 * hands the exception on to the handler that was in place.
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
                File file = new File(dir, System.currentTimeMillis() + ".txt");
                try (PrintWriter writer = new PrintWriter(new FileWriter(file))) {
                    writer.println("Thread: " + thread.getName());
                    throwable.printStackTrace(writer);
                }
                if (CrashHandler.crashHandlingEnabled) {
                    context.startActivity(new Intent(context, CrashReportActivity.class)
                            .putExtra("cause", String.valueOf(throwable))
                            .putExtra("file_path", file.getPath())
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                    Process.killProcess(Process.myPid());
                    return;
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
