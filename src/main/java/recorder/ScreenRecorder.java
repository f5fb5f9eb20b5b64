/*
 * Builds a recording on its own HandlerThread: start creates the thread and posts MSG_START, and
 * every later step runs there in message order. MSG_START prepares the encoders, the muxer and a
 * virtual display that draws into the video encoder's surface. MSG_DRAIN then reposts itself every
 * 10 ms to move encoded samples into the muxer. MSG_STOP ends the encoders' input, drains until
 * both streams end, and finish releases everything and tells the callback. The muxer starts only
 * once each expected track has its format. width, height, dpi, projection, the output,
 * videoEncoder, callback and any audioRecorder must be set before start.
 */
package recorder;

import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.media.projection.MediaProjection;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.io.FileDescriptor;
import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicBoolean;

import app.capture.CaptureManager;
import log.Logger;

/**
 * Records the screen without MediaRecorder: the projection draws into the video encoder's surface,
 * and the encoded video (and audio) samples go into an MP4 muxer. Samples that come before every
 * track is known wait in the pending lists. Message 1 on the handler stops the recording.
 */
public class ScreenRecorder {
    /**
     * The what codes of this recorder's handler messages.
     */
    public static final int MSG_START = 0;
    public static final int MSG_STOP = 1;
    public static final int MSG_DRAIN = 2;

    public MediaFormat videoFormat;
    public MediaFormat audioFormat;
    /**
     * Stays -1 until the codec reports its output format; startMuxerIfReady waits on these.
     */
    public int videoTrack = -1;
    public int audioTrack = -1;
    /**
     * A muxer accepts no samples before it starts, and it can start only after every track is
     * added, so earlier samples wait in the pending lists.
     */
    public boolean muxerStarted;
    /**
     * Set by the projection callback; once set, MSG_DRAIN stops reposting itself.
     */
    public AtomicBoolean quitRequested = new AtomicBoolean(false);
    /**
     * True from a successful prepare until release. MSG_DRAIN and MSG_STOP do nothing while it is
     * false, so messages still queued after finish are dropped.
     */
    public AtomicBoolean running = new AtomicBoolean(false);
    public ProjectionCallback projectionCallback = new ProjectionCallback(this);
    /**
     * Each buffer list pairs with the info list below it by position, so they are always added and
     * polled together.
     */
    public LinkedList<Integer> pendingVideoBuffers = new LinkedList<>();
    public LinkedList<Integer> pendingAudioBuffers = new LinkedList<>();
    public LinkedList<MediaCodec.BufferInfo> pendingVideoInfos = new LinkedList<>();
    public LinkedList<MediaCodec.BufferInfo> pendingAudioInfos = new LinkedList<>();

    public int width;
    public int height;
    public int dpi;
    public MediaProjection projection;
    /** The output: a descriptor when one was opened, else the file. */
    public FileDescriptor outputDescriptor;
    public File outputFile;
    public VideoEncoder videoEncoder;
    public AudioRecorder audioRecorder;
    public Callback callback;

    public HandlerThread worker;
    public Handler handler;
    public MediaMuxer muxer;
    public VirtualDisplay virtualDisplay;
    /**
     * Set when a codec emits an output buffer flagged end of stream; drain(true) waits for both.
     */
    public boolean videoEnded;
    public boolean audioEnded;

    /** Told when the recording starts and when it has stopped. */
    public abstract static class Callback {
        public void onStart() {
        }

        /** The recording has ended, with an error or none: the capture ends as a recording does. */
        public void onStop(Throwable error) {
            // Runs on the worker thread through finish; the capture is finished on the main thread
            // by posting there.
            if (error != null) {
                Logger.logException(error, "ScreenRecorder");
            }
            new Handler(Looper.getMainLooper()).post(() -> {
                CaptureManager manager = CaptureManager.instance;
                if (manager != null) {
                    manager.finishCapture();
                    manager.onRecordingFinished("\n");
                }
            });
        }
    }

    /** The system stopped the projection: the recording stops too. */
    public static final class ProjectionCallback extends MediaProjection.Callback {
        public final ScreenRecorder recorder;

        public ProjectionCallback(ScreenRecorder recorder) {
            this.recorder = recorder;
        }

        @Override
        public void onStop() {
            // quitRequested is set before the message is sent, so a drain already queued does not
            // reschedule. A null handler means start has not run.
            recorder.quitRequested.set(true);
            if (recorder.handler != null) {
                recorder.handler.sendEmptyMessage(MSG_STOP);
            }
        }
    }

    public void start() {
        worker = new HandlerThread("ScreenRecorder");
        worker.start();
        handler = new Handler(worker.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_START:
                        try {
                            prepare();
                            running.set(true);
                            if (callback != null) callback.onStart();
                            // The first drain is queued only after prepare succeeded.
                            sendEmptyMessage(MSG_DRAIN);
                        } catch (Exception e) {
                            // A failed prepare still releases whatever was set up, and the error
                            // reaches onStop.
                            finish(e);
                        }
                        break;
                    case MSG_DRAIN:
                        if (!running.get()) break;
                        try {
                            drain(false);
                            if (!quitRequested.get()) sendEmptyMessageDelayed(MSG_DRAIN, 10);
                        } catch (Exception e) {
                            finish(e);
                        }
                        break;
                    case MSG_STOP:
                        if (!running.get()) break;
                        Throwable error = null;
                        try {
                            // The surface-fed video encoder is told that no more frames come.
                            // audioRecorder.stop makes feed queue its end-of-stream buffer.
                            // drain(true) then runs until both streams end or 3 s pass.
                            videoEncoder.codec.signalEndOfInputStream();
                            if (audioRecorder != null) audioRecorder.stop();
                            drain(true);
                        } catch (Exception e) {
                            error = e;
                        }
                        // Runs whether or not the stop steps threw; error stays null when they all
                        // succeeded.
                        finish(error);
                        break;
                }
            }
        };
        handler.sendEmptyMessage(MSG_START);
    }

    public void prepare() throws Exception {
        videoEncoder.prepare();
        if (audioRecorder != null) {
            audioRecorder.prepare();
        }
        // A descriptor takes precedence; without one, outputFile must be set.
        muxer = outputDescriptor != null
                ? new MediaMuxer(outputDescriptor, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
                : new MediaMuxer(outputFile.getAbsolutePath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        // Passing the worker handler delivers ProjectionCallback.onStop on the worker thread.
        projection.registerCallback(projectionCallback, handler);
        // Created last, after the encoder's input surface exists, because the display renders
        // width x height at dpi straight into it.
        virtualDisplay = projection.createVirtualDisplay("ScreenRecorder-display", width, height, dpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC, videoEncoder.surface, null, null);
    }

    /** Moves encoded samples into the muxer; at the end, until both streams have ended. */
    public void drain(boolean untilEnd) {
        // The deadline only limits the untilEnd loop: if one stream never reports its end, the
        // stop gives up after about 3 s and finish still runs.
        long deadline = System.currentTimeMillis() + 3000;
        do {
            // Each pass takes at most one output from each codec. Without untilEnd, the loop
            // returns when neither codec had one, so one MSG_DRAIN empties what is ready and then
            // yields for 10 ms.
            boolean videoBusy = !videoEnded && drainCodec(videoEncoder.codec, true);
            boolean audioBusy = audioRecorder != null && !audioEnded && drainCodec(audioRecorder.codec, false);
            if (!untilEnd && !videoBusy && !audioBusy) return;
        } while (untilEnd && (!videoEnded || (audioRecorder != null && !audioEnded))
                && System.currentTimeMillis() < deadline);
    }

    /** One output of the codec; false when it had none ready. */
    public boolean drainCodec(MediaCodec codec, boolean video) {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        int index = codec.dequeueOutputBuffer(info, 10_000);
        // Each codec reports its output format before its first data; that format becomes its
        // muxer track.
        if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
            if (video) {
                videoFormat = codec.getOutputFormat();
                videoTrack = muxer.addTrack(videoFormat);
            } else {
                audioFormat = codec.getOutputFormat();
                audioTrack = muxer.addTrack(audioFormat);
            }
            startMuxerIfReady();
            return true;
        }
        // Other negative results, such as a timeout with nothing ready, count as idle.
        if (index < 0) {
            return false;
        }
        if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
            if (video) videoEnded = true; else audioEnded = true;
        }
        // Codec-config buffers get size 0, so writeSample releases them without writing.
        if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
            info.size = 0;
        }
        // Before the muxer starts, the output buffer is kept unreleased and queued, and the codec
        // cannot reuse it until writeSample releases it later.
        if (!muxerStarted) {
            (video ? pendingVideoBuffers : pendingAudioBuffers).add(index);
            (video ? pendingVideoInfos : pendingAudioInfos).add(info);
            return true;
        }
        writeSample(codec, video, index, info);
        return true;
    }

    public void startMuxerIfReady() {
        // Ready once the video track exists and, when audio is recorded, the audio track too.
        if (muxerStarted || videoTrack < 0 || (audioRecorder != null && audioTrack < 0)) {
            return;
        }
        muxer.start();
        muxerStarted = true;
        // Held video samples are written first and then audio, each in arrival order.
        while (!pendingVideoBuffers.isEmpty()) {
            writeSample(videoEncoder.codec, true, pendingVideoBuffers.poll(), pendingVideoInfos.poll());
        }
        while (audioRecorder != null && !pendingAudioBuffers.isEmpty()) {
            writeSample(audioRecorder.codec, false, pendingAudioBuffers.poll(), pendingAudioInfos.poll());
        }
    }

    public void writeSample(MediaCodec codec, boolean video, int index, MediaCodec.BufferInfo info) {
        // Empty samples, such as config data or an empty end-of-stream buffer, are not written,
        // but the buffer is still released.
        if (info.size > 0) {
            ByteBuffer buffer = codec.getOutputBuffer(index);
            // Position and limit mark out only this sample's bytes for the muxer.
            buffer.position(info.offset);
            buffer.limit(info.offset + info.size);
            muxer.writeSampleData(video ? videoTrack : audioTrack, buffer, info);
        }
        codec.releaseOutputBuffer(index, false);
    }

    public void finish(Throwable error) {
        release();
        // The callback runs after release, so the muxer has already been stopped when onStop is
        // told.
        if (callback != null) callback.onStop(error);
    }

    /** Stops the encoders, the muxer, the display and the thread. */
    public void release() {
        // Cleared first so that drain or stop messages still queued do nothing.
        running.set(false);
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }
        if (projection != null) {
            projection.unregisterCallback(projectionCallback);
        }
        if (videoEncoder != null) {
            videoEncoder.release();
        }
        if (audioRecorder != null) {
            audioRecorder.release();
        }
        if (muxer != null) {
            try {
                // A muxer that never started is not stopped. An IllegalStateException from stop is
                // logged, and release still follows.
                if (muxerStarted) muxer.stop();
            } catch (IllegalStateException e) {
                Logger.logException(e, "ScreenRecorder");
            }
            muxer.release();
            muxer = null;
            muxerStarted = false;
        }
        if (worker != null) {
            // quitSafely lets messages already due run; they find running false.
            worker.quitSafely();
        }
    }
}
