/*
 * Pairs each selectable overlay icon with its stored id and drawable.
 */
package listeners

import com.draroza.screenshot.R

/**
 * The overlay icons the user can pick; id is what ScreenshotSettings.overlayIconId stores.
 */
enum class OverlayIcon(val id: Int, val iconResId: Int) {
    /**
     * Ids run 0 to 9 in declaration order, matching each constant's ordinal and the number in its
     * drawable's name.
     */
    CAMERA(0, R.drawable.overlay_icon_0),
    CIRCLE_BLUE(1, R.drawable.overlay_icon_1),
    CIRCLE_GREEN(2, R.drawable.overlay_icon_2),
    CIRCLE_RED(3, R.drawable.overlay_icon_3),
    CIRCLE_ORANGE(4, R.drawable.overlay_icon_4),
    SQUARE_BLUE(5, R.drawable.overlay_icon_5),
    SQUARE_GREEN(6, R.drawable.overlay_icon_6),
    SQUARE_RED(7, R.drawable.overlay_icon_7),
    SQUARE_ORANGE(8, R.drawable.overlay_icon_8),
    SQUARE_PURPLE(9, R.drawable.overlay_icon_9);
}
