package com.draroza.screenshot.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.draroza.screenshot.R;

@RunWith(RobolectricTestRunner.class)

public class WebBrowserActivityTest {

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

    /** Share sends the page URL; pull to refresh reloads; the JavaScript item turns it off. */
    @Test
    public void menuItemsAndPullToRefreshActOnThePage() {
        WebBrowserActivity activity = open("https://example.com/");
        shadowOf(activity).clickMenuItem(R.id.menu_web_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://example.com/", share.getStringExtra(Intent.EXTRA_TEXT));

        shadowOf(activity).clickMenuItem(R.id.menu_web_javascript);
        assertFalse(activity.webView.getSettings().getJavaScriptEnabled());

        activity.swipeRefresh.setRefreshing(true);
        // The layout calls its listener when the user pulls; the test calls the same listener.
        ((SwipeRefreshLayout.OnRefreshListener) new SelectFolderResultListener(activity)).onRefresh();
        assertEquals(1, shadowOf(activity.webView).getReloadInvocations());
    }
}
