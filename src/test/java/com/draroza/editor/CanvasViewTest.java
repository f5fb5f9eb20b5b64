package com.draroza.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.editor.items.TextItem;
import app.menu.BaseTestApplication;
import drawing.TextStyle;

/** The canvas rules the editor's jobs rest on: drawing, undo and redo, text, stickers, crop. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = BaseTestApplication.class)
public class CanvasViewTest {
    private CanvasView canvas;

    @Before
    public void setUp() {
        canvas = new CanvasView(RuntimeEnvironment.getApplication());
        // A 200x100 white image shown in a 400x200 view: view pixels are image pixels times 2.
        Bitmap image = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.WHITE);
        canvas.setBitmap(image);
        canvas.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        canvas.layout(0, 0, 400, 200);
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        canvas.onTouchEvent(event);
        event.recycle();
    }

    private void drag(float x0, float y0, float x1, float y1) {
        touch(MotionEvent.ACTION_DOWN, x0, y0);
        touch(MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2);
        touch(MotionEvent.ACTION_MOVE, x1, y1);
        touch(MotionEvent.ACTION_UP, x1, y1);
    }

    @Test
    public void penStrokeLandsInImagePixelsAndUndoRedoHidesAndShowsIt() {
        canvas.setMode(CanvasView.ItemKind.SHAPE);
        canvas.setDrawer(CanvasView.ShapeType.PEN);
        canvas.setPaintStrokeColor(Color.BLUE);
        canvas.setPaintStrokeWidth(6f);
        assertFalse(canvas.hasChanges());

        drag(40, 100, 360, 100);

        assertTrue(canvas.hasChanges());
        Bitmap saved = canvas.getBitmapByMatrix();
        assertEquals(200, saved.getWidth());
        assertEquals(Color.BLUE, saved.getPixel(100, 50));
        assertEquals(Color.WHITE, saved.getPixel(100, 20));

        canvas.setHistoryIndex(canvas.getHistoryIndex() - 1);
        assertFalse(canvas.hasChanges());
        assertEquals(Color.WHITE, canvas.getBitmapByMatrix().getPixel(100, 50));

        canvas.setHistoryIndex(canvas.getHistory().size());
        assertEquals(Color.BLUE, canvas.getBitmapByMatrix().getPixel(100, 50));
    }

    @Test
    public void drawingAfterUndoDropsTheUndoneItems() {
        canvas.setMode(CanvasView.ItemKind.SHAPE);
        canvas.setDrawer(CanvasView.ShapeType.RECTANGLE);
        drag(20, 20, 80, 80);
        drag(200, 20, 260, 80);
        canvas.setHistoryIndex(canvas.getHistoryIndex() - 1);

        drag(100, 100, 150, 150);

        assertEquals(3, canvas.getHistory().size());
        assertEquals(3, canvas.getHistoryIndex());
    }

    @Test
    public void textModeTapAddsTheTextWithItsStyleAndColour() {
        canvas.setMode(CanvasView.ItemKind.TEXT);
        canvas.setTextColor(Color.RED);
        canvas.setTextSize(30);
        canvas.setTextStyle(new TextStyle(1, Color.BLACK, 0));
        canvas.setText("Hi");

        touch(MotionEvent.ACTION_DOWN, 40, 40);
        touch(MotionEvent.ACTION_UP, 40, 40);

        CanvasItem item = canvas.getHistory().get(1);
        assertTrue(item instanceof TextItem);
        TextItem text = (TextItem) item;
        assertEquals("Hi", text.text);
        assertEquals(20f, text.x, 0.01f);
        assertTrue(text.getTextPaint().isFakeBoldText());
        Bitmap saved = canvas.getBitmapByMatrix();
        boolean red = false;
        for (int x = 20; x < 60 && !red; x++) {
            for (int y = 20; y < 60 && !red; y++) {
                red = Color.red(saved.getPixel(x, y)) > 200 && Color.green(saved.getPixel(x, y)) < 80;
            }
        }
        assertTrue(red);
    }

    @Test
    public void stickerIsPlacedOnTheShownImageAndMovesWithADrag() {
        Bitmap sticker = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        sticker.eraseColor(Color.GREEN);
        canvas.addBitmap(sticker);
        // Centred, a quarter of the way down: image (100, 25).
        assertEquals(Color.GREEN, canvas.getBitmapByMatrix().getPixel(100, 25));

        canvas.setMode(CanvasView.ItemKind.STICKER);
        drag(200, 50, 300, 150);

        Bitmap saved = canvas.getBitmapByMatrix();
        assertEquals(Color.WHITE, saved.getPixel(100, 25));
        assertEquals(Color.GREEN, saved.getPixel(150, 75));
    }

    @Test
    public void cropKeepsItemsInPlaceAndSnapshotStaysFullSize() {
        canvas.setMode(CanvasView.ItemKind.SHAPE);
        canvas.setDrawer(CanvasView.ShapeType.PEN);
        canvas.setPaintStrokeColor(Color.BLUE);
        drag(240, 40, 360, 40);
        Bitmap original = canvas.getOriginalBitmap();
        Rect rect = new Rect(100, 0, 200, 50);

        canvas.applyCrop(Bitmap.createBitmap(original, 100, 0, 100, 50), rect);

        Bitmap saved = canvas.getBitmapByMatrix();
        assertEquals(100, saved.getWidth());
        assertEquals(50, saved.getHeight());
        assertEquals(Color.BLUE, saved.getPixel(50, 20));
        assertEquals(200, canvas.getSnapshot(true).getWidth());
        assertNotEquals(null, canvas.getCropInfo());

        canvas.applyCrop(null, null);
        assertEquals(200, canvas.getBitmapByMatrix().getWidth());
    }
}
