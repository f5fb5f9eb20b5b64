package ui;

import androidx.appcompat.app.AppCompatDelegate;

import locale.AppLocales;

/**
 * Applies the app's dark-mode and language settings through AppCompatDelegate.
 */
public final class ThemeHelper {

    private ThemeHelper() {
    }

    /** The dark-mode setting: 0 off, 2 on, 1 (or any other value) follows the system. */
    public static void setNightMode(int darkMode) {
        int mode;
        if (darkMode == 0) {
            mode = AppCompatDelegate.MODE_NIGHT_NO;
        } else if (darkMode == 2) {
            mode = AppCompatDelegate.MODE_NIGHT_YES;
        } else {
            mode = AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM;
        }
        AppCompatDelegate.setDefaultNightMode(mode);
    }

    public static void setLocales(AppLocales locales) {
        AppCompatDelegate.setApplicationLocales(locales.locales);
    }
}
