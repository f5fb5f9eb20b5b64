/*
 * Shows plain text, a file's text, a pretty-printed JSON file or an image, depending on which
 * Intent extras are present. The extras text, textPath, jsonPath and imagePath are each checked on
 * their own in that order, so several can be given together. All three text sources write to the
 * same TextView, so a later one replaces an earlier one. A missing file or an undecodable image
 * produces a message dialog naming the path.
 */
package com.draroza.base.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.draroza.base.R;

import app.dialog2.DialogHelper;
import app.menu.BaseActivity;
import app.support.FileUtils;

import androidx.appcompat.app.ActionBar;

import java.io.File;

import org.json.JSONObject;

public class TestViewerActivity extends BaseActivity {
	public static final int NO_FLAG = 0;

	public ImageView imageView;
	public TextView textView;

	@Override public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test_viewer);

		imageView = (ImageView) findViewById(R.id.image_view);
		textView = (TextView) findViewById(R.id.text_view);

		Intent intent = getIntent();
		ActionBar actionBar = getSupportActionBar();
		// getSupportActionBar returns null when the theme has no action bar.
		if(actionBar != null) {
			actionBar.setTitle(intent.getStringExtra("title"));
		}

		String text = intent.getStringExtra("text");
		if(!TextUtils.isEmpty(text)) {
			// The text wrapper is made visible only when text is about to be shown.
			findViewById(R.id.text_wrapper).setVisibility(View.VISIBLE);

			textView.setText(text);
		}

		String textPath = intent.getStringExtra("textPath");
		if(!TextUtils.isEmpty(textPath)) {
			File file = new File(textPath);
			// Only existence is checked. Any existing file is read as text, so the "Not text file"
			// dialog means the path was not found.
			if(file.exists()) {
				findViewById(R.id.text_wrapper).setVisibility(View.VISIBLE);

				String textContent = FileUtils.readTextFile(textPath);
				textView.setText(textContent);
			} else {
				DialogHelper.showMessageDialog(activity, textPath + "\nNot text file", null);
			}
		}

		String jsonPath = intent.getStringExtra("jsonPath");
		if(!TextUtils.isEmpty(jsonPath)) {
			File file = new File(jsonPath);
			if(file.exists()) {
				findViewById(R.id.text_wrapper).setVisibility(View.VISIBLE);

				String textContent = FileUtils.readTextFile(jsonPath);
				try {
					JSONObject jsonObject = new JSONObject(textContent);
					// Indented by two spaces. Text that is not a JSON object, including a
					// top-level array, makes the constructor throw and is shown raw.
					textView.setText(jsonObject.toString(2));
				} catch (Exception parseError) {
					textView.setText(textContent);
				}
			} else {
				DialogHelper.showMessageDialog(activity, jsonPath + "\nNot json file", null);
			}
		}

		String imagePath = intent.getStringExtra("imagePath");
		if(!TextUtils.isEmpty(imagePath)) {
			// The view is shown before decoding, so it stays visible but empty when decoding
			// fails.
			imageView.setVisibility(View.VISIBLE);

			// decodeFile returns null for missing or unsupported files, which leads to the dialog.
			Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
			if(bitmap != null) {
				imageView.setImageBitmap(bitmap);
			} else {
				DialogHelper.showMessageDialog(activity, imagePath + "\nNot image file", null);
			}
		}
	}
}
