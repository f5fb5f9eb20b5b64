/*
 * Lets the user browse directories and return one as the activity result. onCreate connects a
 * DirectoryBrowser to the container with a directories-only filter and a case-insensitive name
 * sort. It then shows the first storage root once storage permission is available, either
 * immediately or later in interceptPermissionResult. The action bar carries a one-line help text.
 * Menu items switch roots, create a folder, refresh, or finish with the current path in the "path"
 * extra. Back steps up one directory while staying under rootPath and leaves the screen only from
 * the root.
 */
package com.draroza.base.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import com.draroza.base.R;

import app.dialog2.ChoiceList;
import app.dialog2.DialogHelper;
import app.dialog2.InputDialogBuilder;
import app.menu.BaseActivity;
import app.support.ScreenUtils;
import app.support.ToastUtils;
import kotlin.Triple;

import permissions.PermissionRequest;
import permissions.PermissionUtils;

import directory.AutoSizeTextView;
import directory.ChoiceClickListener;
import directory.DirectoryBrowser;
import directory.DirectoryEntry;
import directory.NameInputCallback;

import androidx.appcompat.app.ActionBar;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Comparator;

public class SelectDirectoryActivity extends BaseActivity {
	public static final int NO_FLAG = 0;

	/**
	 * These shared instances are handed to the browser in onCreate.
	 */
	public final DirectoryFilter directoryFilter = new DirectoryFilter();
	public final NameComparator nameComparator = new NameComparator();

	/**
	 * Created in onCreate. The menu, permission and back handlers read its roots, rootPath and
	 * current.
	 */
	public DirectoryBrowser browser;

	@Override public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_select_directory);
		FrameLayout container = (FrameLayout) findViewById(R.id.container);
		browser = new DirectoryBrowser(container);
		browser.filter = directoryFilter;
		browser.comparator = nameComparator;

		// 1002: request code of the storage permission request
		boolean canAccess = PermissionUtils.requestPermissions(this, PermissionUtils.PERMISSIONS, 1002);
		// When access is not yet granted, the first directory is shown from
		// interceptPermissionResult instead, which repeats these same root-selection steps.
		if(canAccess) {
			File[] roots = browser.roots;
			if(roots.length > 0) {
				File root = roots[0];
				// A null first root leaves nothing shown.
				if(root != null) {
					browser.rootPath = root.getAbsolutePath();
					browser.showDirectory(browser.rootPath, false);
				}
			}
		}

		AutoSizeTextView textView = new AutoSizeTextView(activity);
		// The maximum size is the same 20dip, converted to pixels, as the starting size set on the
		// next line.
		textView.setMaxTextSize(ScreenUtils.dipToPx(activity, 20.0F));
		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
		textView.setSingleLine();
		textView.setText(R.string.msg_select_directory_help);
		textView.setTextColor(Color.WHITE);
		textView.setGravity(Gravity.CENTER_VERTICAL);
		LinearLayout wrapper = new LinearLayout(activity);
		wrapper.setOrientation(LinearLayout.VERTICAL);
		wrapper.setGravity(Gravity.CENTER_VERTICAL);
		wrapper.addView(textView);
		// The wrapper fills the custom-view area, so its vertical centering applies across the
		// bar's full height.
		ActionBar.LayoutParams layoutParams =
			new ActionBar.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setCustomView(wrapper, layoutParams);
	}

	@Override public final boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.select_directory, menu);
		File[] roots = browser.roots;
		// With fewer than two roots there is nothing to switch to, so the item is hidden.
		if(roots.length < 2) {
			menu.findItem(R.id.change).setVisible(false);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override public final boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == R.id.change) {
			File[] roots = browser.roots;
			if(roots.length == 0) {
				ToastUtils.showToastResource(R.string.msg_no_available_target, false);
			} else {
				ArrayList<Triple<String, Integer, Integer>> items = new ArrayList<>();
				for (int i = 0; i < roots.length; i++) {
					File root = roots[i];
					if(root == null) {
						continue;
					}
					// The first root is labelled by its path alone. Later roots get "SD-card(n)"
					// appended, with n one-based, so index 1 gives "SD-card(2)". The third Triple
					// value keeps the real root index, even when null roots were skipped.
					String label = i < 1 ? root.getAbsolutePath() : roots[i].getAbsolutePath() + " " +
						"SD-card" + "(" + (i + 1) + ")";
					items.add(new Triple<String, Integer, Integer>(label, 0, i));
				}
				final ChoiceList choices = new ChoiceList(items);
				// If every root is null the list is empty, and this is handled the same way as
				// having no roots.
				if(choices.getLabels().length == 0) {
					ToastUtils.showToastResource(R.string.msg_no_available_target, false);
				} else {
					Context context = browser.container.getContext();
					new AlertDialog.Builder(context)
						.setItems(choices.getLabels(), new ChoiceClickListener(browser, choices))
						.show();
				}
			}
		} else if(item.getItemId() == R.id.create) {
			DirectoryEntry entry = browser.current;
			if(entry != null) {
				// The dialog uses the current entry's view as its context. NameInputCallback
				// receives the entry together with the entered name.
				InputDialogBuilder builder = new InputDialogBuilder(entry.view.getContext());
				builder.setTitleRes(R.string.msg_please_enter_new_name);
				builder.dialogCallback = new NameInputCallback(entry);
				builder.show();
			}
		} else if(item.getItemId() == R.id.refresh) {
			DirectoryEntry entry = browser.current;
			if(entry != null) {
				entry.refresh();
			}
		} else if(item.getItemId() == R.id.select) {
			Intent result = new Intent();
			DirectoryEntry currentEntry = browser.current;
			// Without a current entry the result is an empty path, still returned with RESULT_OK.
			result.putExtra("path", currentEntry != null ? currentEntry.path : "");
			setResult(RESULT_OK, result);
			finish();
		} else {
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override public final boolean interceptPermissionResult(PermissionRequest request) {
		// Results meant for other activities are left alone. Every path through this method
		// returns false.
		if(request.activity != this) {
			return false;
		}
		if(request.allGranted) {
			File[] roots = browser.roots;
			if(roots.length > 0) {
				File root = roots[0];
				if(root != null) {
					browser.rootPath = root.getAbsolutePath();
					browser.showDirectory(browser.rootPath, false);
				}
			}
		} else {
			DialogHelper.showMessageDialog(this, getString(R.string.msg_required_permission_missing), new DialogInterface.OnClickListener() {
				@Override public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			}).setCancelable(false);
		}
		return false;
	}

	@Override public final void onBackPressed() {
		DirectoryEntry entry = browser.current;
		if(entry != null) {
			// The parent is checked by prefix. With rootPath "/storage/emulated/0", going back
			// from ".../0/DCIM" shows the root with the flag false. From the root itself,
			// "/storage/emulated" fails the prefix test and Back leaves the screen.
			String parentPath = new File(entry.path).getParentFile().getAbsolutePath();
			if(parentPath.startsWith(browser.rootPath)) {
				browser.showDirectory(parentPath, !TextUtils.equals(browser.rootPath, parentPath));
				return;
			}
		}
		super.onBackPressed();
	}

	/**
	 * Only directories are passed through to the browser.
	 */
	public static final class DirectoryFilter implements FileFilter {
		@Override public boolean accept(File file) {
			return file.isDirectory();
		}
	}

	/**
	 * A raw Comparator that casts both arguments to File. Comparison ignores case, so "a" sorts
	 * before "B" and "b" equals "B".
	 */
	public static final class NameComparator implements Comparator {
		@Override public int compare(Object lhs, Object rhs) {
			File lhsFile = (File) lhs;
			File rhsFile = (File) rhs;
			return lhsFile.getName().compareToIgnoreCase(rhsFile.getName());
		}
	}
}
