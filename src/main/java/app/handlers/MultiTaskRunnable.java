package app.handlers;

import android.widget.ImageView;

import billing.BillingClientManager;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.j_2;
import com.google.android.gms.internal.play_billing.zzbt;
import com.google.android.gms.internal.play_billing.zzie;
import com.draroza.base.activity.PassCodeActivity;
import purchases.QueryResult;
import settings.AppSettings;
import settings.StringSetting;
import util.CloseableUtils;

/**
 * One Runnable for two jobs chosen by kind. 0 checks an entered passcode; 1 reports a timed-out
 * async billing call. The casts in run() depend on which constructor was used.
 */
public final class MultiTaskRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public final Object data;

    public MultiTaskRunnable(PassCodeActivity target, String data) {
        this.kind = 0;
        this.target = target;
        this.data = data;
    }

    public MultiTaskRunnable(BillingClientManager data, j_2 target) {
        this.kind = 1;
        this.data = data;
        this.target = target;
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

                // data must be non-null; a null stored passcode simply fails the match.
                boolean success = input.equals(value);

                PassCodeActivity activity = (PassCodeActivity) target;

                if (success) {
                    // Only Unlock mode clears the stored passcode and rewrites the enabled flag.
                    // Other modes just finish on a match.
                    if (activity.mode == PassCodeMode.Unlock) {
                        AppSettings.enabledPasscode.setValue(CloseableUtils.isNotEmpty(""));
                        setting.setValue("");
                    }

                    activity.finish();
                } else {
                    // On a mismatch the screen stays open and entered digits are cleared. The
                    // locked flag is left as it is.
                    activity.subtitleView.setText(com.draroza.screenshot.R.string.passcode_not_match);
                    activity.inputCount = 0;
                    ImageView[] views = activity.dotViews;
                    for (ImageView view : views) {
                        view.setImageResource(2131230959);
                    }
                }
                break;

            case 1:
                BillingClientManager billingClientManager = (BillingClientManager) data;

                j_2 callback = (j_2) target;

                zzie eventType = zzie.EXECUTE_ASYNC_TIMEOUT;

                com.android.billingclient.api.a_2 billingResult =
                        com.android.billingclient.api.b_2.k;

                // The timeout is logged as event 7 before the callback runs, so it is recorded
                // even if the callback throws.
                billingClientManager.logBillingEvent(7, billingResult, eventType);
                QueryResult result = new QueryResult(zzbt.zzk(), zzbt.zzk());
                callback.b(billingResult, result);
                break;
        }
    }
}
