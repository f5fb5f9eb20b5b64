/*
 * Takes text entered in an input dialog and sends it, trimmed, to LicenseVerifier while a waiting
 * dialog from DialogHelper.showCountdownDialog is open. On failure the waiting dialog closes and
 * the error message is shown in a message dialog. On success it closes, the ads-removed flag is
 * set, an AdFreeSettingsTask is queued on AsyncSettings.SETTINGS, and a thank-you toast appears.
 */
package com.draroza.screenshot.activity;

import android.app.Dialog;
import app.billing.RefundChecker;
import app.billing.AdFreeSettingsTask;
import app.dialog2.DialogHelper;
import app.dialog2.InputDialogBuilder;
import app.support.LicenseVerifier;
import app.support.ToastUtils;
import concurrent.task.AsyncSettings;
import concurrent.task.SafeCallback;

public final class LicenseKeyCallback implements InputDialogBuilder.TextCallback {

    public final MainActivity activity;

    public LicenseKeyCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTextConfirmed(String text) {
        final MainActivity mainActivity = activity;
        final androidx.appcompat.app.AlertDialog dialog = DialogHelper.showCountdownDialog(mainActivity, null, 0);
        // Trimming strips spaces and trailing newlines from a pasted key before it is sent.
        LicenseVerifier.requestLicense(text.trim(), new SafeCallback<String>() {
            @Override
            public void handleError(Exception e) {
                ((Dialog) dialog).dismiss();
                // Both callbacks dismiss the waiting dialog first, so it closes whichever way the
                // request ends.
                DialogHelper.showMessageDialog(mainActivity, e.getMessage(), null);
            }

            @Override
            public void handleSuccess(String result) {
                ((Dialog) dialog).dismiss();
                // The flag is set before the task is submitted.
                RefundChecker.HAS_REMOVED_ADS.setValue(true);

                AsyncSettings.SETTINGS.submit(new AdFreeSettingsTask());

                // show toast
                ToastUtils.showToast(0, "Thank you", false);
            }
        });
    }

}
