/*
 * Menu item handler that calls ManageFolderActivity.setNotificationEnabled with false, which turns
 * the overlay on with showFolderIcon cleared. It returns true to consume the click.
 */
package com.draroza.screenshot.activity;

import android.view.MenuItem;

public final class DisableNotificationMenuListener implements MenuItem.OnMenuItemClickListener {
    public final ManageFolderActivity activity;

    public DisableNotificationMenuListener(ManageFolderActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        ManageFolderActivity.setNotificationEnabled(activity, false);
        return true;
    }
}
