/*
 * prepare builds a surface-input video format from config, which the owner sets before calling it.
 * It opens the named codec or falls back to any encoder of the mime type, configures it, creates
 * the input surface and starts it. release stops and frees the codec and the surface and nulls
 * both, so a repeat call does nothing.
 */
package recorder;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.view.Surface;

import java.io.IOException;

/** The video encoder of a screen recording; the screen is drawn into its input surface. */
public final class VideoEncoder {
    public final String codecName;
    public VideoEncodeConfig config;
    public MediaCodec codec;
    public Surface surface;

    public VideoEncoder(String codecName) {
        this.codecName = codecName;
    }

    public void prepare() throws IOException {
        MediaFormat format = MediaFormat.createVideoFormat(config.mimeType, config.width, config.height);
        // Frames arrive through the input surface rather than byte buffers, so the surface colour
        // format is declared.
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, config.bitrate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, config.framerate);
        // Asks for a key frame every 1 second.
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        codec = null;
        if (codecName != null) {
            try {
                codec = MediaCodec.createByCodecName(codecName);
            } catch (IOException | IllegalArgumentException noSuchCodec) {
                // the stored encoder is gone: any encoder of the type does
            }
        }
        if (codec == null) {
            codec = MediaCodec.createEncoderByType(config.mimeType);
        }
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        // The input surface has to be created after configure and before start.
        surface = codec.createInputSurface();
        codec.start();
    }

    public void release() {
        if (codec != null) {
            try {
                codec.stop();
            } catch (IllegalStateException notStarted) {
            }
            codec.release();
            codec = null;
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
    }
}
