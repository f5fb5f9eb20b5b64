package com.draroza.screenshot.service;

import app.screenshot.util.AppFlags;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds to the overlay or capture service and passes the local service object to a listener.
 */
public final class OverlayServiceBinder implements ServiceConnection {
    /////////////////////////////////////////////////////////////////////
    // Fields
    /////////////////////////////////////////////////////////////////////

    public final Context context;

    public BindListener listener;
    public OverlayWindowService service;

    /////////////////////////////////////////////////////////////////////
    // Constructor
    /////////////////////////////////////////////////////////////////////

    public OverlayServiceBinder(Context context) {
        this.context = context;
    }

    /////////////////////////////////////////////////////////////////////
    // Public methods
    /////////////////////////////////////////////////////////////////////

    public final void bind(BindListener _listener) {
        // Replaces any earlier listener; a null listener means the callbacks are skipped.
        listener = _listener;

        // CaptureService extends OverlayWindowService, so either choice yields the same
        // LocalBinder type.
        final Intent serviceIntent = (AppFlags.useOverlayWindowService
                ? new Intent(context, OverlayWindowService.class)
                : new Intent(context, CaptureService.class));
        // Flags 0 (no BIND_AUTO_CREATE): the connection completes only once the service is running
        // by other means.
        context.bindService(serviceIntent, this, 0);
    }

    /////////////////////////////////////////////////////////////////////
    // Interface methods
    /////////////////////////////////////////////////////////////////////

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // This is called when the connection with the service has been established, giving us the service object we can use to interact with the service.
        service = ((OverlayWindowService.LocalBinder) iBinder).service;
        if (listener != null) {
            listener.onBound(service);
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        // This is called when the connection with the service has been unexpectedly disconnected -- that is, its process crashed.
        service = null;
        // service is already null when onUnbound runs, so holders must check it before use.
        if (listener != null) {
            listener.onUnbound();
        }
    }

    /////////////////////////////////////////////////////////////////////
    // Interface declarations
    /////////////////////////////////////////////////////////////////////

    public interface BindListener {
        void onBound(OverlayWindowService overlayWindowService);
        void onUnbound();
    }
}
