/*
 * Gives ItemAdapter a new ColorSwatchHolder for each binder. The holder uses this context to size
 * the outline of the transparent swatch.
 */
package app.dialog2;

import android.content.Context;

import adapter.ItemViewBinder;
import adapter.ItemViewFactory;

public final class ColorItemFactory implements ItemViewFactory<Integer> {

    public final Context context;

    public ColorItemFactory(Context context) {
        this.context = context;
    }

    @Override
    public ItemViewBinder createBinder() {
        return new ColorSwatchHolder(this);
    }
}
