/*
 * Serves three screens through one held target, whose type depends on the callback used: the
 * folder picker fragment for onItemAction, MainActivity for onSelected, and WebBrowserActivity for
 * onRefresh. Choosing a folder switches the save directory, closes the picker and starts a
 * notification-method capture. Picking images converts their Uris to strings and opens the export
 * quality dialog. Each callback casts the target, so an instance must be registered only for the
 * callback that matches what it holds.
 */
package com.draroza.screenshot.activity;

import android.net.Uri;
import android.text.TextUtils;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import gun0912.tedimagepicker.builder.listener.OnMultiSelectedListener;

import app.capture.CaptureManager;
import app.capture.CaptureMethod;
import app.capture.CaptureSettings;
import app.picker2.OrderedListPanel;
import app.screenshot.util.ScreenshotSettings;
import app.screenshot.util.ScreenshotUtils;
import app.viewer.ScreenshotExporter;
import settings.StringSetting;

public final class SelectFolderResultListener
        implements OnMultiSelectedListener,
        OrderedListPanel.OnItemActionListener,
        SwipeRefreshLayout.OnRefreshListener {

    public final Object target;

    public SelectFolderResultListener(Object target) {
        this.target = target;
    }

    @Override
    public void onItemAction(int index, String orderedProp) {
        SelectFolderActivity.FolderPickerFragment folderPickerFragment = (SelectFolderActivity.FolderPickerFragment) this.target;
        StringSetting directoryName = ScreenshotSettings.directoryName;
        // Only a real change is recorded. The previous name is kept in directoryNameForRestore
        // before the new name is applied and announced, so choosing the current folder leaves the
        // restore value untouched.
        if (!TextUtils.equals(orderedProp, directoryName.getValue())) {
            ScreenshotSettings.directoryNameForRestore.setValue(directoryName.getValue());
            ScreenshotSettings.updateDirectoryNameAndNotify(orderedProp);
        }

        folderPickerFragment.getActivity().finish();
        CaptureSettings captureSettings = new CaptureSettings(
                CaptureMethod.NOTIFICATION);
        // startCaptureOnce is tried first; when it returns false, the capture manager starts the
        // capture with the same settings.
        if (!ScreenshotUtils.startCaptureOnce(folderPickerFragment.getContext(), captureSettings)) {
            CaptureManager captureManager = CaptureManager.getInstance(folderPickerFragment.getActivity());
            captureManager.startCapture(captureSettings);
        }

        ScreenshotUtils.logAnalyticsEvent(folderPickerFragment.getContext(), "capture_from_folder_dialog");
    }

    @Override
    public void onSelected(List<? extends Uri> list) {
        final MainActivity activity = (MainActivity) this.target;
        final ArrayList<String> arrayList = new ArrayList<>();
        Iterator it = list.iterator();
        while (it.hasNext()) {
            // The Uris become strings in their original order. They are then handed, with code 0,
            // to the PurchaseCheckTask that the quality dialog receives.
            arrayList.add(((Uri) it.next()).toString());
        }

        ScreenshotExporter.ExportDialogs.showQualityDialog(
                activity.activity,
                new PurchaseCheckTask(0, activity, arrayList));
    }

    /**
     * Pull to refresh in the web browser reloads the page; onPageFinished stops the spinner.
     */
    @Override
    public void onRefresh() {
        ((WebBrowserActivity) this.target).webView.reload();
    }
}
