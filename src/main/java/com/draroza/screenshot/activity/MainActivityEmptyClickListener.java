/*
 * Click listener that keeps a MainActivity reference but does nothing, so taps on the view it is
 * attached to have no effect.
 */
package com.draroza.screenshot.activity;

import android.view.View;

public final class MainActivityEmptyClickListener implements View.OnClickListener {

    public final MainActivity mainActivity;

    public MainActivityEmptyClickListener(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void onClick(View v) {
        // do nothing
    }

}
