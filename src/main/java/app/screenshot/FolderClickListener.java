/*
 * Opens the folder-selection activity from the overlay service when the folder icon is clicked,
 * then logs an analytics event under the application context.
 */
package app.screenshot;

import android.content.Intent;
import android.view.View;

import app.screenshot.util.ScreenshotUtils;

import com.draroza.screenshot.activity.SelectFolderActivity;
import com.draroza.screenshot.service.OverlayWindowService;

public final class FolderClickListener implements View.OnClickListener {
    public final OverlayWindowService context;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        OverlayWindowService context = this.context;
        // NEW_TASK is needed to start an activity from a service. SINGLE_TOP reuses the activity
        // when it is already on top of its task.
        context.startActivity(new Intent(context, SelectFolderActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION));
        ScreenshotUtils.logAnalyticsEvent(context.getApplicationContext(), "overlay_icon_folder");
    }

    public FolderClickListener(OverlayWindowService overlayWindowService) {
        this.context = overlayWindowService;
    }
}
