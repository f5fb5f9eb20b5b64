/*
 * Sticker item that adds nothing to StickerItem except its own type.
 */
package app.editor.items;

import android.content.Context;

public final class AltStickerItem extends StickerItem {
    public AltStickerItem(Context context) {
        super(context);
    }
}
