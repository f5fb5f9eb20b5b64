/*
 * Keeps the resume state for DrawingActivity.saveResultAndFinish. invokeSuspend records the value
 * it is resumed with, flags label, and passes itself back into that method along with the
 * activity.
 */
package com.draroza.screenshot.activity;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

// com.draroza.screenshot.activity.DrawingActivity
@c4.e_2(c = "com.draroza.screenshot.activity.DrawingActivity", f = "DrawingActivity.kt", l = 557, m = "innerSaveFileAndFinish")
public final class InnerSaveFileAndFinishContinuation extends c4.c_2 {
    public final DrawingActivity activity;
    public Object result;
    public int label;
    public AtomicBoolean saving;
    public String path;
    public AtomicReference pendingRef;

    public InnerSaveFileAndFinishContinuation(DrawingActivity activity, a4.e_2<? super InnerSaveFileAndFinishContinuation> completion) {
        super((a4.e_2) completion);
        this.activity = activity;
    }

    @Override
    public final Object invokeSuspend(Object obj) throws IOException {
        this.result = obj;
        // ORing in Integer.MIN_VALUE sets only the sign bit, so the lower bits of label are kept;
        // for example, a label of 1 becomes 0x80000001.
        this.label |= Integer.MIN_VALUE;
        return DrawingActivity.saveResultAndFinish(this, null, activity, null);
    }
}
