/*
 * Function callback that takes a Uri, turns it into a string and starts a new DrawingActivity for
 * it through DrawingActivity.Launcher.createIntent, returning Unit.
 */
package com.draroza.screenshot.activity;

import android.net.Uri;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class UriShareInvoker implements Function1<Uri, Unit> {

    public final DrawingActivity drawingActivity;

    public UriShareInvoker(DrawingActivity drawingActivity) {
        this.drawingActivity = drawingActivity;
    }

    @Override
    public Unit invoke(Uri uri) {
        int[] colors = DrawingActivity.PALETTE;
        String.valueOf(uri);
        DrawingActivity activity = drawingActivity;

        // A null uri becomes the text "null" through String.valueOf, so the intent is still built
        // and started.
        activity.startActivity(DrawingActivity.Launcher.createIntent(activity, String.valueOf(uri)));

        return Unit.INSTANCE;
    }

}
