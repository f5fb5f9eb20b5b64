package app.support;

import android.graphics.Bitmap;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class BitmapSaver {

    /**
     * Bitmap 을 이미지파일(PNG, JPG, WebP)로 저장한다. 기존파일이 있는 경우 덮어 씌운다.
     *
     * @param bitmap        저장할 Bitmap 객체
     * @param savePath      저장할 파일 경로와 확장자 (PNG, JPG, WebP)
     * @param hasAlpha      PNG 로 저장하는 경우, Alpha transparency 를 가지게 할지 여부
     * @param quality_0_100 저장 이미지 압축 품질 (0~100)
     */
    public static void saveBitmap(Bitmap bitmap, String savePath, boolean hasAlpha, int quality_0_100)
    {
        File file = new File(savePath);
        // Quality is clamped to 0..100, e.g. 150 becomes 100 and -5 becomes 0.
        if (quality_0_100 > 100)
            quality_0_100 = 100;
        if (quality_0_100 < 0)
            quality_0_100 = 0;

        FileOutputStream out = null;
        try {
            file.createNewFile();
            out = new FileOutputStream(file);
            // Text after the last dot; with no dot, lastIndexOf gives -1, the whole path is taken
            // and the bitmap is saved as JPEG.
            String extension = savePath.substring(savePath.lastIndexOf(".") + 1);
            if (extension.equalsIgnoreCase("png")) {
                // This changes the alpha flag on the caller's bitmap itself.
                if (!hasAlpha)
                    bitmap.setHasAlpha(false);
                bitmap.compress(Bitmap.CompressFormat.PNG, quality_0_100, out);
            } else if (extension.equalsIgnoreCase("webp")) {
                // From API 30 plain WEBP is deprecated and WEBP_LOSSY gives the lossy output.
                Bitmap.CompressFormat format = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                    ? Bitmap.CompressFormat.WEBP_LOSSY
                    : Bitmap.CompressFormat.WEBP;
                bitmap.compress(format, quality_0_100, out);
            }
            else
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality_0_100, out);
        }
        catch (IOException e) {
            // Rethrown unchecked, so callers can get an IOException though the method declares
            // none.
            throw sneakyThrow(e);
        }
        finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignored) {}
            }
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }
}
