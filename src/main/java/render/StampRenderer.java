package render;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import java.util.ArrayList;

/** Text stamps: the list of stamp texts and each one drawn as a bitmap. */
public final class StampRenderer {
    private StampRenderer() {
    }

    /** Splits comma-separated stamp texts; blank entries are dropped. */
    public static ArrayList<String> parseStamps(String text) {
        ArrayList<String> stamps = new ArrayList<>();
        for (String part : text.split(",")) {
            String stamp = part.trim();
            if (!stamp.isEmpty()) {
                stamps.add(stamp);
            }
        }
        return stamps;
    }

    /** Bold text of the given size in color, ringed by an outline in outlineColor. */
    public static Bitmap renderStamp(String text, int size, int color, int outlineColor) {
        Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
        fill.setTypeface(Typeface.DEFAULT_BOLD);
        fill.setTextSize(size);
        fill.setColor(color);
        Paint outline = new Paint(fill);
        outline.setStyle(Paint.Style.STROKE);
        outline.setStrokeJoin(Paint.Join.ROUND);
        outline.setStrokeWidth(Math.max(2f, size / 8f));
        outline.setColor(outlineColor);
        String shown = text.trim().isEmpty() ? text : text.trim();
        Rect bounds = new Rect();
        fill.getTextBounds(shown, 0, shown.length(), bounds);
        int pad = (int) Math.ceil(outline.getStrokeWidth());
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, bounds.width() + 2 * pad),
                Math.max(1, bounds.height() + 2 * pad), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        float x = pad - bounds.left;
        float y = pad - bounds.top;
        canvas.drawText(shown, x, y, outline);
        canvas.drawText(shown, x, y, fill);
        return bitmap;
    }
}
