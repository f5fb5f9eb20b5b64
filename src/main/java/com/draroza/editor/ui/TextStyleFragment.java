/*
 * Shows the text input and style toolbar for text items. The toggles edit the activity's shared
 * TextStyle in place and push it to the canvas after every change. StyleToolbar binds its fields
 * and click handlers through annotations, mirrors the style's flag bits onto the toggles' selected
 * state, and fills a row of palette swatches for the effect color. Among outline, highlight,
 * shadow and neon, turning any one on clears the other three. The effect color row is shown while
 * the effect just tapped is on.
 */
package com.draroza.editor.ui;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import app.dialog2.DialogHelper;
import drawing.TextStyle;
import listeners.FragmentClickListener;
import app.listeners.MultiActionClickListener;
import app.listeners.PopupMenuClickListener;
import app.screenshot.util.ScreenshotSettings;
import app.support.ScreenUtils;
import app.support.ViewBinder;

import com.draroza.base.annotation.Click;
import com.draroza.base.annotation.ViewById;
import com.draroza.editor.CanvasView;
import com.draroza.screenshot.R;
import com.draroza.screenshot.activity.DrawingActivity;

public class TextStyleFragment extends Fragment {

    public EditText textInput;
    public TextStyle textStyle;

    /**
     * Throws when the fragment is not attached, and assumes the host context is a DrawingActivity.
     */
    public final CanvasView getCanvasView() {
        return ((DrawingActivity) requireContext()).getCanvasView();
    }

    @Override
    public final Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        if (enter) {
            Context context = getContext();
            return AnimationUtils.loadAnimation(context, R.anim.fragment_show);
        }
        return null;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_text_style, container, false);

        textInput = v.findViewById(R.id.text_input);
        // The initial text comes from ScreenshotSettings' global drawing settings, whereas
        // textStyle below is read from the activity's instance.
        textInput.setText(ScreenshotSettings.getDrawingSettings().text);

        v.findViewById(R.id.setting).setOnClickListener(new PopupMenuClickListener(this, 1));
        v.findViewById(R.id.back).setOnClickListener(new FragmentClickListener(this, 2));
        v.findViewById(R.id.apply).setOnClickListener(new MultiActionClickListener(this, 4));

        // This is the activity's own object, not a copy, so every flag change made here is already
        // stored in the activity's settings.
        textStyle = ((DrawingActivity) requireActivity()).drawingSettings.textStyle;

        // The constructor wires up the views inside v; the reference itself is not kept.
        StyleToolbar toolbar = new StyleToolbar(v);

        return v;
    }

    // Style flag bits: 1 bold, 2 italic, 4 underline, 8 strike-through,
    // 16 outline, 32 highlight, 64 shadow, 128 neon.
    public final class StyleToolbar {

        /**
         * ViewBinder.bindViewFields fills these fields from the annotated ids; they are null until
         * the constructor's first line has run.
         */
        @ViewById(R.id.bold)
        View boldView;
        @ViewById(R.id.italic)
        View italicView;
        @ViewById(R.id.under_bar)
        View underView;
        @ViewById(R.id.cancelline)
        View cancelView;
        @ViewById(R.id.color)
        View colorView;
        @ViewById(R.id.outline)
        View outlineView;
        @ViewById(R.id.highlight)
        View highlightView;
        @ViewById(R.id.shadow)
        View shadowView;
        @ViewById(R.id.neon)
        View neonView;

        /**
         * colorLayout is the effect color row whose visibility the effect toggles switch;
         * colorListView receives the palette swatches.
         */
        @ViewById(R.id.color_layout)
        LinearLayout colorLayout;
        @ViewById(R.id.color_list)
        LinearLayout colorListView;

        public StyleToolbar(View v) {
            ViewBinder.bindViewFields(v, this);
            // Routes each click to the method annotated with @Click for that view's id; fields are
            // bound first because the handlers use them.
            ViewBinder.bindClickListeners(v, this);

            boldView.setSelected(textStyle.hasFlag(1));
            italicView.setSelected(textStyle.hasFlag(2));
            underView.setSelected(textStyle.hasFlag(4));
            cancelView.setSelected(textStyle.hasFlag(8));
            outlineView.setSelected(textStyle.hasFlag(16));
            neonView.setSelected(textStyle.hasFlag(128));
            highlightView.setSelected(textStyle.hasFlag(32));
            shadowView.setSelected(textStyle.hasFlag(64));

            // The color row starts visible when any of the four effects is already on.
            int visibility = textStyle.hasFlag(16)
                    || textStyle.hasFlag(128)
                    || textStyle.hasFlag(32)
                    || textStyle.hasFlag(64) ? View.VISIBLE : View.INVISIBLE;
            colorLayout.setVisibility(visibility);

            updateColorPreview();

            Context context = requireContext();
            int size = ScreenUtils.dpToPx(context, 20);
            ColorSwatchClickListener onClickColor = new ColorSwatchClickListener(this);
            // Uses the first 23 entries of DrawingActivity.PALETTE, each as a 20dp square. Each
            // swatch keeps its color as an Integer tag, and all share one listener.
            for (int i = 0; i < 23; i++) {
                int color = DrawingActivity.PALETTE[i];
                View item = new View(context);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
                item.setLayoutParams(lp);
                item.setBackgroundColor(color);
                item.setTag(color);
                item.setOnClickListener(onClickColor);

                colorListView.addView(item);
            }
        }

        /**
         * Draws the current effect color as a filled oval behind the color view; swatch picks and
         * the color dialog call this after each change.
         */
        public final void updateColorPreview() {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.OVAL);
            drawable.setColor(textStyle.effectColor);
            colorView.setBackground(drawable);
        }

        @Click(R.id.bold)
        public void onClickBold(View view) {
            // The new value comes from the toggle's selected state, not from the flag; both start
            // equal in the constructor and are changed together here.
            boolean checked = !view.isSelected();
            view.setSelected(checked);

            CanvasView canvasView = getCanvasView();
            textStyle.setFlag(1, checked);
            canvasView.setTextStyle(textStyle);
        }

        @Click(R.id.italic)
        public void onClickItalic(View view) {
            boolean checked = !view.isSelected();
            view.setSelected(checked);

            CanvasView canvasView = getCanvasView();
            textStyle.setFlag(2, checked);
            canvasView.setTextStyle(textStyle);
        }

        @Click(R.id.under_bar)
        public void onClickUnderBar(View view) {
            boolean checked = !view.isSelected();
            view.setSelected(checked);

            CanvasView canvasView = getCanvasView();
            textStyle.setFlag(4, checked);
            canvasView.setTextStyle(textStyle);
        }

        @Click(R.id.cancelline)
        public void onClickCancelLine(View view) {
            boolean checked = !view.isSelected();
            view.setSelected(checked);

            CanvasView canvasView = getCanvasView();
            textStyle.setFlag(8, checked);
            canvasView.setTextStyle(textStyle);
        }

        @Click(R.id.outline)
        public void onClickOutline(View view) {
            boolean checked = !view.isSelected();
            view.setSelected(checked);

            // Turning outline on clears highlight, neon and shadow and updates their buttons;
            // turning it off leaves the other effects as they are.
            if (checked) {
                textStyle.setFlag(32, false);
                highlightView.setSelected(textStyle.hasFlag(32));
                textStyle.setFlag(128, false);
                neonView.setSelected(textStyle.hasFlag(128));
                textStyle.setFlag(64, false);
                shadowView.setSelected(textStyle.hasFlag(64));
            }

            CanvasView canvasView = getCanvasView();
            textStyle.setFlag(16, checked);
            canvasView.setTextStyle(textStyle);

            // Visibility follows only this effect's flag, so turning outline off hides the color
            // row.
            colorLayout.setVisibility(textStyle.hasFlag(16) ? View.VISIBLE : View.INVISIBLE);
        }

        @Click(R.id.neon)
        public void onClickNeon(View view) {
            boolean checked = !view.isSelected();
            view.setSelected(checked);

            // Turning neon on clears outline, highlight and shadow; the row then follows the neon
            // flag.
            if (checked) {
                textStyle.setFlag(16, false);
                outlineView.setSelected(textStyle.hasFlag(16));
                textStyle.setFlag(32, false);
                highlightView.setSelected(textStyle.hasFlag(32));
                textStyle.setFlag(64, false);
                shadowView.setSelected(textStyle.hasFlag(64));
            }

            CanvasView canvasView = getCanvasView();
            textStyle.setFlag(128, checked);
            canvasView.setTextStyle(textStyle);

            colorLayout.setVisibility(textStyle.hasFlag(128) ? View.VISIBLE : View.INVISIBLE);
        }

        @Click(R.id.shadow)
        public void onClickShadow(View view) {
            boolean checked = !view.isSelected();
            view.setSelected(checked);

            // Turning shadow on clears outline, neon and highlight, the same exclusion the other
            // effect toggles apply.
            if (checked) {
                textStyle.setFlag(16, false);
                outlineView.setSelected(textStyle.hasFlag(16));
                textStyle.setFlag(128, false);
                neonView.setSelected(textStyle.hasFlag(128));
                textStyle.setFlag(32, false);
                highlightView.setSelected(textStyle.hasFlag(32));
            }

            CanvasView canvasView = getCanvasView();
            textStyle.setFlag(64, checked);
            canvasView.setTextStyle(textStyle);

            colorLayout.setVisibility(textStyle.hasFlag(64) ? View.VISIBLE : View.INVISIBLE);
        }

        @Click(R.id.highlight)
        public void onClickHighlight(View view) {
            boolean checked = !view.isSelected();
            view.setSelected(checked);

            // Turning highlight on clears outline, neon and shadow before the highlight flag
            // itself is set.
            if (checked) {
                textStyle.setFlag(16, false);
                outlineView.setSelected(textStyle.hasFlag(16));
                textStyle.setFlag(128, false);
                neonView.setSelected(textStyle.hasFlag(128));
                textStyle.setFlag(64, false);
                shadowView.setSelected(textStyle.hasFlag(64));
            }

            CanvasView canvasView = getCanvasView();
            textStyle.setFlag(32, checked);
            canvasView.setTextStyle(textStyle);

            colorLayout.setVisibility(textStyle.hasFlag(32) ? View.VISIBLE : View.INVISIBLE);
        }

        /**
         * Opens a color dialog; only a confirmed choice changes the effect color, pushes the style
         * and repaints the oval.
         */
        @Click(R.id.color_button)
        public void onClickColor(View view) {
            Context context = requireContext();
            DialogHelper.createColorDialog(context, new DialogHelper.ColorCallback() {
                @Override
                public final void onColorSelected(int color, boolean confirmed) {
                    if (confirmed) {
                        CanvasView canvasView = getCanvasView();
                        textStyle.effectColor = color;
                        canvasView.setTextStyle(textStyle);
                        updateColorPreview();
                    }
                }
            });
        }

        /**
         * Gives outside listeners such as ColorSwatchClickListener access to the enclosing
         * fragment.
         */
        final TextStyleFragment getFragment() {
            return TextStyleFragment.this;
        }
    }
}
