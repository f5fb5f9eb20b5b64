package common;

/**
 * State of the crash report screen: whether crashes are still handled (CrashReportActivity turns
 * it off while it shows one) and which screen its Cancel starts again.
 */
public final class CrashHandler {

    public static boolean crashHandlingEnabled = true;

    public static Class restartActivityClass;

    private CrashHandler() {
    }
}
