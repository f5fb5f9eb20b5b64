package widget;

import android.content.Context;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The action-bar title: its text shrinks to fit the bar, never growing past the maximum size.
 */
public class TitleTextView extends AppCompatTextView {

    private float maxTextSize;

    public TitleTextView(Context context) {
        super(context);
    }

    /** The largest text size, in pixels. */
    public void setMaxTextSize(int maxTextSize) {
        this.maxTextSize = maxTextSize;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        fitText(right - left - getPaddingLeft() - getPaddingRight());
    }

    private void fitText(int width) {
        if (width <= 0 || maxTextSize <= 0 || getText() == null) return;
        float size = maxTextSize;
        getPaint().setTextSize(size);
        while (size > 8 && getPaint().measureText(getText().toString()) > width) {
            size -= 1;
            getPaint().setTextSize(size);
        }
        if (size != getTextSize()) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }
}
