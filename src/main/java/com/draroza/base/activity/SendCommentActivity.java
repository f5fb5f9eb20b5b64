/*
 * Lets the user type a comment and post it as an HTTP form to a comment board. The text is
 * restored from a string setting and saved back to it, so the comment survives leaving the screen
 * whether or not it was sent. Sending shows a 30-second countdown dialog and numbers the request
 * with the shared client's counter. It signs the app id, app version and OS level into a security
 * key, then enqueues a POST whose response reaches SendCommentCallback together with the dialog.
 */
package com.draroza.base.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.draroza.base.R;

import app.dialog2.DialogHelper;
import app.handlers.SendCommentCallback;
import app.menu.BaseActivity;
import app.support.ActivityFinisher;
import app.support.ToastUtils;

import app.util.AppUtils;

import util.CloseableUtils;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;

import network.ResponseHandler;

import backend.BackendClient;

import settings.StringSetting;

public class SendCommentActivity extends BaseActivity {
	/**
	 * Holds the last text the user entered; it defaults to an empty string.
	 */
	public static final StringSetting lastCommentPref = new StringSetting("last_user_entered_comment", "");
	public EditText commentInput;

	@Override public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_send_comment);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		commentInput = (EditText) findViewById(R.id.comment_input);
		commentInput.setText(lastCommentPref.getValue());
	}

	@Override public final boolean onCreateOptionsMenu(Menu menu) {
		// Item id 1 is what onOptionsItemSelected checks for.
		MenuItem sendItem = menu.add(Menu.NONE, 1, Menu.NONE, R.string.msg_text_send);
		sendItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}

	@Override public final void onDestroy() {
		// Saved on every destroy, so the stored value is the last text typed, whether or not it
		// was sent.
		lastCommentPref.setValue(commentInput.getText().toString());
		super.onDestroy();
	}

	@Override public final boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == 1) {
			String commentText = commentInput.getText().toString();
			// Empty text only shows a hint and sends nothing.
			if(CloseableUtils.isEmpty(commentText)) {
				ToastUtils.showToastResource(R.string.msg_put_comment_first, false);
			} else {
				final AlertDialog progressDialog = DialogHelper.showCountdownDialog(activity, null, 30);

				BackendClient client = BackendClient.Holder.INSTANCE;
				SendCommentCallback callback = new SendCommentCallback(this, progressDialog);

				// values covered by the security key
				String[] signedValues = new String[3];
				String appId = AppUtils.getAppContext().getPackageName();
				// The same three strings are also sent below as the appId, appVersion and
				// osVersion form fields.
				signedValues[0] = appId;
				String appVersion = String.valueOf(ActivityFinisher.versionName());
				signedValues[1] = appVersion;
				int sdkInt = Build.VERSION.SDK_INT;
				String osVersion = String.valueOf(sdkInt);
				signedValues[2] = osVersion;

				// The counter is advanced before use, so a counter at 0 sends requestId 1. The
				// same id feeds both the key and the form.
				long requestId = client.requestCounter + 1L;
				client.requestCounter = requestId;
				String securityKey = BackendClient.createSecurityKey(String.valueOf(requestId), signedValues);

				FormBody.Builder formBuilder = new FormBody.Builder();
				formBuilder.add("appId", appId);
				formBuilder.add("appVersion", appVersion);
				formBuilder.add("osVersion", osVersion);
				formBuilder.add("tag", "COMMENT");
				formBuilder.add("message", "COMMENT");
				formBuilder.add("text", commentText);
				// Repeats both versions in one field. For example, version 2.1 on SDK 30 gives
				// "appVersion:2.1 osVersion:30".
				formBuilder.add("environment", "appVersion:" + appVersion + " osVersion:" + osVersion);
				formBuilder.add("requestId", String.valueOf(requestId));
				formBuilder.add("securityKey", securityKey);
				RequestBody body = formBuilder.build();

				Request.Builder requestBuilder = new Request.Builder();
				requestBuilder.url("http://comments-service.example/board");
				requestBuilder.method("POST", body);
				// The request is queued, not awaited. The result goes through ResponseHandler to
				// the callback that also holds the countdown dialog.
				client.enqueue(requestBuilder.build(), new ResponseHandler(callback));
			}
			// Returns true even when nothing was sent, so the menu item is always consumed here.
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}
}
