package drawing;

import android.text.Layout;

/**
 * Style of the editor's text: style holds the flag bits (1 bold, 2 italic, 4 underline, 8
 * strike-through, 16 outline, 32 highlight, 64 shadow, 128 neon, FLAG_EXTRA monospace),
 * effectColor the colour of the outline, highlight, shadow and neon, and align 0 left, 1 centre,
 * 2 right.
 */
public final class TextStyle {
    public static final int FLAG_EXTRA = 256;
    public static final int MONOSPACE = FLAG_EXTRA;

    public int style;
    public int effectColor;
    public int align;

    public TextStyle(int style, int effectColor, int align) {
        this.style = style;
        this.effectColor = effectColor;
        this.align = align;
    }

    public boolean hasFlag(int flag) {
        return (style & flag) != 0;
    }

    public void setFlag(int flag, boolean on) {
        style = on ? style | flag : style & ~flag;
    }

    public int getColor() {
        return effectColor;
    }

    public Layout.Alignment getAlignment() {
        return align == 1 ? Layout.Alignment.ALIGN_CENTER
                : align == 2 ? Layout.Alignment.ALIGN_OPPOSITE : Layout.Alignment.ALIGN_NORMAL;
    }

    public void setAlignment(Layout.Alignment alignment) {
        align = alignment == Layout.Alignment.ALIGN_CENTER ? 1
                : alignment == Layout.Alignment.ALIGN_OPPOSITE ? 2 : 0;
    }
}
