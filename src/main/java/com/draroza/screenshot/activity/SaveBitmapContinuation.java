package com.draroza.screenshot.activity;

import android.graphics.Bitmap;

import app.screenshot.util.ScreenshotSettings;
import app.support.BitmapSaver;

// com.draroza.screenshot.activity.DrawingActivity$innerSaveFile$3
@c4.e_2(c = "com.draroza.screenshot.activity.DrawingActivity$innerSaveFile$3", f = "DrawingActivity.kt", l = {}, m = "invokeSuspend")
public final class SaveBitmapContinuation extends c4.h_2 implements j4.p_2 {
    // Save block for DrawingActivity: writes one bitmap to a path off the caller.
    public final Bitmap bitmap;
    public final DrawingActivity activity;
    public final String path;

    public SaveBitmapContinuation(a4.e_2 completion, Bitmap bitmap, DrawingActivity activity, String path) {
        super(2, completion);
        this.bitmap = bitmap;
        this.path = path;
        this.activity = activity;
    }

    @Override
    public final a4.e_2<X3.l_2> create(Object obj, a4.e_2<?> completion) {
        // Each run gets a new instance bound to its own completion, carrying the same bitmap,
        // activity and path.
        SaveBitmapContinuation saveBitmapContinuation = new SaveBitmapContinuation(completion, this.bitmap, this.activity, this.path);
        return (a4.e_2<X3.l_2>) (a4.e_2) saveBitmapContinuation;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Builds the instance for this completion and runs its body at once.
        return ((SaveBitmapContinuation) create((u4.C_2) obj, (a4.e_2) obj2)).invokeSuspend(X3.l_2.a);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        b4.a_2 coroutineSuspended = b4.a_2.COROUTINE_SUSPENDED;
        X3.g_2.b(obj);
        // The PNG alpha setting and JPEG quality are read when the body runs, not when the block
        // was created.
        BitmapSaver.saveBitmap(this.bitmap, this.path, ScreenshotSettings.imagePngHasAlpha.get(), activity.getJpegQuality());
        return X3.l_2.a;
    }
}
