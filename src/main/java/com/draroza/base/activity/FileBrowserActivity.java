/*
 * Lists the entries of one directory as text rows and lets the user move through them and act on
 * them. onCreate picks the starting directory from the launching Intent, either a storage choice
 * or an explicit path. It then fills the shared files array and the adapter from the same listing,
 * so a row position indexes straight into files. Tapping a directory starts a new instance of this
 * screen for the child path, so going back walks up the activity stack. Tapping a file, or any
 * long press, goes through LongClickListener, which shows a choice dialog and maps the picked
 * label back to an action constant.
 */
package com.draroza.base.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.draroza.base.R;

import log.Logger;
import app.dialog2.ChoiceList;
import app.dialog2.DialogHelper;
import app.handlers.FileSizeFormatter;
import app.menu.BaseActivity;
import app.support.ActivityFinisher;
import app.support.FileUtils;
import app.support.ToastUtils;

import java.io.File;

public class FileBrowserActivity extends BaseActivity {
	public static final int NO_FLAG = 0;

	/**
	 * Reads files and currentPath, which onCreate sets. The position is valid only because the
	 * adapter was built from the same files array in the same order.
	 */
	public final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			File file = files[position];
			if(file.isDirectory()) {
				// Joins the child path with "/". For example, currentPath "/sdcard" and entry
				// "Download" give "/sdcard/Download", which the new instance reads back as
				// extra_path.
				String path = currentPath + "/" + file.getName();

				Intent intent = new Intent(FileBrowserActivity.this, FileBrowserActivity.class);
				intent.putExtra("extra_path", path);
				startActivity(intent);
			} else {
				// A plain tap on a file opens the same action menu as a long press.
				longClickListener.onItemLongClick(parent, view, position, id);
			}
		}
	};

	/**
	 * Declared after itemClickListener, but the anonymous listener reads it only when a click
	 * happens, after construction has finished.
	 */
	public final LongClickListener longClickListener = new LongClickListener(this);

	public ListView listView;
	public File[] files;
	public String currentPath;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_filebrowser);
		listView = (ListView) findViewById(R.id.list);

		// Three states: true for internal, false for external, and null when neither extra gives a
		// storage choice, in which case extra_path is used. "param" takes precedence over
		// "extra_internal". An unrecognized param value logs a warning and leaves this null.
		Boolean internal = null;
		Intent intent = getIntent();
		if(intent.hasExtra("param")) {
			String param = intent.getStringExtra("param");
			if("INTERNAL".equals(param)) {
				internal = true;
			} else if("EXTERNAL".equals(param)) {
				internal = false;
			} else {
				Logger.warn();
			}
		} else if(intent.hasExtra("extra_internal")) {
			internal = intent.getBooleanExtra("extra_internal", false);
		}

		if(internal != null) {
			if(internal) {
				// Internal storage starts at the package's own data directory.
				currentPath = "/data/data/" + getPackageName();
				getSupportActionBar().setTitle("Internal storage");
			} else {
				// Uses the parent of the app's external cache directory, the app-specific external
				// folder that contains the cache folder.
				currentPath = getExternalCacheDir().getParent();
				getSupportActionBar().setTitle("External storage");
			}
		} else {
			currentPath = getIntent().getStringExtra("extra_path");
			// The title is the last path segment, so "/sdcard/Download" gives "Download". A path
			// with no "/" gives the whole string, because lastIndexOf returns -1 and substring(0)
			// is used.
			String title = currentPath.substring(currentPath.lastIndexOf("/") + 1);
			getSupportActionBar().setTitle(title);
			// Up navigation is shown only for directories opened by path, not for the two storage
			// roots.
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}

		try {
			// listFiles returns null when the path cannot be listed. files.length then throws, the
			// catch swallows it, and no adapter or listeners are set.
			files = new File(currentPath).listFiles();
			String[] filenames = new String[files.length];

			for (int i = 0; i < files.length; i++) {
				File file = files[i];
				// Directories appear as "[Dir] name" and files as the name followed by the size
				// formatted from length().
				filenames[i] = file.isDirectory() ? "[Dir] " + file.getName() :
					file.getName() + " " + FileSizeFormatter.formatSize(file.length());
			}

			ArrayAdapter<String> adapter =
				new ArrayAdapter<String>(this, R.layout.listitem_filebrowser, R.id.path, filenames);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(itemClickListener);
			listView.setOnItemLongClickListener(longClickListener);
		} catch (Exception e) {
			// unreadable directory: the list stays empty
		}
	}

	/**
	 * Keeps its owner explicitly and reads owner.files at press time. The menu entries offered
	 * depend on whether the pressed entry is a file.
	 */
	public final class LongClickListener implements AdapterView.OnItemLongClickListener {
		public final FileBrowserActivity owner;

		public LongClickListener(FileBrowserActivity owner) {
			this.owner = owner;
		}

		@Override public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			final FileBrowserActivity activity = owner;
			final File file = activity.files[position];
			ChoiceList.ChoiceListBuilder builder = new ChoiceList.ChoiceListBuilder();
			// Anything that is not a plain file, directories included, gets only the
			// delete-directory entry.
			if(file.isFile()) {
				builder.addTextItem(ACTION_VIEW_TEXT, "View by text file");
				builder.addTextItem(ACTION_VIEW_JSON, "View by json file");
				builder.addTextItem(ACTION_VIEW_IMAGE, "View by image file");
				builder.addTextItem(ACTION_DELETE_FILE, "Delete file");
				builder.addTextItem(ACTION_COPY_EXTERNAL, "Copy to external dir");
			} else {
				builder.addTextItem(ACTION_DELETE_DIR, "Delete directory");
			}
			// choices pairs each label with its action constant. The dialog index `which` maps
			// back through getValueAt, so the switch does not depend on label order.
			final ChoiceList choices = builder.build();

			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
			dialogBuilder.setItems(choices.getLabels(), new DialogInterface.OnClickListener() {
				@Override public void onClick(DialogInterface dialog, int which) {
					int choice = choices.getValueAt(which);

					switch(choice) {
						case ACTION_DELETE_FILE:
							// A confirmation dialog appears only when delete() reports success; a
							// failed delete shows nothing.
							if(file.delete()) {
								DialogHelper.showMessageDialog(activity.activity, "Deleted", null);
							}
							break;
						case ACTION_DELETE_DIR:
							ToastUtils.showToast(0, "Not implemented", false);
							break;
						case ACTION_COPY_EXTERNAL:
							try {
								// Copies into an external directory named "log-" plus a timestamp
								// and keeps the file name. Any exception is only logged.
								FileUtils.copyFile(file, FileUtils.externalDir("log-" + ActivityFinisher.timestamp(), file.getName()));
							} catch(Exception exception) {
								Logger.logError(exception);
							}
							break;

						case ACTION_VIEW_TEXT:
							// All three viewers start TestViewerActivity. The extra key (textPath,
							// jsonPath or imagePath) tells it how to render the absolute path.
							activity.activity.startActivity(new Intent(activity.activity, TestViewerActivity.class)
								.putExtra("title", "Text viewer")
								.putExtra("textPath", file.getAbsolutePath()));
							break;
						case ACTION_VIEW_JSON:
							activity.activity.startActivity(new Intent(activity.activity, TestViewerActivity.class)
								.putExtra("title", "JSON viewer")
								.putExtra("jsonPath", file.getAbsolutePath()));
							break;
						case ACTION_VIEW_IMAGE:
							activity.activity.startActivity(new Intent(activity.activity, TestViewerActivity.class)
								.putExtra("title", "Image viewer")
								.putExtra("imagePath", file.getAbsolutePath()));
							break;
					}
				}
			});
			dialogBuilder.show();
			// Returning true consumes the long press, so no item click follows it.
			return true;
		}
	}

	/**
	 * These codes only need to be distinct, since they travel through ChoiceList and back into the
	 * switch.
	 */
	private static final int ACTION_DELETE_FILE = 1;
	private static final int ACTION_DELETE_DIR = 2;
	private static final int ACTION_COPY_EXTERNAL = 3;
	private static final int ACTION_VIEW_TEXT = 4;
	private static final int ACTION_VIEW_IMAGE = 5;
	private static final int ACTION_VIEW_JSON = 6;
}
