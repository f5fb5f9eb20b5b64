/*
 * Carries out a settings row's click for the activity it was built with. A boolean setting is
 * toggled first. Then the row's target string picks the action: WebViewActivity with title and URL
 * extras, another class in the activity package started by name, or an http, https or market URI
 * opened for viewing. With a null or "-" target only the toggle, if any, happens.
 */
package com.draroza.base.view;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.draroza.base.activity.WebViewActivity;

import log.Logger;

import settings.SettingItem;
import settings.BooleanSetting;

public class ActionHandler {
	public final Activity activity;

	public ActionHandler(Activity activity) {
		this.activity = activity;
	}

	public void handleAction(String actionKey, SettingItem settingItem,
							 CommonSettingsView settingView, String target) {
		if (settingItem != null && settingItem instanceof BooleanSetting) {
			final BooleanSetting booleanSetting = (BooleanSetting) settingItem;
			CommonSettingsView itemView = settingView;
			// The new value comes from the checkbox, not the setting, so checkbox and setting must
			// start in step.
			boolean newValue = !itemView.getCheckBoxView().isChecked();
			itemView.setChecked(newValue);
			booleanSetting.setValue(newValue);
		}

		if (target != null && !"-".equals(target)) {
			if ("com.draroza.base.activity.WebViewActivity".equals(target)) {
				Intent intent = new Intent(activity, WebViewActivity.class);
				intent.putExtra("title", settingView.getActionParamTitle());
				intent.putExtra("url", settingView.getActionParamUrl());
				activity.startActivity(intent);
			}
			else if (target.startsWith("com.draroza.base.activity.")) {
				try {
					// An unknown class name throws ClassNotFoundException, which is logged, and
					// nothing opens.
					Class<?> cls = Class.forName(target);
					Intent intent = new Intent(activity, cls);
					intent.putExtra("param", settingView.getActionParamExtra());

					CommonSettingsView settingsView = settingView;
					intent.putExtra("layout",
						settingsView.getActionParamLayout());
					intent.putExtra("title",
						settingsView.getActionParamTitle());
					activity.startActivity(intent);
				}
				catch (Exception e) {
					Logger.logException(e);
				}
			}
			else {
				Uri data = Uri.parse(target);
				String scheme = null;
				if (data != null) {
					scheme = data.getScheme();
				}
				// Other schemes are ignored; if no app can view the URI, startActivity throws and
				// the click has no effect.
				if ("http".equals(scheme) || "https".equals(scheme) || "market".equals(scheme)) {
					Intent intent = new Intent(Intent.ACTION_VIEW, data);
					try {
						activity.startActivity(intent);
					}
					catch (Exception e) {
					}
				}
			}
		}

	}

	public interface ActionHost {
		ActionHandler getController();
	}

}
