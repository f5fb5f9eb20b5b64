/*
 * When the address field loses focus, calls WebBrowserActivity.syncUrlBar for the activity;
 * gaining focus does nothing.
 */
package com.draroza.screenshot.activity;

import android.view.View;

public final class WebBrowserFocusChangeListener implements View.OnFocusChangeListener {

    public final WebBrowserActivity activity;

    public WebBrowserFocusChangeListener(WebBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
            WebBrowserActivity.syncUrlBar(this.activity);
        }
    }
}
