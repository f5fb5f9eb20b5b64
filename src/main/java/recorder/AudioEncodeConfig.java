package recorder;

import android.media.MediaFormat;

/** The audio track of a screen recording: AAC, mono, 44.1 kHz. */
public final class AudioEncodeConfig {
    public final String mimeType = MediaFormat.MIMETYPE_AUDIO_AAC;
    public final int sampleRate = 44100;
    public final int channelCount = 1;
    public final int bitrate = 128000;
}
