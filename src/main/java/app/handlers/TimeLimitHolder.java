/*
 * Holds a single lazily created time limit, set to Long.MAX_VALUE, or to 0 when the passcode
 * setting is enabled at the moment Holder is first used; later changes to that setting leave limit
 * unchanged.
 */
package app.handlers;

import settings.AppSettings;

public final class TimeLimitHolder {
    public long limit;

    public static final class Holder {
        public static final TimeLimitHolder INSTANCE;

        static {
            TimeLimitHolder timeLimitHolder = new TimeLimitHolder();
            timeLimitHolder.limit = Long.MAX_VALUE;

            if (AppSettings.enabledPasscode.getValue()) {
                timeLimitHolder.limit = 0;
            }

            INSTANCE = timeLimitHolder;
        }
    }
}
