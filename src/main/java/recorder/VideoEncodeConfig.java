package recorder;

/** Size, rates and codec of a screen recording's video track. */
public final class VideoEncodeConfig {
    public final int width;
    public final int height;
    public final int bitrate;
    public final int framerate;
    /** A codec by name; null picks any encoder of mimeType. */
    public final String codecName;
    public final String mimeType;

    public VideoEncodeConfig(int width, int height, int bitrate, int framerate, String codecName, String mimeType) {
        this.width = width;
        this.height = height;
        this.bitrate = bitrate;
        this.framerate = framerate;
        this.codecName = codecName;
        this.mimeType = mimeType;
    }
}
