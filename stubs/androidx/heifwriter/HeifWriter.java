// Stand-in for AndroidX HeifWriter (androidx.heifwriter:heifwriter is not served by the registry).
// It hands the bitmap to Debian's libheif: the bitmap goes to a PNG temp file, which libheif's
// heif-enc tool (package libheif-examples) encodes as HEIF at the quality set, into the path or the
// file descriptor the writer was built with. Only the members the app calls.
package androidx.heifwriter;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public final class HeifWriter implements AutoCloseable {
    public static final int INPUT_MODE_BITMAP = 2;

    private final String path;
    private final FileDescriptor fd;
    private final int quality;
    private Bitmap bitmap;

    private HeifWriter(Builder builder) {
        this.path = builder.path;
        this.fd = builder.fd;
        this.quality = builder.quality;
    }

    public static final class Builder {
        private final String path;
        private final FileDescriptor fd;
        private int quality = 100;

        public Builder(String path, int width, int height, int inputMode) {
            this.path = path;
            this.fd = null;
        }

        public Builder(FileDescriptor fd, int width, int height, int inputMode) {
            this.path = null;
            this.fd = fd;
        }

        public Builder setQuality(int quality) {
            this.quality = quality;
            return this;
        }

        public HeifWriter build() throws IOException {
            return new HeifWriter(this);
        }
    }

    public void start() {
    }

    public void addBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** Encodes the bitmap added and writes the HEIF image out. */
    public void stop(long timeoutMs) throws Exception {
        File png = File.createTempFile("heif", ".png");
        File heic = path != null ? new File(path) : File.createTempFile("heif", ".heic");
        try {
            try (FileOutputStream out = new FileOutputStream(png)) {
                if (bitmap == null || !bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                    throw new IOException("No bitmap to write");
                }
            }
            Process process = new ProcessBuilder("heif-enc", "-q", String.valueOf(quality), "-o", heic.getPath(), png.getPath())
                    .redirectErrorStream(true).start();
            String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (process.waitFor() != 0) {
                throw new IOException("heif-enc failed: " + output.trim());
            }
            if (fd != null) {
                // The caller owns the descriptor and closes it.
                new FileOutputStream(fd).write(Files.readAllBytes(heic.toPath()));
            }
        } finally {
            png.delete();
            if (path == null) heic.delete();
        }
    }

    @Override
    public void close() {
    }
}
