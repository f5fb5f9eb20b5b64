/*
 * Shows captured images and videos full screen, with a ViewPager of pages above a thumbnail
 * gallery panel. The two lists are kept in step by hand: each insert, delete, rename and page
 * change edits pagerAdapter.items and the gallery adapter's items at the same index, then moves
 * the gallery's filter to the shown path. currentPath holds the shown item; showPath,
 * insertPathAndShow, the page listener and the gallery callbacks write it, and updateShareButton
 * reads it to pick the recent share target. A capture that BitmapCache has not yet written is
 * tracked through fileSaved and savePending, which fileChangeListener settles when the save result
 * arrives. onCreate registers with the event bus, BitmapCache and a local broadcast receiver, and
 * onDestroy undoes each of them.
 */
package com.draroza.screenshot.activity;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.appcompat.app.AlertDialog;
import androidx.documentfile.provider.DocumentFile;
import androidx.lifecycle.LifecycleOwnerKt;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.viewpager.widget.ViewPager;

import app.billing.BillingManager;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.google.android.material.snackbar.Snackbar;
import com.google.mlkit.vision.common.InputImage;
import app.viewer.VideoInfoDialog;
import com.draroza.screenshot.R;
import com.draroza.screenshot.service.IntentChooserReceiver;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import app.capture.BitmapCache;
import app.capture2.DocumentUris;
import app.capture2.TextRecognizerHelper;
import app.dialog2.ChoiceList;
import app.dialog2.DialogHelper;
import app.dialog2.InputDialogBuilder;
import app.menu.BaseActivity;
import app.menu.BaseApplication;
import app.picker2.PickerDialog;
import app.screenshot.util.AppFlags;
import app.screenshot.util.ScreenshotDatabase;
import app.screenshot.util.ScreenshotSettings;
import app.screenshot.util.ScreenshotUtils;
import app.support.ImageUtils;
import app.support.ToastUtils;
import kotlin.Triple;
import app.viewer.AutoResizeTextView;
import app.viewer.ImageCollage;
import app.viewer.MultiActionClickListener;
import app.viewer.PanelListener;
import app.viewer.PhotoFragment;
import app.viewer.PhotoGridPanel;
import app.viewer.PhotoPage;
import app.viewer.PhotoPagerAdapter;
import app.viewer.ThumbnailCache;
import concurrent.task.ActivityTask;
import concurrent.task.CommonExecutors;
import kotlin.jvm.functions.Function1;
import log.Logger;


public class PhotoViewerActivity extends BaseActivity {
    /**
     * Path or content URI string of the shown item. It is an empty string when nothing is shown,
     * and checkFileExists treats that as file not found. Many actions read it, so any code that
     * changes the shown page must update it, normally through showPath or insertPathAndShow.
     */
    public String currentPath;
    /**
     * When true, delete asks for confirmation first and crop passes the flag on to
     * CropImageActivity. onCreate sets it for items shared in as a stream and otherwise takes it
     * from the show_confirm extra.
     */
    public boolean showConfirm;
    // Whether the shown capture has already been written to storage.
    public boolean fileSaved;
    // Set when an action had to wait for the save; the save result is reported once it arrives.
    public boolean savePending;
    /**
     * Non-null exactly while full screen is on, holding what setFullscreen turned off so leaving
     * full screen can turn it back on. onBackPressed, toggleFullscreenPopup and getOverlayHidden
     * test it for null instead of keeping a separate flag.
     */
    public FullscreenState fullscreenState;

    /**
     * Small back-icon popup shown over the decor view while full screen is on. It is created on
     * first use and reused, and toggleFullscreenPopup dismisses it when full screen ends.
     */
    public PopupWindow fullscreenPopup;
    /**
     * Transparent popup laid over the decor view during a slideshow. It is created once by
     * setSlideshow, reused on later starts and dismissed when the slideshow stops.
     */
    public PopupWindow slideshowPopup;
    /**
     * True between setSlideshow(true) and setSlideshow(false). onBackPressed checks it before the
     * full screen state, so back stops a running slideshow before anything else.
     */
    public boolean slideshowRunning;
    /**
     * Flattened component name last drawn on the recent share button. updateShareButton compares
     * the saved target with it and reloads the icon only when the two differ; it is cleared when
     * no usable target is saved.
     */
    public String lastSharedComponent;
    /**
     * In-memory copies of the persisted tooltip settings, so each tooltip is offered at most once
     * per activity, even before the setting itself is written.
     */
    public boolean multipleTooltipShown;
    public boolean expandTooltipShown;
    /**
     * Share menu item, set in onCreateOptionsMenu. fileChangeListener hides it when a save fails
     * and shows it when one succeeds, so it stays null-checked there.
     */
    public MenuItem shareMenuItem;
    /**
     * Action view of the share item, holding the share button and the recent share button. It is
     * null until the menu is created, and updateShareButton does nothing while it is null.
     */
    public View shareActionView;
    public View recentShareButton;
    public ImageView recentShareImage;
    /**
     * Delete waiting for its snackbar: the pager index, the path and the snackbar. The item is
     * only removed from storage when the snackbar is dismissed without undo or when another delete
     * starts, so undo can put the page back at the same index.
     */
    public Triple<Integer, String, Snackbar> pendingDelete;

    /**
     * Second line of the custom toolbar title, built in onCreate and hidden until setSubtitle
     * gives it a folder name.
     */
    public AutoResizeTextView subtitleView;
    /**
     * Gallery button: a click shows or hides the gallery, a long click expands or shrinks it. Its
     * height is also the height the pager keeps while the gallery is expanded.
     */
    public View galleryToggleView;
    /**
     * Opens the multiple-selection popup. It is visible only while the gallery is in selection
     * mode and full screen is off.
     */
    public View multipleButton;
    public RelativeLayout galleryLayout;
    /**
     * Thumbnail panel, created lazily by getGalleryAdapter. Code that must not create it checks
     * this field for null, while getGalleryAdapter(true) creates and loads it on first use.
     */
    public PhotoGridPanel galleryAdapter;
    /**
     * Pages of the pager. Its items list is edited directly and has to keep the same order as the
     * gallery's items, since delete and undo use one index for both lists.
     */
    public PhotoPagerAdapter<PhotoPage> pagerAdapter;
    public RelativeLayout pagerLayout;
    public ViewPager viewPager;

    /**
     * Banner ad container. setFullscreen saves its enabled state in FullscreenState on entering
     * full screen and restores it on leaving; purchase and open-app-ad events turn it off.
     */
    public ads.BannerAdContainer fullscreenController;
    public BillingManager billingHelper;
    /**
     * Display name found for a shared media URI. When none can be found, even through the item's
     * file path, onCreate closes the viewer.
     */
    public String mediaDisplayName;
    public static final int NO_POSITION = 0;

    /**
     * Snapshot of what entering full screen turned off: whether the banner was enabled and whether
     * the gallery was visible. It is immutable, so setFullscreen makes a new one on each entry and
     * drops it on exit.
     */
    public final class FullscreenState {
        public final boolean adShowing;
        public final boolean galleryVisible;

        public FullscreenState(boolean adShowing, boolean galleryVisible) {
            this.adShowing = adShowing;
            this.galleryVisible = galleryVisible;
        }
    }

    public static boolean isVideoPath(String path) {
        boolean endsWith = path.toLowerCase().endsWith(".mp4");
        return (endsWith || !DocumentUris.INSTANCE.isContentUri(path)) ? endsWith : path.indexOf(MediaStore.Video.Media.EXTERNAL_CONTENT_URI.toString()) == 0;
    }

    /**
     * Starts the viewer from the app's current foreground activity while it is still alive, so the
     * viewer opens in that activity's task. Otherwise it starts from the given context and the
     * intent gets new-task flags, which starting an activity from a non-activity context requires.
     */
    public static void start(Context context, String path, String uriString, boolean showConfirm) {
        Activity topActivity = BaseApplication.currentActivity;
        boolean useTopActivity = topActivity != null && !app.support.ActivityUtils.isActivityGone(topActivity);
        Intent intent = createViewerIntent(useTopActivity ? topActivity : context, path, uriString, !useTopActivity, showConfirm);
        if (useTopActivity) {
            topActivity.startActivity(intent);
        } else {
            context.startActivity(intent);
        }
    }

    /**
     * Only tests that currentPath is non-empty, not that the item is still on storage. On an empty
     * path it shows a file-not-found toast and returns false, so menu actions stop there.
     */
    public final boolean checkFileExists() {
        if (TextUtils.isEmpty(this.currentPath)) {
            ToastUtils.showToastResource(R.string.file_not_found, false);
            return false;
        }
        return true;
    }

    /**
     * Undoable delete of the shown page. A delete still pending from an earlier call is carried
     * out first; if it fails, its page is restored and this call stops. Otherwise the page leaves
     * the pager and the gallery at the same index, the page that takes its place is shown, and a
     * snackbar offers undo. The item itself is deleted only when that snackbar is dismissed
     * without undo.
     */
    public final void deleteCurrent() {
        Triple<Integer, String, Snackbar> pending = this.pendingDelete;
        if (pending != null) {
            boolean restored;
            // Carries out the earlier delete now. On failure undoDelete puts its page back, and
            // the return below keeps this call from removing a second page in the same step.
            if (!deleteFileAtPath(pending.getSecond())) {
                undoDelete();
                restored = true;
            } else {
                restored = false;
            }
            Snackbar snackbar = pending.getThird();
            // Cleared before dismiss, so the earlier snackbar's dismiss callback finds no pending
            // delete and does not try to delete the same item a second time.
            this.pendingDelete = null;
            snackbar.dismiss();
            if (restored) {
                return;
            }
        }
        // After remove and notify, the pager's current item is the page that slid into the old
        // index, or the last page when the end was removed, and that page's path becomes current.
        int currentItem = this.viewPager.getCurrentItem();
        String deletedPath = this.pagerAdapter.getPath(currentItem);
        this.pagerAdapter.items.remove(currentItem);
        this.pagerAdapter.notifyDataSetChanged();
        int newItem = this.viewPager.getCurrentItem();
        String newPath = this.pagerAdapter.getPath(newItem);
        PhotoGridPanel controller = this.galleryAdapter;
        if (controller != null) {
            // Removed at the pager's index, relying on both lists having the same order.
            controller.adapter.items.remove(currentItem);
            controller.adapter.notifyDataSetChanged();
            this.galleryAdapter.setFilter(newItem, newPath);
        }
        showPath(newPath, false);
        // Undo reinserts the page. Any other dismissal, such as timeout, swipe or a newer delete,
        // deletes the item, and a failed delete reinserts the page as well. After undo,
        // pendingDelete is already null, so the dismissal that follows deletes nothing.
        Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), R.string.delete, 0)
                .setAction(R.string.cancel, new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        PhotoViewerActivity.this.undoDelete();
                    }
                }).setCallback(new Snackbar.Callback() {
                    @Override
                    public final void onDismissed(Snackbar dismissed, int event) {
                        Triple<Integer, String, Snackbar> current = PhotoViewerActivity.this.pendingDelete;
                        if (current != null && !PhotoViewerActivity.this.deleteFileAtPath(current.getSecond())) {
                            PhotoViewerActivity.this.undoDelete();
                        }
                        PhotoViewerActivity.this.pendingDelete = null;
                    }
                });
        snackbar.getView().setOnClickListener(new SnackbarActionListener(this, snackbar));
        snackbar.show();
        // Recorded after show, so the index and path stay available until undo or dismissal.
        this.pendingDelete = new Triple<>(currentItem, deletedPath, snackbar);
        ScreenshotUtils.logAnalyticsEvent(this.activity, "viewer_item_delete");
    }

    /**
     * Deletes one item according to its kind: a document URI through DocumentsContract, a media
     * URI through the media store helper, anything else as a plain file path. Each branch shows an
     * unknown-error toast on failure and, when source URLs are saved, removes the item's database
     * row after a success. Returns whether the item was deleted now.
     */
    public final boolean deleteFileAtPath(String path) {
        Uri uri = Uri.parse(path);
        if (DocumentsContract.isDocumentUri(this.activity, uri)) {
            Context context = this.activity;
            boolean deleted = false;
            // Any exception from the provider counts as a failed delete.
            try {
                deleted = DocumentsContract.deleteDocument(context.getContentResolver(), uri);
            } catch (Exception e) {
            }
            if (!deleted) {
                ToastUtils.showToastResource(R.string.error_unknown, false);
            }
            if (AppFlags.saveSourceUrl && deleted) {
                ScreenshotDatabase.Holder.instance.deleteByUri(uri);
            }
            return deleted;
        }
        if (app.capture2.MediaStoreUtils.isMediaUri(uri)) {
            // Set by the helper when it asked the user for permission instead of deleting. In that
            // case false is returned without the error toast.
            AtomicBoolean requested = new AtomicBoolean(false);
            boolean deleted = app.capture2.MediaStoreUtils.deleteMediaOrRequest(this, uri, requested);
            if (!deleted && !requested.get()) {
                ToastUtils.showToastResource(R.string.error_unknown, false);
            }
            if (AppFlags.saveSourceUrl && deleted) {
                ScreenshotDatabase.Holder.instance.deleteByUri(uri);
            }
            return deleted;
        }
        // A plain file is passed to scanMediaFile after a successful delete.
        boolean deleted = new File(path).delete();
        if (deleted) {
            app.support.FileUtils.scanMediaFile(new File(path));
        }
        if (!deleted) {
            ToastUtils.showToastResource(R.string.error_unknown, false);
        }
        if (AppFlags.saveSourceUrl && deleted) {
            ScreenshotDatabase.Holder.instance.deleteByUri(Uri.fromFile(new File(path)));
        }
        return deleted;
    }

    /**
     * A capture not yet written to storage has no file to delete. It is dropped from BitmapCache's
     * entries and marked deleted instead, both under the tracker's lock so the two changes
     * are seen together. The activity closes either way, except when deleting a saved file fails.
     */
    public final void deleteFile() {
        if (this.fileSaved) {
            if (!deleteFileAtPath(this.currentPath)) {
                return;
            }
        } else {
            BitmapCache tracker = BitmapCache.Holder.INSTANCE;
            String path = this.currentPath;
            synchronized (tracker) {
                tracker.cache.remove(path);
                tracker.keys.add(path);
            }
        }
        finish();
    }

    /**
     * Creates the gallery panel on the first call and returns it. With load false it is only
     * created, so initGalleryFolder can choose its folder. With load true the folder comes from
     * currentPath: the parent document of a document URI, the folder name of a media URI, the
     * parent directory of a file path, or all folders when none of these applies. Later calls
     * return the existing panel whatever load is.
     */
    public final PhotoGridPanel getGalleryAdapter(boolean load) {
        if (this.galleryAdapter == null) {
            PhotoGridPanel controller = new PhotoGridPanel(this.galleryLayout);
            this.galleryAdapter = controller;
            controller.listener = this.galleryCallback;
            if (!load) {
                return controller;
            }
            Uri uri = Uri.parse(this.currentPath);
            if (DocumentsContract.isDocumentUri(this.activity, uri)) {
                try {
                    DocumentFile parentFolder = DocumentUris.INSTANCE.resolveDocumentFile(this, this.currentPath);
                    // A missing parent document falls into the catch below, which shows all
                    // folders.
                    if (parentFolder == null) {
                        throw new NullPointerException("parentFile is null");
                    }
                    this.galleryAdapter.reload(null, parentFolder, false);
                    this.galleryAdapter.setFilter(-1, this.currentPath);
                    setSubtitle(parentFolder.getName());
                } catch (Exception e) {
                    initGalleryFolder(null);
                    setSubtitle(getString(R.string.all_folders));
                }
            } else if (app.capture2.MediaStoreUtils.isMediaUri(uri)) {
                String path = ImageUtils.getPathFromUri(this.activity, uri);
                // Without a file path the folder name comes from the parent directory of the
                // default save file.
                String folderName = TextUtils.isEmpty(path) ? ScreenshotSettings.getShotPathOnScoped2("", false).getParentFile().getName() : new File(path).getParentFile().getName();
                this.galleryAdapter.loadQuery(folderName, null, false);
                this.galleryAdapter.setFilter(-1, this.currentPath);
                setSubtitle(folderName);
            } else if (!TextUtils.isEmpty(this.currentPath)) {
                File parentFile = new File(this.currentPath).getParentFile();
                PhotoGridPanel current = this.galleryAdapter;
                // The filter is cleared before the reload, and setFilter sets it to currentPath
                // afterwards.
                current.filter = null;
                current.reload(parentFile, null, false);
                this.galleryAdapter.setFilter(-1, this.currentPath);
                setSubtitle(parentFile.getName());
            } else {
                initGalleryFolder(null);
                setSubtitle(getString(R.string.all_folders));
            }
        }
        return this.galleryAdapter;
    }

    /**
     * Flattened component last chosen for sharing, saved separately for videos and images; it may
     * be empty.
     */
    public final String getShareTarget() {
        if (isCurrentVideo()) {
            return ScreenshotSettings.recentShareVideoIntent.getValue();
        }
        return ScreenshotSettings.recentShareImageIntent.getValue();
    }

    /**
     * Points the gallery at a folder. With a chosen document tree it uses the tree itself, or the
     * tree's child named name, creating it when missing. Without a usable tree and outside media
     * store mode it uses a directory beside the default save file. When neither gives a folder,
     * the gallery queries by name instead. An empty name is passed as the last flag of reload and
     * loadQuery, which selectFolder uses to show all folders.
     */
    public final void initGalleryFolder(String name) {
        String treeUri = ScreenshotSettings.safSavePath.getValue();
        DocumentFile folder = null;
        if (!treeUri.isEmpty()) {
            try {
                DocumentFile tree = DocumentFile.fromTreeUri(this.activity, Uri.parse(treeUri));
                folder = tree;
                try {
                    // A tree that is not a readable directory is dropped, so the file path or
                    // query fallback below is used.
                    if (tree.isDirectory() && tree.canRead()) {
                        if (!TextUtils.isEmpty(name)) {
                            DocumentFile child = folder.findFile(name);
                            if (child == null) {
                                folder = tree.createDirectory(name);
                            } else {
                                folder = child;
                            }
                        }
                    } else {
                        folder = null;
                    }
                } catch (Exception e) {
                    // Keep the folder resolved so far.
                }
            } catch (Exception e) {
                // Any failure while opening the tree falls back the same way.
                folder = null;
            }
        }
        File parentFile;
        if (!AppFlags.useMediaStore && folder == null) {
            File saveFile = ScreenshotSettings.getShotPathOnScoped2("", false);
            if (TextUtils.isEmpty(name)) {
                parentFile = saveFile.getParentFile();
            } else {
                parentFile = new File(saveFile.getParentFile(), name);
            }
        } else {
            parentFile = null;
        }
        if (parentFile == null && folder == null) {
            // load is false because this method chooses the folder itself.
            getGalleryAdapter(false).loadQuery(name, null, TextUtils.isEmpty(name));
        } else {
            getGalleryAdapter(false).reload(parentFile, folder, TextUtils.isEmpty(name));

        }
    }

    /**
     * False for an empty path, so isVideoPath never sees one.
     */
    public final boolean isCurrentVideo() {
        return !TextUtils.isEmpty(this.currentPath) && isVideoPath(this.currentPath);
    }

    /**
     * Applies a rename to currentPath, the share button, the gallery item and the pager page. The
     * gallery entry is replaced in place and keeps its selection, and the gallery's filter follows
     * when it named the old path. The pager page is rebuilt and takes its video flag from the new
     * name.
     */
    public final void onPathRenamed(String oldPath, String newPath) {
        this.currentPath = newPath;
        updateShareButton();
        PhotoGridPanel controller = this.galleryAdapter;
        if (controller != null) {
            for (int i = 0; i < controller.adapter.items.size(); i++) {
                PhotoGridPanel.PhotoItem item = (PhotoGridPanel.PhotoItem) controller.adapter.getItem(i);
                if (TextUtils.equals(item.path, oldPath)) {
                    PhotoGridPanel.PhotoItem renamed = new PhotoGridPanel.PhotoItem(newPath, item.video);
                    renamed.selected = item.selected;
                    // Replaced at the same index so the gallery order stays aligned with the
                    // pager.
                    controller.adapter.items.remove(i);
                    controller.adapter.items.add(i, renamed);
                    if (TextUtils.equals(controller.filter, oldPath)) {
                        controller.filter = newPath;
                    }
                    controller.adapter.notifyDataSetChanged();
                    break;
                }
            }
        }
        int index = this.pagerAdapter.indexOf(oldPath);
        if (index >= 0) {
            this.pagerAdapter.items.remove(index);
            this.pagerAdapter.items.add(index, new PhotoPage(newPath, isVideoPath(newPath)));
            this.pagerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Asks the system document picker to create a new PDF, with a name built from the current date
     * and time. The chosen document comes back as request 104 in onActivityResult, which exports
     * the selected images into it.
     */
    public final void requestPdfOutput() {
        Intent intent = new Intent("android.intent.action.CREATE_DOCUMENT");
        intent.addCategory("android.intent.category.OPENABLE");
        intent.setType("application/pdf");
        intent.putExtra("android.intent.extra.TITLE",
                DateFormat.format("yyyy-MM-dd_hhmmss", new Date()).toString() + ".pdf");
        startActivityForResult(intent, 104);
    }

    /**
     * Shows the gallery when there is no current item, or when the user left it on in settings.
     * getGalleryAdapter only loads a folder when it creates the panel, so later calls just make it
     * visible. Exceptions are swallowed so the viewer still opens.
     */
    public final void reloadGallery() {
        try {
            if (!TextUtils.isEmpty(this.currentPath)) {
                if (ScreenshotSettings.showGalleryInViewer.getValue()) {
                    getGalleryAdapter(true).setVisible(true);
                }
            } else {
                getGalleryAdapter(true).setVisible(true);
            }
        } catch (Exception e) {
        }
    }

    /**
     * In selection mode with something selected, all selected paths are shared instead. Otherwise
     * the given component is started directly. When no component is given, or it cannot be
     * started, the system chooser opens, and its IntentSender passes the chosen component to
     * IntentChooserReceiver together with the isVideo extra.
     */
    public final void shareFile(ComponentName componentName) {
        boolean failed = false;
        PhotoGridPanel controller = this.galleryAdapter;
        if (controller != null && controller.selectionMode) {
            ArrayList<String> selectedPaths = getGalleryAdapter(true).getSelectedPaths(false);
            if (!selectedPaths.isEmpty()) {
                shareMultiple(componentName, selectedPaths);
                return;
            }
        }
        if (componentName != null) {
            try {
                Intent shareIntent = createShareIntent(this.activity, this.currentPath, isCurrentVideo());
                shareIntent.setComponent(componentName);
                startActivity(shareIntent);
            } catch (ActivityNotFoundException | SecurityException e) {
                failed = true;
            }
        }
        if (componentName == null || failed) {
            try {
                Intent shareIntent = createShareIntent(this.activity, this.currentPath, isCurrentVideo());
                // Recorded before the chooser opens, so on return updateShareButton only redraws
                // if the saved target changed.
                this.lastSharedComponent = getShareTarget();
                PendingIntent broadcast = PendingIntent.getBroadcast(this.activity, 0,
                        new Intent(this.activity, IntentChooserReceiver.class).putExtra("isVideo", isCurrentVideo()), 167772160);
                startActivity(Intent.createChooser(shareIntent, this.activity.getString(R.string.share_image_using), broadcast.getIntentSender()));
            } catch (ActivityNotFoundException e) {
                ToastUtils.showToastResource(R.string.activity_not_found_message, false);
            } catch (SecurityException e) {
                ToastUtils.showToast(0, e.toString(), false);
            }
        }
        ScreenshotUtils.logAnalyticsEvent(this, "viewer_share");
    }

    /**
     * Starting enters full screen, lays the transparent popup over the window and schedules the
     * first page advance after the configured delay. Stopping leaves full screen, removes the
     * pending advance and dismisses the popup. slideshowRunnable reposts itself after each
     * advance, so removing its callback ends the loop.
     */
    public final void setSlideshow(boolean running) {
        this.slideshowRunning = running;
        if (running) {
            setFullscreen(true);
            if (this.slideshowPopup == null) {
                View view = new View(this);
                this.slideshowPopup = new PopupWindow(view, -1, -1);
                this.slideshowPopup.setOutsideTouchable(true);
                this.slideshowPopup.setBackgroundDrawable(new ColorDrawable(0));
                this.slideshowPopup.setOnDismissListener(new MenuDismissListener(this));
                view.setOnClickListener(new DismissDialogListener(this));
            }
            this.slideshowPopup.showAtLocation(getWindow().getDecorView(), 0, 0, 0);
            CommonExecutors.MAIN_HANDLER.postDelayed(this.slideshowRunnable, ScreenshotSettings.slideshowDelay.getValue());
        } else {
            setFullscreen(false);
            CommonExecutors.MAIN_HANDLER.removeCallbacks(this.slideshowRunnable);
            if (this.slideshowPopup != null && this.slideshowPopup.isShowing()) {
                this.slideshowPopup.dismiss();
            }
        }
    }

    /**
     * Does nothing before onCreate builds the subtitle view. Each call makes it visible and resets
     * its size to 15sp before the new text is set.
     */
    public final void setSubtitle(String subtitle) {
        AutoResizeTextView view = this.subtitleView;
        if (view != null) {
            view.setVisibility(View.VISIBLE);
            this.subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0f);
            this.subtitleView.setText(subtitle);
        }
    }

    /**
     * Makes path the current item. With reload, the file's cached thumbnail is evicted, and the
     * gallery redraws only if one was cached. The matching full-size page also reloads its image,
     * as needed after an edit.
     */
    public final void showPath(String path, boolean reload) {
        this.currentPath = path;
        updateShareButton();
        if (reload) {
            PhotoGridPanel controller = this.galleryAdapter;
            if (controller != null) {
                ThumbnailCache thumbnailCache = controller.imageCache;
                boolean removed;
                if (thumbnailCache.cache.get(path) != null) {
                    thumbnailCache.cache.remove(path);
                    removed = true;
                } else {
                    removed = false;
                }
                if (removed) {
                    controller.adapter.notifyDataSetChanged();
                }
            }
            // Pages are looked up by path, so only a page whose fragment still exists reloads its
            // image.
            Fragment fragment = this.pagerAdapter.fragments.get(path);
            if (fragment instanceof PhotoFragment) {
                PhotoFragment photoFragment = (PhotoFragment) fragment;
                photoFragment.imageView.setImage(ImageSource.uri(photoFragment.uri));
            }
        }
    }

    public final void shareMultiple(ComponentName componentName, ArrayList<String> paths) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.SEND_MULTIPLE");
        intent.setType("image/*");
        ArrayList<Uri> uris = new ArrayList<>();
        for (String path : paths) {
            try {
                Uri uri;
                if (DocumentUris.INSTANCE.isContentUri(path)) {
                    uri = Uri.parse(path);
                } else {
                    Uri mediaUri = findMediaStoreUri(this.activity, path);
                    uri = mediaUri != null ? mediaUri : FileProvider.getUriForFile(this.activity, "com.draroza.screenshot.fileprovider", new File(path));
                }
                uris.add(uri);
            } catch (Exception e) {
                Logger.error("PhotoViewer", e);
            }
        }
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putParcelableArrayListExtra("android.intent.extra.STREAM", uris);
        try {
            if (componentName != null) {
                intent.setComponent(componentName);
            }
            startActivity(Intent.createChooser(intent, this.activity.getString(R.string.share_image_using)));
        } catch (ActivityNotFoundException e) {
            ToastUtils.showToastResource(R.string.activity_not_found_message, false);
        }
    }

    /**
     * Turns full screen on or off and shows or dismisses the back-icon popup with it. The popup is
     * 20dp square, converted to pixels, and is created only the first time.
     */
    public final void toggleFullscreenPopup() {
        // fullscreenState is null while full screen is off, so this is the state to switch to.
        boolean fullscreen = !(this.fullscreenState != null);
        setFullscreen(fullscreen);
        if (fullscreen) {
            if (this.fullscreenPopup == null) {
                View view = new View(this);
                int size = app.support.ScreenUtils.dipToPx(this, 20.0f);
                this.fullscreenPopup = new PopupWindow(view, size, size);
                this.fullscreenPopup.setOutsideTouchable(false);
                this.fullscreenPopup.setBackgroundDrawable(new BitmapDrawable(BitmapFactory.decodeResource(this.activity.getResources(), R.drawable.back_icon)));
                this.fullscreenPopup.setOnDismissListener(new PhotoViewerDismissListener(this));
                view.setOnClickListener(new DismissDialogClickListener(this));
            }
            this.fullscreenPopup.showAtLocation(getWindow().getDecorView(), 0, 0, 0);
            return;
        }
        PopupWindow popupWindow = this.fullscreenPopup;
        if (popupWindow != null && popupWindow.isShowing()) {
            this.fullscreenPopup.dismiss();
        }
    }

    /**
     * Switches the gallery between a one-row strip under the pager and a three-column grid that
     * takes the pager's place. Expanding shrinks the pager to the gallery button's height with no
     * weight and hides it, and gives the gallery all the weight. The layout manager changes with
     * the mode, the thumbnail cache is emptied because its size limit changes, and the list
     * scrolls back to the highlighted item.
     */
    public final void toggleGallery() {
        boolean expand = !getGalleryAdapter(true).largeThumbs;
        if (expand) {
            this.pagerLayout.getLayoutParams().height = this.galleryToggleView.getHeight();
            ((LinearLayout.LayoutParams) this.pagerLayout.getLayoutParams()).weight = 0.0f;
            this.galleryLayout.getLayoutParams().height = 0;
            ((LinearLayout.LayoutParams) this.galleryLayout.getLayoutParams()).weight = 1.0f;
            this.viewPager.setVisibility(View.INVISIBLE);
        } else {
            this.pagerLayout.getLayoutParams().height = 0;
            ((LinearLayout.LayoutParams) this.pagerLayout.getLayoutParams()).weight = 1.0f;
            this.galleryLayout.getLayoutParams().height = (int) this.activity.getResources().getDimension(R.dimen.photo_viewer_gallery_height);
            ((LinearLayout.LayoutParams) this.galleryLayout.getLayoutParams()).weight = 0.0f;
            this.viewPager.setVisibility(View.VISIBLE);
        }
        PhotoGridPanel galleryAdapter = getGalleryAdapter(true);
        galleryAdapter.setVisible(true);
        galleryAdapter.largeThumbs = expand;
        if (expand) {
            galleryAdapter.recyclerView.setLayoutManager(new GridLayoutManager(galleryAdapter.context, 3));
            // Decorations are removed one by one before adding, so repeated toggles do not stack
            // spacing.
            while (galleryAdapter.recyclerView.getItemDecorationCount() > 0) {
                galleryAdapter.recyclerView.removeItemDecorationAt(0);
            }
            galleryAdapter.recyclerView.addItemDecoration(new app.imagepicker.GridSpacingDecoration());
        } else {
            galleryAdapter.recyclerView.setLayoutManager(new LinearLayoutManager(galleryAdapter.context, 0, false));
            while (galleryAdapter.recyclerView.getItemDecorationCount() > 0) {
                galleryAdapter.recyclerView.removeItemDecorationAt(0);
            }
        }
        ThumbnailCache thumbnailCache = galleryAdapter.imageCache;
        // Larger thumbnails in the expanded grid: 700x700 vs 250x250 pixels.
        thumbnailCache.maxSizeBytes = expand ? 490000L : 62500L;
        // Evicted because the cached thumbnails were sized for the other mode.
        thumbnailCache.cache.evictAll();
        galleryAdapter.adapter.notifyDataSetChanged();
        int position = galleryAdapter.adapter.indexOf(galleryAdapter.filter);
        if (position >= 0) {
            galleryAdapter.recyclerView.scrollToPosition(position);
        }
    }

    /**
     * Puts the pending page back at its old index in the pager and the gallery and shows it.
     * pendingDelete is cleared in every case, so the snackbar's dismiss callback deletes nothing
     * afterwards.
     */
    public final void undoDelete() {
        Triple<Integer, String, Snackbar> pending = this.pendingDelete;
        if (pending != null) {
            String path = pending.getSecond();
            int position = pending.getFirst().intValue();
            boolean isVideo = isVideoPath(path);
            this.pagerAdapter.items.add(position, new PhotoPage(path, isVideo));
            this.pagerAdapter.notifyDataSetChanged();
            this.viewPager.setCurrentItem(position);
            PhotoGridPanel controller = this.galleryAdapter;
            if (controller != null) {
                controller.addItem(position, path, isVideo);
                this.galleryAdapter.setFilter(position, path);
            }
            showPath(path, false);
        }
        this.pendingDelete = null;
    }

    /**
     * Draws the icon of the last share target beside the share button, or hides the recent button
     * when no target is saved or it does not parse as a component name. The icon comes from
     * resolving that component, and any failure falls back to a generic export icon. Does nothing
     * until the menu's action view exists or while there is no current path.
     */
    public final void updateShareButton() {
        if (this.shareActionView != null && !TextUtils.isEmpty(this.currentPath)) {
            String shareTarget = getShareTarget();
            if (TextUtils.isEmpty(shareTarget)) {
                this.lastSharedComponent = null;
                this.shareActionView.setBackground(null);
                this.recentShareButton.setVisibility(View.GONE);
                return;
            }
            // Same target as last time, so the icon already shown is right.
            if (TextUtils.equals(this.lastSharedComponent, shareTarget)) {
                return;
            }
            this.lastSharedComponent = shareTarget;
            ComponentName componentName = ComponentName.unflattenFromString(shareTarget);
            if (componentName != null) {
                this.shareActionView.setBackgroundResource(R.drawable.menu_viewer_share_bg);
                this.recentShareButton.setVisibility(View.VISIBLE);
                String packageName = componentName.getPackageName();
                String className = componentName.getClassName();
                Drawable drawable = null;
                try {
                    PackageManager packageManager = getPackageManager();
                    Intent intent = new Intent();
                    intent.setComponent(new ComponentName(packageName, className));
                    // resolveActivity returns null when nothing matches the component; the
                    // resulting exception is caught and the fallback icon is used.
                    drawable = packageManager.resolveActivity(intent, 0).loadIcon(packageManager);
                } catch (Exception e) {
                }
                if (drawable != null) {
                    this.recentShareImage.setImageDrawable(drawable);
                } else {
                    this.recentShareImage.setImageResource(R.drawable.ic_export_variant_white_24dp);
                }
                return;
            }
            this.lastSharedComponent = null;
            this.shareActionView.setBackground(null);
            this.recentShareButton.setVisibility(View.GONE);
        }
    }

    /**
     * Gallery button click. An expanded gallery is shrunk back first; otherwise the strip's
     * visibility is flipped and saved in settings, so later viewers open the same way.
     */
    public final class GalleryClickListener implements View.OnClickListener {
        @Override
        public final void onClick(View view) {
            if (PhotoViewerActivity.this.getGalleryAdapter(true).largeThumbs) {
                PhotoViewerActivity.this.toggleGallery();
                return;
            }
            boolean visible = !(PhotoViewerActivity.this.getGalleryAdapter(true).getRoot().getVisibility() == View.VISIBLE);
            PhotoViewerActivity.this.getGalleryAdapter(true).setVisible(visible);
            ScreenshotSettings.showGalleryInViewer.setValue(visible);
            ScreenshotUtils.logAnalyticsEvent(PhotoViewerActivity.this.getApplicationContext(), "viewer_gallery");
        }
    }

    /**
     * Builds the slideshow delay choices and every listener here, because the fields holding them
     * are final and must be set in the constructor, before onCreate registers them.
     */
    public PhotoViewerActivity() {
        ChoiceList.ChoiceListBuilder durationsBuilder = new ChoiceList.ChoiceListBuilder();
        // Values are milliseconds, from 3000 down to 500; the slideshow duration dialog finds the
        // current delay among these values.
        durationsBuilder.addResItem(R.string.three_second, 3000);
        durationsBuilder.addResItem(R.string.two_second, 2000);
        durationsBuilder.addResItem(R.string.one_half_second, 1500);
        durationsBuilder.addResItem(R.string.one_second, 1000);
        durationsBuilder.addResItem(R.string.half_second, 500);
        this.slideshowDelayOptions = durationsBuilder.build();
        this.galleryCallback = new PanelCallbacks() {
            // Rebuilds the pager from a freshly loaded gallery list. The path of the old first
            // page is kept; if it is in the new list, its row is highlighted and scrolled to and
            // the pager returns to it, otherwise the pager goes to index 0. Example: old first
            // page b, new list a,b,c gives the pager index 1.
            @Override
            public final void onItemsLoaded(List<PhotoGridPanel.PhotoItem> list) {
                String firstPath;
                if (PhotoViewerActivity.this.pagerAdapter.getCount() > 0) {
                    firstPath = PhotoViewerActivity.this.pagerAdapter.getPath(0);
                } else {
                    firstPath = null;
                }
                PhotoViewerActivity.this.pagerAdapter.items.clear();
                int size = list.size();
                for (int i = 0; i < size; i++) {
                    PhotoGridPanel.PhotoItem item = list.get(i);
                    PhotoViewerActivity.this.pagerAdapter.items.add(new PhotoPage(item.path, item.video));
                    if (TextUtils.equals(firstPath, item.path)) {
                        PhotoViewerActivity.this.galleryAdapter.setFilter(-1, firstPath);
                        PhotoGridPanel controller = PhotoViewerActivity.this.galleryAdapter;
                        if (i >= 0) {
                            controller.recyclerView.scrollToPosition(i);
                        }
                    }
                }
                PhotoViewerActivity.this.pagerAdapter.notifyDataSetChanged();
                PhotoViewerActivity.this.viewPager.setCurrentItem(Math.max(0, PhotoViewerActivity.this.pagerAdapter.indexOf(firstPath)), false);
            }

            // Removes the deleted page from the pager. If it was the shown item, the gallery
            // highlights nextPath, or currentPath becomes empty when nothing is left, and the
            // pager moves to nextPath when it still has that page.
            @Override
            public final void onPhotoDeleted(String deletedPath, String nextPath) {
                PhotoPagerAdapter<PhotoPage> adapter = PhotoViewerActivity.this.pagerAdapter;
                int size = adapter.items.size();
                for (int i = 0; i < size; i++) {
                    if (TextUtils.equals(deletedPath, ((PhotoPagerAdapter.PageItem) adapter.items.get(i)).getPath())) {
                        adapter.items.remove(i);
                        break;
                    }
                }
                PhotoViewerActivity.this.pagerAdapter.notifyDataSetChanged();
                if (TextUtils.equals(deletedPath, PhotoViewerActivity.this.currentPath)) {
                    if (!TextUtils.isEmpty(nextPath)) {
                        PhotoViewerActivity.this.galleryAdapter.setFilter(-1, nextPath);
                    } else {
                        PhotoViewerActivity.this.currentPath = "";
                    }
                    int index = PhotoViewerActivity.this.pagerAdapter.indexOf(nextPath);
                    if (index >= 0) {
                        PhotoViewerActivity.this.viewPager.setCurrentItem(index);
                    }
                }
            }

            // A tapped thumbnail other than the current one becomes current: it is shown, the
            // pager moves to it and the gallery highlights it. An empty path or the current path
            // changes nothing.
            @Override
            public final void onPhotoSelected(String path) {
                if (!TextUtils.isEmpty(path) && !path.equals(PhotoViewerActivity.this.currentPath)) {
                    PhotoViewerActivity.this.showPath(path, false);
                    int index = PhotoViewerActivity.this.pagerAdapter.indexOf(path);
                    if (index >= 0) {
                        PhotoViewerActivity.this.viewPager.setCurrentItem(index);
                    }
                    PhotoViewerActivity.this.galleryAdapter.setFilter(-1, path);
                }
            }

            @Override
            public final void onSelectionModeChanged(boolean selectionMode) {
                // The multiple button and the menu titles follow the gallery's selection mode.
                app.support.ViewHelper.setVisible(PhotoViewerActivity.this.multipleButton, selectionMode);
                PhotoViewerActivity.this.invalidateOptionsMenu();
            }
        };
        this.galleryLongClickListener = new View.OnLongClickListener() {
            // Long press expands or shrinks the gallery and marks the expand tooltip as already
            // learned, so the menu's expand action does not offer it again.
            @Override
            public final boolean onLongClick(View view) {
                PhotoViewerActivity.this.toggleGallery();
                if (!ScreenshotSettings.photoviewerExpandTooltipShown.getValue()) {
                    PhotoViewerActivity.this.expandTooltipShown = true;
                    ScreenshotSettings.photoviewerExpandTooltipShown.setValue(true);
                }
                ScreenshotUtils.logAnalyticsEvent(PhotoViewerActivity.this.getApplicationContext(), "viewer_gallery_long_click");
                return true;
            }
        };
        this.multipleClickListener = new View.OnClickListener() {
            // Builds the selection popup from the gallery's current selection. Share, zip and
            // delete need at least one selected item; PDF and combine need at least one selected
            // image, so videos alone do not enable them. Select all becomes deselect all when
            // every item is selected, which includes an empty gallery, where zero of zero counts
            // as all.
            @Override
            public final void onClick(View view) {
                PopupMenu popupMenu = new PopupMenu(PhotoViewerActivity.this.activity, PhotoViewerActivity.this.multipleButton);
                popupMenu.inflate(R.menu.menu_multiple);
                MenuItem countItem = popupMenu.getMenu().findItem(R.id.selected_count);
                AtomicBoolean allSelected = new AtomicBoolean();
                AtomicBoolean hasSelectedImage = new AtomicBoolean();
                ArrayList items = PhotoViewerActivity.this.getGalleryAdapter(true).adapter.items;
                int selectedCount = 0;
                for (Object entry : items) {
                    PhotoGridPanel.PhotoItem item = (PhotoGridPanel.PhotoItem) entry;
                    if (item.selected) {
                        selectedCount++;
                        if (!item.video) {
                            hasSelectedImage.set(true);
                        }
                    }
                }
                allSelected.set(selectedCount == items.size());
                // The count is set as HTML so it shows large and bold as the popup's first line.
                countItem.setTitle(Html.fromHtml("<big><b>" + PhotoViewerActivity.this.getString(R.string.images_selected_fmt, Integer.valueOf(selectedCount)) + "</b></big>"));
                popupMenu.getMenu().findItem(R.id.share_selected_images).setEnabled(selectedCount > 0);
                popupMenu.getMenu().findItem(R.id.zip_and_share_selected_images).setEnabled(selectedCount > 0);
                popupMenu.getMenu().findItem(R.id.delete_selected_images).setEnabled(selectedCount > 0);
                popupMenu.getMenu().findItem(R.id.images_to_pdf).setEnabled(hasSelectedImage.get());
                popupMenu.getMenu().findItem(R.id.combine_images).setEnabled(hasSelectedImage.get());
                popupMenu.getMenu().findItem(R.id.select_all_images).setTitle(allSelected.get() ? R.string.deselect_all_images : R.string.select_all_images);
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public final boolean onMenuItemClick(MenuItem menuItem) {
                        int itemId = menuItem.getItemId();
                        if (itemId == R.id.stop_multiple_selection_mode) {
                            PhotoViewerActivity.this.getGalleryAdapter(true).toggleSelectionMode();
                        } else if (itemId == R.id.select_all_images) {
                            PhotoViewerActivity.this.getGalleryAdapter(true).selectAll(false);
                        } else if (itemId == R.id.select_all_images_reverse) {
                            PhotoViewerActivity.this.getGalleryAdapter(true).selectAll(true);
                        } else if (itemId == R.id.delete_selected_images) {
                            AlertDialog dialog = DialogHelper.showConfirmDialogRes(PhotoViewerActivity.this.activity, R.string.delete_selected_confirm, null, new DialogInterface.OnClickListener() {
                                // Deletes every selected item after confirmation, updates both
                                // lists, moves the view off a deleted current item and reports the
                                // number of failures in one message.
                                @Override
                                public final void onClick(DialogInterface dialogInterface, int which) {
                                    PhotoGridPanel controller = PhotoViewerActivity.this.getGalleryAdapter(true);
                                    ArrayList galleryItems = controller.adapter.items;
                                    int lastRemoved = -1;
                                    boolean removedAny = false;
                                    boolean removedCurrent = false;
                                    int failedCount = 0;
                                    // Walks backwards so removing an item does not shift the
                                    // indexes still to visit; lastRemoved ends as the lowest
                                    // removed index.
                                    for (int i = galleryItems.size() - 1; i >= 0; i--) {
                                        PhotoGridPanel.PhotoItem item = (PhotoGridPanel.PhotoItem) galleryItems.get(i);
                                        if (item.selected) {
                                            Uri uri = Uri.parse(item.path);
                                            boolean deleted;
                                            if (DocumentsContract.isDocumentUri(controller.context, uri)) {
                                                Context context = controller.context;
                                                deleted = false;
                                                try {
                                                    deleted = DocumentsContract.deleteDocument(context.getContentResolver(), uri);
                                                } catch (Exception e) {
                                                }
                                            } else if (app.capture2.MediaStoreUtils.isMediaUri(uri)) {
                                                deleted = app.capture2.SafUtils.deleteDocument(controller.context, uri);
                                            } else {
                                                File file = new File(item.path);
                                                deleted = file.delete();
                                                if (deleted) {
                                                    app.support.FileUtils.scanMediaFile(file);
                                                }
                                            }
                                            if (deleted) {
                                                galleryItems.remove(i);
                                                // The pager page is found by path rather than by the
                                                // gallery index.
                                                int pageIndex = PhotoViewerActivity.this.pagerAdapter.indexOf(item.path);
                                                if (pageIndex >= 0) {
                                                    PhotoViewerActivity.this.pagerAdapter.items.remove(pageIndex);
                                                }
                                                if (TextUtils.equals(item.path, controller.filter)) {
                                                    removedCurrent = true;
                                                }
                                                removedAny = true;
                                                lastRemoved = i;
                                            } else {
                                                failedCount++;
                                            }
                                        }
                                    }
                                    if (removedAny) {
                                        controller.adapter.notifyDataSetChanged();
                                    }
                                    // When the shown item was deleted, the next one is the item
                                    // just before the lowest removed index, or the first item; an
                                    // empty gallery gives an empty path. Example: items a,b,c,d
                                    // with b and c selected and c shown: lastRemoved is 1,
                                    // previous is 0, so a is shown next.
                                    if (removedCurrent && controller.listener != null) {
                                        String nextPath;
                                        if (!galleryItems.isEmpty()) {
                                            if (lastRemoved > 0) {
                                                int previous = lastRemoved - 1;
                                                if (previous < galleryItems.size()) {
                                                    nextPath = ((PhotoGridPanel.PhotoItem) galleryItems.get(previous)).path;
                                                } else {
                                                    nextPath = ((PhotoGridPanel.PhotoItem) galleryItems.get(0)).path;
                                                }
                                            } else {
                                                nextPath = ((PhotoGridPanel.PhotoItem) galleryItems.get(0)).path;
                                            }
                                        } else {
                                            nextPath = "";
                                        }
                                        ((PanelCallbacks) controller.listener).onPhotoDeleted(controller.filter, nextPath);
                                    }
                                    if (removedAny) {
                                        PhotoViewerActivity.this.pagerAdapter.notifyDataSetChanged();
                                    }
                                    if (failedCount > 0) {
                                        Context context = controller.context;
                                        DialogHelper.showMessageDialog(context, context.getString(R.string.multiple_files_not_deleted_fmt, Integer.valueOf(failedCount)), null);
                                    }
                                }
                            });
                            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setText(R.string.delete);
                            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.RED);
                        } else if (itemId == R.id.share_selected_images) {
                            ArrayList<String> selectedPaths = PhotoViewerActivity.this.getGalleryAdapter(true).getSelectedPaths(false);
                            if (selectedPaths.isEmpty()) {
                                ToastUtils.showToastResource(R.string.file_not_found, false);
                            } else {
                                PhotoViewerActivity.this.shareMultiple(null, selectedPaths);
                            }
                        } else if (itemId == R.id.zip_and_share_selected_images) {
                            BaseActivity host = PhotoViewerActivity.this.activity;
                            InputDialogBuilder inputDialog = new InputDialogBuilder(host);
                            inputDialog.setTitleRes(R.string.zip_filename);
                            inputDialog.prefillText = ScreenshotSettings.lastZipFilename.getValue();
                            inputDialog.textCallback = new InputDialogBuilder.TextCallback() {
                                // The sanitized name is saved as the next default before .zip is
                                // added. A name keeps its ending only if it is longer than four
                                // characters and ends in .zip in any case. Example: shots gives
                                // shots.zip, Pics.ZIP stays, and .zip alone gives .zip.zip.
                                @Override
                                public final void onTextConfirmed(String text) {
                                    String fileName = app.support.FileUtils.sanitizeFileName(text);
                                    ScreenshotSettings.lastZipFilename.setValue(fileName);
                                    if (fileName.length() <= 4 || !fileName.substring(fileName.length() - 4).equalsIgnoreCase(".zip")) {
                                        fileName = fileName + ".zip";
                                    }
                                    PhotoViewerActivity viewer = PhotoViewerActivity.this;
                                    ArrayList<String> selectedPaths = viewer.getGalleryAdapter(true).getSelectedPaths(false);
                                    File zipDir = new File(viewer.getExternalCacheDir(), "__zipTemp");
                                    // Files left from an earlier archive are deleted first, so the
                                    // temp folder in the external cache holds only this one.
                                    if (zipDir.exists()) {
                                        String[] oldFiles = zipDir.list();
                                        if (oldFiles != null && oldFiles.length > 0) {
                                            for (String oldFile : oldFiles) {
                                                new File(zipDir, oldFile).delete();
                                            }
                                        }
                                    }
                                    zipDir.mkdirs();
                                    String zipPath = new File(zipDir, fileName).getPath();
                                    // The zip and share work runs as an ActivityTask with a
                                    // progress dialog, on the paths selected when the name was
                                    // confirmed.
                                    ZipAndShareRunnable zipJob = new ZipAndShareRunnable(viewer, zipPath, selectedPaths);
                                    ActivityTask task = new ActivityTask(zipJob);
                                    task.showProgressDialog(viewer, -1);
                                    task.execute(new Void[]{null});
                                }
                            };
                            inputDialog.show();
                        } else if (itemId == R.id.images_to_pdf) {
                            ScreenshotUtils.logAnalyticsEvent(PhotoViewerActivity.this.getApplicationContext(), "viewer_images_to_pdf_menu");
                            // PDF options dialog: the seek bar and its label start at the saved
                            // image quality.
                            Activity host = PhotoViewerActivity.this.activity;
                            ShareSelectedAction onConfirm = new ShareSelectedAction(PhotoViewerActivity.this);
                            View optionsView = host.getLayoutInflater().inflate(R.layout.write_to_pdf_options, null);
                            SeekBar seekBar = (SeekBar) optionsView.findViewById(R.id.seekbar);
                            TextView qualityView = (TextView) optionsView.findViewById(R.id.image_quality_pdf);
                            qualityView.setText(String.valueOf(ScreenshotSettings.writePdfImageQuality.getValue()));
                            seekBar.setProgress(ScreenshotSettings.writePdfImageQuality.getValue());
                            seekBar.setOnSeekBarChangeListener(new SeekBarLabelListener(qualityView));
                            // When the reward's expiry time in milliseconds has passed and ads
                            // were not removed, the confirm button offers a rewarded ad instead of
                            // OK.
                            int positiveText = new settings.LongSetting("rewardedItemExpiredTime").getValue() < System.currentTimeMillis() && !app.billing.RefundChecker.HAS_REMOVED_ADS.getValue()
                                    ? R.string.view_rewarded_ads : R.string.ok;
                            new AlertDialog.Builder(host)
                                    .setTitle(R.string.selected_images_to_pdf)
                                    .setView(optionsView).setNegativeButton(R.string.cancel, null)
                                    .setPositiveButton(positiveText, new MultiActionClickListener(onConfirm, 1)).show();
                        } else if (itemId == R.id.combine_images) {
                            Activity host = PhotoViewerActivity.this.activity;
                            ImageCollage.CombineDialogs.INSTANCE.showOptionsDialog(host, (Function1) new ActionCallback(PhotoViewerActivity.this, 0));
                            ScreenshotUtils.logAnalyticsEvent(PhotoViewerActivity.this.getApplicationContext(), "viewer_combine_images");
                        }
                        return true;
                    }
                });
                popupMenu.show();
                ScreenshotUtils.logAnalyticsEvent(PhotoViewerActivity.this.getApplicationContext(), "viewer_multiple_menu");
            }
        };
        this.pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public final void onPageScrollStateChanged(int state) {
            }

            @Override
            public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            // Swiping keeps currentPath and the gallery highlight on the new page's path and
            // index.
            @Override
            public final void onPageSelected(int position) {
                String path = PhotoViewerActivity.this.pagerAdapter.getPath(position);
                PhotoViewerActivity.this.showPath(path, false);
                PhotoGridPanel controller = PhotoViewerActivity.this.galleryAdapter;
                if (controller != null) {
                    controller.setFilter(position, path);
                }
            }
        };
        this.slideshowRunnable = new Runnable() {
            // Advances one page and reposts itself, reading the delay again on each step, so a
            // changed setting applies from the next page. On the last page the slideshow stops
            // instead of wrapping. Example: 3 pages at index 2 gives 2 < 2 false, so it stops.
            @Override
            public final void run() {
                ViewPager viewPager = PhotoViewerActivity.this.viewPager;
                int currentItem = viewPager.getCurrentItem();
                if (currentItem < PhotoViewerActivity.this.pagerAdapter.getCount() - 1) {
                    viewPager.setCurrentItem(currentItem + 1, true);
                    CommonExecutors.MAIN_HANDLER.postDelayed(PhotoViewerActivity.this.slideshowRunnable, ScreenshotSettings.slideshowDelay.getValue());
                    return;
                }
                PhotoViewerActivity.this.setSlideshow(false);
            }
        };
        this.mediaChangeReceiver = new BroadcastReceiver() {
            // A new capture or view-change broadcast puts its path, or uri_str when path is empty,
            // at the front of the pager and gallery and shows it. A broadcast with neither extra,
            // such as the one onCreate sends, is ignored.
            @Override
            public final void onReceive(Context context, Intent intent) {
                String path;
                if (TextUtils.equals(intent.getAction(), "ACTION_PHOTO_VIEW_CHANGED") || TextUtils.equals(intent.getAction(), "ACTION_SCREENSHOT_SUCCEEDED")) {
                    String stringExtra = intent.getStringExtra("path");
                    if (TextUtils.isEmpty(stringExtra)) {
                        path = intent.getStringExtra("uri_str");
                    } else {
                        path = stringExtra;
                    }
                    if (!TextUtils.isEmpty(path)) {
                        PhotoViewerActivity.this.insertPathAndShow(path);
                    }
                }
            }
        };
        this.fileChangeListener = new BitmapCache.Callback() {
            // BitmapCache reports the save result for a path, and only the shown path matters. The
            // share item follows the result, a toast reports it when an action was waiting for the
            // save, and a success calls reloadGallery.
            @Override
            public final void onResult(String path, boolean saved) {
                if (TextUtils.equals(PhotoViewerActivity.this.currentPath, path)) {
                    PhotoViewerActivity viewer = PhotoViewerActivity.this;
                    viewer.fileSaved = saved;
                    MenuItem shareItem = viewer.shareMenuItem;
                    if (shareItem != null) {
                        shareItem.setVisible(saved);
                    }
                    if (PhotoViewerActivity.this.savePending) {
                        ToastUtils.showToastResource(PhotoViewerActivity.this.fileSaved ? R.string.file_saved_succeeded : R.string.file_saved_failed, false);
                    }
                    if (PhotoViewerActivity.this.fileSaved) {
                        PhotoViewerActivity.this.reloadGallery();
                    }
                }
            }
        };
    }

    /**
     * The viewer of the last shown folder, as the combine result dialog's "view" button opens it
     * (same as createInAppViewerIntent).
     */
    public static Intent newIntent(Context context, boolean fromController) {
        return createInAppViewerIntent(context, fromController);
    }

    /**
     * Viewer intent with no path: onCreate then starts empty, counts the item as saved because of
     * open_inapp_viewer, and reloadGallery shows the gallery. From the controller the intent also
     * gets new-task flags and the from_controller extra, which onCreate logs.
     */
    public static Intent createInAppViewerIntent(Context context, boolean fromController) {
        Intent intent = new Intent(context, PhotoViewerActivity.class);
        intent.putExtra("open_inapp_viewer", true);
        if (fromController) {
            intent.putExtra("from_controller", true);
            // NEW_TASK | CLEAR_TOP | SINGLE_TOP
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        return intent;
    }

    /**
     * SEND intent for one item. Files under the app's cache directory go through the FileProvider
     * with a read grant; content URIs go as they are; other files use their media store URI when
     * one exists, otherwise a FileProvider URI with a read grant. Any failure leaves the stream
     * extra null instead of throwing.
     */
    public static Intent createShareIntent(Context baseActivity, String path, boolean isVideo) {
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType(isVideo ? "video/*" : "image/*");
        String absolutePath = baseActivity.getCacheDir().getAbsolutePath();
        Uri uri = null;
        if (path != null && path.startsWith(absolutePath)) {
            intent.putExtra("android.intent.extra.STREAM", FileProvider.getUriForFile(baseActivity, "com.draroza.screenshot.fileprovider", new File(path)));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            try {
                if (DocumentUris.INSTANCE.isContentUri(path)) {

                    uri = Uri.parse(path);
                } else {
                    Uri mediaUri = findMediaStoreUri(baseActivity, path);
                    uri = mediaUri;
                    if (mediaUri == null) {
                        uri = FileProvider.getUriForFile(baseActivity, "com.draroza.screenshot.fileprovider", new File(path));
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                }
            } catch (Exception e) {
                uri = null;
            }
            intent.putExtra("android.intent.extra.STREAM", uri);
        }
        return intent;
    }

    /**
     * path wins over uriString; both go into the same path extra that onCreate reads. With
     * neither, no path extra is added and onCreate starts empty.
     */
    public static Intent createViewerIntent(Context context, String path, String uriString, boolean newTask, boolean showConfirm) {
        Intent intent = new Intent(context, PhotoViewerActivity.class);
        if (!TextUtils.isEmpty(path)) {
            intent.putExtra("path", path);
        } else if (!TextUtils.isEmpty(uriString)) {
            intent.putExtra("path", uriString);
        }
        intent.putExtra("show_confirm", showConfirm);
        if (newTask) {
            // NEW_TASK | CLEAR_TOP | SINGLE_TOP
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        return intent;
    }

    /**
     * Finds the media store row whose _data column equals the path, searching videos for .mp4 and
     * images otherwise, and returns the collection URI with that row's _id appended. Returns null
     * for an empty path, no match or any query error, and closes the cursor on each way out.
     * Example: an image path stored with _id 42 gives the images collection URI followed by /42.
     */
    public static Uri findMediaStoreUri(Context baseActivity, String path) {
        Uri uri;
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        if (path.toLowerCase().endsWith(".mp4")) {
            uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        } else {
            uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        }
        Cursor cursor = null;
        try {
            cursor = baseActivity.getContentResolver().query(uri, null, "_data=?", new String[]{path}, null);
            // Only the first matching row is used.
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    Uri withAppendedPath = Uri.withAppendedPath(uri, "" + cursor.getInt(cursor.getColumnIndex("_id")));
                    try {
                        cursor.close();
                    } catch (Exception e) {
                    }
                    return withAppendedPath;
                }
            }
            if (cursor == null) {
                return null;
            }
        } catch (Exception e) {
            if (cursor == null) {
                return null;
            }
        } catch (Throwable th) {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                }
            }
            throw th;
        }
        try {
            cursor.close();
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    public final void bindInfoText(TextView textView, Uri uri, String str) {
        app.screenshot.LinkTarget urlInfo = ScreenshotDatabase.Holder.instance.getWebBrowserInfo(uri);
        String url = null;
        String title;
        if (urlInfo != null && !TextUtils.isEmpty(urlInfo.getUrl())) {
            url = urlInfo.getUrl();
            title = urlInfo.getName();
        } else {
            title = null;
        }
        String text = str;
        if (!TextUtils.isEmpty(url)) {
            if (!url.contains("://")) {
                url = (urlInfo.getOpenInHttps() ? "https://" : "http://") + url;
            }
            text = str + "\n\nURL: " + title + " " + url;
        }
        SpannableString spannableString = new SpannableString(text);
        if (!TextUtils.isEmpty(url)) {
            spannableString.setSpan(new UrlLinkSpan(uri, textView, this, urlInfo, str, url), spannableString.length() - url.length(), spannableString.length(), 33);
        }
        textView.setText(spannableString);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Crop (100) and drawing (101) may return a new file in the path extra, which is put in front
     * and shown; otherwise the current image is reloaded. The system cropper (102) and editor
     * (103) reload the current item. For 104, the selected images are exported into the PDF
     * document chosen by requestPdfOutput. Results handled by 100 to 103 return early; all others,
     * including 104, also reach the base class.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if ((requestCode == 100 || requestCode == 101) && resultCode == RESULT_OK) {
            boolean inserted = false;
            if (intent != null) {
                String stringExtra = intent.getStringExtra("path");
                if (!TextUtils.isEmpty(stringExtra) && !stringExtra.equals(this.currentPath)) {
                    insertPathAndShow(stringExtra);
                    inserted = true;
                }
            }
            if (!inserted) {
                showPath(this.currentPath, true);
            }
            return;
        }
        if (requestCode == 102 && resultCode == RESULT_OK) {
            showPath(this.currentPath, true);
            return;
        }
        if (requestCode == 103 && resultCode == RESULT_OK) {
            showPath(this.currentPath, true);
            return;
        }
        if (requestCode == 104 && resultCode == RESULT_OK) {
            ArrayList<String> selectedPaths = getGalleryAdapter(true).getSelectedPaths(true);
            app.viewer.ScreenshotExporter.ExportDialogs.startExport(this, intent.getData(), selectedPaths, null);
        }

        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Back first stops a slideshow, then leaves full screen, and only then goes to the default
     * behavior.
     */
    @Override
    public final void onBackPressed() {
        if (this.slideshowRunning) {
            setSlideshow(false);
        } else if (this.fullscreenState != null) {
            toggleFullscreenPopup();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public final void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        ads.BannerAdContainer adController = this.fullscreenController;
        if (adController != null) {
            adController.onOrientationChanged(configuration.orientation == 2);
        }
    }

    /**
     * Builds the pager and buttons, takes the item to show from a shared stream or the path extra,
     * checks that it still exists, then sets up the toolbar title, gallery, ads, billing and
     * receivers.
     */
    @Override
    public final void onCreate(Bundle bundle) {
        Uri uri;
        super.onCreate(bundle);
        setContentView(R.layout.photo_viewer);
        // Registers the EventHandler methods below; onDestroy unregisters them.
        tasks.Events.bus.register(this);
        this.viewPager = (ViewPager) findViewById(R.id.view_pager);
        this.pagerAdapter = new PhotoPagerAdapter<>(getSupportFragmentManager());
        this.viewPager.setAdapter(this.pagerAdapter);
        // Keeps currentPath and the gallery highlight in step with swipes.
        this.viewPager.setOnPageChangeListener(this.pageChangeListener);
        this.galleryToggleView = findViewById(R.id.gallery);
        this.galleryToggleView.setOnClickListener(new GalleryClickListener());
        this.galleryToggleView.setOnLongClickListener(this.galleryLongClickListener);
        this.galleryLayout = (RelativeLayout) findViewById(R.id.gallery_layout);
        this.pagerLayout = (RelativeLayout) findViewById(R.id.pager_layout);
        this.multipleButton = findViewById(R.id.multiple);
        this.multipleButton.setOnClickListener(this.multipleClickListener);
        this.multipleTooltipShown = ScreenshotSettings.photoviewerMultipleTooltipShown.getValue();
        this.expandTooltipShown = ScreenshotSettings.photoviewerExpandTooltipShown.getValue();
        Intent intent = getIntent();
        // The return keeps the rest of setup from running on an activity that is closing.
        if (intent == null) {
            finish();
            ToastUtils.showToastResource(R.string.error_unknown, false);
            return;
        }
        // In media store mode a shared stream stays a content URI, as long as a display name can
        // be found for it directly or through its file path; without a name the viewer closes.
        // Otherwise the stream is turned into a file path.
        if (intent.hasExtra("android.intent.extra.STREAM")) {
            Uri streamUri = (Uri) intent.getParcelableExtra("android.intent.extra.STREAM");
            if (streamUri == null) {
                finish();
                ToastUtils.showToastResource(R.string.error_unknown, false);
                return;
            }
            if (AppFlags.useMediaStore) {
                this.currentPath = streamUri.toString();
                this.mediaDisplayName = app.capture2.MediaStoreUtils.getDisplayName(this.activity, streamUri);
                if (TextUtils.isEmpty(this.mediaDisplayName)) {
                    String path = ImageUtils.getPathFromUri(this, streamUri);
                    if (!TextUtils.isEmpty(path) && (uri = ImageUtils.getMediaUriForPath(this.activity, path)) != null) {
                        this.currentPath = uri.toString();
                        this.mediaDisplayName = app.capture2.MediaStoreUtils.getDisplayName(this.activity, uri);
                    }
                    if (TextUtils.isEmpty(this.mediaDisplayName)) {
                        finish();
                        ToastUtils.showToastResource(R.string.error_unknown, false);
                        return;
                    }
                }
            } else {
                this.currentPath = ImageUtils.getPathFromUri(this, streamUri);
            }
            // Items shared in as a stream always ask before deleting.
            this.showConfirm = true;
        } else {
            this.currentPath = intent.getStringExtra("path");
            this.showConfirm = intent.getBooleanExtra("show_confirm", false);
        }
        // A path from the intent is an existing item, so it counts as saved; if it is missing, an
        // alert that cannot be cancelled closes the task. With no path, only the in-app viewer
        // counts as saved; otherwise fileSaved waits for BitmapCache.
        if (this.currentPath != null) {
            this.fileSaved = true;
            // Inserted before the existence check, so even a missing item gets a page.
            insertPathAndShow(this.currentPath);
            if (DocumentUris.INSTANCE.isContentUri(this.currentPath) && !DocumentFile.fromSingleUri(this, Uri.parse(this.currentPath)).exists() || !DocumentUris.INSTANCE.isContentUri(this.currentPath) && !new File(this.currentPath).exists()) {
                DialogHelper.showMessageDialogRes(this.activity, R.string.file_saved_failed, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialogInterface, int which) {
                        PhotoViewerActivity.this.finishAndRemoveTask();
                    }
                }).setCancelable(false);
            }
        } else {
            this.currentPath = "";
            if (intent.getBooleanExtra("open_inapp_viewer", false)) {
                this.fileSaved = true;
            }
        }
        // Added after currentPath is settled, so save results for the shown capture can be matched
        // against it.
        BitmapCache.Holder.INSTANCE.addListener(this.fileChangeListener);
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("ACTION_PHOTO_VIEW_CHANGED").putExtra("is_show", false));
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Custom title area: a fixed title over the hidden subtitle, stacked vertically and
        // filling the action bar's custom view.
        AutoResizeTextView titleView = new AutoResizeTextView(this.activity);
        titleView.setMaxTextSize(app.support.ScreenUtils.dipToPx(this.activity, 20.0f));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20.0f);
        titleView.setText(R.string.photo_viewer);
        titleView.setTextColor(Color.WHITE);
        titleView.setGravity(Gravity.CENTER_VERTICAL);
        titleView.setSingleLine();
        this.subtitleView = new AutoResizeTextView(this.activity);
        // The subtitle's largest size is 15sp converted to pixels, matching the size setSubtitle
        // resets to.
        this.subtitleView.setMaxTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15.0f, this.activity.getResources().getDisplayMetrics()));
        this.subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0f);
        this.subtitleView.setTextColor(Color.WHITE);
        this.subtitleView.setMaxLines(2);
        this.subtitleView.setVisibility(View.GONE);
        LinearLayout linearLayout = new LinearLayout(this.activity);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setGravity(Gravity.CENTER_VERTICAL);
        linearLayout.addView(titleView);
        linearLayout.addView(this.subtitleView);
        androidx.appcompat.app.ActionBar.LayoutParams layoutParams = new androidx.appcompat.app.ActionBar.LayoutParams(-1, -1);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setCustomView(linearLayout, layoutParams);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        // Shows the gallery now, with currentPath choosing its folder.
        reloadGallery();
        ads.BannerAdContainer adController = new ads.BannerAdContainer(false, this);
        this.fullscreenController = adController;
        addLifecycleCallback(adController);
        // The banner is turned on only when removing ads was not bought.
        if (!app.billing.RefundChecker.HAS_REMOVED_ADS.getValue()) {
            this.fullscreenController.setEnabled(true);
        }
        {
            // Made once and asked for existing purchases; onDestroy releases it.
            if (this.billingHelper == null) {
                this.billingHelper = new BillingManager(this);
            }
            this.billingHelper.queryPurchases(false);
        }
        runOnUiThread(new app.viewer.DispatchRunnable(this, 3));
        if (getIntent().getBooleanExtra("from_controller", false)) {
            ScreenshotUtils.logAnalyticsEvent(this, "controller_viewer");
        }
        // Registered last; onDestroy unregisters the receiver.
        IntentFilter intentFilter = new IntentFilter("ACTION_PHOTO_VIEW_CHANGED");
        intentFilter.addAction("ACTION_SCREENSHOT_SUCCEEDED");
        LocalBroadcastManager.getInstance(this).registerReceiver(this.mediaChangeReceiver, intentFilter);
    }

    /**
     * ThumbnailCache.loader is static, so its queued tasks and requests are cleared under its own
     * lock. The event and BitmapCache registrations from onCreate are undone here.
     */
    @Override
    public final void onDestroy() {
        tasks.Events.bus.unregister(this);
        BitmapCache.Holder.INSTANCE.removeListener(this.fileChangeListener);
        PhotoGridPanel controller = this.galleryAdapter;
        if (controller != null) {
            ThumbnailCache thumbnailCache = controller.imageCache;
            ThumbnailCache.ThumbnailExecutor loader = ThumbnailCache.EXECUTOR_QUEUE;
            synchronized (loader) {
                loader.queue.clear();
                loader.pendingByView.clear();
            }
            thumbnailCache.cache.evictAll();
        }
        BillingManager helper = this.billingHelper;
        if (helper != null) {
            helper.onDestroy();
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.mediaChangeReceiver);
        super.onDestroy();
    }

    /**
     * A completed reward purchase turns the banner off.
     */
    @events.EventHandler
    public void onHaveRewardedItemEvent(billing.PurchaseItemCompletedEvent event) {
        this.fullscreenController.setEnabled(false);
    }

    /**
     * The banner is turned off while an open-app ad is showing.
     */
    @events.EventHandler
    public void onOpenAppAdShowingEvent(ads.OpenAppAdShowingEvent event) {
        this.fullscreenController.setEnabled(false);
    }

    /**
     * Handles the toolbar menu. Actions that need a written file check fileSaved first; while the
     * capture is not saved they show a message and set savePending, so the save result is toasted
     * when it arrives. Crop and delete only check that a path is set, and folder, full screen and
     * slideshow actions need no item.
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        if (itemId == R.id.menu_multiple_selection_mode) {
            // The selection tooltip is shown at most once, and the gallery is made visible so the
            // tip points at it.
            if (!this.multipleTooltipShown && !ScreenshotSettings.photoviewerMultipleTooltipShown.getValue()) {
                this.multipleTooltipShown = true;
                BaseActivity context = this.activity;
                ScreenshotUtils.showPopupTip(context, this.galleryLayout, app.support.ScreenUtils.getScreenWidth(context) / 4, -app.support.ScreenUtils.dipToPx(this.activity, 5.0f), R.string.photoviewer_multiple_selection_tooltip, false);
                getGalleryAdapter(true).setVisible(true);
            }
            getGalleryAdapter(true).toggleSelectionMode();
            ScreenshotUtils.logAnalyticsEvent(this, "viewer_multiple");
            return true;
        } else if (itemId == R.id.menu_expand_gallery) {
            toggleGallery();
            if (!this.expandTooltipShown && !ScreenshotSettings.photoviewerExpandTooltipShown.getValue()) {
                this.expandTooltipShown = true;
                // Posted 100 ms later, after toggleGallery has changed the layout the tooltip
                // points at.
                CommonExecutors.postDelayedOnMain(new Runnable() {
                    @Override
                    public final void run() {
                        PhotoViewerActivity viewer = PhotoViewerActivity.this;
                        BaseActivity context = viewer.activity;
                        ScreenshotUtils.showPopupTip(context, viewer.galleryToggleView, 0, -app.support.ScreenUtils.dipToPx(context, 5.0f), R.string.photoviewer_expand_gallery_tooltip, true);
                    }
                }, 100L);
            }
            ScreenshotUtils.logAnalyticsEvent(this, "viewer_expand_gallery");
            return true;
        }
        String mimeType = "image/*";
        boolean started = false;
        if (itemId == R.id.menu_item_media_info) {
            // Media info needs a written file, so an unsaved capture only shows the not-yet-saved
            // message.
            if (!this.fileSaved) {
                this.savePending = true;
                DialogHelper.showMessageDialogRes(this.activity, R.string.captured_screen_not_yet_saved, null);
            } else if (checkFileExists()) {
                String path;
                // Content URIs are turned into file paths, since the size, date and directory are
                // read from the file.
                if (DocumentUris.INSTANCE.isContentUri(this.currentPath)) {
                    path = ImageUtils.getPathFromUri(this, Uri.parse(this.currentPath));
                } else {
                    path = this.currentPath;
                }
                if (isCurrentVideo()) {
                    File videoFile = new File(path);
                    VideoInfoDialog videoInfo = new VideoInfoDialog(this, videoFile);
                    videoInfo.launch(LifecycleOwnerKt.getLifecycleScope(this));
                } else {
                    File file = new File(path);
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    // Bounds-only decode: it fills outWidth, outHeight and outMimeType without
                    // loading pixels.
                    BitmapFactory.decodeFile(path, options);
                    StringBuilder builder = util.StringBuilders.obtain().append("Date: ");
                    java.text.DateFormat dateFormat = java.text.DateFormat.getInstance();
                    long lastModified = file.lastModified();
                    StringBuilder info = builder.append(dateFormat.format(new Date(lastModified))).append("\n\n")
                            .append("File size: ").append(app.screenshot.util.TimeFormatter.formatFileSize(file.length())).append("\n\n")
                            .append("Resolution: ").append(options.outWidth).append("x").append(options.outHeight)
                            .append("\n\n").append("Type: ").append(options.outMimeType).append("\n\n")
                            .append("Directory: ").append(file.getParent());
                    Uri uri;
                    if (this.currentPath.contains("://")) {
                        uri = Uri.parse(this.currentPath);
                    } else {
                        uri = Uri.fromFile(new File(this.currentPath));
                    }
                    String text = util.StringBuilders.release(info);
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this.activity)
                            .setTitle(file.getName()).setPositiveButton(R.string.ok, null);
                    Context context = this.activity;
                    TextView textView = new TextView(context);
                    int padding = app.support.ScreenUtils.dipToPx(context, 25.0f);
                    textView.setPadding(padding, padding, padding, padding);
                    textView.setTextColor(context.getResources().getColor(R.color.dialog_text_color));
                    textView.setTextSize(15.0f);
                    // Highlight color 0, so tapping the link does not tint it.
                    textView.setHighlightColor(0);
                    bindInfoText(textView, uri, text);
                    dialogBuilder.setView(textView);
                    dialogBuilder.show();
                }
            }
            ScreenshotUtils.logAnalyticsEvent(this, "viewer_media_info");
            return true;
        } else if (itemId == R.id.menu_item_drawing) {
            if (!this.fileSaved) {
                this.savePending = true;
                DialogHelper.showMessageDialogRes(this.activity, R.string.captured_screen_not_yet_saved, null);
            } else if (checkFileExists()) {
                if (isCurrentVideo()) {
                    ToastUtils.showToastResource(R.string.video_not_supported, false);
                } else {
                    BaseActivity context = this.activity;
                    String path = this.currentPath;
                    Intent intent = new Intent(context, DrawingActivity.class);
                    intent.putExtra("path", path);
                    // The result comes back as 101 in onActivityResult.
                    startActivityForResult(intent, 101);
                }
            }
            ScreenshotUtils.logAnalyticsEvent(this, "viewer_drawing");
            return true;
        } else if (itemId == R.id.menu_item_crop) {
            if (checkFileExists()) {
                if (isCurrentVideo()) {
                    ToastUtils.showToastResource(R.string.video_not_supported, false);
                } else {
                    BaseActivity context = this.activity;
                    String path = this.currentPath;
                    boolean confirm = this.showConfirm;
                    Intent intent = new Intent(context, CropImageActivity.class);
                    intent.putExtra("path", path);
                    intent.putExtra("show_confirm", confirm);
                    // The result comes back as 100 in onActivityResult, which may carry a new
                    // path.
                    startActivityForResult(intent, 100);
                }
            }
            ScreenshotUtils.logAnalyticsEvent(this, "viewer_cropper");
            return true;
        } else if (itemId == R.id.menu_item_os_editor) {
            if (!this.fileSaved) {
                this.savePending = true;
                DialogHelper.showMessageDialogRes(this.activity, R.string.captured_screen_not_yet_saved, null);
            } else if (checkFileExists()) {
                BaseActivity context = this.activity;
                String path = this.currentPath;
                if (path.toLowerCase().endsWith(".mp4")) {
                    mimeType = "video/*";
                }
                try {
                    Intent intent = new Intent("android.intent.action.EDIT");
                    Uri uri;
                    if (path.startsWith("content://")) {
                        uri = Uri.parse(path);
                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    } else {
                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        // Files are shared through the FileProvider with read and write grants,
                        // and the same URI is passed as output for the editor to write to.
                        uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(path));
                    }
                    intent.setDataAndType(uri, mimeType);
                    if (context instanceof Activity) {
                        intent.putExtra("output", uri);
                        context.startActivityForResult(intent, 103);
                    } else {
                        context.startActivity(intent);
                    }
                    // started stays false after either exception, which leads to the not-found
                    // dialog below.
                    started = true;
                } catch (ActivityNotFoundException e) {
                    Logger.report(e);
                } catch (SecurityException e) {
                    ToastUtils.showToast(0, e.toString(), false);
                }
                if (!started) {
                    DialogHelper.showMessageDialogRes(this.activity, R.string.activity_not_found_message, null);
                }
            }
            ScreenshotUtils.logAnalyticsEvent(this, "viewer_open_os_editor");
            return true;
        } else if (itemId == R.id.menu_item_os_cropper) {
            if (!this.fileSaved) {
                this.savePending = true;
                DialogHelper.showMessageDialogRes(this.activity, R.string.captured_screen_not_yet_saved, null);
            } else if (checkFileExists()) {
                if (isCurrentVideo()) {
                    ToastUtils.showToastResource(R.string.video_not_supported, false);
                } else {
                    BaseActivity context = this.activity;
                    String path = this.currentPath;
                    try {
                        // Crop intent whose output is the same URI as its input, with read and
                        // write grants; results come back as 102.
                        Intent intent = new Intent("com.android.camera.action.CROP");
                        Uri inputUri;
                        Uri outputUri;
                        if (path.startsWith("content://")) {
                            inputUri = Uri.parse(path);
                            outputUri = Uri.parse(path);
                            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        } else {
                            File file = new File(path);
                            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            inputUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
                            outputUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
                        }
                        intent.setDataAndType(inputUri, "image/*");
                        intent.putExtra("crop", "true");
                        intent.putExtra("scale", false);
                        intent.putExtra("return-data", false);
                        intent.putExtra("output", outputUri);
                        if (context instanceof Activity) {
                            context.startActivityForResult(intent, 102);
                        } else {
                            context.startActivity(intent);
                        }
                        started = true;
                    } catch (ActivityNotFoundException e) {
                        Logger.report(e);
                    } catch (SecurityException e) {
                        ToastUtils.showToast(0, e.toString(), false);
                    }
                    if (!started) {
                        DialogHelper.showMessageDialogRes(this.activity, R.string.activity_not_found_message, null);
                    }
                }
            }
            ScreenshotUtils.logAnalyticsEvent(this, "viewer_open_os_cropper");
            return true;
        } else if (itemId == R.id.menu_item_os_viewer) {
            if (!this.fileSaved) {
                this.savePending = true;
                DialogHelper.showMessageDialogRes(this.activity, R.string.captured_screen_not_yet_saved, null);
            } else if (checkFileExists()) {
                Uri uri = null;
                if (DocumentUris.INSTANCE.isContentUri(this.currentPath)) {
                    uri = Uri.parse(this.currentPath);
                } else if (!TextUtils.isEmpty(this.currentPath)) {
                    uri = Uri.fromFile(new File(this.currentPath));
                }
                if (!ImageUtils.openMedia(this.activity, uri)) {
                    DialogHelper.showMessageDialogRes(this.activity, R.string.activity_not_found_message, null);
                }
            }
            ScreenshotUtils.logAnalyticsEvent(this, "viewer_open_os_viewer");
            return true;
        } else if (itemId == R.id.menu_text_recognition) {
            if (!this.fileSaved) {
                this.savePending = true;
                DialogHelper.showMessageDialogRes(this.activity, R.string.captured_screen_not_yet_saved, null);
            } else if (checkFileExists()) {
                // Builds an InputImage from the item's URI. A read error is toasted and the action
                // ends without recognition but is still logged.
                TextRecognizerHelper recognizer = new TextRecognizerHelper(this, new app.progress.ProgressHelper(this));
                String pathOrUri = this.currentPath;
                InputImage image;
                try {
                    Uri uri;
                    if (pathOrUri.startsWith("content://")) {
                        uri = Uri.parse(pathOrUri);
                    } else {
                        uri = Uri.fromFile(new File(pathOrUri));
                    }
                    image = InputImage.fromFilePath(recognizer.getContext(), uri);
                } catch (IOException e) {
                    ToastUtils.showToast(0, e.getMessage(), false);
                    ScreenshotUtils.logAnalyticsEvent(this, "viewer_ocr");
                    return true;
                }
                recognizer.recognize(image);
            }
            ScreenshotUtils.logAnalyticsEvent(this, "viewer_ocr");
            return true;
        } else if (itemId == R.id.menu_item_folder) {
            // Folder picker preset to the gallery's current folder title, with buttons to manage
            // folders and to show all folders.
            PickerDialog folderDialog = new PickerDialog(this);
            app.picker2.OrderedListPanel folderView = folderDialog.panel;
            folderView.locked = true;
            PhotoGridPanel controller = this.galleryAdapter;
            if (controller != null) {
                String currentFolder = controller.title;
                if (currentFolder != null) {
                    folderView.currentValue = currentFolder;
                }
            }
            folderView.onItemClick = new PhotoViewerSelectListener(this, folderDialog);
            View manageFolderView = folderView.root.findViewById(R.id.manage_folder);
            if (manageFolderView != null) {
                manageFolderView.setVisibility(View.VISIBLE);
                manageFolderView.setOnClickListener(new OpenManageFolderClickListener(this, folderDialog));
            }
            View allFoldersView = folderDialog.panel.root.findViewById(R.id.all_folders);
            if (allFoldersView != null) {
                allFoldersView.setVisibility(View.VISIBLE);
                allFoldersView.setOnClickListener(new ClearSelectionClickListener(this, folderDialog));
            }
            folderDialog.show();
            ScreenshotUtils.logAnalyticsEvent(this, "viewer_folder");
            return true;
        } else if (itemId == R.id.menu_rename) {
            if (!this.fileSaved) {
                this.savePending = true;
                DialogHelper.showMessageDialogRes(this.activity, R.string.captured_screen_not_yet_saved, null);
            } else if (checkFileExists()) {
                // The file name is split at its last dot so only the base name is edited, and the
                // extension is passed on to be added back. Example: shot.1.png gives base shot.1
                // and extension .png; a name with no dot has an empty extension.
                String path = DocumentUris.INSTANCE.isContentUri(this.currentPath) ? ImageUtils.getPathFromUri(this, Uri.parse(this.currentPath)) : this.currentPath;
                File file = new File(path);
                String absolutePath = file.getAbsolutePath();
                String name = file.getName();
                int dotIndex = name.lastIndexOf(".");
                String baseName = dotIndex >= 0 ? name.substring(0, dotIndex) : name;
                String extension = dotIndex >= 0 ? name.substring(dotIndex) : "";
                InputDialogBuilder inputDialog = new InputDialogBuilder(this);
                inputDialog.setTitleRes(R.string.rename);
                inputDialog.maxLines = 1;
                inputDialog.hint = baseName;
                inputDialog.prefillText = baseName;
                inputDialog.dialogCallback = new RenameDialogListener(this, baseName, extension, file, absolutePath);
                inputDialog.show();
            }
            ScreenshotUtils.logAnalyticsEvent(this, "viewer_rename");
            return true;
        } else if (itemId == R.id.menu_fullscreen) {
            toggleFullscreenPopup();
            ScreenshotUtils.logAnalyticsEvent(this, "viewer_fullscreen");
            return true;
        } else if (itemId == R.id.menu_item_start_slideshow) {
            // An expanded gallery is shrunk first, because the expanded grid hides the pager that
            // the slideshow steps through.
            PhotoGridPanel controller = this.galleryAdapter;
            if (controller != null && controller.largeThumbs) {
                toggleGallery();
            }
            setSlideshow(true);
            ScreenshotUtils.logAnalyticsEvent(this, "viewer_start_slideshow");
            return true;
        } else if (itemId == R.id.menu_item_slideshow_duration) {
            Context context = this.activity;
            // The current delay preselects its option through indexOfValue on the constructor's
            // choices.
            DialogHelper.showSingleChoiceDialog(context, context.getString(R.string.slideshow_duration), this.slideshowDelayOptions.getLabels(), this.slideshowDelayOptions.indexOfValue(ScreenshotSettings.slideshowDelay.getValue()), new PhotoViewerOptionClickListener(this));
            ScreenshotUtils.logAnalyticsEvent(this, "viewer_slideshow_duration");
            return true;
        } else if (itemId == R.id.menu_item_delete) {
            if (checkFileExists()) {
                // With showConfirm the delete runs only after the confirmation dialog; otherwise
                // at once.
                if (this.showConfirm) {
                    DialogHelper.showConfirmDialogRes(this, R.string.delete_confirm, null, new PhotoViewerClickListener(this));
                } else {
                    deleteFile();
                }
            }
            ScreenshotUtils.logAnalyticsEvent(this, "viewer_delete");
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Menu titles follow the gallery's selection and expanded modes; invalidateOptionsMenu in
     * onSelectionModeChanged brings this about. Before the gallery exists the titles keep their
     * defaults.
     */
    @Override
    public final boolean onPrepareOptionsMenu(Menu menu) {
        if (this.galleryAdapter != null) {
            menu.findItem(R.id.menu_multiple_selection_mode).setTitle(this.galleryAdapter.selectionMode ? R.string.stop_multiple_selection : R.string.multiple_selection);
            menu.findItem(R.id.menu_expand_gallery).setTitle(this.galleryAdapter.largeThumbs ? R.string.shrink_gallery : R.string.expand_gallery);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * A refunded purchase shows its order id in a dialog that cannot be cancelled, with one button
     * relabelled as copy.
     */
    @events.EventHandler
    public void onPurchaseRefundedEvent(billing.PurchaseRefundedEvent event) {
        AlertDialog dialog = DialogHelper.showConfirmDialog(this, null,
                getString(R.string.inapp_purchase_refunded_msg) + "\n\n" + event.getOrderId(),
                new MultiActionClickListener(event.getOrderId(), 2), null);
        dialog.getButton(-2).setText(R.string.copy);
        dialog.setCancelable(false);
    }

    /**
     * Refreshes the recent share button, since the saved share target may have changed while
     * another screen was in front.
     */
    @Override
    public final void onResume() {
        super.onResume();
        updateShareButton();
    }

    /**
     * Wires the share action view: the main button shares the shown item, the second button holds
     * the recent target. updateShareButton runs here because it does nothing until this action
     * view exists.
     */
    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_viewer, menu);
        this.shareMenuItem = menu.findItem(R.id.menu_item_share);
        this.shareActionView = this.shareMenuItem.getActionView();
        if (this.shareActionView != null) {
            this.shareActionView.findViewById(R.id.share_button).setOnClickListener(new ToolbarClickListener(this, 1));
            this.recentShareButton = this.shareActionView.findViewById(R.id.recent_share_button);
            this.recentShareButton.setOnClickListener(new app.viewer.ActionClickListener(this, 4));
            this.recentShareImage = (ImageView) this.shareActionView.findViewById(R.id.recent_share_image);
            updateShareButton();
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Puts path at index 0 of the pager and, if it exists, the gallery, and makes it current, with
     * the pager moved to the first page and the share button refreshed.
     */
    public final void insertPathAndShow(String path) {
        boolean isVideo = isVideoPath(path);
        this.pagerAdapter.items.add(0, new PhotoPage(path, isVideo));
        this.pagerAdapter.notifyDataSetChanged();
        this.viewPager.setCurrentItem(0);
        this.currentPath = path;
        updateShareButton();
        PhotoGridPanel controller = this.galleryAdapter;
        if (controller != null) {
            controller.addItem(0, path, isVideo);
            this.galleryAdapter.setFilter(0, path);
        }
    }

    /**
     * Returns at once when already in the requested state. Entering records in FullscreenState
     * what was on, then hides the action bar, gallery, banner and both buttons. Leaving shows the
     * bar and gallery button, turns the banner and gallery back on only if they were on, and shows
     * the multiple button again only in selection mode.
     */
    public final void setFullscreen(boolean fullscreen) {
        if ((this.fullscreenState != null) == fullscreen) {
            return;
        }
        if (fullscreen) {
            getSupportActionBar().hide();
            // Recorded before hiding, otherwise the gallery would always read as hidden.
            this.fullscreenState = new FullscreenState(this.fullscreenController.isEnabled(), getGalleryAdapter(true).getRoot().getVisibility() == View.VISIBLE);
            getGalleryAdapter(true).setVisible(false);
            this.fullscreenController.setEnabled(false);
            app.support.ViewHelper.setVisible(this.galleryToggleView, false);
            app.support.ViewHelper.setVisible(this.multipleButton, false);
        } else {
            getSupportActionBar().show();
            FullscreenState state = this.fullscreenState;
            if (state != null) {
                if (state.adShowing) {
                    this.fullscreenController.setEnabled(true);
                }
                if (this.fullscreenState.galleryVisible) {
                    getGalleryAdapter(true).setVisible(true);
                }
                this.fullscreenState = null;
            }
            app.support.ViewHelper.setVisible(this.galleryToggleView, true);
            PhotoGridPanel controller = this.galleryAdapter;
            if (controller != null) {
                app.support.ViewHelper.setVisible(this.multipleButton, controller.selectionMode);
            }
        }
        // From API 28 on, full screen also lays the window out into the short edges of a display
        // cutout, and leaving restores the default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (fullscreen) {
                getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            } else {
                getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT;
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            }
        }
        // HIDE_NAVIGATION | FULLSCREEN | IMMERSIVE
        getWindow().getDecorView().setSystemUiVisibility(fullscreen ? 2054 : 0);
    }

    /**
     * The gallery's callbacks; its delete confirmation reports the removed and the next path here.
     */
    public interface PanelCallbacks extends PanelListener {
        void onPhotoDeleted(String deletedPath, String nextPath);
    }

    /**
     * Shows the named folder of the save folder in the gallery; null shows all folders.
     */
    public final void selectFolder(String name) {
        initGalleryFolder(name);
        getGalleryAdapter(true).setVisible(true);
        setSubtitle(TextUtils.isEmpty(name) ? getString(R.string.all_folders) : name);
    }

    /**
     * The share button of the toolbar: shares the shown item, through the chooser when no app is
     * given.
     */
    public final void onToolbarButtonClick(ComponentName componentName) {
        shareFile(componentName);
    }

    /**
     * The media info of the shown item, as its menu item gives it (a video page's info button).
     */
    public final void showMediaInfo() {
        onOptionsItemSelected(((Toolbar) findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_item_media_info));
    }

    /**
     * True in full screen, where the page's own buttons stay hidden too.
     */
    public final boolean getOverlayHidden() {
        return this.fullscreenState != null;
    }

    /**
     * A combined image goes to the front of both lists and is shown.
     */
    public final void onCombineFinished(String path) {
        insertPathAndShow(path);
    }

    public View.OnClickListener multipleClickListener;
    /**
     * Receives capture and view-change broadcasts; registered at the end of onCreate and
     * unregistered in onDestroy.
     */
    public final BroadcastReceiver mediaChangeReceiver;

    /**
     * Listens for BitmapCache save results; added in onCreate and removed in onDestroy.
     */
    public final BitmapCache.Callback fileChangeListener;

    /**
     * Posted on the main handler by setSlideshow and by itself until the last page.
     */
    public final Runnable slideshowRunnable;

    /**
     * Slideshow delays in milliseconds with their labels.
     */
    public final ChoiceList slideshowDelayOptions;

    /**
     * Set as the gallery panel's listener when getGalleryAdapter creates the panel.
     */
    public final PanelCallbacks galleryCallback;

    public ViewPager.OnPageChangeListener pageChangeListener;

    public View.OnLongClickListener galleryLongClickListener;
}
