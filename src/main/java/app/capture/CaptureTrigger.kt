package app.capture

/** What started a capture: CaptureManager names CaptureMethod so. */
typealias CaptureTrigger = CaptureMethod
