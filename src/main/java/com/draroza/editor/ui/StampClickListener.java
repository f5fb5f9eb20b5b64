package com.draroza.editor.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import app.editor.items.AltStickerItem;
import app.editor.model.BitmapHolder;
import app.screenshot.util.ScreenshotUtils;

import com.draroza.editor.CanvasView;
import com.draroza.screenshot.activity.DrawingActivity;

import java.util.Random;

/**
 * Turns a tap on a stamp grid cell into a sticker on the canvas. The cell's tag holds the rendered
 * stamp bitmap, which is placed so that its center lands at half the base image's width and a
 * quarter of its height. That position is then shifted by a random amount, and the bitmap is
 * wrapped in a non-movable, non-resizable stamp item. The item is added to the canvas, selected
 * and drawn, and an analytics event is logged.
 */
public final class StampClickListener implements View.OnClickListener {
    @Override
    public void onClick(View view) {
        Bitmap bitmap = (Bitmap) view.getTag();
        Context context = view.getContext();
        // Taps from views whose context is not the drawing activity do nothing.
        if (context instanceof DrawingActivity) {
            DrawingActivity activity = (DrawingActivity) context;
            CanvasView canvasView = activity.getCanvasView();
            int centerX, centerY;
            BitmapHolder holder = canvasView.bottomBgImage;
            // The bottom background image sets the placement when one is present; otherwise the
            // canvas background bitmap does, and that bitmap must not be null.
            Bitmap baseBitmap = holder != null ? holder.bitmap : canvasView.backgroundBitmap;
            centerX = baseBitmap.getWidth() / 2;
            centerY = baseBitmap.getHeight() / 4;

            AltStickerItem item = new AltStickerItem(canvasView.getContext());
            item.state = CanvasView.ItemKind.STAMP;
            item.movable = false;
            item.resizable = false;
            item.setColor(canvasView.currentColor);
            float scale = canvasView.itemSize;

            // These are the top-left coordinates that center the stamp on the target point; for a
            // 1000x800 base and a 100x60 stamp, the center is (500, 200) and the offset is (450,
            // 170).
            float offsetX = centerX - bitmap.getWidth() / 2f;
            float offsetY = centerY - bitmap.getHeight() / 2f;

            Random random = new Random();
            // Each axis moves by -100 to 199; for example, nextInt returning 20 moves the stamp 80
            // pixels left or up.
            offsetX += random.nextInt(300) - 100;
            offsetY += random.nextInt(300) - 100;
            // A negative offset is replaced by a fresh random value from 0 to 299 instead of being
            // clamped, so the stamp never starts left of or above the image edge.
            if (offsetX < 0) {
                offsetX = random.nextInt(300);
            }
            if (offsetY < 0) {
                offsetY = random.nextInt(300);
            }
            item.setImage(bitmap, offsetX, offsetY, scale);
            // The image is placed first and the canvas's current item transform is applied
            // afterwards.
            item.transform(canvasView.itemTransform);
            canvasView.addItem(item);
            canvasView.selectItem(item);
            canvasView.invalidate();

            ScreenshotUtils.logAnalyticsEvent(activity, "drawing_stamp_add");
        }
    }
}
