/*
 * When the keyboard's Go action fires, loads the text typed in the browser's address field and
 * then hides the keyboard. Other editor actions are left to default handling.
 */
package com.draroza.screenshot.activity;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

public final class WebBrowserEditorActionListener implements TextView.OnEditorActionListener {

    public final WebBrowserActivity activity;

    public WebBrowserEditorActionListener(WebBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_GO) {
            WebBrowserActivity activity = this.activity;
            String concat = activity.urlEditText.getText().toString().trim();
            if (!concat.contains("://")) {
                concat = "https://" + concat;
            }

            activity.webView.loadUrl(concat);

            Context context = activity.activity;
            View editText = activity.urlEditText;
            ((InputMethodManager) context.getSystemService(
                    Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(editText.getWindowToken(), 0);
            // Returning true marks the action as handled; the false below lets the view apply its
            // default behavior.
            return true;
        }

        return false;
    }
}
