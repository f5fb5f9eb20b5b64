/*
 * Settings screen for the text watermark. Each row opens a single-choice, color or text dialog,
 * writes the result into the settings object and updates the row's label at once. All edits except
 * the enable switch stay in that in-memory object and are saved together as one JSON string in
 * onPause, while onResume redraws every row from it. The enable switch writes
 * ScreenshotSettings.enableWaterMark directly on each click. Every row handler also logs an
 * analytics event named after its row.
 */
package com.draroza.screenshot.activity;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.draroza.base.annotation.Click;
import com.draroza.base.annotation.ViewById;
import com.draroza.base.view.CommonSettingsView;
import com.draroza.screenshot.R;

import java.util.ArrayList;

import org.json.JSONObject;

import app.dialog2.ChoiceList;
import app.dialog2.DialogHelper;
import app.dialog2.InputDialogBuilder;
import app.menu.BaseActivity;
import kotlin.Triple;
import app.support.ViewBinder;
import app.screenshot.util.ScreenshotSettings;
import app.screenshot.util.ScreenshotUtils;
import app.screenshot.util.TextWatermark;

public class WaterMarkSettingsActivity extends BaseActivity {
  @ViewById(R.id.enable_watermark)
  private CommonSettingsView enableWaterMarkView;

  @ViewById(R.id.position)
  private CommonSettingsView positionView;

  @ViewById(R.id.bg_enabled)
  private CommonSettingsView enableBgView;
  @ViewById(R.id.bg_color)
  private CommonSettingsView bgColorView;
  @ViewById(R.id.bg_alpha)
  private CommonSettingsView bgAlphaView;

  @ViewById(R.id.text)
  private CommonSettingsView textView;
  @ViewById(R.id.text_align)
  private CommonSettingsView textAlignView;
  @ViewById(R.id.text_size)
  private CommonSettingsView textSizeView;
  @ViewById(R.id.text_color)
  private CommonSettingsView textColorView;
  @ViewById(R.id.text_alpha)
  private CommonSettingsView textAlphaView;

  /**
   * This field refers to the same object as TextWatermark.defaults and is not a copy, so every
   * edit made on this screen changes that object directly.
   */
  public final TextWatermark settings = TextWatermark.defaults;

  /**
   * Maps each position label to the int stored in settings.position; the dialog order does not
   * match the numeric order.
   */
  public final ChoiceList positionOptions;

  public final ChoiceList bgAlphaOptions;

  public final ChoiceList textAlignOptions;
  public final ChoiceList textSizeOptions;

  public final ChoiceList textAlphaOptions;

  public WaterMarkSettingsActivity() {
    // Stored values do not follow list order, so the dialogs convert in both directions: stored
    // position 6 maps to index 5 (bottom center), and picking index 2 (top right) stores 3.
    final ChoiceList.ChoiceListBuilder positionBuilder = new ChoiceList.ChoiceListBuilder();
    positionBuilder.addResItem(R.string.option_position_top_left, 1);
    positionBuilder.addResItem(R.string.option_position_top_center, 5);
    positionBuilder.addResItem(R.string.option_position_top_right, 3);
    positionBuilder.addResItem(R.string.option_position_center, 0);
    positionBuilder.addResItem(R.string.option_position_bottom_left, 2);
    positionBuilder.addResItem(R.string.option_position_bottom_center, 6);
    positionBuilder.addResItem(R.string.option_position_bottom_right, 4);
    positionOptions = positionBuilder.build();

    // Alpha values on the 0–255 scale with percent labels, for example 204 is 80% of 255. onResume
    // and onClickBgAlpha look up only these exact values.
    final ChoiceList.ChoiceListBuilder bgAlphaBuilder = new ChoiceList.ChoiceListBuilder();
    bgAlphaBuilder.addTextItem(255, "100%");
    bgAlphaBuilder.addTextItem(230, "90%");
    bgAlphaBuilder.addTextItem(204, "80%");
    bgAlphaBuilder.addTextItem(179, "70%");
    bgAlphaBuilder.addTextItem(153, "60%");
    bgAlphaBuilder.addTextItem(128, "50%");
    bgAlphaBuilder.addTextItem(102, "40%");
    bgAlphaBuilder.addTextItem(77, "30%");
    bgAlphaBuilder.addTextItem(51, "20%");
    bgAlphaBuilder.addTextItem(26, "10%");
    bgAlphaBuilder.addTextItem(5, "5%");
    bgAlphaOptions = bgAlphaBuilder.build();

    // Built from (null, string resource, value) Triples passed straight to the ChoiceList
    // constructor instead of through the builder; its values 0, 1 and 2 go into
    // settings.textAlign.
    final ArrayList alignList = new ArrayList<>();
    alignList.add(new Triple(null, R.string.option_align_left, 0));
    alignList.add(new Triple(null, R.string.option_align_center, 1));
    alignList.add(new Triple(null, R.string.option_align_right, 2));
    textAlignOptions = new ChoiceList(alignList);

    // Picking a size stores one of 14, 24, 34 or 50 in settings.textSize.
    final ArrayList sizeList = new ArrayList<>();
    sizeList.add(new Triple(null, R.string.option_text_small, 14));
    sizeList.add(new Triple(null, R.string.option_text_normal, 24));
    sizeList.add(new Triple(null, R.string.option_text_large, 34));
    sizeList.add(new Triple(null, R.string.option_text_xlarge, 50));
    textSizeOptions = new ChoiceList(sizeList);

    // Uses the same alpha values as the background list but is a separate ChoiceList, read and
    // written through settings.textAlpha.
    final ChoiceList.ChoiceListBuilder textAlphaBuilder = new ChoiceList.ChoiceListBuilder();
    textAlphaBuilder.addTextItem(255, "100%");
    textAlphaBuilder.addTextItem(230, "90%");
    textAlphaBuilder.addTextItem(204, "80%");
    textAlphaBuilder.addTextItem(179, "70%");
    textAlphaBuilder.addTextItem(153, "60%");
    textAlphaBuilder.addTextItem(128, "50%");
    textAlphaBuilder.addTextItem(102, "40%");
    textAlphaBuilder.addTextItem(77, "30%");
    textAlphaBuilder.addTextItem(51, "20%");
    textAlphaBuilder.addTextItem(26, "10%");
    textAlphaBuilder.addTextItem(5, "5%");
    textAlphaOptions = textAlphaBuilder.build();
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.watermark_settings);
    // bindAnnotations fills the @ViewById fields, so it must come after setContentView and before
    // any of those fields is used below.
    ViewBinder.bindAnnotations(this);
    LinearLayout.LayoutParams layoutParams;

    // Makes the enable row's title larger and bold, unlike the option rows.
    enableWaterMarkView.getSubjectTextView().setTextSize(15);
    enableWaterMarkView.getSubjectTextView().setTypeface(null, Typeface.BOLD);

    // The value views of the two color rows act as color swatches, because onResume paints their
    // background. Setting weight 0 and WRAP_CONTENT keeps them from stretching across the row. The
    // cast requires their parent to be a LinearLayout.
    layoutParams = (LinearLayout.LayoutParams) bgColorView.getValueTextView().getLayoutParams();
    layoutParams.weight = 0;
    layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
    layoutParams = (LinearLayout.LayoutParams) textColorView.getValueTextView().getLayoutParams();
    layoutParams.weight = 0;
    layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;

    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
  }

  @Override
  public final void onPause() {
    super.onPause();
    // Serializes every watermark field except the enable flag, which is already saved on click,
    // into one JSON string under these keys. Any exception is swallowed, so a failure before
    // setValue leaves the previously stored string in place.
    final TextWatermark merge = settings;
    try {
      final JSONObject object = new JSONObject();
      object.put("text", merge.text);
      object.put("isBackgroundColor", merge.useBackground);
      object.put("backgroundColor", merge.backgroundColor);
      object.put("backgroundAlpha", merge.backgroundAlpha);
      object.put("textColor", merge.textColor);
      object.put("textSize", merge.textSize);
      object.put("position", merge.position);
      object.put("textAlign", merge.textAlign);
      object.put("textAlpha", merge.textAlpha);
      ScreenshotSettings.waterMarkSettings.setValue(object.toString());
    } catch (Exception ignored) {
    }
  }

  @Override
  public final void onResume() {
    super.onResume();
    // All rows are refreshed from stored state on every resume, not only once in onCreate.
    enableWaterMarkView.setChecked(ScreenshotSettings.enableWaterMark.getValue());

    positionView.setValueText(positionOptions.getLabelForValue(settings.position));

    enableBgView.setChecked(settings.useBackground);
    bgColorView.getValueTextView().setBackgroundColor(settings.backgroundColor);
    bgAlphaView.setValueText(bgAlphaOptions.getLabelForValue(settings.backgroundAlpha));

    // A null text is shown as an empty description.
    textView.getDescriptionView().setText(settings.text != null ? settings.text : "");
    textAlignView.setValueText(textAlignOptions.getLabelForValue(settings.textAlign));
    textSizeView.setValueText(textSizeOptions.getLabelForValue(settings.textSize));
    textColorView.getValueTextView().setBackgroundColor(settings.textColor);
    textAlphaView.setValueText(textAlphaOptions.getLabelForValue(settings.textAlpha));

    // This call comes last because it reads the background checkbox that was just set from
    // settings.useBackground.
    updateBackgroundOptionsVisibility();
  }

  /**
   * Shows the background color and alpha rows only while the background checkbox is checked, and
   * GONE also removes their space. The method reads the checkbox, not settings, so callers must
   * update the checkbox first.
   */
  public final void updateBackgroundOptionsVisibility() {
    final boolean enabled = enableBgView.checkBoxView.isChecked();
    bgColorView.setVisibility(enabled ? View.VISIBLE : View.GONE);
    bgAlphaView.setVisibility(enabled ? View.VISIBLE : View.GONE);
  }

  @Click(R.id.enable_watermark)
  public void onClickEnableWaterMark() {
    // Toggles from the checkbox's current state and saves at once, unlike the other rows, which
    // wait for onPause.
    final boolean newValue = !enableWaterMarkView.checkBoxView.isChecked();
    enableWaterMarkView.setChecked(newValue);
    ScreenshotSettings.enableWaterMark.setValue(newValue);
    ScreenshotUtils.logAnalyticsEvent(this, "water_mark_enable");
  }

  @Click(R.id.position)
  public void onClickPosition() {
    final String title = getResources().getString(R.string.label_position);
    final ChoiceList options = positionOptions;
    // Converts the stored value to a list index so the dialog can preselect it; on a pick, the row
    // label comes from labels[which] without a second lookup.
    final int selected = options.indexOfValue(settings.position);
    DialogHelper.showSingleChoiceDialog(this, title, options.getLabels(), selected, new DialogInterface.OnClickListener() {
      @Override public void onClick(DialogInterface dialog, int which) {
        settings.position = positionOptions.getValueAt(which);
        positionView.setValueText(positionOptions.getLabels()[which]);
        dialog.dismiss();
      }
    }).show();
    // The event is logged as soon as the dialog is shown, whether or not a choice is then made;
    // the other rows follow the same pattern.
    ScreenshotUtils.logAnalyticsEvent(this, "water_mark_position");
  }

  @Click(R.id.bg_enabled)
  public void onClicEnableBg() {
    // Sets both the checkbox and settings.useBackground before refreshing visibility, because
    // updateBackgroundOptionsVisibility reads the checkbox.
    final boolean newValue = !enableBgView.checkBoxView.isChecked();
    enableBgView.setChecked(newValue);
    settings.useBackground = newValue;
    updateBackgroundOptionsVisibility();
    ScreenshotUtils.logAnalyticsEvent(this, "water_mark_bg_enable");
  }

  @Click(R.id.bg_color)
  public void onClickBackgroundColor() {
    DialogHelper.createColorDialog(this, new DialogHelper.ColorCallback() {
      @Override public void onColorSelected(int color, boolean confirm) {
        // Cancelled picks (confirm false) and color 0 are ignored, so fully transparent black
        // (0x00000000) is never stored; otherwise the row's swatch is repainted with the new
        // color.
        if (confirm && color != 0) {
          settings.backgroundColor = color;
          bgColorView.getValueTextView().setBackgroundColor(settings.backgroundColor);
        }
      }
    });
    ScreenshotUtils.logAnalyticsEvent(this, "water_mark_bg_color");
  }

  @Click(R.id.bg_alpha)
  public void onClickBgAlpha() {
    final String title = getResources().getString(R.string.label_background_alpha);
    final ChoiceList options = bgAlphaOptions;
    final int selected = options.indexOfValue(settings.backgroundAlpha);
    DialogHelper.showSingleChoiceDialog(this, title, options.getLabels(), selected, new DialogInterface.OnClickListener() {
      @Override public void onClick(DialogInterface dialog, int which) {
        // Stores the value from the list, so picking index 3 stores 179 (70%).
        settings.backgroundAlpha = bgAlphaOptions.getValueAt(which);
        bgAlphaView.setValueText(bgAlphaOptions.getLabels()[which]);
        dialog.dismiss();
      }
    }).show();
    ScreenshotUtils.logAnalyticsEvent(this, "water_mark_bg_alpha");
  }

  @Click(R.id.text)
  public void onClicText() {
    final InputDialogBuilder builder = new InputDialogBuilder(this);
    // A null text is offered as an empty string. The callback stores the confirmed text exactly as
    // given and shows null as empty.
    builder.prefillText = settings.text == null ? "" : settings.text;
    builder.textCallback = new InputDialogBuilder.TextCallback() {
      @Override public void onTextConfirmed(final String text) {
        settings.text = text;
        textView.getDescriptionView().setText(settings.text == null ? "" : settings.text);
      }
    };
    builder.show();
    ScreenshotUtils.logAnalyticsEvent(this, "water_mark_text");
  }


  @Click(R.id.text_align)
  public void onClickTextAlign() {
    final String title = getResources().getString(R.string.label_text_align);
    final ChoiceList options = textAlignOptions;
    final int selected = options.indexOfValue(settings.textAlign);
    DialogHelper.showSingleChoiceDialog(this, title, options.getLabels(), selected, new DialogInterface.OnClickListener() {
      @Override public void onClick(DialogInterface dialog, int which) {
        // Here the index equals the value: picking index 1 stores 1 (center).
        settings.textAlign = textAlignOptions.getValueAt(which);
        textAlignView.setValueText(textAlignOptions.getLabels()[which]);
        dialog.dismiss();
      }
    }).show();
    ScreenshotUtils.logAnalyticsEvent(this, "water_mark_text_align");
  }

  @Click(R.id.text_size)
  public void onClickTextSize() {
    final String title = getResources().getString(R.string.label_text_size);
    final ChoiceList options = textSizeOptions;
    final int selected = options.indexOfValue(settings.textSize);
    DialogHelper.showSingleChoiceDialog(this, title, options.getLabels(), selected, new DialogInterface.OnClickListener() {
      @Override public void onClick(DialogInterface dialog, int which) {
        // Picking index 2 stores 34 (large). A stored size other than 14, 24, 34 or 50 is not in
        // the list, so there is no matching item to preselect.
        settings.textSize = textSizeOptions.getValueAt(which);
        textSizeView.setValueText(textSizeOptions.getLabels()[which]);
        dialog.dismiss();
      }
    }).show();
    ScreenshotUtils.logAnalyticsEvent(this, "water_mark_text_size");
  }

  @Click(R.id.text_color)
  public void onClickTextColor() {
    DialogHelper.createColorDialog(this, new DialogHelper.ColorCallback() {
      @Override public void onColorSelected(int color, boolean confirm) {
        // Uses the same rule as the background color: only a confirmed, nonzero color replaces
        // settings.textColor.
        if (confirm && color != 0) {
          settings.textColor = color;
          textColorView.getValueTextView().setBackgroundColor(settings.textColor);
        }
      }
    });
    ScreenshotUtils.logAnalyticsEvent(this, "water_mark_text_color");
  }

  @Click(R.id.text_alpha)
  public void onClickTextAlpha() {
    final String title = getResources().getString(R.string.label_alpha);
    final ChoiceList options = textAlphaOptions;
    final int selected = options.indexOfValue(settings.textAlpha);
    DialogHelper.showSingleChoiceDialog(this, title, options.getLabels(), selected, new DialogInterface.OnClickListener() {
      @Override public void onClick(DialogInterface dialog, int which) {
        // Picking index 5 stores 128 (50%).
        settings.textAlpha = textAlphaOptions.getValueAt(which);
        textAlphaView.setValueText(textAlphaOptions.getLabels()[which]);
        dialog.dismiss();
      }
    }).show();
    ScreenshotUtils.logAnalyticsEvent(this, "water_mark_text_alpha");
  }
}
