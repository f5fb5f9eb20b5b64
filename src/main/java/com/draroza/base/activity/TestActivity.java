/*
 * A debug screen built from a settings layout whose actions are routed by name to test routines.
 * getController gives the base class settingsListener, whose handleAction matches the action
 * string. The actions cover crash and logging checks, a backend version check, a license request,
 * and toasts showing the client's canSend result at several levels. Unmatched actions go to the
 * base ActionHandler.
 */
package com.draroza.base.activity;

import android.os.Bundle;

import com.draroza.base.R;

import app.dialog2.DialogHelper;
import app.handlers.BaseLayoutActivity;
import app.handlers.CrashTestRunnable;
import app.handlers.TestCallback;
import app.support.LicenseVerifier;
import app.support.ToastUtils;

import com.draroza.base.view.ActionHandler;
import com.draroza.base.view.CommonSettingsView;

import concurrent.task.CommonExecutors;
import concurrent.task.SafeCallback;

import backend.BackendClient;
import backend.CrashException;

import version.VersionInfo;

import settings.SettingItem;

public class TestActivity extends BaseLayoutActivity {
	public static final int NO_FLAG = 0;

	public final ActionHandler settingsListener = new ActionHandler(this) {
		@Override public void handleAction(String action, SettingItem item, CommonSettingsView view, String param) {
			if("test_logging".equals(action)) {
				// Runs the crash-test runnable on a common executor. The toast tells the tester to
				// look for the report on the backend dashboard.
				CommonExecutors.executeWithStackTrace(new CrashTestRunnable());
				ToastUtils.showToast(0, "Plz confirm comments-service dashboard", false);
			} else if("test_version".equals(action)) {
				final TestActivity activity = TestActivity.this;
				// Either outcome is shown in a message dialog, and failures include the
				// exception's toString.
				BackendClient.Holder.INSTANCE.checkVersion(new SafeCallback<VersionInfo>() {
					@Override public void handleError(Exception exception) {
						DialogHelper.showMessageDialog(activity.activity, "checkVersion failed\n" + exception.toString(), null);
					}

					@Override public void handleSuccess(VersionInfo result) {
						DialogHelper.showMessageDialog(activity.activity, result.toString(), null);
					}
				});
			} else if("test_crash".equals(action)) {
				// Throws out of handleAction, so the exception propagates to whatever dispatched
				// the action.
				throw new CrashException("test", new RuntimeException("crash"));
			} else if("test_debug_utils".equals(action)) {
				new RuntimeException("assert2");
				ToastUtils.showToast(0, "all ok", false);
			} else if("test_promotion".equals(action)) {
				LicenseVerifier.requestLicense("a", new TestCallback(TestActivity.this));
			} else if("test_can_send_warn".equals(action)) {
				BackendClient backend = BackendClient.Holder.INSTANCE;
				// The toasts label the canSend levels: 2 as debug, 4 as warning, 5 as error and 6
				// as fatal.
				ToastUtils.showToast(0, "debug: " + backend.canSend(2), false);
				ToastUtils.showToast(0, "warning: " + backend.canSend(4), false);
			} else if("test_can_send_error".equals(action)) {
				ToastUtils.showToast(0, "error: " + BackendClient.Holder.INSTANCE.canSend(5), false);
			} else if(("test_can_send_fatal".equals(action))) {
				ToastUtils.showToast(0, "fatal: " + BackendClient.Holder.INSTANCE.canSend(6), false);
			} else {
				super.handleAction(action, item, view, param);
			}
		}
	};

	@Override public final void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate runs.
		layoutResId = R.layout.activity_test;
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override public final ActionHandler getController() {
		return settingsListener;
	}
}
