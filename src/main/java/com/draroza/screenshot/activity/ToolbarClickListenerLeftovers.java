package com.draroza.screenshot.activity;

/**
 * Another version's branch of ToolbarClickListener (any type but 0), moved out of it: it calls
 * PhotoViewerActivity.onToolbarButtonClick, which this version lacks, and no app code creates
 * such a listener.
 */
final class ToolbarClickListenerLeftovers {
    static void onOtherTypeClick(PhotoViewerActivity activity) {
        activity.onToolbarButtonClick(null);
    }
}
