/*
 * Sticker item that adds nothing to StickerItem except its own type.
 */
package app.editor.items;

import android.content.Context;

public final class DefaultStickerItem extends StickerItem {
    public DefaultStickerItem(Context context) {
        super(context);
    }
}
