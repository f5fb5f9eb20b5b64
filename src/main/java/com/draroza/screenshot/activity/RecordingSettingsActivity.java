/*
 * Settings screen for screen recording. onResume copies the stored ScreenshotSettings values into
 * the CommonSettingsView rows. Each @Click handler inverts a toggle or picks a value from a
 * dialog, writes it back, updates its row and logs an analytics event. The bit rate, resolution
 * and frame rate rows build a ChoiceList of label/value pairs and open a single-choice dialog with
 * the stored value preselected. The mic audio source and the OS default recorder are coupled:
 * turning on either one while the other is set opens a confirm dialog that switches the other off.
 * Some toggles also send in-process local broadcasts.
 */
package com.draroza.screenshot.activity;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.draroza.base.annotation.Click;
import com.draroza.base.annotation.ViewById;
import com.draroza.base.view.CommonSettingsView;
import com.draroza.screenshot.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.capture.ScaleUtils;
import app.capture.StitchHelper;
import app.capture2.CommonUtils2;
import app.capture2.ObjectCallback;
import app.screenshot.util.ScreenshotSettings;
import app.screenshot.util.ScreenshotUtils;
import app.dialog2.ChoiceList;
import app.dialog2.ChoiceList.ChoiceListBuilder;
import app.dialog2.DialogHelper;
import permissions.PermissionRequest;
import permissions.PermissionUtils;
import app.support.ScreenUtils;
import app.support.ToastUtils;
import kotlin.Triple;
import app.support.ViewBinder;
import app.support.ViewHelper;
import app.menu.BaseActivity;

public class RecordingSettingsActivity extends BaseActivity {

    @ViewById(R.id.enable_recording)
    CommonSettingsView enableRecordingView;

    @ViewById(R.id.recording_start_by_long_click)
    CommonSettingsView recordingByLongClickView;

    @ViewById(R.id.recording_audio)
    CommonSettingsView recordingAudioView;

    @ViewById(R.id.recording_bit_rate)
    CommonSettingsView bitRateView;

    @ViewById(R.id.recording_use_os_default_recorder)
    CommonSettingsView recordingByOsDefaultRecorderView;

    @ViewById(R.id.use_hevc_video_encoder)
    CommonSettingsView useHevcVideoEncoderView;

    @ViewById(R.id.recording_resolution)
    CommonSettingsView resolutionView;

    @ViewById(R.id.recording_frame_rate)
    CommonSettingsView frameRateView;

    @ViewById(R.id.stop_recording_by_shaking)
    CommonSettingsView stopRecordingByShakingView;

    @ViewById(R.id.stop_video_recording_by_hidden_overlay)
    CommonSettingsView stopRecordingByHiddenOverlayView;

    @ViewById(R.id.stop_video_recording_hidden_overlay_left_position)
    CommonSettingsView stopRecordingHiddenOverlayLeftPositionView;

    @ViewById(R.id.guide_image)
    ImageView guideImageView;

    @ViewById(R.id.guide_text)
    TextView guideTextView;

    /**
     * Audio choices for this screen, built once in the constructor. Stored settings hold option
     * values, not dialog positions, so lookups go through getLabelForValue and indexOfValue.
     */
    public final ChoiceList audioSourceOptions;
    /**
     * interceptPermissionResult reapplies this value once a permission request from this activity
     * is fully granted.
     */
    public final AtomicInteger audioSourceIndex  = new AtomicInteger(0);

    /** Read by ScreenshotSettings.getRecordingAudioSource, which loads this class with it. */
    public static int audioSourceType;

    /** The bit-rate options of StitchHelper.sizeLimitBytes/sizeLimitLabel. */
    static final int[] BIT_RATE_OPTIONS = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11};

    /**
     * The first two audio entries are always present: "no audio" with value 0 and internal audio
     * with audioSourceEnabled. The third entry depends on the platform level.
     */
    public RecordingSettingsActivity() {
        ArrayList<Triple<String, Integer, Integer>> items = new ArrayList<>();
        items.add(new Triple<>(null, R.string.recording_audio_no, 0));
        items.add(new Triple<>(null, R.string.recording_audio_internal, ScreenshotSettings.audioSourceEnabled));
        // The mic entry, with value audioSourceApi29, is offered only on Android 10 (Q) and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            items.add(new Triple<>(null, R.string.recording_audio_mic, ScreenshotSettings.audioSourceApi29));
        }
        audioSourceOptions = new ChoiceList(items);
    }

    /**
     * Handles only requests that this activity started and whose permissions were all granted. In
     * that case it applies the held audio value and returns true. Every other result returns
     * false.
     */
    @Override
    public final boolean interceptPermissionResult(PermissionRequest request) {
        if (request.activity == this && request.allGranted) {
            applyAudioSource(audioSourceIndex.get());
            return true;
        }
        return false;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before bindAnnotations, because the annotated fields can only be
        // filled from views that already exist.
        setContentView(R.layout.activity_recording_settings);
        ViewBinder.bindAnnotations(this);

        // On Android 8 (O) and later, the hidden-overlay guide uses its alternate image and text.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            guideImageView.setImageResource(R.drawable.recording_guide_image_q);
            guideTextView.setText(R.string.recording_stop_by_hidden_overlay_guide_q);
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Rereads every setting each time the screen comes back, so rows match values that were
     * changed elsewhere.
     */
    @Override
    public final void onResume() {
        super.onResume();
        enableRecordingView.setChecked(ScreenshotSettings.enableRecordingScreen.getValue());
        // The long-press row counts as checked only when the stored action equals firstMode. Any
        // other value, including 0, shows it as unchecked.
        recordingByLongClickView.setChecked(ScreenshotSettings.actionOnLongPressIcon.getValue() == ScreenshotSettings.firstMode);
        recordingByOsDefaultRecorderView.setChecked(ScreenshotSettings.recordingByOsDefaultRecorder.getValue());

        useHevcVideoEncoderView.setVisibility(View.VISIBLE);
        useHevcVideoEncoderView.setChecked(ScreenshotSettings.useHevcVideoEncoder.getValue());

        // Passing height 0 makes formatResolution work out the height from the real screen size.
        resolutionView.setValueText(formatResolution(ScreenshotSettings.recordingResolutionWidth.getValue(), 0));

        frameRateView.setValueText(String.valueOf(ScreenshotSettings.recordingFrameRate.getValue()));

        int bitRate = ScreenshotSettings.recordingBitRate.getValue();
        // falls back to option 8 when no option matches the stored bit rate
        int bitRateOption = 8;
        int[] options = BIT_RATE_OPTIONS;
        // The stored bit rate is a byte value, so each option is converted with sizeLimitBytes and
        // compared. For example, if the stored value equals sizeLimitBytes(3), the label for
        // option 3 is shown.
        for (int i = 0, length = options.length; i < length; i++) {
            if (StitchHelper.sizeLimitBytes(options[i]) == bitRate) {
                bitRateOption = options[i];
                break;
            }
        }
        bitRateView.setValueText(StitchHelper.sizeLimitLabel(bitRateOption));

        // The local variable holds an option value, despite its name.
        int audioSourceIndex = ScreenshotSettings.getRecordingAudioSource();
        // Without the RECORD_AUDIO permission, the row shows value 0, the "no audio" entry. The
        // stored setting is left as it is.
        if (!PermissionUtils.hasPermission(Manifest.permission.RECORD_AUDIO)) {
            audioSourceIndex = 0;
        }
        String audioSource = audioSourceOptions.getLabelForValue(audioSourceIndex);
        recordingAudioView.setValueText(audioSource);

        stopRecordingByShakingView.setChecked(ScreenshotSettings.stopVideoRecordingByShaking.getValue());

        stopRecordingByHiddenOverlayView.setChecked(ScreenshotSettings.stopVideoRecordingByHiddenOverlay.getValue());
        // The guide image, guide text and left-position toggle are shown only while stopping by
        // hidden overlay is on.
        boolean showRecordingGuide = ScreenshotSettings.stopVideoRecordingByHiddenOverlay.getValue();
        ViewHelper.setVisible(guideImageView, showRecordingGuide);
        ViewHelper.setVisible(guideTextView, showRecordingGuide);
        ViewHelper.setVisible(stopRecordingHiddenOverlayLeftPositionView, showRecordingGuide);

        stopRecordingHiddenOverlayLeftPositionView.setChecked(ScreenshotSettings.stopVideoRecordingHiddenOverlayLeftPosition.getValue());
    }

    @Click(R.id.enable_recording)
    public void onClickEnableRecording() {
        // The new state is the inverse of what the checkbox shows now, and the view and setting
        // are updated together so they match.
        boolean checked = !enableRecordingView.checkBoxView.isChecked();
        enableRecordingView.setChecked(checked);
        ScreenshotSettings.enableRecordingScreen.setValue(checked);
        // A local broadcast reaches only receivers inside this app process, which can then refresh
        // for the new setting.
        Intent intent = new Intent("ACTION_NOTIFICATION_UPDATE");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

        ScreenshotUtils.logAnalyticsEvent(this, "recording_enable_recording");
    }

    @Click(R.id.recording_start_by_long_click)
    public void onClickRecordingByLongClickView() {
        boolean checked = !recordingByLongClickView.checkBoxView.isChecked();
        recordingByLongClickView.setChecked(checked);
        // Stores firstMode when checked and 0 when unchecked, which matches the test onResume
        // uses.
        ScreenshotSettings.actionOnLongPressIcon.setValue(checked ? ScreenshotSettings.firstMode : 0);

        Intent intent = new Intent("ACTION_NOTIFICATION_UPDATE");
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);

        ScreenshotUtils.logAnalyticsEvent(this, "recording_start_by_long_click_overlay");
    }

    @Click(R.id.recording_use_os_default_recorder)
    public void onClickRecordingByOsDefaultRecorderView() {
        boolean checked = !recordingByOsDefaultRecorderView.checkBoxView.isChecked();
        recordingByOsDefaultRecorderView.setChecked(checked);
        ScreenshotSettings.recordingByOsDefaultRecorder.setValue(checked);

        // Enabling the OS recorder while the mic source (audioSourceApi29) is stored asks the user
        // to confirm. Confirming switches the audio to the internal source through
        // applyAudioSource, which also updates the audio row.
        if (checked && ScreenshotSettings.getRecordingAudioSource() == ScreenshotSettings.audioSourceApi29) {
            DialogHelper.showConfirmDialog(this, null, getString(R.string.recording_audio_mic_alert_desc), null, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    int index = ScreenshotSettings.audioSourceEnabled;
                    applyAudioSource(index);
                }
            });
        }

        ScreenshotUtils.logAnalyticsEvent(this, "recording_use_os_default_recorder");
    }

    @Click(R.id.use_hevc_video_encoder)
    public void onClickUseHevcVideoEncoder() {
        boolean checked = !useHevcVideoEncoderView.checkBoxView.isChecked();
        useHevcVideoEncoderView.setChecked(checked);
        ScreenshotSettings.useHevcVideoEncoder.setValue(checked);

        ScreenshotUtils.logAnalyticsEvent(this, "recording_hevc_video_encoder");
    }

    /**
     * Each option pairs its label with its byte value from StitchHelper. The stored byte value
     * picks the preselected row.
     */
    @Click(R.id.recording_bit_rate)
    public void onClicRecordingBitRate() {
        ArrayList<Triple<String, Integer, Integer>> items = new ArrayList<>();
        for (int size : BIT_RATE_OPTIONS) {
            String label = StitchHelper.sizeLimitLabel(size);
            int bufferSize = StitchHelper.sizeLimitBytes(size);
            items.add(new Triple<>(label, 0, bufferSize));
        }
        ChoiceList options = new ChoiceList(items);
        int index = options.indexOfValue(ScreenshotSettings.recordingBitRate.getValue());
        DialogHelper.showSingleChoiceDialog(this, getString(R.string.recording_bit_rate), options.getLabels(), index,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the clicked row. The byte value stored for it is the same one
                        // onResume matches against.
                        int value = options.getValueAt(which);
                        ScreenshotSettings.recordingBitRate.setValue(value);
                        bitRateView.setValueText(options.getLabels()[which]);
                        dialog.dismiss();
                    }
                }
        );

        ScreenshotUtils.logAnalyticsEvent(this, "recording_bit_rate");
    }

    @Click(R.id.recording_audio)
    public void onClickRecordingAudio() {
        // Maps the stored audio value to its dialog position so the current choice is preselected.
        int index = ScreenshotSettings.getRecordingAudioSource();
        int position = audioSourceOptions.indexOfValue(index);
        audioSourceOptions.showChoiceDialog(this, R.string.recording_audio,
                position, new ObjectCallback(this, 6));

        ScreenshotUtils.logAnalyticsEvent(this, "recording_audio");
    }

    /**
     * Takes an option value, not a list position. It updates the row label, stores the value and
     * then checks the mic/OS-recorder combination.
     */
    public final void applyAudioSource(int sourcePosition) {
        String audioSource = audioSourceOptions.getLabelForValue(sourcePosition);
        recordingAudioView.setValueText(audioSource);

        ScreenshotSettings.recordingAudioSource.setValue(sourcePosition);

        // Picking the mic while the OS default recorder is on asks the user to confirm. Confirming
        // turns the OS recorder off in both the setting and its row, and declining keeps both
        // choices.
        if (sourcePosition == ScreenshotSettings.audioSourceApi29 && ScreenshotSettings.recordingByOsDefaultRecorder.getValue()) {
            DialogHelper.showConfirmDialog(this, null, getString(R.string.recording_audio_mic_alert_desc), null, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ScreenshotSettings.recordingByOsDefaultRecorder.setValue(false);
                    recordingByOsDefaultRecorderView.setChecked(false);
                }
            });
        }
    }

    @Click(R.id.recording_resolution)
    public void onClickRecordingResolution() {
        Point screenSize = new Point();
        // The real screen size includes system bars. Its width caps the offered resolutions, and
        // its shape sets each label's height.
        ScreenUtils.getRealScreenSize(this, screenSize);
        ArrayList<Triple<String, Integer, Integer>> items = new ArrayList<>();
        int[] sizes = ScaleUtils.SIZES;
        // Reads exactly the first seven entries of ScaleUtils.SIZES, so that array must hold at
        // least seven. Widths larger than the screen width are skipped, so on a 1080-wide screen a
        // 1440 entry is not offered.
        for (int i = 0; i < 7; i++) {
            int size = sizes[i];
            if (size <= screenSize.x) {
                String label = formatResolution(size, ScaleUtils.heightFor(screenSize, size));
                items.add(new Triple<>(label, 0, size));
            }
        }
        ChoiceList options = new ChoiceList(items);
        int index = options.indexOfValue(ScreenshotSettings.recordingResolutionWidth.getValue());
        DialogHelper.showSingleChoiceDialog(activity, getString(R.string.recording_resolution), options.getLabels(), index,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the width is stored. The height is recomputed for the label from
                        // the current screen.
                        int width = options.getValueAt(which);
                        ScreenshotSettings.recordingResolutionWidth.setValue(width);
                        resolutionView.setValueText(formatResolution(width, ScaleUtils.heightFor(screenSize, width)));
                        dialog.dismiss();
                    }
                }
        );

        ScreenshotUtils.logAnalyticsEvent(this, "recording_resolution");
    }

    /**
     * Builds a label of the form "width x height", adding a quality tag for three known widths.
     * For example, formatResolution(1080, 2340) gives "1080 x 2340 (FHD)", while 900 gets no tag.
     */
    public final String formatResolution(int width, int height) {
        // A height of zero or below means the caller has no height, so it is derived from the real
        // screen size for the given width.
        if (height <= 0) {
            Point screenSize = new Point();
            ScreenUtils.getRealScreenSize(this, screenSize);
            height = ScaleUtils.heightFor(screenSize, width);
        }

        String postfix = null;
        switch (width) {
            case 720:
                postfix = " (HD)";
                break;
            case 1080:
                postfix = " (FHD)";
                break;
            case 1440:
                postfix = " (QHD)";
                break;
        }
        String label = width + " x " + height;
        if (postfix != null) {
            return label + postfix;
        }
        return label;
    }

    @Click(R.id.recording_frame_rate)
    public void onClickRecordingFrameRate() {
        // Fixed frame-rate choices, listed from highest to lowest, where each label is its number.
        ChoiceListBuilder itemsBuilder = new ChoiceListBuilder();
        itemsBuilder.addTextItem(60, "60");
        itemsBuilder.addTextItem(50, "50");
        itemsBuilder.addTextItem(40, "40");
        itemsBuilder.addTextItem(35, "35");
        itemsBuilder.addTextItem(30, "30");
        itemsBuilder.addTextItem(25, "25");
        itemsBuilder.addTextItem(20, "20");
        itemsBuilder.addTextItem(15, "15");

        ChoiceList options = itemsBuilder.build();

        // Preselects the stored rate. The row shows the stored rate even when it is not one of
        // these eight.
        int index = options.indexOfValue(ScreenshotSettings.recordingFrameRate.getValue());
        DialogHelper.showSingleChoiceDialog(this, getString(R.string.recording_frame_rate), options.getLabels(), index,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int frameRate = options.getValueAt(which);
                        ScreenshotSettings.recordingFrameRate.setValue(frameRate);
                        frameRateView.setValueText(String.valueOf(frameRate));
                        dialog.dismiss();
                    }
                }
        );

        ScreenshotUtils.logAnalyticsEvent(this, "recording_frame_rate");
    }

    @Click(R.id.stop_recording_by_shaking)
    public void onClickStopRecordingByShakingView() {
        boolean checked = !stopRecordingByShakingView.checkBoxView.isChecked();
        stopRecordingByShakingView.setChecked(checked);
        ScreenshotSettings.stopVideoRecordingByShaking.setValue(checked);

        ScreenshotUtils.logAnalyticsEvent(this, "recording_stop_by_shaking");
    }

    @Click(R.id.stop_video_recording_by_hidden_overlay)
    public void onClickStopRecordingByHiddenOverlay() {
        boolean checked = !stopRecordingByHiddenOverlayView.checkBoxView.isChecked();
        stopRecordingByHiddenOverlayView.setChecked(checked);
        ScreenshotSettings.stopVideoRecordingByHiddenOverlay.setValue(checked);

        // Visibility is taken from the stored value just written, so it matches the checkbox.
        boolean enabled = ScreenshotSettings.stopVideoRecordingByHiddenOverlay.getValue();
        ViewHelper.setVisible(guideImageView, enabled);
        ViewHelper.setVisible(guideTextView, enabled);
        ViewHelper.setVisible(stopRecordingHiddenOverlayLeftPositionView, enabled);

        // The guide broadcast is sent only when the option is switched on.
        if (checked) {
            CommonUtils2.sendAction("ACTION_SHOW_RED_RECODING_GUIDE", LocalBroadcastManager.getInstance(this));
        }

        ScreenshotUtils.logAnalyticsEvent(this, "recording_stop_by_hidden_overlay");
    }

    @Click(R.id.stop_video_recording_hidden_overlay_left_position)
    public void onClickStopRecordingHiddenOverlayLeftPositionView() {
        boolean checked = !stopRecordingHiddenOverlayLeftPositionView.checkBoxView.isChecked();
        stopRecordingHiddenOverlayLeftPositionView.setChecked(checked);
        ScreenshotSettings.stopVideoRecordingHiddenOverlayLeftPosition.setValue(checked);
        // Sent after every change, whether the option is switched on or off.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("ACTION_SHOW_RED_RECODING_GUIDE"));

        ScreenshotUtils.logAnalyticsEvent(this, "recording_hidden_overlay_left_position");
    }

    @Click(R.id.open_developer_settings)
    public void onClickOpenDeveloperSettings() {
        // Some devices have no activity for the developer settings action, so the launch can
        // throw.
        try {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
            startActivity(intent);
        } catch (Exception e) {
            // A missing settings screen leads to a confirm dialog that opens a web search on
            // enabling developer options. Any other failure only shows an error toast.
            if (e instanceof ActivityNotFoundException) {
                DialogHelper.showConfirmDialog(this, null, getString(R.string.recording_developer_option_retry), null, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ScreenshotUtils.openUrl(activity, "https://www.google.com/search?q=How+to+enable+Developer+Options+on+your+Android");
                    }
                });
            } else {
                ToastUtils.showToastResource(R.string.recording_developer_options_error, false);
            }
        }

        // Logged whether or not the settings screen opened.
        ScreenshotUtils.logAnalyticsEvent(this, "recording_open_developer_settings");
    }
}
