package app.viewer;

import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ImageDecoder;
import android.graphics.Point;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.util.Size;
import android.view.View;
import android.widget.ImageView;

import app.capture2.DocumentUris;
import app.imagecodec.MiscCompat;
import log.Logger;
import app.screenshot.util.AppFlags;
import app.support.ImageUtils;
import app.util.AppUtils;

import com.draroza.avifenc.AvifEncoder;

import concurrent.task.CommonExecutors;

import java.io.FileDescriptor;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

public final class ThumbnailCache
{
    /**
     * The shared background executor that ThumbnailExecutor hands started tasks to.
     */
    public static final ExecutorService EXECUTOR = CommonExecutors.EXECUTOR;
    /**
     * Static, so every ThumbnailCache instance shares one queue and one limit of four running
     * tasks.
     */
    public static final ThumbnailExecutor EXECUTOR_QUEUE = new ThumbnailExecutor();
    public final ThumbnailMemoryCache cache;
    /**
     * The byte budget handed to ImageUtils for AVIF sample sizes and scaled file decodes; document
     * thumbnails and video frames use the fixed 512x384 box instead.
     */
    public long maxSizeBytes = 62500L;

    public ThumbnailCache() {
        int memoryClassMB = ((ActivityManager) AppUtils.getAppContext().getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
        // One eighth of the app's memory class, in bytes: a memory class of 256 gives
        // 256*1048576/8 = 33,554,432, which ThumbnailMemoryCache measures against each bitmap's
        // byte count.
        int cacheSize = 1024 * 1024 * memoryClassMB / 8;
        this.cache = new ThumbnailMemoryCache(cacheSize);
    }

    /**
     * One thumbnail request. run fills bitmap from path, and SetThumbnailBitmapTask later reads
     * all three fields on the UI thread. As an inner class it uses the owning instance's cache and
     * maxSizeBytes.
     */
    public final class ThumbnailTask
            implements Runnable {

        public Bitmap bitmap;
        public final ImageView imageView;
        public final String path;

        public ThumbnailTask(ImageView imageview, String s)
        {
            imageView = imageview;
            path = s;
        }

        /**
         * Returns a thumbnail frame for a video URI, or null if the retriever yields none. The
         * retriever is released on success and on failure; a release that fails during an error is
         * attached to the original exception as suppressed.
         */
        public final Bitmap retrieveVideoFrame(Uri uri, Size size)
                throws IOException
        {
            MediaMetadataRetriever mediaretriever = new MediaMetadataRetriever();

            Bitmap frame = null;
            try {
                mediaretriever.setDataSource(imageView.getContext(), uri);
                int sdkInt = Build.VERSION.SDK_INT;
                byte embeddedPicture[] = null;
                // The embedded picture is only requested on API 31 and above; below that, a frame
                // is always extracted.
                if (sdkInt >= Build.VERSION_CODES.S) {
                    embeddedPicture = mediaretriever.getEmbeddedPicture();
                }
                if (embeddedPicture != null) {
                    ThumbnailHeaderListener thumbnailheaderlistener = new ThumbnailHeaderListener(size);
                    ImageDecoder.Source source = ImageDecoder.createSource(embeddedPicture);
                    frame = ImageDecoder.decodeBitmap(source, thumbnailheaderlistener);
                } else {
                    // frame from the middle of the video
                    String durationText = mediaretriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    // Duration metadata is in milliseconds and frame times are in microseconds, so
                    // *1000 converts and /2 takes the midpoint: "10000" becomes 5,000,000. A
                    // missing duration makes parseLong throw, and the catch rethrows after
                    // releasing.
                    long timeUs = Long.parseLong(durationText);
                    timeUs = timeUs * 1000L / 2L;
                    // From API 27 the retriever scales the frame to the requested box itself;
                    // older versions return the full-size frame at the nearest sync point.
                    if (sdkInt >= Build.VERSION_CODES.O_MR1) {
                        frame = RetrieverCompat.retrieveScaledFrame(mediaretriever, timeUs, size.getWidth(), size.getHeight());
                    } else {
                        frame = mediaretriever.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                    }
                }
            } catch (Throwable e) {
                try {
                    mediaretriever.release();
                } catch (Throwable releaseError) {
                    e.addSuppressed(releaseError);
                }
                throw e;
            }
            mediaretriever.release();
            return frame;
        }

        /**
         * Decodes the thumbnail for path into bitmap, and only a non-null result is cached and
         * posted. The content-URI branch catches and logs its exceptions, while file-path
         * exceptions propagate to ThumbnailExecutorTask, which swallows them.
         */
        public final void run()
        {
            String path = this.path;
            ThumbnailCache thumbnailLoader = ThumbnailCache.this;
            if(DocumentUris.INSTANCE.isContentUri(path))
            {
                View view = imageView;
                try
                {
                    Size size = new Size(512, 384);
                    Uri uri = Uri.parse(path);
                    ContentResolver contentresolver = view.getContext().getContentResolver();
                    String s = contentresolver.getType(uri);
                    // Either the MIME type or an .mp4 suffix, in any letter case, marks a video.
                    if ("video/mp4".equals(s) || path.toLowerCase().endsWith(".mp4")) {
                        bitmap = retrieveVideoFrame(uri, size);
                    } else if ("image/avif".equals(s))
                    {
                        try {
                            ContentResolver avifResolver = view.getContext().getContentResolver();
                            // Exceptions from opening, probing, decoding or closing fall to the
                            // catch below, which retries as a document thumbnail; a null
                            // descriptor leaves bitmap unset.
                            ParcelFileDescriptor fd = avifResolver.openFileDescriptor(uri, "r");
                            if (fd != null)
                            {
                                try {
                                    FileDescriptor fileDescriptor = fd.getFileDescriptor();
                                    AvifEncoder avifEncoder = AvifEncoder.INSTANCE;
                                    Size avifSize = avifEncoder.getSizeFileDescriptor(fileDescriptor);
                                    // A null size means the AVIF header could not be read, so the
                                    // provider's document thumbnail is used instead.
                                    if (avifSize != null)
                                    {
                                        int sourceWidth = avifSize.getWidth();
                                        int sourceHeight = avifSize.getHeight();
                                        long maxBytes = thumbnailLoader.maxSizeBytes;
                                        int sampleSize = ImageUtils.computeSampleSizeForArea(sourceWidth, sourceHeight, maxBytes);
                                        bitmap = avifEncoder.decodeFileDescriptorSampled(fileDescriptor, sampleSize);
                                    } else
                                    {
                                        Context context = view.getContext();
                                        ContentResolver resolver = context.getContentResolver();
                                        int width = size.getWidth();
                                        int height = size.getHeight();
                                        Point point = new Point(width, height);
                                        bitmap = DocumentsContract.getDocumentThumbnail(resolver, uri, point, null);
                                    }
                                } finally {
                                    // Closed in finally so the descriptor is released whether or
                                    // not decoding succeeds.
                                    fd.close();
                                }
                            }

                        } catch (Exception e) {
                            Context context = view.getContext();
                            ContentResolver context_contentresolver = context.getContentResolver();
                            int width = size.getWidth();
                            int height = size.getHeight();
                            Point point = new Point(width, height);
                            bitmap = DocumentsContract.getDocumentThumbnail(context_contentresolver, uri, point, null);
                        }
                    } else {
                        bitmap = DocumentsContract.getDocumentThumbnail(view.getContext().getContentResolver(), uri, new Point(size.getWidth(), size.getHeight()), null);
                    }
                }
                catch(Exception e)
                {
                    // The exception is only logged; bitmap stays as it was, null for a new task,
                    // so nothing is cached or posted.
                    Logger.logException(e);
                }
                if(bitmap != null)
                {
                    ThumbnailMemoryCache cache = thumbnailLoader.cache;
                    String s1 = path;
                    // Cached under the original path string, the same value SetThumbnailBitmapTask
                    // compares against the view's tag.
                    cache.put(s1, bitmap);
                    CommonExecutors.runOnUiThread(new SetThumbnailBitmapTask(this));
                }
            } else {
                // Lower-cased only for the suffix checks; the original path is still used for
                // decoding and as the cache key.
                String s = path.toLowerCase();
                boolean b = AppFlags.DEBUG;
                if (s.endsWith(".mp4")) {
                    bitmap = ThumbnailUtils.createVideoThumbnail(path, 1);
                } else {
                    boolean ends = s.endsWith(".avif");
                    if (ends) {
                        AvifEncoder encoder = AvifEncoder.INSTANCE;
                        Size size = encoder.getSizeFile(path);
                        // Without a readable AVIF size, the generic scaled decoder is tried on the
                        // same path.
                        if (size != null) {
                            int width = size.getWidth();
                            int height = size.getHeight();
                            long maxByteCount = thumbnailLoader.maxSizeBytes;
                            int sample = ImageUtils.computeSampleSizeForArea(width, height, maxByteCount);
                            bitmap = encoder.decodeFileSampled(path, sample);
                        } else {
                            long maxSize = thumbnailLoader.maxSizeBytes;
                            bitmap = ImageUtils.decodeScaledBitmap(path, maxSize);
                        }
                    } else {
                        bitmap = ImageUtils.decodeScaledBitmap(path, thumbnailLoader.maxSizeBytes);
                    }
                }
                if(bitmap != null)
                {
                    cache.put(path, bitmap);
                    CommonExecutors.runOnUiThread(new SetThumbnailBitmapTask(this));
                }
            }

        }

        /**
         * Subsamples an ImageDecoder so the decoded image lands near the size box, using the
         * software allocator.
         */
        public final class ThumbnailHeaderListener
                implements android.graphics.ImageDecoder.OnHeaderDecodedListener
        {

            public final Size size;

            public ThumbnailHeaderListener(Size size)
            {
                this.size = size;
            }

            public final void onHeaderDecoded(ImageDecoder imagedecoder, android.graphics.ImageDecoder.ImageInfo imageinfo, android.graphics.ImageDecoder.Source source)
            {
                MiscCompat.setAllocatorDefault(imagedecoder);
                // Integer division picks the larger shrink ratio. A 2048x1536 source against
                // 512x384 gives max(4, 4) = 4 and decodes at 512x384, while 600x400 gives max(1,
                // 1) = 1 and no sampling.
                int i = Math.max(imageinfo.getSize().getWidth() / size.getWidth(), imageinfo.getSize().getHeight() / size.getHeight());
                if(i > 1)
                {
                    imagedecoder.setTargetSampleSize(i);
                }
            }
        }

    }

    /**
     * Runs ThumbnailTasks on EXECUTOR with at most four running. Requests wait in queue with the
     * newest at the front, and pendingByView maps each view to its still-queued request so that a
     * newer one for the same view replaces it. All three collections are guarded by this
     * executor's monitor through its synchronized methods.
     */
    public static final class ThumbnailExecutor
            implements Executor
    {

        public final HashMap<ImageView, ThumbnailExecutorTask> pendingByView = new HashMap<>();
        public final LinkedList<ThumbnailExecutorTask> queue = new LinkedList<>();
        public final LinkedList<ThumbnailExecutorTask> running = new LinkedList<>();

        /**
         * Frees the finished task's slot, if there is one, then starts at most one queued task, so
         * each completion keeps the running count steady.
         */
        public final synchronized void scheduleNext(ThumbnailExecutorTask finished)
        {
            if(finished != null)
            {
                running.remove(finished);
            }
            ThumbnailExecutorTask next = queue.pollFirst();
            if(next != null)
            {
                // Once started, a task no longer counts as pending, so a later request for the
                // same view queues beside it instead of replacing it.
                pendingByView.remove(next.view);
                running.add(next);
                ThumbnailCache.EXECUTOR.execute(next);
            }
        }

        @Override
        public final synchronized void execute(Runnable runnable)
        {
            // Only ThumbnailTask instances are accepted; any other Runnable throws
            // ClassCastException.
            ThumbnailTask task = (ThumbnailTask)runnable;
            ImageView imageview = task.imageView;
            // a newer request for the same view replaces the queued one
            ThumbnailExecutorTask thumbnailexecutortask = pendingByView.get(imageview);
            if(thumbnailexecutortask != null)
            {
                queue.remove(thumbnailexecutortask);
                pendingByView.remove(imageview);
            }
            thumbnailexecutortask = new ThumbnailExecutorTask(imageview, task);
            pendingByView.put(imageview, thumbnailexecutortask);
            // Adding at the front makes the latest request run first, so recently bound views load
            // before older ones.
            queue.addFirst(thumbnailexecutortask);
            // With four already running, the task waits until a finishing task calls scheduleNext.
            if(running.size() < 4)
            {
                scheduleNext(null);
            }
        }


        public final class ThumbnailExecutorTask
                implements Runnable
        {

            public final ImageView view;
            public final ThumbnailCache.ThumbnailTask task;

            @Override
            public final void run()
            {
                try
                {
                    // Throwables are swallowed so that scheduleNext always runs; without it, the
                    // slot would stay counted in running.
                    task.run();
                }
                catch(Throwable throwable) {
                    // keep the queue moving even if a task fails
                }
                // Passing this releases the slot and starts the next queued request.
                scheduleNext(this);
            }

            public ThumbnailExecutorTask(ImageView imageview, ThumbnailCache.ThumbnailTask thumbnailtask)
            {

                super();
                view = imageview;
                task = thumbnailtask;
            }
        }

    }

}
