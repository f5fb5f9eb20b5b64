package app.capture2;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.canhub.cropper.CropImageView;

public final class CropLoader {
    public static void loadInto(CropImageView cropImageView, Bitmap bitmap) {
        t0.b_2.b_3 builder = new t0.b_2.b_3(bitmap);
        AsyncTask<Bitmap, Void, t0.b_2> task = new t0.c_2(builder, new ObjectCallback(cropImageView, 0));
        // Runs on the shared thread pool, so this load is not queued behind other AsyncTasks.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, builder.a);
    }
}
