/*
 * Receives bitmap cache load results for the crop screen. It applies only the result whose key
 * matches the activity's current image path, recording success in imageLoaded and showing a toast
 * when loading succeeded.
 */
package com.draroza.screenshot.activity;

import android.text.TextUtils;

import com.draroza.screenshot.R;

import app.capture.BitmapCache;
import app.support.ToastUtils;

public final class CropCompleteListener2 implements BitmapCache.Callback {

    public final CropImageActivity activity;

    public CropCompleteListener2(CropImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResult(String key, boolean success) {
        CropImageActivity activity = this.activity;
        // TextUtils.equals treats two nulls as equal, and results for any other key are ignored.
        if (TextUtils.equals(activity.imagePath, key)) {
            activity.imageLoaded = success;
            if (success) {
                ToastUtils.showToastResource(R.string.toast_image_load_done, false);
            }
        }
    }
}
