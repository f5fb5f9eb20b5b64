/*
 * Handles taps on the palette swatches in the text style toolbar. It makes the swatch's color the
 * style's effect color, pushes the style to the canvas and repaints the toolbar's color dot.
 */
package com.draroza.editor.ui;

import android.view.View;

import com.draroza.editor.CanvasView;

public final class ColorSwatchClickListener implements View.OnClickListener {
    public final TextStyleFragment.StyleToolbar toolbar;

    public ColorSwatchClickListener(TextStyleFragment.StyleToolbar toolbar) {
        this.toolbar = toolbar;
    }

    @Override
    public void onClick(View view) {
        // The tag must be an Integer, which StyleToolbar stores on each swatch; any other tag
        // fails in the cast.
        int color = (Integer) view.getTag();
        TextStyleFragment fragment = toolbar.getFragment();

        CanvasView canvasView = fragment.getCanvasView();
        fragment.textStyle.effectColor = color;
        canvasView.setTextStyle(fragment.textStyle);
        toolbar.updateColorPreview();
    }
}
