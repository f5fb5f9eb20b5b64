/*
 * Builds a page with a full-size zoomable image view and a centered spinner, turns the path
 * argument into a URI, and chooses how the image is loaded.
 */
package app.viewer;

import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import java.io.File;

import app.capture2.AvifUtils;
import app.capture2.DocumentUris;
import concurrent.task.CommonExecutors;

/**
 * An image page of the viewer: the "path" argument shown zoomable. AVIF images are decoded by
 * BitmapLoadTask; others load straight from their URI. The image view's tag is the path string.
 */
public final class PhotoFragment extends Fragment {
    public SubsamplingScaleImageView imageView;
    public View progressView;
    public Uri uri;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(requireContext());
        imageView = new SubsamplingScaleImageView(requireContext());
        // -1 is MATCH_PARENT, so the image fills the page; the spinner below uses -2,
        // WRAP_CONTENT, and is centered.
        root.addView(imageView, new FrameLayout.LayoutParams(-1, -1));
        ProgressBar progressBar = new ProgressBar(requireContext());
        progressView = progressBar;
        root.addView(progressBar, new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER));

        // A missing argument falls back to an empty path instead of null.
        String path = requireArguments().getString("path", "");
        boolean contentUri = DocumentUris.INSTANCE.isContentUri(path);
        // Content URI strings are parsed as they are; anything else is taken as a file path.
        uri = contentUri ? Uri.parse(path) : Uri.fromFile(new File(path));
        imageView.setTag(path);
        if (AvifUtils.isAvifImage(requireContext(), path)) {
            // AVIF decoding runs on the shared executor, off the main thread, and the spinner is
            // left showing here.
            CommonExecutors.EXECUTOR.execute(new BitmapLoadTask(this, true, path));
        } else {
            // Other formats need no background step, so the spinner goes at once and the view
            // loads from the URI itself.
            progressView.setVisibility(View.GONE);
            imageView.setImage(ImageSource.uri(uri));
        }
        return root;
    }
}
