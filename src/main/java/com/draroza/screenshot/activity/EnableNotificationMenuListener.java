/*
 * Menu item handler that calls ManageFolderActivity.setNotificationEnabled with true, which turns
 * the overlay on with showFolderIcon set. It returns true to consume the click.
 */
package com.draroza.screenshot.activity;

import android.view.MenuItem;

public final class EnableNotificationMenuListener implements MenuItem.OnMenuItemClickListener {
    public final ManageFolderActivity activity;

    public EnableNotificationMenuListener(ManageFolderActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        ManageFolderActivity.setNotificationEnabled(activity, true);
        return true;
    }
}
