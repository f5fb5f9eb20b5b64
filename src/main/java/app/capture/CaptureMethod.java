package app.capture;

/** What started a capture: the notification, the overlay icon, a shake, the assistant or the power key. */
public enum CaptureMethod {
    NOTIFICATION, OVERLAY, SHAKING, ASSIST, POWER
}
