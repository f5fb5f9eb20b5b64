package com.draroza.screenshot.activity

/** Finds the trimmer row shown for an adapter position; null while that position has no row on screen. */
fun interface FindHolderAtPosition {
    operator fun invoke(position: Int): CropOverlayView2?
}
