/*
 * Runs one of three actions chosen by actionType, casting runnable to the type that action needs.
 * 1 passes it to WorkInitializer.b, and 2 calls enableLastColors(false) on a DrawingActivity's
 * canvasView. Any other value works on a TedImagePickerActivity. A runnable of another type throws
 * ClassCastException at the cast.
 */
package app.capture2

import com.draroza.screenshot.R
import com.draroza.screenshot.activity.DrawingActivity
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkInitializer
import gun0912.tedimagepicker.TedImagePickerActivity

/**
 * ActionRunnable's kinds that nothing creates, moved out of it: 1 and 5 are library code (the
 * WorkManager transport scheduler, TedImagePicker's bottom sheet); 2 calls a CanvasView member
 * that does not exist.
 */
class ActionRunnableLibraryParts(val runnable: Any, val actionType: Int) : Runnable {
    override fun run() {
        when (actionType) {
            1 -> WorkInitializer.b(runnable as WorkInitializer)
            2 -> {
                val drawingActivity = runnable as DrawingActivity
                drawingActivity.canvasView.enableLastColors(false)
            }
            else -> {
                val activity = runnable as TedImagePickerActivity
                val bottomSheetLayout = activity.binding.n.q
                // When mediaAdapter.g has entries, F gets the bottom sheet's current height and
                // the select-icon bottom padding. When it is empty, the padding passed is 0.
                if (activity.mediaAdapter.g.isNotEmpty()) {
                    TedImagePickerActivity.F(
                        bottomSheetLayout,
                        bottomSheetLayout.layoutParams.height,
                        bottomSheetLayout.resources.getDimensionPixelSize(R.dimen.ted_image_bottom_sheet_icon_select_bottom_padding)
                    )
                } else {
                    if (activity.mediaAdapter.g.isEmpty()) {
                        TedImagePickerActivity.F(
                            bottomSheetLayout,
                            bottomSheetLayout.layoutParams.height,
                            0
                        )
                    }
                }
            }

        }
    }
}
