/*
 * Quick Settings tile that shows and toggles whether the overlay capture service is running. The
 * tile is synced from the static OverlayWindowService.isRunning each time listening starts. A tap
 * starts or stops the service, records the choice in userStartedService and updates the tile.
 */
package com.draroza.screenshot.service;

import com.draroza.screenshot.R;
import app.screenshot.util.AppFlags;
import app.screenshot.util.ScreenshotSettings;
import app.screenshot.util.ScreenshotUtils;

import android.content.Intent;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;

public final class ServiceTileService extends TileService {
    /////////////////////////////////////////////////////////////////////
    // Overrides TileService
    /////////////////////////////////////////////////////////////////////

    @Override
    public final void onStartListening() {
        super.onStartListening();
        updateTileState(OverlayWindowService.isRunning);
    }

    @Override
    public final void onClick() {
        // Read once so the start/stop choice, the saved setting and the tile all use one snapshot.
        // The tile shows the flipped value rather than re-reading the flag.
        final boolean isRunning = OverlayWindowService.isRunning;
        if (isRunning) {
            ScreenshotUtils.stopCaptureService(this);
        } else {
            ScreenshotUtils.startCaptureService(this, null);
        }
        ScreenshotSettings.userStartedService.set(!isRunning);
        updateTileState(!isRunning);
        if (!AppFlags.cannotCloseSystemDialogs) {
            // This platform action collapses the notification shade after the tap.
            sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        }
    }

    /////////////////////////////////////////////////////////////////////
    // Public methods
    /////////////////////////////////////////////////////////////////////

    public final void updateTileState(boolean isRunning) {
        // getQsTile can return null when no tile is bound. Any exception is swallowed and the tile
        // keeps its previous look.
        try {
            final Tile tile = getQsTile();
            tile.setState(isRunning ? Tile.STATE_ACTIVE : Tile.STATE_INACTIVE);
            tile.setLabel(isRunning ? getString(R.string.enabled) : getString(R.string.disabled));
            tile.updateTile();
        } catch (Exception e) {
            // ignore
        }
    }
}
