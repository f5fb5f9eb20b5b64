/*
 * Routes one View.OnClickListener to one of three actions chosen by kind, and casts target to the
 * type that action needs. Kind 0 opens the media info of the PhotoViewerActivity that hosts a
 * VideoFragment. Kind 1 renders the tapped emoji into a bitmap, places it on the drawing canvas as
 * a selected item and moves it to the front of the recents list. Kind 2 asks the user to confirm
 * clearing recent stickers. Kinds 0 and 1 log an analytics event after they act.
 */
package app.viewer

import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import app.dialog2.DialogHelper
import app.editor.items.DefaultStickerItem
import app.editor.model.BitmapHolder
import app.screenshot.util.ScreenshotUtils
import com.draroza.editor.CanvasView
import com.draroza.editor.ui.ConfirmClickListener
import com.draroza.editor.ui.EmojiFragment as CreateImageAdapter
import com.draroza.editor.ui.StickerFragment
import com.draroza.screenshot.R
import com.draroza.screenshot.activity.DrawingActivity
import com.draroza.screenshot.activity.PhotoViewerActivity

// Click handler shared by VideoFragment, CreateImageAdapter.EmojiAdapter,
// StickerFragment.StickerPageFragment and MediaPickerFragment, selected by kind
class ClickDispatcher(val target: Any, val kind: Int) : View.OnClickListener {
    /**
     * A target whose type does not match its kind fails its cast with a ClassCastException when
     * the view is clicked.
     */
    override fun onClick(v: View) {
        when (kind) {
            0 -> {
                val fragment = target as VideoFragment
                val activity = fragment.getContext() as PhotoViewerActivity
                activity.showMediaInfo()
                ScreenshotUtils.logAnalyticsEvent(fragment.getContext(), "viewer_item_media_info")
            }

            1 -> {
                val adapter = target as CreateImageAdapter.EmojiAdapter
                // The emoji text comes from the clicked view's tag, which must be a String. Taps
                // from views whose context is not a DrawingActivity are ignored.
                val emoji = v.getTag() as String
                val context = v.getContext()
                if (context is DrawingActivity) {
                    val drawing: DrawingActivity = context
                    val canvasView = drawing.getCanvasView()

                    val currentBottomBgImage: BitmapHolder? = canvasView.bottomBgImage
                    val backgroundBitmap =
                        if (currentBottomBgImage != null) currentBottomBgImage.bitmap else canvasView.backgroundBitmap!!

                    // The anchor point is horizontally centred and a quarter of the way down, e.g.
                    // a 1080x1920 background gives (540, 480).
                    val cx = backgroundBitmap.getWidth() / 2
                    val cy = backgroundBitmap.getHeight() / 4

                    val bitmapItemView = DefaultStickerItem(canvasView.getContext())
                    bitmapItemView.kind = CanvasView.ItemKind.EMOJI
                    bitmapItemView.applyParams(canvasView.itemParams)
                    val bitmapSize = canvasView.itemSize

                    // The text is drawn at 200px with a trailing space, and the bitmap is sized to
                    // its measured bounds.
                    val text = emoji + " "
                    val paint = Paint(Paint.ANTI_ALIAS_FLAG)
                    paint.setColor(Color.WHITE)
                    paint.setTextSize(200f)
                    paint.setTextAlign(Paint.Align.LEFT)

                    val textBounds = Rect()
                    paint.getTextBounds(text, 0, text.length, textBounds)

                    val bitmap = Bitmap.createBitmap(
                        textBounds.width(), textBounds.height(), Bitmap.Config.ARGB_8888
                    )
                    val canvas = Canvas(bitmap)
                    // The bounds are relative to the baseline origin, so shifting by -left and
                    // -top puts the glyphs' top-left corner at (0,0). With left 4 and top -170 the
                    // text is drawn at (-4, 170).
                    canvas.drawText(text, (0 - textBounds.left).toFloat(), (0 - textBounds.top).toFloat(), paint)

                    // Subtracting half the bitmap's width and height centres the image on the
                    // anchor point.
                    bitmapItemView.setImage(
                        bitmap,
                        cx - bitmap.getWidth() / 2.0f,
                        cy - bitmap.getHeight() / 2.0f,
                        bitmapSize
                    )

                    bitmapItemView.applyTransform(canvasView.itemTransform)
                    canvasView.addItem(bitmapItemView)
                    canvasView.selectItem(bitmapItemView)
                    canvasView.invalidate()

                    ScreenshotUtils.logAnalyticsEvent(drawing, "drawing_emoji_add")

                    val owner: CreateImageAdapter? = adapter.owner
                    if (owner != null) {
                        // Removing the emoji first keeps it in the list only once, so picking it
                        // again moves it to index 0 instead of adding a duplicate. recentsChanged
                        // marks the list as modified.
                        val emojis = owner.recentEmojis
                        emojis.remove(emoji)
                        emojis.add(0, emoji)
                        owner.recentsChanged = true
                    }
                }
            }

            2 -> {
                val page = target as StickerFragment.StickerPageFragment
                val dialog = DialogHelper.showConfirmDialogRes(
                    page.requireContext(),
                    R.string.menu_clear_all_recents,
                    null,
                    ConfirmClickListener(page, 0)
                )
                // The positive button is relabelled and coloured red, and ConfirmClickListener
                // with kind 0 is passed as the dialog's confirm handler.
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setText(R.string.clear_recents)
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.RED)
            }

            // Any other kind does nothing.
            else -> {
            }
        }
    }
}
