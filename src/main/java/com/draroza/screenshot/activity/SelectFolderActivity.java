/*
 * Folder picker shown as a dialog over a transparent activity. Choosing a folder stores it as the
 * save directory and closes the activity, and some actions also start a capture or stop the
 * notification service. When remote config enables it and ads are not removed, a native ad is
 * shown under a shortened folder list. Dismissing the dialog in any way finishes the host
 * activity, so no empty screen is left.
 */
package com.draroza.screenshot.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.draroza.base.view.CommonSettingsView;
import com.draroza.screenshot.R;
import com.draroza.screenshot.activity.directory.MaxHeightRecyclerView;
import com.draroza.screenshot.service.NotificationEventReceiver;

import app.ads.NativeAdHolder;
import app.ads.NativeAdLoader;
import app.billing.RefundChecker;
import app.capture.CaptureManager;
import app.capture.CaptureMethod;
import app.capture.CaptureSettings;
import app.capture2.CommonUtils2;
import concurrent.task.CommonExecutors;
import app.screenshot.util.ScreenshotSettings;
import app.screenshot.util.ScreenshotUtils;
import app.dialog2.DialogHelper;
import app.picker2.OrderedListPanel;
import app.support.ScreenUtils;
import app.support.ViewHelper;
import app.menu.BaseActivity;
import app.util.AppUtils;
import app.viewer.DispatchRunnable;

public class SelectFolderActivity extends BaseActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The app context is set up first, since this activity can start on its own without the
        // main screen.
        AppUtils.initAppContext(this);

        Window window = getWindow();
        // A transparent status bar keeps the empty host activity from showing a coloured bar
        // behind the dialog.
        window.setStatusBarColor(Color.TRANSPARENT);

        FolderPickerFragment dialog = new FolderPickerFragment();
        dialog.show(getSupportFragmentManager(), "dialog");

        // The extra defaults to false, so only launches that set it are logged as coming from the
        // controller.
        if (getIntent().getBooleanExtra("from_controller", false)) {
            ScreenshotUtils.logAnalyticsEvent(this, "controller_folder");
        }
    }

    /**
     * Dialog holding the folder list. Each list action writes the chosen folder with
     * updateDirectoryNameAndNotify before it closes anything.
     */
    public static class FolderPickerFragment extends DialogFragment {
        public OrderedListPanel folderPicker;
        public NativeAdHolder nativeAdHolder;

        @Override
        public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View root = inflater.inflate(R.layout.activity_select_folder, container, false);

            // The panel is built from the inflated root, and the handlers and views below are then
            // configured on that panel.
            folderPicker = new OrderedListPanel(root, false);
            folderPicker.onItemClick = new OrderedListPanel.OnItemActionListener() {
                @Override
                public void onItemAction(int position, String directory) {
                    ScreenshotSettings.updateDirectoryNameAndNotify(directory);
                    getActivity().finish();
                }
            };
            // Move click stores the folder and then starts a notification-method capture.
            // startCaptureOnce is tried first, and CaptureManager starts the capture only when
            // startCaptureOnce returns false.
            folderPicker.onMoveClick = new OrderedListPanel.OnItemActionListener() {
                @Override
                public void onItemAction(int position, String directory) {
                    ScreenshotSettings.updateDirectoryNameAndNotify(directory);
                    getActivity().finish();
                    CaptureSettings settings = new CaptureSettings(CaptureMethod.NOTIFICATION);
                    if (!ScreenshotUtils.startCaptureOnce(getContext(), settings)) {
                        CaptureManager.getInstance(getActivity()).startCapture(settings);
                    }

                    ScreenshotUtils.logAnalyticsEvent(getContext(), "capture_from_folder_dialog");
                }
            };
            // Move long-click stores the folder and shuts down the notification service. The
            // message is built while the activity still exists, and the toast appears 1000 ms
            // later on the main handler after the activity has finished.
            folderPicker.onMoveLongClick = new OrderedListPanel.OnItemActionListener() {
                @Override
                public void onItemAction(int position, String directory) {
                    ScreenshotSettings.updateDirectoryNameAndNotify(directory);
                    NotificationEventReceiver.shutDownService(getActivity());
                    String message = getActivity().getString(R.string.move_image_title_long_click, directory);
                    CommonExecutors.MAIN_HANDLER.postDelayed(new ToastRunnable(message), 1000L);
                    getActivity().finish();
                }
            };
            folderPicker.onItemLongClick = new SelectFolderResultListener(this);

            View manageButton = root.findViewById(R.id.button_manage);
            if (manageButton != null) {
                manageButton.setVisibility(View.VISIBLE);
                manageButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // finish() only schedules the close, so getActivity() still returns the
                        // activity used to start the manager screen.
                        getActivity().finish();
                        Activity a = getActivity();
                        a.startActivity(new Intent(a, ManageFolderActivity.class));
                    }
                });
            }

            // The keep-original-size row from the shared layout is hidden in this dialog.
            View keepSizeView = folderPicker.root.findViewById(R.id.keep_original_size);
            ViewHelper.hide(keepSizeView);

            View changeDirectoryView = folderPicker.root.findViewById(R.id.button_change_directory);
            if (changeDirectoryView != null) {
                changeDirectoryView.setVisibility(View.VISIBLE);
                changeDirectoryView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        DialogHelper.showMessageDialogRes(getActivity(), R.string.select_directory_dialog_desc, null);
                    }
                });
            }

            // The overlay-folder row is restyled with no left margin on its title, 5 dp of left
            // padding on the checkbox and grey text. Clicking it toggles showOverlayFolder and
            // asks the notification to update.
            final CommonSettingsView folderSetting = (CommonSettingsView) folderPicker.root.findViewById(R.id.folder_overlay);
            ViewHelper.hide(folderSetting);
            ((LinearLayout.LayoutParams) folderSetting.getSubjectTextView().getLayoutParams()).leftMargin = 0;
            View checkBoxView = folderSetting.findViewById(R.id.checkbox);
            checkBoxView.setPadding(ScreenUtils.dpToPx(getContext(), 5.0F), checkBoxView.getPaddingTop(), checkBoxView.getPaddingRight(), checkBoxView.getPaddingBottom());
            folderSetting.getSubjectTextView().setTextColor(0xFF888888);
            folderSetting.setChecked(ScreenshotSettings.showOverlayFolder.getValue());
            folderSetting.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    boolean checked = !folderSetting.checkBoxView.isChecked();
                    folderSetting.setChecked(checked);
                    ScreenshotSettings.showOverlayFolder.setValue(checked);
                    CommonUtils2.sendAction("ACTION_NOTIFICATION_UPDATE", LocalBroadcastManager.getInstance(getContext()));
                }
            });

            ViewStub nativeAdsStub = (ViewStub) root.findViewById(R.id.ads_container);
            // The ad is shown only when the remote config flag is on and ads have not been
            // removed.
            if (FirebaseRemoteConfig.getInstance().getBoolean("NATIVE_ADS_SELECT_FOLDER") && !RefundChecker.HAS_REMOVED_ADS.getValue()) {
                // limit the folder list to a third of the screen height to leave room for the ad
                OrderedListPanel panel = folderPicker;
                RecyclerView recyclerView = panel.list;
                if (recyclerView instanceof MaxHeightRecyclerView) {
                    MaxHeightRecyclerView maxHeightRecyclerView = (MaxHeightRecyclerView) recyclerView;
                    Context context = panel.root.getContext();
                    int heightPixels = context.getResources().getDisplayMetrics().heightPixels;
                    // Falls back to the window manager's display metrics when the resource metrics
                    // report no height.
                    if (heightPixels <= 0) {
                        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                        DisplayMetrics metrics = new DisplayMetrics();
                        windowManager.getDefaultDisplay().getMetrics(metrics);
                        heightPixels = metrics.heightPixels;
                    }
                    // Integer division, so a 2400 px tall screen gives a maximum list height of
                    // 800 px.
                    maxHeightRecyclerView.setMaxHeight(heightPixels / 3);
                }
                nativeAdHolder = new NativeAdHolder(getActivity(), nativeAdsStub, "folder", new CommonUtils2());
                // The ad holder is created before loading starts, so the load has a place to show
                // the ad.
                NativeAdLoader.load((BaseActivity) getActivity(), new DispatchRunnable(this, 4));
            }

            return root;
        }

        @Override
        public final void onDestroyView() {
            if (nativeAdHolder != null) {
                nativeAdHolder.onLoad();
            }
            super.onDestroyView();
        }

        @Override
        public final void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // The no-title dialog style is applied in onCreate, before the dialog is built.
            setStyle(STYLE_NO_TITLE, R.style.AppTheme_Dialog);
        }

        @Override
        public final void onResume() {
            super.onResume();

            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.WRAP_CONTENT;

            // The dialog window exists by now, so it is stretched to full width with a
            // content-sized height on each resume.
            WindowManager.LayoutParams p = getDialog().getWindow().getAttributes();
            p.width = width;
            p.height = height;
            getDialog().getWindow().setAttributes(p);
        }

        @Override
        public final void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            // The fragment may already be detached, so the activity is finished only if it is
            // still there.
            Activity a = getActivity();
            if (a != null) {
                a.finish();
            }
        }
    }
}
