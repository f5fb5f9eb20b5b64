package listeners

import android.content.DialogInterface

/**
 * Buttons of the overlay-icon dialog: the choice is stored as it is tapped, so kind 0 (OK) only
 * closes the dialog.
 */
class OverlayIconDialogListener(val kind: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
