package prefs;

import settings.LongSetting;

/**
 * App-wide values kept apart from the user's settings.
 */
public final class AppPrefs {

    /** When the start-up data was last loaded (ms); 0 before the first load. */
    public static final LongSetting lastStartupLoadTime = new LongSetting("lastStartupLoadTime");

    private AppPrefs() {
    }
}
