/*
 * Runnable that captures a kind, a target and an argument at construction and later makes one of
 * two calls. Kind 0 calls RemovalListeners.a, and any other kind calls CrashlyticsCore.h. The
 * stored objects are cast only in run, so mismatched types fail there with ClassCastException.
 */
package com.google.common.cache;

import com.google.firebase.crashlytics.internal.common.CrashlyticsCore;

import java.util.Map;

public final class a_2 implements Runnable {
    public final int c;
    public final Object d;
    public final Object f;

    public a_2(int kind, Object target, Object argument) {
        this.c = kind;
        this.d = target;
        this.f = argument;
    }

    // Kind 0 delivers a cache removal notification; any other kind runs the Crashlytics task.
    @Override
    public final void run() {
        switch (this.c) {
            case 0:
                RemovalListeners.a((RemovalListener) this.d, (RemovalNotification) this.f);
                return;
            default:
                CrashlyticsCore.h((CrashlyticsCore) this.d, (Map) this.f);
                return;
        }
    }
}
