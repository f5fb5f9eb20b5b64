/*
 * Loads the item's bitmap through the adapter on whichever thread runs it, then posts a
 * TaggedLoadRunnable carrying the same step, item, holder and adapter to the UI thread, so view
 * updates happen there only after loading ends.
 */
package com.draroza.screenshot.activity;

import concurrent.task.CommonExecutors;

public final class DelayedStepRunnable implements Runnable {
    public final PhotoStripAdapter owner;
    public final PhotoItem item;
    public final PhotoStripAdapter.PhotoItemHolder listener;
    public final int step;

    public DelayedStepRunnable(int step, PhotoItem item, PhotoStripAdapter.PhotoItemHolder listener, PhotoStripAdapter owner) {
        this.owner = owner;
        this.item = item;
        this.listener = listener;
        this.step = step;
    }

    @Override
    public final void run() {
        int currentStep = step;
        PhotoItem item2 = item;
        owner.loadBitmap(item2);
        CommonExecutors.runOnUiThread(new TaggedLoadRunnable(currentStep, item2, listener, owner));
    }
}
