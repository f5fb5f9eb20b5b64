/*
 * Hosts an in-app WebView browser with a URL field in the toolbar, and saves the whole rendered
 * page as an image. Input comes from a shared intent's text, the URL field or a picked file, and
 * loadUserInput turns text into an http or https address before loading it. The capture menu item,
 * once storage permission is granted, calls captureScreenshot. That method records the page as a
 * Picture and starts a PageCaptureTask, which draws the Picture into the largest bitmap that
 * memory allows and writes it to a SAF tree, to scoped storage or to a plain file. captureTask
 * holds the one running capture, and onSaveResult reports partial captures and can retry with the
 * rendered bitmap through CachedCapture.
 */
package com.draroza.screenshot.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Picture;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.documentfile.provider.DocumentFile;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.draroza.screenshot.R;

import app.capture.SaveImageTask;
import app.capture2.AvifUtils;
import app.capture2.SafUtils;
import app.capture2.SaveImageResult;
import app.capture2.SaveImageSuccess;
import app.dialog2.DialogHelper;
import app.menu.BaseActivity;
import app.screenshot.AppLabel;
import app.screenshot.LinkTarget;
import app.screenshot.util.AppFlags;
import app.screenshot.util.ScreenshotDatabase;
import app.screenshot.util.ScreenshotSettings;
import app.screenshot.util.ScreenshotUtils;
import app.support.FileUtils;
import app.support.ImageUtils;
import app.support.ToastUtils;
import app.task.ActionRunner;
import app.viewer.ActionHandler;
import concurrent.task.CommonAsyncTask;
import concurrent.task.CommonExecutors;
import log.Logger;
import permissions.PermissionRequest;
import permissions.PermissionUtils;
import settings.StringSetting;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The view fields are filled in onCreate and onCreateOptionsMenu, and the callbacks and menu
 * handlers below read them. The menu items stay null until the options menu has been created.
 */
public class WebBrowserActivity extends BaseActivity {

    public EditText urlEditText;
    public WebView webView;
    public ProgressBar progressBar;
    public SwipeRefreshLayout swipeRefresh;
    public ActionBar actionBar;
    public MenuItem javaScriptMenuItem;
    public MenuItem desktopModeMenuItem;
    /**
     * Only the desktop-mode menu item toggles this flag. The page client reads it on every
     * resource load to rewrite the viewport.
     */
    public boolean desktopMode = false;

    /**
     * Builds the action-bar URL field, wires the page and progress callbacks, and applies the
     * WebView settings. It then loads the URL shared through EXTRA_TEXT, or focuses the empty URL
     * field.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setHomeButtonEnabled(true);

        // Enable slow whole document draw for WebView
        WebView.enableSlowWholeDocumentDraw();

        // enableSlowWholeDocumentDraw must run before any WebView is created, so it comes before
        // setContentView inflates web_view. Without it, capturePicture may record only the visible
        // part of the page.
        setContentView(R.layout.web_browser_activity);

        // Setup action bar view
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);

        // Create and add URL EditText to action bar
        urlEditText = new EditText(this);
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        actionBar.setCustomView(urlEditText, layoutParams);

        // Setup toolbar custom widget
        Toolbar parent = (Toolbar) urlEditText.getParent();
        // Zeroing the toolbar insets and padding lets the URL field span the whole bar next to the
        // up button.
        parent.setContentInsetsAbsolute(0, 0);
        parent.setContentInsetStartWithNavigation(0);
        parent.setPadding(0, 0, 0, 0);

        // URL EditText styling and settings
        urlEditText.setMaxLines(1);
        urlEditText.setTextColor(Color.WHITE);
        urlEditText.setTextSize(13);
        // Selecting all on focus means typing replaces the whole address instead of editing it.
        urlEditText.setSelectAllOnFocus(true);
        urlEditText.setHint(R.string.menu_web_browser);
        urlEditText.setHintTextColor(0xffaaaaaa);
        // The GO key is handled by the editor action listener. syncUrlBar leaves the field alone
        // while it has focus, so the focus listener and this setting decide when the user's text
        // is kept.
        urlEditText.setImeOptions(EditorInfo.IME_ACTION_GO);
        urlEditText.setInputType(InputType.TYPE_CLASS_TEXT);
        urlEditText.setOnEditorActionListener(new WebBrowserEditorActionListener(this));
        urlEditText.setOnFocusChangeListener(new WebBrowserFocusChangeListener(this));

        swipeRefresh = findViewById(R.id.swipe_refresh);
        webView = findViewById(R.id.web_view);
        progressBar = findViewById(R.id.progress_bar);
        // A maximum of 100 matches the 0–100 range that onProgressChanged reports.
        progressBar.setMax(100);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false keeps every link navigation inside this WebView instead of
                // handing it to another app.
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageCommitVisible(WebView view, String url) {
                // The URL is synced at commit, at finish and when a title arrives, so the field
                // shows the address reached after redirects. Text the user is typing is not
                // overwritten.
                syncUrlBar(WebBrowserActivity.this);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
                syncUrlBar(WebBrowserActivity.this);
                // Stops the spinner that the pull-to-refresh gesture started.
                swipeRefresh.setRefreshing(false);
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                // This runs on every resource load while desktop mode is on, so the 1024-pixel
                // viewport is set again after the page rewrites its own meta tag. The scale is the
                // real width divided by 1024; for example, a 412-pixel-wide document gives an
                // initial scale of about 0.40.
                if (desktopMode) {
                    // Script to set viewport and scaling for desktop mode
                    String js = "document.querySelector('meta[name=\"viewport\"]').setAttribute('content', 'width=1024px, initial-scale=' + (document.documentElement.clientWidth / 1024));";

                    // Execute the script in the webview
                    view.evaluateJavascript(js, null);
                }
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                progressBar.setProgress(newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                syncUrlBar(WebBrowserActivity.this);
            }
        });

        // Configure WebView settings
        try {
            // Any exception while applying settings is swallowed, so the browser still opens with
            // whatever settings were already applied.
            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setUseWideViewPort(true);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setSupportZoom(true);
            webSettings.setBuiltInZoomControls(true);
            webSettings.setDisplayZoomControls(false);
            webSettings.setDomStorageEnabled(true);
            webSettings.setDatabaseEnabled(true);
            webSettings.setAllowFileAccess(true);
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
            webSettings.setTextZoom(100);
            webSettings.setLoadsImagesAutomatically(true);
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            // Each setting above is applied in turn; the hardware layer affects on-screen drawing
            // only. The page is captured separately through capturePicture.
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            CookieManager.getInstance().setAcceptCookie(true);
            // Third-party cookies are enabled per WebView, so this call needs the webView
            // instance.
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        } catch (Exception ignored) {
        }

        // Load the shared URL, or focus the URL bar
        String url = getIntent().getStringExtra(Intent.EXTRA_TEXT);
        // loadUserInput returns false for empty or non-URL text. In that case the URL field takes
        // focus, and an ActionRunner with code 8 is posted to the main thread 500 ms later.
        if (!loadUserInput(url)) {
            urlEditText.requestFocus();
            CommonExecutors.postDelayedOnMain(new ActionRunner(this, 8), 500);
        }

        // A pull-to-refresh gesture is routed to SelectFolderResultListener.
        swipeRefresh.setOnRefreshListener(new SelectFolderResultListener(this));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The two checkable items are kept so their toggles can flip the checked state later.
        getMenuInflater().inflate(R.menu.web_browser_menu, menu);
        javaScriptMenuItem = menu.findItem(R.id.menu_web_javascript);
        desktopModeMenuItem = menu.findItem(R.id.menu_desktop_mode);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_capture_screenshot:
                // If requestPermissions returns false, the capture starts instead from
                // interceptPermissionResult once request 101 is answered.
                if (PermissionUtils.requestPermissions(this, MainActivity.storagePermissions, 101)) {
                    captureScreenshot(null);
                }
                return true;

            case R.id.menu_web_share: {
                // Shares the page title as subject and the URL as text. If the chooser cannot
                // start, the capture-failed toast is shown.
                BaseActivity activity = this.activity;
                String title = webView.getTitle();
                String url = webView.getUrl();
                try {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_SUBJECT, title);
                    intent.putExtra(Intent.EXTRA_TEXT, url);
                    activity.startActivity(Intent.createChooser(intent, activity.getResources().getString(R.string.share)));
                } catch (Exception e) {
                    ToastUtils.showToast(R.string.message_capture_failed, false);
                }
                return true;
            }

            case R.id.menu_web_open_in_external_browser:
                ScreenshotUtils.openUrl(activity, webView.getUrl());
                return true;

            case R.id.menu_web_copy_url:
                ScreenshotUtils.copyToClipboard(webView.getUrl());
                ToastUtils.showToast(R.string.message_clipboard_copied, false);
                return true;

            case R.id.menu_web_remove_sticky: {
                // Injecting JavaScript to remove elements with position: fixed or sticky
                String js = "javascript:(function() {" +
                        "var stickyElements = [];" +
                        // Loop through all elements
                        "var allElements = document.querySelectorAll('*');" +
                        "for (var i = 0; i < allElements.length; i++) {" +
                        "    var element = allElements[i];" +
                        "    var position = window.getComputedStyle(element).getPropertyValue('position');" +
                        "    if (position === 'fixed' || position === 'sticky') {" +
                        "        stickyElements.push(element);" +
                        "    }" +
                        "}" +
                        // Remove all fixed/sticky elements found
                        "for (var i = 0; i < stickyElements.length; i++) {" +
                        "    stickyElements[i].parentNode.removeChild(stickyElements[i]);" +
                        "}" +
                        "document.body.style.overflow = 'auto';" +
                        "document.documentElement.style.overflow = 'auto';" +
                        "})()";
                // evaluateJavascript runs the script in the current page only, so a reload or
                // navigation brings the removed elements back.
                webView.evaluateJavascript(js, null);
                return true;
            }

            case R.id.menu_web_javascript:
                if (javaScriptMenuItem != null) {
                    // The menu checkbox holds the current state: the setting is set to the
                    // opposite of the old checked value, so the two stay in step.
                    boolean hasJavascriptChecked = javaScriptMenuItem.isChecked();
                    javaScriptMenuItem.setChecked(!hasJavascriptChecked);
                    webView.getSettings().setJavaScriptEnabled(!hasJavascriptChecked);
                }
                return true;

            case R.id.menu_desktop_mode: {
                // Toggle the desktop mode state
                desktopMode = !desktopMode;

                // Get the WebSettings object associated with the WebView
                WebSettings webSettings = webView.getSettings();

                // Get the current user agent string
                String currentUserAgentString = webSettings.getUserAgentString();

                // Check if the current user agent string is not null or empty
                if (!TextUtils.isEmpty(currentUserAgentString)) {
                    // Reversing the two words removes the tokens that mark a mobile browser but
                    // keeps the rest of the user agent. Toggling back reverses them exactly; for
                    // example, "Android 14 ... Mobile Safari" becomes "diordnA 14 ... eliboM
                    // Safari" and back again.
                    String newUserAgentString;
                    // If desktop mode is enabled
                    if (desktopMode) {
                        // Replace "Mobile" and "Android" with "eliboM" and "diordnA" respectively
                        newUserAgentString = currentUserAgentString.replace("Mobile", "eliboM").replace("Android", "diordnA");
                    } else {
                        // Revert the changes made for desktop mode
                        newUserAgentString = currentUserAgentString.replace("eliboM", "Mobile").replace("diordnA", "Android");
                    }
                    // Set the new user agent string
                    webSettings.setUserAgentString(newUserAgentString);
                } else {
                    // If the current user agent string is null or empty
                    if (desktopMode) {
                        // Set a specific user agent string for desktop mode
                        webSettings.setUserAgentString("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/121.0.0.0 Safari/537.36");
                    } else {
                        // Disable desktop mode by resetting the user agent string
                        webSettings.setUserAgentString(null);
                    }
                }
                // Reload the URL
                webView.reload();
                // Reloading applies the new user agent, and the viewport script then acts on the
                // reloaded page's resources.
                if (desktopModeMenuItem != null) {
                    // Reflect the desktop mode state in the menu item
                    desktopModeMenuItem.setChecked(desktopMode);
                }
                return true;
            }

            case R.id.menu_web_forward:
                webView.goForward();
                return true;

            case R.id.menu_web_refresh:
                webView.reload();
                return true;

            case R.id.menu_web_load_file: {
                // Pick a saved page file to load into the WebView
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                // The primary type together with EXTRA_MIME_TYPES widens the picker to saved web
                // archives, mail-format pages, generic binaries and HTML. onActivityResult matches
                // request code 102.
                intent.setType("multipart/related");
                intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"multipart/related", "application/x-mimearchive", "message/rfc822", "application/octet-stream", "text/html"});
                try {
                    startActivityForResult(Intent.createChooser(intent, getString(R.string.select_file)), 102);
                } catch (Exception e) {
                    ToastUtils.showToast(R.string.activity_not_found, false);
                }
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A cancelled picker loads nothing.
        if (requestCode == 102 && resultCode == RESULT_OK) {
            // The picked content URI is loaded directly and also shown in the URL field.
            // syncUrlBar would later write the WebView's own URL there.
            if (intent != null) {
                Uri uri = intent.getData();
                if (uri != null) {
                    // Load file, unified HTML, MHT
                    webView.loadUrl(uri.toString());
                    urlEditText.setText(uri.toString());
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the WebView history first. The activity handles back itself only when there
        // is no page to go back to.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String url = intent.getStringExtra(Intent.EXTRA_TEXT);
        // The result is ignored: an empty or non-URL share leaves the current page as it is.
        loadUserInput(url);
    }

    @Override
    public void onDestroy() {
        // cancel(false) does not interrupt the background work. saveImage checks the task's
        // cancelled flag between steps, and onSaveResult skips its dialogs when the flag is set.
        PageCaptureTask task = this.captureTask;
        if (task != null && task.status != AsyncTask.Status.FINISHED) {
            this.captureTask.cancel(false);
        }
        super.onDestroy();
    }

    @Override
    public boolean interceptPermissionResult(PermissionRequest permissionRequest) {
        // Only request 101 from this activity is consumed. When the request is denied, a dialog
        // offers to open this app's details page in system settings, where storage permission can
        // be granted.
        if (permissionRequest.activity == this && permissionRequest.requestCode == 101) {
            if (permissionRequest.allGranted) {
                captureScreenshot(null);
            } else if (permissionRequest.anyDenied) {
                DialogHelper.showConfirmDialogRes(this.activity, R.string.message_storage_permission_rejected, null, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Open this app's page in the system settings
                        Context context = WebBrowserActivity.this.activity;
                        try {
                            Intent intent = new Intent();
                            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
                            context.startActivity(intent);
                        } catch (Exception e) {
                            Logger.log(e);
                        }
                    }
                });
            }
            return true;
        }
        return false;
    }

    public static final int NONE_VALUE = 0;

    /**
     * Copies the WebView's current URL into the field unless the user is editing it, which keeps
     * typed text from being replaced.
     */
    public static void syncUrlBar(WebBrowserActivity activity) {
        if (!activity.urlEditText.hasFocus()) {
            activity.urlEditText.setText(activity.webView.getUrl());
        }
    }

    /**
     * A new capture starts only when this is null or FINISHED, so capture taps during a running
     * capture are ignored.
     */
    public PageCaptureTask captureTask;

    /**
     * The capture needs a non-empty page URL and enough free storage; checkAndNotifyLowStorage
     * returning true stops it. capturePicture records the whole document on the main thread, and
     * the bitmap work then moves to the task.
     */
    public void captureScreenshot(final CachedCapture cache) {
        PageCaptureTask task = this.captureTask;
        if (task == null || task.status == AsyncTask.Status.FINISHED) {
            if (!TextUtils.isEmpty(webView.getUrl())) {
                if (!ScreenshotSettings.checkAndNotifyLowStorage(this)) {
                    Picture picture = webView.capturePicture();
                    if (picture == null) {
                        ToastUtils.showToast(R.string.message_capture_failed, false);
                        if (Logger.isLoggable(2)) {
                        }
                        return;
                    }
                    LinkTarget linkTarget = null;
                    // The source URL is attached only when it matches Patterns.WEB_URL, so a page
                    // loaded from a picked content URI carries no link.
                    if (AppFlags.saveSourceUrl) {
                        String url = webView.getUrl();
                        if (!TextUtils.isEmpty(url) && Patterns.WEB_URL.matcher(url).matches()) {
                            linkTarget = new LinkTarget("", "", url, true);
                        }
                    }
                    AppLabel appLabel = new AppLabel(this.activity.getPackageName(), null, linkTarget);
                    this.captureTask = new PageCaptureTask(this, picture, cache, appLabel);
                    this.captureTask.execute();
                }
            }
        }
    }

    /**
     * Turns the recorded Picture into a bitmap and an image file. width and height are fixed from
     * the Picture when the task is built, and renderedHeight records how many rows were actually
     * drawn. The constructor opens the progress dialog before execute is called.
     */
    public final class PageCaptureTask extends SaveImageTask {
        public final CachedCapture cache;
        public final int height;
        public final Picture picture;
        public int renderedHeight;
        public final int width;

        public PageCaptureTask(Context context, Picture picture, CachedCapture cache, AppLabel appLabel) {
            super(context, null, null, appLabel);
            this.picture = picture;
            this.cache = cache;
            this.width = picture.getWidth();
            this.height = picture.getHeight();
            showProgressDialog(WebBrowserActivity.this, 5);
        }

        @Override
        public Uri doInBackground(Void... params) {
            // The whole save pipeline runs on the background thread.
            return saveImage();
        }

        @SuppressWarnings("SuspiciousNameCombination")
        @Override
        public Uri saveImage() {
            // A retry after a failed encode reuses the earlier bitmap and its drawn height, and
            // skips rendering.
            CachedCapture cache = this.cache;
            FileOutputStream fileOutputStream = null;
            if (cache != null && cache.bitmap != null && !cache.bitmap.isRecycled()) {
                this.bitmap = cache.bitmap;
                this.renderedHeight = cache.height;
            } else {
                int width = this.width;
                // Garbage collection is requested before the large allocation to improve the
                // chance it fits.
                System.gc();
                int height = this.height;
                int i = 0;
                int i2 = 0;
                boolean bitmapReady = false;
                // Attempt counter i alternates formats: even attempts use ARGB_8888, and odd
                // attempts use RGB_565 at the same height. The height shrinks only after an
                // RGB_565 failure, by 10%, or by 20% once i2 reaches 20. For example, a 20000-row
                // page tries ARGB at 20000, then RGB at 20000, then ARGB at 18000, and so on. The
                // loop stops after more than 40 failures or when the height reaches 0.
                while (true) {
                    // Every second attempt uses RGB_565 and a shorter bitmap
                    Bitmap.Config config;
                    if (i % 2 == 1) {
                        config = Bitmap.Config.RGB_565;
                    } else {
                        config = Bitmap.Config.ARGB_8888;
                    }
                    try {
                        this.bitmap = Bitmap.createBitmap(width, height, config);
                    } catch (IllegalArgumentException e) {
                        this.error = e;
                        break;
                    } catch (OutOfMemoryError e) {
                        if (config == Bitmap.Config.RGB_565) {
                            if (i2 >= 20) {
                                height = (int) (((double) height) * 0.8d);
                            } else {
                                height = (int) (((double) height) * 0.9d);
                            }
                            i2++;
                        }
                        if (++i > 40 || height == 0) {
                            this.error = new SaveImageTask.OutOfMemoryException("OutOfMemoryError in " + "WebBrowser");
                            break;
                        }
                    }
                    // Cancellation is checked after each attempt, so a cancelled task stops
                    // between retries.
                    if (this.cancelled.get()) {
                        break;
                    }
                    if (this.bitmap != null) {
                        this.renderedHeight = height;
                        // When the height was reduced, the Picture is clipped at the bottom.
                        // onSaveResult compares renderedHeight with height to report a partial
                        // capture.
                        this.picture.draw(new Canvas(this.bitmap));
                        if (!this.cancelled.get()) {
                            // If the task was cancelled while drawing, the bitmap is freed right
                            // away instead of being saved.
                            bitmapReady = true;
                        } else {
                            this.bitmap.recycle();
                            this.bitmap = null;
                        }
                        break;
                    }
                }
                // Any break without a drawn bitmap ends here: on error, cancellation or exhausted
                // retries, this sets error and returns null.
                if (!bitmapReady) {
                    this.error = new SaveImageTask.OutOfMemoryException("makeBitmap failed");
                    return null;
                }
            }

            String savingMessage = WebBrowserActivity.this.activity.getString(R.string.message_saving_image);
            DialogHelper.ProgressViewHolder progressDialog;
            // The dialog text may only be changed on the main thread. Because doInBackground runs
            // elsewhere, the message usually travels through MAIN_HANDLER as message 5.
            if (Looper.myLooper() == Looper.getMainLooper() && (progressDialog = this.progressHolder) != null) {
                progressDialog.statusText.setText(savingMessage);
            } else {
                // Hand the message update over to the main thread
                CommonAsyncTask.TaskResult result = new CommonAsyncTask.TaskResult<>(this, new String[]{savingMessage});
                CommonAsyncTask.MAIN_HANDLER.obtainMessage(5, result).sendToTarget();
            }

            try {
                int imageFileType;
                if (this.cache != null) {
                    // A retry from CachedCapture always writes type 0, whatever type the settings
                    // choose.
                    imageFileType = 0;
                } else {
                    imageFileType = ScreenshotSettings.getValidImageFileType();
                    // WebP can't exceed 16383 pixels per side
                    if (imageFileType == 2 && (this.bitmap.getWidth() > 16383 || this.bitmap.getHeight() > 16383)) {
                        imageFileType = 1;
                    }
                }
                // Type 0 keeps alpha only when the imagePngHasAlpha setting is on; every other
                // type drops alpha.
                if (imageFileType == 0) {
                    if (!ScreenshotSettings.imagePngHasAlpha.getValue()) {
                        this.bitmap.setHasAlpha(false);
                    }
                } else {
                    this.bitmap.setHasAlpha(false);
                }
                // Destinations are tried in order: the configured SAF tree, then scoped storage
                // through SafUtils, then a plain file. A null from saveToDocumentFile means the
                // next destination is tried. When a listener is set, the saved URI is recorded
                // with it in the screenshot database.
                Uri uri = saveToDocumentFile(imageFileType);
                if (uri != null) {
                    if (this.listener != null) {
                        ScreenshotDatabase.Holder.instance.saveWebBrowserInfo(uri, this.listener);
                    }
                    return uri;
                } else if (AppFlags.useScopedStorage) {
                    SaveImageResult saveResult = SafUtils.saveToSaf(WebBrowserActivity.this.activity, this.bitmap, ScreenshotSettings.buildFileNameWithExtension(imageFileType, null), imageFileType, ScreenshotSettings.jpegFileQuality.getValue(), ScreenshotSettings.directoryName.getValue(), new ActionHandler(this, 2));
                    if (saveResult instanceof SaveImageSuccess) {
                        if (this.listener != null) {
                            ScreenshotDatabase.Holder.instance.saveWebBrowserInfo(((SaveImageSuccess) saveResult).getUri(), this.listener);
                        }
                        return ((SaveImageSuccess) saveResult).getUri();
                    }
                    // A failed SAF save becomes a RuntimeException carrying its message, so
                    // onSaveResult sees an ordinary error.
                    this.error = new RuntimeException(saveResult.getErrorMessage());
                    return null;
                } else {
                    File shotFile = ScreenshotSettings.getShotFile(imageFileType, null);
                    // filePath is set before writing and cleared again if encoding fails.
                    this.filePath = shotFile.getAbsolutePath();
                    boolean compress;
                    Bitmap.CompressFormat compressFormat = ScreenshotSettings.getCompressFormat(imageFileType);
                    // Type 3 on Android P or later uses writeAvifFile, and type 4 uses
                    // encodeAvifFile on any version. Everything else, including type 3 before P,
                    // goes through Bitmap.compress.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && imageFileType == 3) {
                        compress = AvifUtils.writeAvifFile(this.bitmap, this.filePath, ScreenshotSettings.jpegFileQuality.getValue());
                    } else if (imageFileType != 4) {
                        FileOutputStream fileOutputStream2 = new FileOutputStream(shotFile);
                        // The stream is kept in the outer variable so the finally block closes it
                        // even if compress throws.
                        fileOutputStream = fileOutputStream2;
                        compress = this.bitmap.compress(compressFormat, ScreenshotSettings.jpegFileQuality.getValue(), fileOutputStream2);
                        fileOutputStream2.flush();
                        fileOutputStream2.close();
                    } else {
                        compress = AvifUtils.encodeAvifFile(this.bitmap, this.filePath, ScreenshotSettings.jpegFileQuality.getValue());
                    }
                    // Success needs both a true result and a non-empty file. The preview is
                    // decoded from the saved file with a 62500 limit, and the attachment drawable
                    // is used when decoding fails.
                    if (compress && shotFile.length() != 0) {
                        this.previewBitmap = ImageUtils.decodeScaledBitmap(this.filePath, 62500L);
                        if (this.previewBitmap == null) {
                            this.previewBitmap = BitmapFactory.decodeResource(WebBrowserActivity.this.activity.getResources(), R.drawable.image_attachment);
                        }
                        publishProgress(new Void[]{null});
                        if (this.listener != null) {
                            ScreenshotDatabase.Holder.instance.saveWebBrowserInfo(Uri.fromFile(shotFile), this.listener);
                        }
                        return Uri.fromFile(shotFile);
                    } else if (compressFormat == Bitmap.CompressFormat.PNG) {
                        this.filePath = null;
                        shotFile.delete();
                        throw new RuntimeException("bitmap.compress to PNG failed");
                    } else {
                        this.filePath = null;
                        shotFile.delete();
                        throw new CompressFailedException();
                    }
                }
            } catch (Exception e2) {
                // Any failure is stored in error and null is returned, so onSaveResult decides
                // what to show.
                this.error = e2;
                return null;
            } finally {
                // The stream is still null unless the plain-file compress branch opened it.
                FileUtils.closeQuietly(fileOutputStream);
            }
        }

        /**
         * Writes the bitmap into a subfolder of the SAF tree stored in safSavePath. It returns
         * null when no tree is set, when the root is not a writable directory, or when any other
         * exception occurs, and the caller then tries the next destination. Only
         * CompressFailedException leaves this method. The PNG RuntimeException is caught below,
         * reported, and turned into null.
         */
        public Uri saveToDocumentFile(int imageFileType) {
            String value = ScreenshotSettings.safSavePath.getValue();
            if (TextUtils.isEmpty(value)) {
                return null;
            }
            ParcelFileDescriptor openFileDescriptor = null;
            try {
                DocumentFile rootDir = DocumentFile.fromTreeUri(WebBrowserActivity.this.activity, Uri.parse(value));
                if (!rootDir.isDirectory() || !rootDir.canWrite()) {
                    return null;
                }
                StringSetting directoryName = ScreenshotSettings.directoryName;
                // An existing folder with the configured name is reused. A missing folder, or a
                // same-named entry that is not a directory, leads to createDirectory.
                DocumentFile folder = rootDir.findFile(directoryName.getValue());
                if (folder == null || !folder.isDirectory()) {
                    folder = rootDir.createDirectory(directoryName.getValue());
                }
                DocumentFile documentFile = folder.createFile(ScreenshotSettings.getImageMimeType(imageFileType), ScreenshotSettings.buildFileNameWithExtension(imageFileType, null));
                // uriString is recorded before writing and cleared below if the written document
                // turns out empty or failed.
                this.uriString = documentFile.getUri().toString();
                openFileDescriptor = WebBrowserActivity.this.activity.getContentResolver().openFileDescriptor(documentFile.getUri(), "w");
                Bitmap.CompressFormat compressFormat = ScreenshotSettings.getCompressFormat(imageFileType);
                boolean saved;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && imageFileType == 3) {
                    saved = AvifUtils.writeAvifFd(this.bitmap, openFileDescriptor.getFileDescriptor(), ScreenshotSettings.jpegFileQuality.getValue());
                } else if (imageFileType == 4) {
                    saved = AvifUtils.encodeAvifFd(this.bitmap, openFileDescriptor.getFileDescriptor(), ScreenshotSettings.jpegFileQuality.getValue());
                } else {
                    FileOutputStream fileOutputStream = new FileOutputStream(openFileDescriptor.getFileDescriptor());
                    boolean compress = this.bitmap.compress(compressFormat, ScreenshotSettings.jpegFileQuality.getValue(), fileOutputStream);
                    fileOutputStream.flush();
                    fileOutputStream.close();
                    saved = compress;
                }
                // A failed or empty document is deleted, so no zero-byte image is left in the
                // tree.
                if (!saved || documentFile.length() == 0) {
                    this.uriString = null;
                    documentFile.delete();
                    if (compressFormat == Bitmap.CompressFormat.PNG) {
                        throw new RuntimeException("bitmap.compress to PNG failed");
                    }
                    throw new CompressFailedException();
                }
                try {
                    // The preview is decoded from the written document first. If that fails, the
                    // in-memory bitmap is scaled down by a sample size sized for the 62500 limit,
                    // and the drawable is the last fallback. A preview exception is ignored
                    // because the image itself is already saved.
                    this.previewBitmap = ImageUtils.decodeScaledBitmapFromFd(openFileDescriptor.getFileDescriptor());
                    if (this.previewBitmap == null) {
                        int computeSampleSizeForArea = ImageUtils.computeSampleSizeForArea(this.bitmap.getWidth(), this.bitmap.getHeight(), 62500L);
                        this.previewBitmap = Bitmap.createScaledBitmap(this.bitmap, this.bitmap.getWidth() / computeSampleSizeForArea, this.bitmap.getHeight() / computeSampleSizeForArea, true);
                    }
                    if (this.previewBitmap == null) {
                        this.previewBitmap = BitmapFactory.decodeResource(WebBrowserActivity.this.activity.getResources(), R.drawable.image_attachment);
                    }
                } catch (Exception ignored) {
                }
                publishProgress(new Void[]{null});
                return documentFile.getUri();
            } catch (CompressFailedException cfe) {
                throw cfe;
            } catch (Exception e4) {
                Logger.report(e4);
                return null;
            } finally {
                FileUtils.closeQuietly(openFileDescriptor);
            }
        }

        @Override
        public void onSaveResult(Uri uri) {
            // The super call handles the base result first. The dialogs below appear only if the
            // task was not cancelled and the activity is still alive.
            super.onSaveResult(uri);
            if (!this.cancelled.get() && !WebBrowserActivity.this.isDestroyedOrFinishing()) {
                // The percentage is truncated. For example, 16200 drawn rows of a 20000-row page
                // shows 81%.
                if (uri != null && this.height > 0 && this.height != this.renderedHeight) {
                    String string = WebBrowserActivity.this.activity.getString(R.string.page_partially_captured, new Object[]{Integer.valueOf((int) ((((double) this.renderedHeight) / ((double) this.height)) * 100.0d))});
                    DialogHelper.showMessageDialog(WebBrowserActivity.this.activity, string, null).setCancelable(false);
                }
                // For an encoding failure, one listener frees the bitmap. The other wraps the
                // bitmap and its drawn height in CachedCapture and calls captureScreenshot again.
                // That call records a new Picture, but saveImage reuses the cached bitmap and
                // writes type 0. If the bitmap was already recycled, the cache stays empty and the
                // page is rendered again.
                if (this.error instanceof CompressFailedException) {
                    DialogHelper.showConfirmDialogRes(WebBrowserActivity.this.activity,
                            R.string.message_image_save_failed,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int i) {
                                    if (PageCaptureTask.this.bitmap != null && !PageCaptureTask.this.bitmap.isRecycled()) {
                                        PageCaptureTask.this.bitmap.recycle();
                                        PageCaptureTask.this.bitmap = null;
                                    }
                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int i) {
                                    CachedCapture cachedCapture = new CachedCapture();
                                    if (!(PageCaptureTask.this.bitmap == null || PageCaptureTask.this.bitmap.isRecycled())) {
                                        cachedCapture.bitmap = PageCaptureTask.this.bitmap;
                                        cachedCapture.height = PageCaptureTask.this.renderedHeight;
                                    }
                                    WebBrowserActivity.this.captureScreenshot(cachedCapture);
                                }
                            }).setCancelable(false);
                }
            }
        }
    }

    /**
     * Marks a failure while encoding the image, as opposed to allocation or I/O errors, so
     * onSaveResult can offer the retry dialog.
     */
    public static final class CompressFailedException extends RuntimeException {
    }

    /**
     * Carries the bitmap and drawn height from a task whose encode failed, so the next task can
     * skip rendering. Both fields stay unset when the bitmap was already recycled.
     */
    public final class CachedCapture {
        public Bitmap bitmap;
        public int height;
    }

    public boolean loadUserInput(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        int indexOf;
        // http is searched before https. A match at index 0 leaves the text unchanged, and text
        // with only another scheme is not cut.
        if (str.contains("://")) {
            indexOf = str.indexOf("http://");
            if (indexOf < 0) {
                indexOf = str.indexOf("https://");
            }
            if (indexOf > 0) {
                str = str.substring(indexOf);
            }
        }
        // Keep only the first line
        indexOf = str.indexOf(10);
        if (indexOf > 0) {
            str = str.substring(0, indexOf);
        }
        String trim = str.trim();
        boolean isUrl;
        if (TextUtils.isEmpty(trim)) {
            isUrl = false;
        } else if (trim.startsWith("http://") || trim.startsWith("https://")) {
            isUrl = true;
        } else {
            try {
                isUrl = Patterns.WEB_URL.matcher(trim).matches();
            } catch (Exception e) {
                isUrl = false;
            }
        }
        if (isUrl) {
            trim = trim.contains("://") ? trim : "https://" + trim;
            this.urlEditText.setText(trim);
            this.webView.loadUrl(trim);
            return true;
        }
        return false;
    }
}
