/*
 * Dispatches a view click on kind and casts the target to the type each branch needs. The branches
 * set the control notification type to 2 and refresh it, close the drawing panel, open a color
 * dialog, open the sticker source page, or show a single-choice dialog for the long-press icon
 * action. An unlisted kind does nothing.
 */
package app.listeners

import android.view.View
import com.draroza.editor.ui.StampPickerFragment
import com.draroza.editor.ui.EmojiFragment
import com.draroza.editor.ui.StickerFragment
import com.draroza.editor.ui.SwatchColorCallback
import com.draroza.screenshot.activity.DrawingActivity
import com.draroza.screenshot.activity.MainActivity
import com.draroza.screenshot.activity.MainLongPressClickListener
import app.dialog2.DialogHelper
import app.screenshot.util.ScreenshotSettings
import app.screenshot.util.ScreenshotUtils

internal class MainMenuClickListener(
    val target: Any,
    val kind: Int,
) : View.OnClickListener {
    override fun onClick(v: View) {
        when (kind) {
            // kind0: NotificationUpdater
            0 -> {
                // The type is stored before updateNotification so the refresh reads the new value.
                ScreenshotSettings.controlNotificationType.value = 2
                (target as NotificationUpdater).updateNotification()
            }
            // kind1: EmojiFragment
            1 -> {
                target as EmojiFragment
                val activity = target.context
                // The panel is closed only when the fragment sits in a DrawingActivity; otherwise
                // the click has no effect.
                if (activity is DrawingActivity) {
                    activity.closePanelIfOpen()
                }
            }
            // kind2: ColorPaletteFragment.Host
            2 -> {
                target as StampPickerFragment.ColorSwatchPanel
                // This branch passes true to SwatchColorCallback, while MultiActionClickListener's
                // kind 2 passes false for the same panel type.
                DialogHelper.createColorDialog(
                    target.context,
                    SwatchColorCallback(target, true)
                )
            }
            // kind3: StickerPageFragment
            3 -> {
                target as StickerFragment.StickerPageFragment
                ScreenshotUtils.openUrl(target.infoText.context, "https://www.flaticon.com/stickers")
            }
            // kind4: MainActivity
            4 -> {
                target as MainActivity
                val title = target.getString(2131886121)
                val value = ScreenshotSettings.actionOnLongPressIcon.value
                val actions = target.longPressChoices
                // The current setting's position preselects the matching choice in the dialog.
                val checkedIndex = actions.indexOfValue(value)
                // The user's pick is handled by MainLongPressClickListener with kind 0.
                DialogHelper.showSingleChoiceDialog(
                    target,
                    title,
                    actions.labels(),
                    checkedIndex,
                    MainLongPressClickListener(target, 0)
                )
            }
        }
    }
}
