/*
 * A clickable text span that, when tapped, opens a dialog titled with the URL. The dialog offers
 * to open or copy the link and, where it applies, to switch it between http and https. The chosen
 * item is passed through ActivityChoiceClickListener to a PhotoViewerMenuListener. The span also
 * draws its text in a link colour with an underline.
 */
package com.draroza.screenshot.activity;

import android.net.Uri;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.draroza.screenshot.R;

import app.dialog2.ActivityChoiceClickListener;
import app.dialog2.ChoiceList;
import app.screenshot.LinkTarget;

public final class UrlLinkSpan extends ClickableSpan {

    private final TextView textView;
    private final Uri uri;
    private final PhotoViewerActivity activity;
    private final LinkTarget urlInfo;
    private final String displayText;
    private final String url;

    public UrlLinkSpan(Uri uri, TextView textView, PhotoViewerActivity activity, LinkTarget clickURLSpanInfo, String displayText, String url) {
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
        final LinkTarget info = this.urlInfo;
        final String displayText = this.displayText;
        final String urlText = this.url;

        // Switching between http and https is only offered when the link text itself carries no scheme
        final boolean hasProtocol = info.getUrl().contains("://");
        ChoiceList.ChoiceListBuilder urlActionMenuBuilder = new ChoiceList.ChoiceListBuilder();
        urlActionMenuBuilder.addResItem(R.string.go_to_website, R.string.go_to_website);
        urlActionMenuBuilder.addResItem(R.string.copy_url, R.string.copy_url);
        urlActionMenuBuilder.addItemIf(R.string.change_to_http, R.string.change_to_http, !hasProtocol && urlText.contains("https://"));
        urlActionMenuBuilder.addItemIf(R.string.change_to_https, R.string.change_to_https, !hasProtocol && urlText.contains("http://"));
        ChoiceList urlActionMenu = urlActionMenuBuilder.build();

        // The listener is given the link info, URI, view and both strings so the chosen action can
        // act on this link.
        PhotoViewerMenuListener urlLinkClickAction = new PhotoViewerMenuListener(0, info, linkedUri, textView, act, urlText, displayText);
        new AlertDialog.Builder(act.activity)
                .setTitle(urlText)
                .setItems(urlActionMenu.getLabels(), new ActivityChoiceClickListener(urlActionMenu, urlLinkClickAction))
                .show();
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        final PhotoViewerActivity t = this.activity;
        // Calling super first applies the base link styling, which the next two lines then
        // override with the resource colour and a forced underline.
        super.updateDrawState(tp);

        tp.setColor(t.activity.getResources().getColor(R.color.link_url_color));
        tp.setUnderlineText(true);
    }
}
