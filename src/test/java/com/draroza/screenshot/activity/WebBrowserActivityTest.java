/*
 * Tests WebBrowserActivity, opened by a plain-text ACTION_SEND intent whose text gives the page to
 * load. A shadow replaces WebView's capturePicture with a fixed 300x2000 page, so a capture has
 * known content. The tests check URL handling for shared text, the share and JavaScript menu
 * items, pull to refresh, and a capture that saves the whole page to the media store with its URL
 * stored in ScreenshotDatabase.
 */
package com.draroza.screenshot.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Picture;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.WebView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import app.capture.StandInScreen;
import app.screenshot.util.ScreenshotDatabase;
import app.screenshot.util.ScreenshotSettings;

import com.draroza.screenshot.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = WebBrowserActivityTest.PageEngine.class)

public class WebBrowserActivityTest {

    /**
     * Builds the activity from a text/plain ACTION_SEND intent, the form used when text is shared
     * into the browser.
     */
    private static WebBrowserActivity open(String sharedText) {
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, sharedText);
        return Robolectric.buildActivity(WebBrowserActivity.class, intent).setup().get();
    }

    /** Shared text opens its first line as an https page; the URL bar shows it. */
    @Test
    public void sharedTextOpensItsFirstLineAsAPage() {
        WebBrowserActivity activity = open("example.com/page\nsecond line");
        assertEquals("https://example.com/page", shadowOf(activity.webView).getLastLoadedUrl());
        assertEquals("https://example.com/page", activity.urlEditText.getText().toString());
    }

    /** Shared words that are no address load nothing: the empty URL bar takes focus and shows its hint. */
    @Test
    public void sharedWordsAreNotLoaded() {
        WebBrowserActivity activity = open("just some words");
        // No load happens, so the shadow's last loaded URL stays null.
        assertNull(shadowOf(activity.webView).getLastLoadedUrl());
        assertTrue(activity.urlEditText.hasFocus());
        assertEquals("", activity.urlEditText.getText().toString());
        assertEquals(activity.getString(R.string.menu_web_browser), activity.urlEditText.getHint().toString());
    }

    /** Share sends the page URL; pull to refresh reloads; the JavaScript item turns it off. */
    @Test
    public void menuItemsAndPullToRefreshActOnThePage() {
        WebBrowserActivity activity = open("https://example.com/");
        shadowOf(activity).clickMenuItem(R.id.menu_web_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The share intent is wrapped in a chooser; the page URL is inside, in the EXTRA_INTENT
        // extra.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://example.com/", share.getStringExtra(Intent.EXTRA_TEXT));

        shadowOf(activity).clickMenuItem(R.id.menu_web_javascript);
        // The item turns JavaScript off, so the assertion expects it was on before the click.
        assertFalse(activity.webView.getSettings().getJavaScriptEnabled());

        activity.swipeRefresh.setRefreshing(true);
        // The layout calls its listener when the user pulls; the test calls the same listener.
        ((SwipeRefreshLayout.OnRefreshListener) new SelectFolderResultListener(activity)).onRefresh();
        assertEquals(1, shadowOf(activity.webView).getReloadInvocations());
    }

    /** The WebView engine's stand-in: the whole page is a 300x2000 picture, white with a green band. */
    @Implements(WebView.class)
    public static class PageEngine extends ShadowWebView {
        @Implementation
        protected Picture capturePicture() {
            Picture page = new Picture();
            Canvas canvas = page.beginRecording(300, 2000);
            canvas.drawColor(Color.WHITE);
            // After the clip, the second drawColor fills only rows 1000 to 1099, which gives a
            // 100-pixel green band on white.
            canvas.clipRect(0, 1000, 300, 1100);
            canvas.drawColor(Color.GREEN);
            page.endRecording();
            return page;
        }
    }

    /** Capture saves the whole page as an image and stores the page's address for it. */
    @Test
    public void capturedPageIsSavedWholeWithItsAddress() throws Exception {
        StandInScreen.MediaStoreProvider mediaStore = StandInScreen.MediaStoreProvider.install();
        // Pins the file type setting to 0 so the saved file can be decoded as a bitmap here.
        ScreenshotSettings.imageFileType.setValue(0);
        WebBrowserActivity activity = open("https://example.com/page");
        // Storage permissions are granted before the capture, so the save goes ahead without
        // asking.
        shadowOf(activity.getApplication()).grantPermissions(MainActivity.storagePermissions);
        shadowOf(activity).clickMenuItem(R.id.menu_capture_screenshot);

        // Row 1 is the first insert into the fresh media store; its file is decoded once it has
        // been written.
        Bitmap image = BitmapFactory.decodeFile(mediaStore.awaitWritten(1).getPath());
        assertTrue(mediaStore.written(1));
        assertEquals(2000, image.getHeight());
        // (150, 1050) lies inside the green band, and (150, 50) lies in the white top; together
        // with the 2000 height, this shows the whole page was captured and not only the visible
        // part.
        assertEquals(Color.GREEN, image.getPixel(150, 1050));
        assertEquals(Color.WHITE, image.getPixel(150, 50));
        Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1);
        // The page URL is looked up by the saved image's content URI, which is built from media
        // store row 1.
        assertEquals("https://example.com/page", ScreenshotDatabase.Holder.instance.getWebBrowserInfo(uri).getUrl());
    }
}
