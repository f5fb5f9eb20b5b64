/*
 * Static one-call wrappers around platform APIs: each method forwards its arguments to a single
 * framework or java.nio call and returns that call's result, with no state shared between methods.
 */
package app.imagecodec;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.graphics.Canvas;
import android.graphics.Path;
import android.media.AudioFocusRequest;
import android.media.AudioManager;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.attribute.FileAttribute;

public final class ApiCompat
{
    public static NotificationChannel createAvailabilityChannel(String name)
    {
        // The channel id and the high importance are fixed; only the visible name comes from the
        // caller.
        return new NotificationChannel(
                "com.google.android.gms.availability", name, NotificationManager.IMPORTANCE_HIGH);
    }

    public static AudioFocusRequest.Builder createAudioFocusBuilder()
    {
        return new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN);
    }

    public static void clipOutPath(Canvas canvas, Path path)
    {
        canvas.clipOutPath(path);
    }

    public static void createDirectories(java.nio.file.Path path, FileAttribute<?>[] attrs) throws IOException
    {
        // Missing parent directories are created as well, and a directory that already exists is
        // not an error.
        Files.createDirectories(path, attrs);
    }
}
