package com.draroza.screenshot.activity

/** Finds a stitch row through the screen's list, so a row's buttons can reach the row below it. */
class StitchAdapterListener(val activity: StitchActivity) : FindHolderAtPosition {
    override fun invoke(position: Int): CropOverlayView2? =
        activity.recyclerView.value.findViewHolderForAdapterPosition(position)?.itemView as CropOverlayView2?
}
