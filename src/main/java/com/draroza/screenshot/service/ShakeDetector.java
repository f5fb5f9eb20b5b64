/*
 * Detects shakes from three-axis sensor events and turns a shake into either a screenshot or a
 * stop of an ongoing recording. Each event is compared with threshold and appended to a
 * time-ordered linked window, and samples older than half a second are pruned. When the window
 * spans at least 0.25 s and about three quarters of its samples are shakes, the window is emptied
 * and the shake is handled. Removed samples go to a free list and are reused, so steady events
 * allocate no new Sample objects.
 */
package com.draroza.screenshot.service;

import app.capture.CaptureManager;
import app.capture.CaptureMethod;
import app.capture.CaptureSettings;
import app.screenshot.util.ScreenshotSettings;
import app.screenshot.util.ScreenshotUtils;

import android.app.KeyguardManager;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public final class ShakeDetector implements SensorEventListener {
    /////////////////////////////////////////////////////////////////////
    // Fields
    /////////////////////////////////////////////////////////////////////

    public SensorManager sensorManager;
    public Sensor sensor;

    /**
     * Compared squared: a reading counts as a shake when its squared magnitude exceeds 121.
     */
    public int threshold = 11;
    public final SampleWindow window = new SampleWindow();
    /**
     * Must be an OverlayWindowService.ShakeHandler, because onSensorChanged casts it when a shake
     * fires.
     */
    public final ShakeListener listener;

    /////////////////////////////////////////////////////////////////////
    // Constructor
    /////////////////////////////////////////////////////////////////////

    public ShakeDetector(ShakeListener _listener) {
        listener = _listener;
    }

    /////////////////////////////////////////////////////////////////////
    // Interface methods
    /////////////////////////////////////////////////////////////////////

    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public final void onSensorChanged(SensorEvent event) {
        // determine shake intensity
        boolean isShake = false;
        {
            float ux = event.values[0];
            float uy = event.values[1];
            float uz = event.values[2];
            // Squares are compared to avoid a square root. For example, (9, 6, 3) gives 126 > 121,
            // a shake, while (8, 6, 3) gives 109, not a shake.
            double forceSquared = ux * ux + uy * uy + uz * uz;

            isShake = (forceSquared > threshold * threshold);
        }

        // SensorEvent.timestamp is in nanoseconds, hence the 500000000 and 250000000 constants.
        long now = event.timestamp;
        // remove old data from sample window
        {
            final long time = now - 500000000L; // 0.5 sec
            // Pruning stops at 3 samples, so stale samples stay until newer ones arrive. The loop
            // also stops at the first head that is not older than the cutoff, since samples are
            // kept in time order.
            while (window.size >= 4) {
                final Sample head = window.head;
                if (head == null || (time - head.timestamp) <= 0L) break;

                if (head.isShake) window.shakeCount--;
                window.size--;
                if ((window.head = head.next) == null) {
                    window.tail = null;
                }

                // The removed sample is pushed onto the pool's free list for reuse.
                head.next = window.pool.head;
                window.pool.head = head;
            }
        }
        // add new data to sample window
        {
            // get sample from pool or new
            Sample sample = window.pool.head;
            if (sample == null) {
                sample = new Sample();
            } else {
                window.pool.head = sample.next;
            }
            // init sample
            sample.timestamp = now;
            sample.isShake = isShake;
            // Cleared because a recycled sample still points at its old successor, which would
            // splice pool nodes into the window.
            sample.next = null;

            // add sample to  window
            if (window.tail != null) {
                window.tail.next = sample;
            }
            window.tail = sample;
            if (window.head == null) {
                window.head = sample;
            }
            window.size++;

            if (isShake) {
                window.shakeCount++;
            }
        }
        // detect shake
        {
            final Sample head = window.head;
            // Fires when the window spans at least 0.25 s and shakeCount reaches size/2 + size/4
            // computed with shifts. A size of 10 needs 7 shakes, 4 needs 3, and 3 needs 1.
            if (head != null) {
                // 0.25sec
                if ((now - head.timestamp) >= 250000000L && window.shakeCount >= ((window.size >> 1) + (window.size >> 2))) {
                    // clear sample window
                    {
                        // All samples move to the pool and the counters reset, so the next
                        // detection needs a fresh 0.25 s of readings.
                        while (true) {
                            final Sample head0 = window.head;
                            if (head0 == null) break;

                            window.head = head0.next;
                            head0.next = window.pool.head;
                            window.pool.head = head0;
                        }
                        window.tail = null;
                        window.size = 0;
                        window.shakeCount = 0;
                    }
                    // handle the shake
                    OverlayWindowService.ShakeHandler handler = (OverlayWindowService.ShakeHandler) listener;
                    OverlayWindowService service = handler.service;
                    if (CaptureManager.getInstance(service).isRecording()) {
                        // While recording, a shake can only stop the recording: once per request and not
                        // within 1 s of the last shake-started capture.
                        if (System.currentTimeMillis() - handler.lastShakeTime > 1000L
                                && ScreenshotSettings.stopVideoRecordingByShaking.get() && !handler.stopRequested) {
                            handler.stopRequested = true;
                            CaptureManager.getInstance(service).stopRecording();
                        }
                        // Returns whether or not it stopped the recording, so a shake never starts
                        // a capture while one is in progress.
                        return;
                    }
                    if (!ScreenshotSettings.captureByShaking.get()) {
                        return;
                    }
                    // skip while locked, while the screen is off or right after the last shake
                    KeyguardManager keyguardManager = (KeyguardManager) service.getSystemService(Context.KEYGUARD_SERVICE);
                    // Skips when the device is locked, the screen is not interactive or within 1 s of
                    // the previous shake capture.
                    if (keyguardManager != null && keyguardManager.inKeyguardRestrictedInputMode()
                            || !service.powerManager.isInteractive() || System.currentTimeMillis() - handler.lastShakeTime <= 1000L) {
                        // && binds tighter than ||, so a null KeyguardManager skips only the lock
                        // check.
                        return;
                    }
                    // Stamped before the capture starts, so the 1 s gap checked in both branches
                    // counts from this moment.
                    handler.lastShakeTime = System.currentTimeMillis();
                    CaptureManager.getInstance(service).request = new CaptureSettings(CaptureMethod.SHAKING);
                    service.startCapture(false);
                    ScreenshotUtils.logAnalyticsEvent(service.getApplicationContext(), "capture_from_shaking");
                }
            }
        }
    }

    /////////////////////////////////////////////////////////////////////
    // Inner classes
    /////////////////////////////////////////////////////////////////////

    public interface ShakeListener {
    }

    public static final class SamplePool {
        public Sample head;
    }

    /**
     * Window node holding the event time in nanoseconds, whether it passed the threshold, and the
     * link to the next newer sample.
     */
    public static final class Sample {
        public long timestamp;
        public boolean isShake;

        public Sample next;
    }

    /**
     * FIFO of samples with the oldest at head and the newest at tail. size and shakeCount are
     * updated on every add, prune and clear, so they match the list and its shake samples.
     */
    public static final class SampleWindow {
        public int size;
        public int shakeCount;

        public Sample head;
        public Sample tail;

        public final SamplePool pool = new SamplePool();
    }
}
