package directory;

import android.content.Context;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.TextViewCompat;

/**
 * A text view whose text shrinks to fit its width, up to a largest size.
 */
public class AutoSizeTextView extends AppCompatTextView {

    public AutoSizeTextView(Context context) {
        super(context);
    }

    /** Largest text size in pixels; the text shrinks down to a quarter of it. */
    public void setMaxTextSize(int maxPx) {
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(this, Math.max(1, maxPx / 4), Math.max(2, maxPx), 1,
                TypedValue.COMPLEX_UNIT_PX);
    }
}
