/*
 * Declares native methods, backed by the "aom" and "avif_android" libraries, that decode a file
 * path or file descriptor into a Bitmap, with or without a sample size. Others encode a Bitmap to
 * a path or descriptor with a quality and speed, reporting success as a boolean, or read an
 * image's Size.
 */
package com.draroza.avifenc;

import android.graphics.Bitmap;
import android.util.Size;

import java.io.FileDescriptor;

public final class AvifEncoder {
    /**
     * Shared instance through which callers reach the native methods; the class holds no other
     * state.
     */
    public static final AvifEncoder INSTANCE = new AvifEncoder();

    static {
        try {
            System.loadLibrary("aom");
            System.loadLibrary("avif_android");
        } catch (UnsatisfiedLinkError ignored) {
            // Native libraries unavailable; native calls will fail when used.
        }
    }

    public final native Bitmap decodeFile(String path);

    public final native Bitmap decodeFileDescriptor(FileDescriptor fileDescriptor);

    public final native Bitmap decodeFileDescriptorSampled(FileDescriptor fileDescriptor, int sampleSize);

    public final native Bitmap decodeFileSampled(String path, int sampleSize);

    public final native boolean encodeToFile(Bitmap bitmap, String path, int quality, int speed);

    public final native boolean encodeToFileDescriptor(Bitmap bitmap, FileDescriptor fileDescriptor, int quality, int speed);

    public final native Size getSizeFile(String path);

    public final native Size getSizeFileDescriptor(FileDescriptor fileDescriptor);
}
