/*
 * Coroutine body that writes a bitmap to a path. It has the same fields and write call as
 * SaveBitmapContinuation but is built on differently named base types. create copies the bitmap,
 * activity and path into a fresh instance for a new completion, and invoke builds one and runs it
 * at once.
 */
package com.draroza.screenshot.activity;

import android.graphics.Bitmap;

import app.screenshot.util.ScreenshotSettings;
import app.support.BitmapSaver;

// com.draroza.screenshot.activity.DrawingActivity$innerSaveFile$5
@c4.e_2(c = "com.draroza.screenshot.activity.DrawingActivity$innerSaveFile$5", f = "DrawingActivity.kt", l = {}, m = "invokeSuspend")
public final class SaveBitmapAltContinuation extends c4.h_2 implements j4.p_2 {
    public final Bitmap bitmap;
    public final DrawingActivity activity;
    public final String path;

    public SaveBitmapAltContinuation(a4.e_2 completion, Bitmap bitmap, DrawingActivity activity, String path) {
        super(2, completion);
        this.bitmap = bitmap;
        this.path = path;
        this.activity = activity;
    }

    @Override
    public final a4.e_2<X3.l_2> create(Object obj, a4.e_2<?> completion) {
        SaveBitmapAltContinuation saveBitmapContinuation = new SaveBitmapAltContinuation(completion, this.bitmap, this.activity, this.path);
        return (a4.e_2<X3.l_2>) (a4.e_2) saveBitmapContinuation;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((SaveBitmapAltContinuation) create((u4.C_2) obj, (a4.e_2) obj2)).invokeSuspend(X3.l_2.a);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        b4.a_2 coroutineSuspended = b4.a_2.COROUTINE_SUSPENDED;
        X3.g_2.b(obj);
        // PNG alpha comes from the imagePngHasAlpha setting and JPEG quality from the activity,
        // both read when the body runs rather than at construction.
        BitmapSaver.saveBitmap(this.bitmap, this.path, ScreenshotSettings.imagePngHasAlpha.get(), activity.getJpegQuality());
        return X3.l_2.a;
    }
}
