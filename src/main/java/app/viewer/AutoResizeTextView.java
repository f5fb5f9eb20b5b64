package app.viewer;

import android.content.Context;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A one- or two-line title that shrinks its text, never above the maximum size in pixels, until it
 * fits its width.
 */
public class AutoResizeTextView extends AppCompatTextView {
    public int maxTextSize;

    public AutoResizeTextView(Context context) {
        super(context);
    }

    public void setMaxTextSize(int maxTextSize) {
        this.maxTextSize = maxTextSize;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        if (maxTextSize <= 0 || width <= 0 || getText().length() == 0) {
            return;
        }
        float size = maxTextSize;
        getPaint().setTextSize(size);
        // One pixel at a time down to a floor of a third of the maximum.
        while (size > maxTextSize / 3f && getPaint().measureText(getText().toString()) > width * Math.max(1, getMaxLines() == Integer.MAX_VALUE ? 1 : getMaxLines())) {
            size -= 1f;
            getPaint().setTextSize(size);
        }
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
