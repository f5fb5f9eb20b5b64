/*
 * Handles the text style settings popup menu. Items 1 to 3 set the alignment to normal, center or
 * opposite, and item 4 toggles the style's extra flag. Each change is pushed to the canvas at
 * once. Any other id returns false, so the menu treats it as unhandled.
 */
package com.draroza.editor.ui;

import android.text.Layout;
import android.view.MenuItem;
import android.widget.PopupMenu;

import drawing.TextStyle;

public final class TextStyleMenuListener implements PopupMenu.OnMenuItemClickListener {
    public final TextStyleFragment fragment;

    public TextStyleMenuListener(TextStyleFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case 1:
                fragment.textStyle.setAlignment(Layout.Alignment.ALIGN_NORMAL);
                fragment.getCanvasView().setTextStyle(fragment.textStyle);
                return true;
            case 2:
                fragment.textStyle.setAlignment(Layout.Alignment.ALIGN_CENTER);
                fragment.getCanvasView().setTextStyle(fragment.textStyle);
                return true;
            case 3:
                fragment.textStyle.setAlignment(Layout.Alignment.ALIGN_OPPOSITE);
                fragment.getCanvasView().setTextStyle(fragment.textStyle);
                return true;
            case 4:
                // isChecked reports the state before this click, so negating it toggles the flag;
                // the item's check mark is not changed here.
                fragment.textStyle.setFlag(TextStyle.FLAG_EXTRA, !item.isChecked());
                fragment.getCanvasView().setTextStyle(fragment.textStyle);
                return true;
            default:
                return false;
        }
    }
}
