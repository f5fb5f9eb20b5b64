/*
 * Static single-call helpers for audio, job scheduling, image decoding and app bar shadows, with
 * no shared state.
 */
package app.imagecodec;

import android.app.job.JobInfo;
import android.graphics.ImageDecoder;
import android.media.AudioManager;

import com.google.android.material.bottomappbar.BottomAppBar;

public final class MiscCompat
{
    public static int getMinVolume(AudioManager audioManager)
    {
        return audioManager.getStreamMinVolume(AudioManager.STREAM_MUSIC);
    }

    public static void markImportantWhileForeground(JobInfo.Builder builder)
    {
        builder.setImportantWhileForeground(true);
    }

    public static void setAllocatorDefault(ImageDecoder decoder)
    {
        // Selects the software allocator; BitmapHeaderListener uses it whenever its pool check
        // fails, and the thumbnail header listener always does.
        decoder.setAllocator(ImageDecoder.ALLOCATOR_SOFTWARE);
    }

    public static void applyAmbientShadowColor(BottomAppBar bar)
    {
        // Colour 0 makes the ambient shadow fully transparent.
        bar.setOutlineAmbientShadowColor(0);
    }
}
