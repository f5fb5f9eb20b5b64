/*
 * Exposes the connected accessibility service through the static instance field and reports
 * capture failures as toasts. instance is set when the system connects the service and cleared in
 * onDestroy. Both changes send the same local broadcast action, so a receiver learns only that the
 * state changed and must read instance to know which way it went.
 */
package com.draroza.screenshot.service;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.draroza.screenshot.R;
import app.capture2.CommonUtils2;
import app.support.ToastUtils;
import app.screenshot.util.ScreenshotUtils;

import android.accessibilityservice.AccessibilityService;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Toast;

public final class MyAccessibilityService extends AccessibilityService {
    public static MyAccessibilityService instance;

    @Override
    public final void onAccessibilityEvent(AccessibilityEvent event) {
    }

    @Override
    public final void onInterrupt() {
    }

    @Override
    public final void onServiceConnected() {
        super.onServiceConnected();

        instance = this;
        CommonUtils2.sendAction("ACTION_ACCESSIBILITY_STATE_CHANGED", LocalBroadcastManager.getInstance(this));
    }

    @Override
    public final void onDestroy() {
        instance = null;
        CommonUtils2.sendAction("ACTION_ACCESSIBILITY_STATE_CHANGED", LocalBroadcastManager.getInstance(this));

        super.onDestroy();
    }

    /**
     * Error code 3 gets its own message; any other code is shown as "(code:N)".
     */
    public final void showError(int errorCode, String source) {
        // For code 5 the text ends with the cant_capture string followed directly by "(code:5)",
        // with no space between them.
        ToastUtils.showToast(
                Toast.LENGTH_SHORT,
                "[Accessibility service] " + getString(R.string.cant_capture)
                        + (errorCode == 3
                        ? " Too little time has elapsed since the last screenshot."
                        : "(code:" + errorCode + ")"),
                false
        );
        // source is passed on unchanged after the toast is shown.
        ScreenshotUtils.logAnalyticsEvent(this, source);
    }
}
