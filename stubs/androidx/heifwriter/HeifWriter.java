// Stand-in for AndroidX HeifWriter (androidx.heifwriter:heifwriter is not served by the registry).
// It plays a device with no HEIF encoder: build() refuses, so the app reports the failure to write
// a HEIF image as it does on such a device. Only the members the app calls.
package androidx.heifwriter;

import android.graphics.Bitmap;

import java.io.FileDescriptor;
import java.io.IOException;

public final class HeifWriter implements AutoCloseable {
    public static final int INPUT_MODE_BITMAP = 2;

    private HeifWriter() {
    }

    public static final class Builder {
        public Builder(String path, int width, int height, int inputMode) {
        }

        public Builder(FileDescriptor fd, int width, int height, int inputMode) {
        }

        public Builder setQuality(int quality) {
            return this;
        }

        public HeifWriter build() throws IOException {
            throw new IOException("No HEIF encoder on this device");
        }
    }

    public void start() {
    }

    public void addBitmap(Bitmap bitmap) {
    }

    public void stop(long timeoutMs) throws Exception {
    }

    @Override
    public void close() {
    }
}
