/*
 * Holds the suspended state of CropImageActivity's save-and-finish step. label tracks progress and
 * result receives the value the step is resumed with. When resumed, invokeSuspend stores that
 * value and calls CropImageActivity.saveAndFinish again with this object, so the step carries on
 * from where it stopped.
 */
package com.draroza.screenshot.activity;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.coroutines.jvm.internal.DebugMetadata;

@DebugMetadata(c = "com.draroza.screenshot.activity.CropImageActivity", f = "CropImageActivity.kt", l = {418}, m = "innerSaveFileAndFinish")
public final class CropImageInnerSaveContinuation extends ContinuationImpl {
    public final CropImageActivity activity;
    public int label;
    public Object result;

    public CropImageInnerSaveContinuation(CropImageActivity cropImageActivity, Continuation<? super CropImageInnerSaveContinuation> continuation) {
        super((Continuation) continuation);
        this.activity = cropImageActivity;
    }

    public AtomicReference resultRef;
    public String fileName;
    public AtomicBoolean saving;

    @Override
    public Object invokeSuspend(Object obj) {
        this.result = obj;
        // OR-ing in the sign bit marks the object as resumed and keeps the lower bits. A label of
        // 1 becomes 1 | 0x80000000, so the step number can still be recovered.
        this.label |= Integer.MIN_VALUE;
        return CropImageActivity.saveAndFinish(this, null, activity, null);
    }
}
