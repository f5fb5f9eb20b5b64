/*
 * Carries the callback for a pending connectThen: on result code 0 it runs that callback, and on
 * any other code it shows the helper's error toast only if showErrors was set.
 */
package com.android.vending;

import billing.BillingStateListener;

import com.android.billingclient.api.BillingResult;

import functions.Function0;

import internal.Intrinsics;

import lang.Unit;

public final class BillingSetupListener implements BillingStateListener {
    public final Function0<Unit> onSuccess;
    public final boolean showErrors;
    public final BillingHelper helper;

    public BillingSetupListener(Function0<Unit> onSuccess, boolean showErrors, BillingHelper billingHelper) {
        this.onSuccess = onSuccess;
        this.showErrors = showErrors;
        this.helper = billingHelper;
    }

    @Override
    public final void onBillingSetupFinished(BillingResult billingResult) {
        Intrinsics.checkNotNullParameter(billingResult, "billingResult");
        if (billingResult.a == 0) {
            this.onSuccess.invoke();
        } else if (this.showErrors) {
            this.helper.showBillingError(billingResult);
        }
    }

    @Override
    public final void onBillingServiceDisconnected() {
    }
}
