/*
 * Shows a bottom panel with a ten-column grid of text stamps rendered as bitmaps; tapping a cell
 * adds that stamp to the canvas through StampClickListener. The stamp list is a fixed built-in
 * stamp string, parsed by StampRenderer, plus whatever the user's stamp text parses to. Each load
 * builds a new StampAdapter from the host DrawingActivity's drawing settings, so a change of stamp
 * size or colors takes effect only when loadStamps runs again. ColorSwatchPanel is the content of
 * the stamp font dialog and holds working copies of size and colors until ColorPickConfirmListener
 * commits them. The panel is 200dp high in landscape and 300dp otherwise, set at creation and
 * again on each configuration change.
 */
package com.draroza.editor.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.capture2.ViewClickListener;
import app.listeners.MultiActionClickListener;
import app.listeners.MainMenuClickListener;
import app.screenshot.util.ScreenshotSettings;
import app.support.ScreenUtils;
import app.viewer.ActionClickListener;
import render.StampRenderer;

import com.draroza.screenshot.R;
import com.draroza.screenshot.activity.DrawingActivity;

import java.util.ArrayList;
import java.util.List;

public class StampPickerFragment extends Fragment {

    public LinearLayout panel;
    public RecyclerView recyclerView;

    /**
     * The list is replaced on every load and is also the list the current adapter displays.
     */
    public ArrayList stampList;

    /**
     * Needs recyclerView, so it may run only after onCreateView; a null fontName shows just the
     * built-in stamps.
     */
    public final void loadStamps(String fontName) {
        // The built-ins are parsed fresh on each call, so the user stamps from an earlier load are
        // not appended a second time.
        stampList = StampRenderer.parseStamps("1,2,3,4,5,6,7,8,9,10,a,b,c,d,e,f,g,h,i,j,A,B,C,D,E,F,G,H,I,J");

        if (fontName != null) {
            ArrayList arrayList = StampRenderer.parseStamps(fontName);
            stampList.addAll(arrayList);
        }

        ScreenshotSettings.DrawingSettings drawingSettings = ((DrawingActivity) getActivity()).drawingSettings;
        // Arguments are passed by position: the first carries the text size, which matches how
        // updatePreview calls renderStamp with text, size, color and outline color.
        StampAdapter adapter = new StampAdapter(
                drawingSettings.stampTextSize,
                drawingSettings.stampTextColor,
                drawingSettings.stampBgColor,
                stampList
        );
        recyclerView.setAdapter(adapter);
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Configuration cf = newConfig;
        // onCreateView sizes the panel only once, so the same height rule is applied again here
        // when orientation changes while the fragment is shown.
        boolean landscape = cf.orientation == Configuration.ORIENTATION_LANDSCAPE;
        ViewGroup.LayoutParams lp = panel.getLayoutParams();
        int height = landscape ? 200 : 300;
        lp.height = ScreenUtils.dpToPx(getContext(), height);
        panel.setLayoutParams(lp);
    }

    @Override
    public final Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // Only the enter transition gets the custom animation; returning null keeps the framework
        // default for exit.
        if (enter) {
            Context context = getContext();
            return AnimationUtils.loadAnimation(context, R.anim.fragment_show);
        }
        return null;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_stamp_picker, container, false);

        panel = v.findViewById(R.id.panel);
        Context context = getContext();
        Configuration cf = context.getResources().getConfiguration();
        boolean landscape = cf.orientation == Configuration.ORIENTATION_LANDSCAPE;
        ViewGroup.LayoutParams lp = panel.getLayoutParams();
        int height = landscape ? 200 : 300;
        lp.height = ScreenUtils.dpToPx(context, height);
        panel.setLayoutParams(lp);

        v.findViewById(R.id.apply).setOnClickListener(new ActionClickListener(this, 2));
        v.findViewById(R.id.reload).setOnClickListener(new ViewClickListener(this, 2));
        v.findViewById(R.id.close).setOnClickListener(new ViewClickListener(this, 3));

        recyclerView = v.findViewById(R.id.grid);
        // The grid has ten columns whatever the orientation.
        GridLayoutManager layout = new GridLayoutManager(getContext(), 10);
        recyclerView.setLayoutManager(layout);

        ScreenshotSettings.DrawingSettings drawingSettings = ((DrawingActivity) getActivity()).drawingSettings;
        // The initial load uses the stored user stamp text, which may be null.
        loadStamps(drawingSettings.stampUserData);

        return v;
    }

    /**
     * Inflates the stamp font dialog layout and seeds size, text color and outline color from the
     * settings. Changes from the seek bar and swatches stay in these fields until the dialog is
     * confirmed.
     */
    public static final class ColorSwatchPanel {

        public final Context context;
        public final View root;
        public final TextView valueText;
        public final View colorSwatch;
        public final View outlineSwatch;
        public final ImageView preview;
        public int size;
        public int color;
        public int outlineColor;

        public ColorSwatchPanel(Context context, ScreenshotSettings.DrawingSettings settings) {
            this.context = context;
            root = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.dialog_sticker_font_settings, null);
            AppCompatSeekBar sizeSeek = root.findViewById(R.id.text_size);
            valueText = root.findViewById(R.id.progress_text);
            colorSwatch = root.findViewById(R.id.color_text);
            outlineSwatch = root.findViewById(R.id.color_outline);
            preview = root.findViewById(R.id.stamp);

            size = settings.stampTextSize;
            color = settings.stampTextColor;
            outlineColor = settings.stampBgColor;

            valueText.setText(String.valueOf(size));
            // The seek bar runs from 0 to 170 and sizes run from 30 to 200; for example, size 80
            // becomes progress 50, and ColorSeekListener adds the 30 back.
            int max = 200 - 30;
            sizeSeek.setMax(max);
            int progress = size - 30;
            sizeSeek.setProgress(progress);
            sizeSeek.setOnSeekBarChangeListener(new ColorSeekListener(this));

            colorSwatch.setBackgroundColor(color);
            colorSwatch.setOnClickListener(new MultiActionClickListener(this, 2));
            outlineSwatch.setBackgroundColor(outlineColor);
            outlineSwatch.setOnClickListener(new MainMenuClickListener(this, 2));
            updatePreview();
        }

        /**
         * Renders a sample "A " stamp from the working values; it runs at construction and after
         * each size change.
         */
        public final void updatePreview() {
            Bitmap bitmap = StampRenderer.renderStamp("A ", size, color, outlineColor);
            preview.setImageBitmap(bitmap);
        }
    }

    /**
     * Renders one stamp bitmap per item when a cell is bound, using the style values fixed at
     * construction. The bitmap is both shown and stored as the cell's tag for the click handler.
     */
    public static final class StampAdapter extends RecyclerView.Adapter {

        public final int fillColor;
        public final int strokeColor;
        public final int shadowColor;
        public final List<String> items;

        public StampAdapter(int fillColor, int strokeColor, int shadowColor,
                List<String> items) {
            this.fillColor = fillColor;
            this.strokeColor = strokeColor;
            this.shadowColor = shadowColor;
            this.items = items;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Context context = parent.getContext();
            LayoutInflater inflater = LayoutInflater.from(context);
            View v = inflater.inflate(R.layout.stamp_grid_item, parent, false);
            return new StampViewHolder(v);
        }

        public static final class StampViewHolder extends RecyclerView.ViewHolder {

            public final ImageView imageView;

            public StampViewHolder(View view) {
                super(view);
                imageView = view.findViewById(R.id.stamp);
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            StampViewHolder viewHolder = (StampViewHolder) holder;
            // A trailing space is appended before rendering, the same form the preview uses with
            // "A ".
            String text = items.get(position) + " ";
            Bitmap bitmap = StampRenderer.renderStamp(
                    text, fillColor, strokeColor, shadowColor);
            viewHolder.imageView.setImageBitmap(bitmap);
            // StampClickListener reads this tag, so the bitmap placed on the canvas is the same
            // one shown in the cell.
            viewHolder.itemView.setTag(bitmap);
            viewHolder.itemView.setOnClickListener(new StampClickListener());
        }
    }
}
