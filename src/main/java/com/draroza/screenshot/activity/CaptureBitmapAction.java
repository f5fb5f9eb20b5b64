/*
 * Holds a preview fragment and a bitmap. When invoked, it passes a new
 * PreviewFragment.SaveBitmapCoroutine for that bitmap to a call that also takes the fragment, then
 * returns a fixed result value.
 */
package com.draroza.screenshot.activity;

import android.graphics.Bitmap;

public final class CaptureBitmapAction implements j4.a_2 {

    public final PreviewFragment activity;
    public final Bitmap bitmap;

    public CaptureBitmapAction(PreviewFragment activity, Bitmap bitmap) {
        this.activity = activity;
        this.bitmap = bitmap;
    }

    @Override
    public final Object invoke() {
        PreviewFragment activity = this.activity;
        u4.e_2.b(I1.b_2.d(activity), null,
                new PreviewFragment.SaveBitmapCoroutine(activity, this.bitmap, null), 3);
        return X3.l_2.a;
    }
}
