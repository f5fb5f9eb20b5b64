/*
 * Displays the web page given in the Intent's url extra, with an optional title. Links open inside
 * this WebView because the client returns false from shouldOverrideUrlLoading. Back walks the
 * WebView's history before it leaves the activity. The menu adds Refresh (id 1) and Close (id 2).
 */
package com.draroza.base.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.draroza.base.R;

import util.CloseableUtils;

import app.menu.BaseActivity;

public class WebViewActivity extends BaseActivity {
	public static final int NO_FLAG = 0;

	public WebView webView;

	@Override public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);

		webView = (WebView) findViewById(R.id.web_view);
		webView.setWebViewClient(new UrlOverrideClient());
		// Scripts on loaded pages are allowed to run.
		webView.getSettings().setJavaScriptEnabled(true);

		Intent intent = getIntent();
		if(intent != null) {
			String title = intent.getStringExtra("title");
			if(CloseableUtils.isNotEmpty(title)) {
				getSupportActionBar().setTitle(title);
			}
			String url = intent.getStringExtra("url");
			if(CloseableUtils.isNotEmpty(url)) {
				webView.loadUrl(url);
			}
		}
	}

	@Override public final boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed only while the WebView has history; otherwise normal handling applies.
		if(keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override public final boolean onCreateOptionsMenu(Menu menu) {
		MenuItem refreshItem = menu.add(Menu.NONE, 1, Menu.NONE, "Refresh");
		refreshItem.setIcon(R.drawable.ic_menu_refresh);
		refreshItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		MenuItem closeItem = menu.add(Menu.NONE, 2, Menu.NONE, "Close");
		closeItem.setIcon(R.drawable.ic_menu_close_clear_cancel);
		closeItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return true;
	}

	@Override public final boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
		// Refresh reloads and then falls through to super; Close finishes and returns true
		// directly.
		case 1:
			webView.reload();
			break;
		case 2:
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public static final class UrlOverrideClient extends WebViewClient {
		@Override public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning false lets this WebView load the URL itself rather than handing it to
			// another app.
			return false;
		}
	}
}
