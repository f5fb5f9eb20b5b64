package com.draroza.screenshot.activity;

import android.net.Uri;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.draroza.screenshot.R;

import d3.UrlActionMenu;
import d3.UrlActionMenuListener;

import o3.UrlLinkClickAction;

import u3.UrlInfo;

/**
 * Link span whose tap opens a dialog of URL actions titled with the URL, and which draws in the
 * link color with an underline.
 */
public final class UrlLinkSpan extends ClickableSpan {

    private final TextView textView;
    private final Uri uri;
    private final PhotoViewerActivity activity;
    private final UrlInfo urlInfo;
    private final String displayText;
    private final String url;

    public UrlLinkSpan(Uri uri, TextView textView, PhotoViewerActivity activity, UrlInfo clickURLSpanInfo, String displayText, String url) {
        this.activity = activity;
        this.textView = textView;
        this.uri = uri;
        this.urlInfo = clickURLSpanInfo;
        this.displayText = displayText;
        this.url = url;
    }

    @Override
    public void onClick(final View view) {
        final PhotoViewerActivity act = activity;
        final TextView textView = this.textView;
        final Uri linkedUri = this.uri;
        final UrlInfo info = this.urlInfo;
        final String displayText = this.displayText;
        final String urlText = this.url;

        // Switching between http and https is only offered when the link text itself carries no scheme
        final boolean hasProtocol = info.url.contains("://");
        UrlActionMenu.UrlActionMenuBuilder urlActionMenuBuilder = new UrlActionMenu.UrlActionMenuBuilder();
        urlActionMenuBuilder.addItem(R.string.go_to_website, R.string.go_to_website);
        urlActionMenuBuilder.addItem(R.string.copy_url, R.string.copy_url);
        urlActionMenuBuilder.addConditionalItem(R.string.change_to_http, R.string.change_to_http, !hasProtocol && urlText.contains("https://"));
        urlActionMenuBuilder.addConditionalItem(R.string.change_to_https, R.string.change_to_https, !hasProtocol && urlText.contains("http://"));
        UrlActionMenu urlActionMenu = urlActionMenuBuilder.build();

        UrlLinkClickAction urlLinkClickAction = new UrlLinkClickAction(linkedUri, textView, act, info, urlText, displayText);
        new AlertDialog.Builder(act.context)
                .setTitle(urlText)
                .setItems(urlActionMenu.getItems(), new UrlActionMenuListener(urlActionMenu, urlLinkClickAction))
                .show();
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        final PhotoViewerActivity t = this.activity;
        // The superclass sets the default link color and underline, so it must run first or it
        // would overwrite the color set below.
        super.updateDrawState(tp);

        tp.setColor(t.context.getResources().getColor(R.color.link_url_color));
        tp.setUnderlineText(true);
    }
}
