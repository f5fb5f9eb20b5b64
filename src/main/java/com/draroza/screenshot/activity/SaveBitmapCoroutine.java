/*
 * Compresses a bitmap into a file stream as the body of a suspend lambda used by
 * DrawingActivity.innerSaveFile. invoke builds a fresh copy through create with the same bitmap,
 * format, activity and stream, and runs it at once. invokeSuspend never suspends and returns the
 * result of compress boxed as a Boolean, using the quality that getJpegQuality gives at that
 * moment.
 */
package com.draroza.screenshot.activity;

import android.graphics.Bitmap;

import java.io.FileOutputStream;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

@DebugMetadata(c = "com.draroza.screenshot.activity.DrawingActivity$innerSaveFile$2", f = "DrawingActivity.kt", l = {}, m = "invokeSuspend")
public final class SaveBitmapCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
  public final Bitmap bitmap;
  public final Bitmap.CompressFormat format;
  public final DrawingActivity activity;
  public final FileOutputStream stream;

  public SaveBitmapCoroutine(Bitmap bitmap, Bitmap.CompressFormat format, DrawingActivity activity, FileOutputStream stream, Continuation<? super SaveBitmapCoroutine> completion) {
    super(2, (Continuation) completion);
    this.bitmap = bitmap;
    this.format = format;
    this.activity = activity;
    this.stream = stream;
  }

  @Override
  public final Continuation<Unit> create(Object obj, Continuation<?> completion) {
    // Each invocation gets a new instance with the captured values copied over, so no coroutine
    // state is shared between runs.
    return (Continuation<Unit>) (Continuation) new SaveBitmapCoroutine(this.bitmap, this.format, this.activity, this.stream, (Continuation) completion);
  }

  @Override
  public final Object invoke(Object obj, Object p2) {
    return ((SaveBitmapCoroutine) (Object) create((CoroutineScope) obj, (Continuation) p2)).invokeSuspend(Unit.INSTANCE);
  }

  @Override
  public final Object invokeSuspend(Object result) {
    CoroutineSingletons coroutine_suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
    // If the resume value carries a failure, it is rethrown before any compression happens.
    ResultKt.throwOnFailure(result);
    // A result of false means the bitmap was not written; the stream is neither flushed nor closed
    // here. Lossless formats such as PNG ignore the quality value.
    return Boolean.valueOf(this.bitmap.compress(this.format, this.activity.getJpegQuality(), this.stream));
  }
}
