/*
 * Binds one palette entry to a swatch view. createView inflates the layout and keeps the swatch
 * child, and bind paints that child with the entry's color. createView must run before bind, since
 * bind draws on the view it stored.
 */
package app.dialog2;

import android.annotation.SuppressLint;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;

import adapter.ItemViewBinder;
import app.support.ScreenUtils;
import com.draroza.screenshot.R;

public final class ColorSwatchHolder implements ItemViewBinder {

    public final ColorItemFactory factory;
    public View swatch;

    public ColorSwatchHolder(ColorItemFactory factory) {
        this.factory = factory;
    }

    public final View createView(LayoutInflater inflater) {
        @SuppressLint("InflateParams") View view = inflater.inflate(R.layout.swatch, null, false);
        swatch = view.findViewById(R.id.swatch);
        return view;
    }

    @Override
    public final void bind(Object value) {
        Integer color = (Integer) value;

        swatch.setBackgroundColor(color);

        // Color 0 is the palette's transparent entry and would be invisible as a plain fill, so it
        // gets a 1 dp outline with a transparent fill that replaces the background just set.
        if (color.intValue() == 0) {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.RECTANGLE);
            drawable.setStroke(ScreenUtils.dipToPx(factory.context, 1.0F), 0xFF000000);
            drawable.setColor(0x00000000);
            swatch.setBackground(drawable);
        }
    }
}
