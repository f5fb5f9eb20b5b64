package app.capture2;

import android.graphics.Bitmap;

import androidx.palette.graphics.Palette;

import com.canhub.cropper.CropImageView;

public final class CropLoader {
    public static void loadInto(CropImageView cropImageView, Bitmap bitmap) {
        Palette.Builder builder = new Palette.Builder(bitmap);
        // generate runs on the shared thread pool, so this load is not queued behind other AsyncTasks.
        builder.generate(new ObjectCallback(cropImageView, 0));
    }
}
