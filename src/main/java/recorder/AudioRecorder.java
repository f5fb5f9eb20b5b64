/*
 * Sets up an AudioRecord and an AAC MediaCodec encoder from the config, then starts a thread that
 * copies PCM from the record into the encoder's input buffers, stamping each buffer with the time
 * since that thread began. The encoder's output is not read here; the owner drains codec, as
 * ScreenRecorder does. prepare must run first. stop sets the flag the feed loop polls, waits for
 * the thread and stops the record. release calls stop and then frees the record and the codec.
 */
package recorder;

import android.annotation.SuppressLint;
import android.media.AudioFormat;
import android.media.AudioPlaybackCaptureConfiguration;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.os.Build;

import java.io.IOException;
import java.nio.ByteBuffer;

import app.capture2.AudioCaptureFactory;
import app.capture2.CaptureCompat;
import app.capture2.CaptureCompat33;
import app.screenshot.PlatformActions;
import app.screenshot.util.ScreenshotSettings;

/**
 * The audio track of a screen recording: the microphone, or on Android 10+ what other apps play
 * (the audio source setting), read on its own thread into an AAC encoder.
 */
public final class AudioRecorder {
    public final AudioEncodeConfig config;
    public final MediaProjection projection;
    public AudioRecord record;
    public MediaCodec codec;
    public Thread reader;
    /**
     * Written by stop on the caller's thread and read by the feed thread, so it is volatile.
     */
    public volatile boolean stopRequested;

    public AudioRecorder(AudioEncodeConfig config, MediaProjection projection) {
        this.config = config;
        this.projection = projection;
    }

    @SuppressLint("MissingPermission")
    public void prepare() throws IOException {
        // With the default config's single channel this picks CHANNEL_IN_MONO.
        int channelMask = config.channelCount == 1 ? AudioFormat.CHANNEL_IN_MONO : AudioFormat.CHANNEL_IN_STEREO;
        AudioFormat format = new AudioFormat.Builder().setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                .setSampleRate(config.sampleRate).setChannelMask(channelMask).build();
        // The minimum buffer is raised to at least 4096 bytes and then doubled: a reported minimum
        // of 3584 gives 8192, and so does a negative error result. The same size becomes the
        // encoder's KEY_MAX_INPUT_SIZE below.
        int bufferSize = Math.max(AudioRecord.getMinBufferSize(config.sampleRate, channelMask, AudioFormat.ENCODING_PCM_16BIT), 4096) * 2;
        AudioRecord.Builder builder = new AudioRecord.Builder().setAudioFormat(format).setBufferSizeInBytes(bufferSize);
        // Playback capture is used only on API 29+ when the setting asks for it; every other case
        // records the microphone, whatever the setting says on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                && ScreenshotSettings.getRecordingAudioSource() == ScreenshotSettings.audioSourceApi29) {
            // What media, games and unclassified players play.
            AudioPlaybackCaptureConfiguration.Builder capture = AudioCaptureFactory.createCaptureBuilder(projection);
            CaptureCompat.addMediaUsage(capture);
            CaptureCompat33.addGameUsage(capture);
            PlatformActions.addUnknownUsage(capture);
            builder.setAudioPlaybackCaptureConfig(capture.build());
        } else {
            builder.setAudioSource(MediaRecorder.AudioSource.MIC);
        }
        record = builder.build();

        MediaFormat encoderFormat = MediaFormat.createAudioFormat(config.mimeType, config.sampleRate, config.channelCount);
        encoderFormat.setInteger(MediaFormat.KEY_BIT_RATE, config.bitrate);
        encoderFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, bufferSize);
        codec = MediaCodec.createEncoderByType(config.mimeType);
        codec.configure(encoderFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        // The codec and the record are both running before the feed thread starts, because feed
        // dequeues and reads at once.
        codec.start();
        record.startRecording();
        reader = new Thread(this::feed, "AudioRecorder");
        reader.start();
    }

    /** Moves PCM from the recorder into the encoder until stopped, then ends the stream. */
    public void feed() {
        long startNanos = System.nanoTime();
        while (true) {
            // Waits at most 10 ms (the value is in microseconds), so the loop keeps rechecking
            // stopRequested even while no input buffer is free.
            int index = codec.dequeueInputBuffer(10_000);
            if (index < 0) {
                if (stopRequested) break;
                continue;
            }
            ByteBuffer buffer = codec.getInputBuffer(index);
            buffer.clear();
            // Microseconds since feed began: 2.5 s elapsed is 2_500_000_000 ns, which gives
            // 2_500_000 us.
            long ptsUs = (System.nanoTime() - startNanos) / 1000;
            // The buffer just taken goes back empty with the end-of-stream flag, so the encoder's
            // last output carries that flag, which ScreenRecorder.drain waits for. If the stop is
            // seen at the dequeue timeout instead, the loop exits without queuing it.
            if (stopRequested) {
                codec.queueInputBuffer(index, 0, 0, ptsUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                break;
            }
            int read = record.read(buffer, buffer.remaining());
            // A negative read result is queued as an empty buffer, so the dequeued index is still
            // returned to the codec.
            codec.queueInputBuffer(index, 0, Math.max(read, 0), ptsUs, 0);
        }
    }

    /**
     * Waits up to 1 s for the feed thread to end. The IllegalStateException from a record that
     * never started is ignored, so a second call (release calls stop) does no harm.
     */
    public void stop() {
        stopRequested = true;
        if (reader != null) {
            try {
                reader.join(1000);
            } catch (InterruptedException ignored) {
            }
        }
        if (record != null) {
            try {
                record.stop();
            } catch (IllegalStateException ignored) {
            }
        }
    }

    /**
     * stop comes first so that the feed thread has ended, or had its second, before the record and
     * codec it uses are freed. The fields are nulled, so a repeated release skips them.
     */
    public void release() {
        stop();
        if (record != null) {
            record.release();
            record = null;
        }
        if (codec != null) {
            try {
                codec.stop();
            } catch (IllegalStateException ignored) {
            }
            codec.release();
            codec = null;
        }
    }
}
