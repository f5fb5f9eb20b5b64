/*
 * Kotlin suspend lambda that writes a bitmap to a file path from a coroutine. create copies the
 * captured bitmap, activity and path into a fresh instance bound to the given completion. invoke
 * creates one and runs invokeSuspend right away, and the body does one blocking save with no
 * suspension point.
 */
package com.draroza.screenshot.activity;

import android.graphics.Bitmap;

import app.screenshot.util.ScreenshotSettings;
import app.support.BitmapSaver;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

// com.draroza.screenshot.activity.DrawingActivity$innerSaveFile$3
@DebugMetadata(c = "com.draroza.screenshot.activity.DrawingActivity$innerSaveFile$3", f = "DrawingActivity.kt", l = {}, m = "invokeSuspend")
public final class SaveBitmapContinuation extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Bitmap bitmap;
    public final DrawingActivity activity;
    public final String path;

    public SaveBitmapContinuation(Continuation completion, Bitmap bitmap, DrawingActivity activity, String path) {
        // The arity of 2 passed to SuspendLambda matches Function2, which takes a coroutine scope
        // and a continuation.
        super(2, completion);
        this.bitmap = bitmap;
        this.path = path;
        this.activity = activity;
    }

    @Override
    public final Continuation<Unit> create(Object obj, Continuation<?> completion) {
        SaveBitmapContinuation saveBitmapContinuation = new SaveBitmapContinuation(completion, this.bitmap, this.activity, this.path);
        return (Continuation<Unit>) (Continuation) saveBitmapContinuation;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((SaveBitmapContinuation) (Object) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSuspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        // A failed result passed in is rethrown before any file is written.
        ResultKt.throwOnFailure(obj);
        // The alpha flag and JPEG quality are read at save time, so setting changes made after
        // construction still apply.
        BitmapSaver.saveBitmap(this.bitmap, this.path, ScreenshotSettings.imagePngHasAlpha.get(), activity.getJpegQuality());
        return Unit.INSTANCE;
    }
}
