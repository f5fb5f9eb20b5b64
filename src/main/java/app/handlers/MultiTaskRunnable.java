/*
 * Checks a typed passcode against the stored one for a passcode screen. A match finishes the
 * screen, and in Unlock mode it first clears the stored passcode and rewrites the enabled flag. A
 * mismatch shows an error subtitle, sets the digit count back to 0 and resets every dot image.
 */
package app.handlers;

import android.widget.ImageView;

import com.draroza.base.activity.PassCodeActivity;
import settings.AppSettings;
import settings.StringSetting;
import util.CloseableUtils;

/**
 * One Runnable for jobs chosen by kind. 0 checks an entered passcode; any other kind does
 * nothing.
 */
public final class MultiTaskRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public final Object data;

    /**
     * This is the only constructor, so kind is always 0 and data must be the entered passcode as a
     * String.
     */
    public MultiTaskRunnable(PassCodeActivity target, String data) {
        this.kind = 0;
        this.target = target;
        this.data = data;
    }

    @Override
    public final void run() {
        Object data = this.data;
        Object target = this.target;

        switch (kind) {
            case 0:
                TimeLimitHolder holder = TimeLimitHolder.Holder.INSTANCE;

                StringSetting setting = AppSettings.userPasscode;

                String value = setting.getValue();

                String input = (String) data;

                // The comparison uses String.equals on the input, so the input must be non-null;
                // for example, input 1234 against a stored 1234 succeeds, while 1243 fails.
                boolean success = input.equals(value);

                PassCodeActivity activity = (PassCodeActivity) target;

                if (success) {
                    if (activity.getMode() == PassCodeMode.Unlock) {
                        AppSettings.enabledPasscode.setValue(CloseableUtils.isNotEmpty(""));
                        setting.setValue("");
                    }

                    activity.finish();
                } else {
                    activity.subtitleView.setText(com.draroza.screenshot.R.string.passcode_not_match);
                    // Setting the count back to 0 lets the next attempt start filling from the
                    // first dot again.
                    activity.setDigitCount(0);
                    ImageView[] views = activity.dotViews;
                    for (ImageView view : views) {
                        view.setImageResource(2131230959);
                    }
                }
                break;

        }
    }
}
