/*
 * Settings screen for screenshot folders. It lets the user add, rename, delete and select folder
 * names held in an OrderedListPanel, choose where files are saved, switch the overlay
 * notification, and decide whether images are hidden from the gallery. The item listeners are
 * built in the constructor but read folderList, so they work only after onCreate has created the
 * panel and wired them in. On API 26 and up, the save location is a document tree URI kept in
 * safSavePath (request 108); below that, it is a plain path in savePath chosen through
 * SelectDirectoryActivity (request 107). refreshSavePathText redraws both path labels after each
 * change, and onResume reloads the two checkboxes from the settings.
 */
package com.draroza.screenshot.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.documentfile.provider.DocumentFile;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.draroza.base.activity.SelectDirectoryActivity;
import com.draroza.base.view.CommonSettingsView;
import com.draroza.screenshot.R;

import app.menu.BaseActivity;
import app.capture2.CommonUtils2;
import app.capture2.DocumentUris;
import app.screenshot.util.AppFlags;
import app.screenshot.util.ScreenshotSettings;
import app.dialog2.DialogHelper;
import settings.StringSetting;
import app.support.ImageUtils;
import app.picker2.OrderedListPanel;

import java.io.File;
import java.util.ArrayList;

public class ManageFolderActivity extends BaseActivity {

    public static final int defaultValue = 0;

    /**
     * Checkbox for hiding images from the gallery. onResume tolerates it being null.
     */
    public CommonSettingsView keepFolderView;
    /**
     * Item listeners handed to folderList in onCreate: deleteListener for the remove click,
     * renameListener for the move long-click, and folderSelectListener for a plain item click.
     */
    public final OrderedListPanel.OnItemActionListener deleteListener;
    public final RenameFolderListener renameListener;
    public final OrderedListPanel.OnItemActionListener folderSelectListener;

    /**
     * Called by both popup menu listeners. Whatever enabled is, the overlay checkbox and
     * showOverlayFolder are set to true; enabled only decides showFolderIcon. A local
     * ACTION_NOTIFICATION_UPDATE broadcast is sent after both settings are written.
     */
    public static void setNotificationEnabled(ManageFolderActivity activity, boolean enabled) {
        activity.overlayNotificationView.setChecked(true);

        ScreenshotSettings.showOverlayFolder.set(true);
        ScreenshotSettings.showFolderIcon.set(enabled);

        CommonUtils2.sendAction("ACTION_NOTIFICATION_UPDATE", LocalBroadcastManager.getInstance(activity.activity));
    }

    /**
     * Click handlers for savePathView; onCreate picks one by API level.
     */
    public final View.OnClickListener legacyPathClickListener;
    public final View.OnClickListener safPathClickListener;


    /**
     * Created in onCreate and null before that.
     */
    public OrderedListPanel folderList;
    public CommonSettingsView savePathView;
    public CommonSettingsView overlayNotificationView;

    public ManageFolderActivity() {
        // Tapping a folder makes it the current directory name, and the adapter refresh redraws
        // the list to show the change.
        folderSelectListener = new OrderedListPanel.OnItemActionListener() {
            @Override
            public final void onItemAction(int index, String text) {
                ScreenshotSettings.updateDirectoryNameAndNotify(text);
                folderList.adapter.notifyDataSetChanged();
            }
        };
        final ManageFolderActivity activity = this;
        renameListener = new RenameFolderListener(this);
        // Asks for confirmation before removing a folder, showing the folder name in the dialog.
        deleteListener = new OrderedListPanel.OnItemActionListener() {
            @Override
            public final void onItemAction(int position, String text) {
                int index = position;
                String valueText = text;
                DialogHelper.showConfirmDialog(activity.activity,
                        valueText,
                        activity.getString(R.string.settings_folder_delete_question),
                        null, new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                OrderedListPanel folderList = activity.folderList;
                                // This must be worked out before items.remove, because afterwards
                                // index points at a different folder.
                                boolean selectNext = ScreenshotSettings.directoryName.get().equals(((OrderedListPanel.Item) folderList.adapter.itemAt(index)).text);
                                ArrayList items = folderList.adapter.items;
                                items.remove(index);

                                // The removed folder was the current one: select a neighbouring folder instead
                                if (selectNext && items.size() > 0) {
                                    // Picks the folder just before the removed one, clamped to the
                                    // list. For example, deleting the current B at index 1 of [A,
                                    // B, C] leaves [A, C] and selects A; deleting the current A at
                                    // index 0 of [A, B] gives -1, which is clamped to 0, so B is
                                    // selected.
                                    int selectIndex = index - 1;
                                    if (selectIndex < 0) {
                                        selectIndex = 0;
                                    }
                                    if (selectIndex > items.size() - 1) {
                                        selectIndex = items.size() - 1;
                                    }
                                    ScreenshotSettings.updateDirectoryNameAndNotify(((OrderedListPanel.Item) folderList.adapter.itemAt(selectIndex)).text);
                                }

                                // This runs whether or not a new folder was chosen. If the list is
                                // now empty, directoryName still holds the removed name.
                                folderList.adapter.notifyDataSetChanged();
                                folderList.save();
                            }
                        }).getButton(DialogInterface.BUTTON_POSITIVE).setText(R.string.menu_delete);
            }
        };

        legacyPathClickListener = new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Without mounted external storage no folder can be picked, so only a message is
                // shown.
                if (!"mounted".equals(Environment.getExternalStorageState())) {
                    ManageFolderActivity activity = ManageFolderActivity.this;
                    DialogHelper.showMessageDialogRes(activity.activity,
                            R.string.msg_storage_read_permission_required, null);
                    return;
                }

                StringSetting stringSetting = ScreenshotSettings.savePath;
                String path = stringSetting.get();
                // An empty savePath means the default location is in use, so the picker opens
                // directly with no confirmation.
                if (TextUtils.isEmpty(path)) {
                    ManageFolderActivity activity = ManageFolderActivity.this;

                    activity.startActivityForResult(new Intent(activity.activity, SelectDirectoryActivity.class), 107);
                } else {
                    final ManageFolderActivity activity2 = ManageFolderActivity.this;
                    // When a custom path is set, a dialog shows it and offers three choices: pick
                    // a new one (request 107), reset to the default by storing an empty string, or
                    // close.
                    new AlertDialog.Builder(activity2.activity)
                            .setTitle(R.string.dialog_title_confirm)
                            .setMessage(stringSetting.get())
                            .setPositiveButton(R.string.study_dialog_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public final void onClick(DialogInterface dialog, int which) {
                                    activity2.startActivityForResult(new Intent(activity2.activity, SelectDirectoryActivity.class), 107);
                                }
                            })
                            .setNegativeButton(R.string.settings_save_path_default_value, new DialogInterface.OnClickListener() {
                                @Override
                                public final void onClick(DialogInterface dialog, int which) {
                                    ScreenshotSettings.savePath.set("");
                                    // The label must be redrawn here because no activity result
                                    // follows a reset.
                                    activity2.refreshSavePathText();
                                }
                            })
                            .setNeutralButton(R.string.message_close, null).show();
                }
            }
        };
        safPathClickListener = new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (!"mounted".equals(Environment.getExternalStorageState())) {
                    ManageFolderActivity activity = ManageFolderActivity.this;
                    DialogHelper.showMessageDialogRes(activity.activity,
                            R.string.msg_storage_read_permission_required, null);
                    return;
                }

                StringSetting stringSetting = ScreenshotSettings.safSavePath;
                String path = stringSetting.get();
                // Same flow as the legacy handler, but for the tree URI in safSavePath, using the
                // system tree picker under request 108.
                if (TextUtils.isEmpty(path)) {
                    ManageFolderActivity activity = ManageFolderActivity.this;
                    activity.startActivityForResult(new Intent("android.intent.action.OPEN_DOCUMENT_TREE"), 108);
                } else {
                    final ManageFolderActivity activity2 = ManageFolderActivity.this;
                    String text = stringSetting.get();
                    // The stored URI is turned into a readable path for the dialog. If that
                    // throws, the picker opens directly instead of the dialog.
                    try {
                        Uri uri = Uri.parse(stringSetting.get());
                        DocumentFile documentFile = DocumentFile.fromTreeUri(activity2.activity, uri);
                        text = ImageUtils.getPathFromUri(activity2.activity, documentFile.getUri());
                    } catch (Exception e) {
                        activity2.startActivityForResult(new Intent("android.intent.action.OPEN_DOCUMENT_TREE"), 108);
                        return;
                    }

                    new AlertDialog.Builder(activity2.activity)
                            .setTitle(R.string.dialog_title_confirm)
                            .setMessage(text)
                            .setPositiveButton(R.string.study_dialog_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public final void onClick(DialogInterface dialog, int which) {
                                    activity2.startActivityForResult(new Intent("android.intent.action.OPEN_DOCUMENT_TREE"), 108);
                                }
                            })
                            .setNegativeButton(R.string.settings_save_path_default_value, new DialogInterface.OnClickListener() {
                                @Override
                                public final void onClick(DialogInterface dialog, int which) {
                                    ScreenshotSettings.safSavePath.set("");
                                    activity2.refreshSavePathText();
                                }
                            })
                            .setNeutralButton(R.string.message_close, null).show();
                }
            }
        };
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_folder);
        View decor = getWindow().getDecorView();
        // The list panel is built over the whole window's view tree, and the other rows are then
        // found under its root.
        folderList = new OrderedListPanel(decor, true);
        folderList.onItemClick = folderSelectListener;
        folderList.onMoveLongClick = renameListener;
        folderList.onRemoveClick = deleteListener;
        savePathView = (CommonSettingsView) decor.findViewById(R.id.save_path_view);
        overlayNotificationView = (CommonSettingsView) folderList.root.findViewById(R.id.overlay_notification);

        keepFolderView = (CommonSettingsView) folderList.root.findViewById(R.id.checkbox_keep_folder);
        // When the flag hides the option, the view is only hidden and gets no click handler.
        if (AppFlags.hideKeepFolderOption) {
            if (keepFolderView != null) {
                keepFolderView.setVisibility(View.GONE);
            }
        } else {
            keepFolderView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // The checkbox is read, inverted and then applied by hand, so its state
                    // changes only through the two paths below.
                    final boolean checked = !keepFolderView.checkBoxView.isChecked();
                    // Turning the option on needs confirmation, and ConfirmCheckListener applies
                    // it; turning it off takes effect at once.
                    if (checked) {
                        DialogInterface.OnClickListener listener = new ConfirmCheckListener(ManageFolderActivity.this, checked);
                        DialogHelper.showConfirmDialog(ManageFolderActivity.this,
                                null, getString(R.string.settings_keep_folder_confirm),
                                null, listener);
                    } else {
                        keepFolderView.setChecked(checked);
                        ScreenshotSettings.hideImageAndroidGallery.set(checked);
                    }
                }
            });
        }

        // Restyle the save path subject label
        {
            TextView nameView = savePathView.getSubjectTextView();

            nameView.setTextColor(getResources().getColor(R.color.secondary_text_dark));
            nameView.setTextSize(16);
            // The cast fails if the parent uses other layout params. The margin reset is then
            // skipped, and the color and size changes are kept.
            try {
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams)nameView.getLayoutParams();
                lp.leftMargin = 0;
                nameView.setLayoutParams(lp);
            } catch (Exception e) {}
        }
        // API 26 and up store a document tree URI; older versions store a plain path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            savePathView.setOnClickListener(safPathClickListener);
        } else {
            savePathView.setOnClickListener(legacyPathClickListener);
        }
        // Fills both path labels from the stored settings before the screen is shown.
        refreshSavePathText();

        overlayNotificationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                boolean checked = !overlayNotificationView.checkBoxView.isChecked();
                // Switching off applies immediately and broadcasts. Switching on opens a two-item
                // menu whose listeners both turn the overlay on through setNotificationEnabled and
                // differ only in showFolderIcon. Closing the menu without a choice leaves the box
                // unchecked.
                if (!checked) {
                    overlayNotificationView.setChecked(checked);
                    ScreenshotSettings.showOverlayFolder.set(checked);

                    CommonUtils2.sendAction("ACTION_NOTIFICATION_UPDATE", LocalBroadcastManager.getInstance(activity));
                } else {
                    PopupMenu popupMenu = new PopupMenu(v.getContext(), v);
                    popupMenu.getMenu().add(R.string.menu_notficiation_hide).setOnMenuItemClickListener(new EnableNotificationMenuListener(ManageFolderActivity.this));
                    popupMenu.getMenu().add(R.string.menu_notficiation_show).setOnMenuItemClickListener(new DisableNotificationMenuListener(ManageFolderActivity.this));
                    popupMenu.show();
                }
            }
        });

        View addButton = findViewById(R.id.add_button);
        // With type 0, ToolbarClickListener opens the add-folder input dialog.
        addButton.setOnClickListener(new ToolbarClickListener(this, 0));

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * On API 26 and up, the stored URI is checked before use. An empty value, a missing permission
     * or a missing tree falls back to the default path, and the last two are also cleared in
     * settings. On success, the row shows the tree's display name and the notification label shows
     * its filesystem path.
     */
    public final void refreshSavePathText() {
        String defaultPath;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            defaultPath = null;
            StringSetting stringSetting = ScreenshotSettings.safSavePath;
            String path = stringSetting.get();
            if (TextUtils.isEmpty(path)) {
                defaultPath = getDefaultSavePath();
            } else {
                try {
                    // A URI without a persisted permission, or one failing documentFile.exists(), is
                    // cleared so later reads get the default. The thrown exception sends it to the
                    // catch below.
                    boolean hasPersistedPermission = DocumentUris.INSTANCE.hasPersistedPermission(this, stringSetting.get());
                    if (!hasPersistedPermission) {
                        stringSetting.set("");
                        throw new RuntimeException("safSavePath invalid permission");
                    }
                    Uri uri = Uri.parse(stringSetting.get());
                    DocumentFile documentFile = DocumentFile.fromTreeUri(this, uri);
                    if (!documentFile.exists()) {
                        stringSetting.set("");
                        throw new RuntimeException("safSavePath not found");
                    }
                    String name = documentFile.getName();
                    savePathView.setValueText(name);
                    defaultPath = ImageUtils.getPathFromUri(this, documentFile.getUri());
                } catch (Exception e) {
                    defaultPath = getDefaultSavePath();
                }
            }
            // The resolved path is placed into the HTML resource string for the notification
            // folder label.
            String parentPath = defaultPath;
            TextView notiFolderView = (TextView) folderList.root.findViewById(R.id.notification_folder_path_view_top);
            notiFolderView.setText(Html.fromHtml(getResources().getString(R.string.settings_notification_folder_path, parentPath)));
        } else {
            StringSetting stringSetting = ScreenshotSettings.savePath;
            String path = stringSetting.get();
            if (TextUtils.isEmpty(path)) {
                savePathView.setValueText(getString(R.string.settings_save_path_default_value));
            } else {
                savePathView.setValueText(stringSetting.get());
            }
            // Below API 26, the notification label uses the parent of the path from
            // getShotPathOnScoped2, whatever the row shows.
            String parentPath = ScreenshotSettings.getShotPathOnScoped2(null, false).getParentFile().getAbsolutePath();
            TextView notiFolderView = (TextView) folderList.root.findViewById(R.id.notification_folder_path_view_top);
            notiFolderView.setText(Html.fromHtml(getResources().getString(R.string.settings_notification_folder_path, parentPath)));
        }
    }
    /**
     * Not a pure getter: it also sets savePathView to the default-location label, which
     * refreshSavePathText relies on for the empty and failure cases.
     */
    public final String getDefaultSavePath() {
        String text = getString(R.string.settings_save_path_default_value);
        savePathView.setValueText(text);
        String parentPath;
        // With the flag set, the default is a fixed subfolder of the public Pictures directory;
        // otherwise it is the parent of the path from getShotPathOnScoped2.
        if (AppFlags.usePicturesDirectory) {
            parentPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                    .getAbsolutePath();
            parentPath = new File(parentPath, "ScreenshotTouch").getAbsolutePath();
        } else {
            parentPath = ScreenshotSettings.getShotPathOnScoped2(null, false).getParentFile().getAbsolutePath();
        }
        return parentPath;
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 107) { // SelectDirectoryActivity
            // Only an OK result with data changes savePath. This branch returns without calling
            // super.
            if (resultCode == Activity.RESULT_OK && data != null) {
                String path = data.getStringExtra("path");
                ScreenshotSettings.savePath.set(path);
                refreshSavePathText();
            }
            return;
        } else if (requestCode == 108) { // OPEN_DOCUMENT_TREE
            // A cancelled picker or a missing URI keeps the old value.
            if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
                // fall through
            } else {
                Uri uri = data.getData();
                // Read and write access is made persistable before the URI is stored.
                // refreshSavePathText clears any stored URI whose permission check fails.
                int flags = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
                getContentResolver().takePersistableUriPermission(uri, flags);
                ScreenshotSettings.safSavePath.set(uri.toString());
                refreshSavePathText();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The checkboxes are reloaded from settings on each resume, so changes made elsewhere
        // while the screen was hidden show up.
        boolean enabled = ScreenshotSettings.showOverlayFolder.get();
        overlayNotificationView.setChecked(enabled);

        // The keep-folder box reflects shouldHideImageFromGallery, not the raw
        // hideImageAndroidGallery value that the click handlers write.
        boolean keep = ScreenshotSettings.shouldHideImageFromGallery();
        if (keepFolderView != null) {
            keepFolderView.setChecked(keep);
        }
    }
}
