/*
 * Runnable that shows its message as a short toast, so the toast can be posted with a delay.
 */
package com.draroza.screenshot.activity;

import android.widget.Toast;

import app.support.ToastUtils;

public final class ToastRunnable implements Runnable {
    public final String message;
    
    public ToastRunnable(String message) {
        this.message = message;
    }

    @Override
    public final void run() {
        ToastUtils.showToast(Toast.LENGTH_SHORT, message, false);
    }
}
