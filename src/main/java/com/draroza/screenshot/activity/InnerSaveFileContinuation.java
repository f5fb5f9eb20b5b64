/*
 * Holds the suspended state of DrawingActivity.innerSaveFile: the state label, the last resume
 * result, and the locals that must survive each suspension, such as the stream, flags, saver,
 * bitmap reference and file descriptor. Resuming stores the result, sets the top bit of label, and
 * re-enters innerSaveFile with null arguments. innerSaveFile therefore reads everything it needs
 * from this object rather than from its parameters.
 */
package com.draroza.screenshot.activity;

import android.os.ParcelFileDescriptor;

import continuation.ContinuationImpl;
import continuation.DebugMetadata;
import coroutines.Continuation;
import document.DocumentInfo;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

@DebugMetadata(c = "com.draroza.screenshot.activity.DrawingActivity", f = "DrawingActivity.kt", l = {
        488, 490, 494, 505, 513,
        514, 516, 529, 540, 541, 543
}, m = "innerSaveFile")
public final class InnerSaveFileContinuation extends ContinuationImpl {
  public int label;
  public Object result;
  public final DrawingActivity activity;
  public FileOutputStream stream;
  public AtomicBoolean done;
  public DocumentInfo bitmapSaver;
  public AtomicReference bitmapRef;
  public ParcelFileDescriptor descriptor;
  public boolean finished;

  public InnerSaveFileContinuation(DrawingActivity activity, Continuation<? super InnerSaveFileContinuation> completion) {
    super((Continuation) completion);
    this.activity = activity;
  }

  @Override
  public final Object invokeSuspend(Object result) throws IOException {
    this.result = result;
    // The sign bit marks a resume, so innerSaveFile reuses this continuation instead of wrapping a
    // new one.
    this.label |= Integer.MIN_VALUE;
    return this.activity.innerSaveFile(null, null, null, null, this);
  }
}
