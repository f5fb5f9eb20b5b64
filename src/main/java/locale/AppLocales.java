package locale;

import androidx.core.os.LocaleListCompat;

/**
 * The app's chosen languages, as a LocaleListCompat for AppCompatDelegate.
 */
public final class AppLocales {

    /** No app language: the system's languages apply. */
    public static final AppLocales EMPTY = new AppLocales(LocaleListCompat.getEmptyLocaleList());

    public final LocaleListCompat locales;

    private AppLocales(LocaleListCompat locales) {
        this.locales = locales;
    }

    /** From comma-separated BCP 47 language tags, e.g. "de" or "pt-BR". */
    public static AppLocales fromTags(String tags) {
        return new AppLocales(LocaleListCompat.forLanguageTags(tags));
    }
}
