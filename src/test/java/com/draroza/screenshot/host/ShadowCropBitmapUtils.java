package com.draroza.screenshot.host;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host stand-in for the device's GPU, registered in robolectric.properties. The crop view asks EGL
 * for the largest texture before it decodes an image; Robolectric has no EGL library, and its
 * javax.microedition.khronos classes fail with an Error the crop view does not catch. The answer here
 * is the crop view's own fallback for a device that gives none (2048 pixels).
 */
@Implements(className = "com.canhub.cropper.BitmapUtils", isInAndroidSdk = false)
public class ShadowCropBitmapUtils {
    @Implementation
    protected int getMaxTextureSize() {
        return 2048;
    }
}
