package app.viewer;

/**
 * One page of the viewer's pager: an image or a video by path or content URI string.
 */
public final class PhotoPage implements PhotoPagerAdapter.PageItem {
    public final String path;
    public final boolean isVideo;

    public PhotoPage(String path, boolean isVideo) {
        this.path = path;
        this.isVideo = isVideo;
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public boolean isVideo() {
        return isVideo;
    }
}
