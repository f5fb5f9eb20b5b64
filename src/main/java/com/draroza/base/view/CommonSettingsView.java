/*
 * Builds one settings row from the settings_view layout and the CommonSettingsView styled
 * attributes: texts, which parts are visible, action target and parameters, and an optional
 * SettingItem looked up by key. A row is clickable only if it has a target, a setting key or an
 * action key. A click is forwarded to the ActionHandler of a context that implements ActionHost.
 * The same ActionHost check gates showing the setting's current value at construction; in any
 * other context the row shows only its attribute values and clicks do nothing.
 */
package com.draroza.base.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.draroza.base.R;

import app.menu.AttrIds;

import log.Logger;

import java.util.ArrayList;
import java.util.List;

import settings.SettingItem;
import settings.BooleanSetting;

import app.support.ViewHelper;

import util.CloseableUtils;

public class CommonSettingsView extends FrameLayout implements View.OnClickListener {
	public final TextView titleView;

	public final TextView subjectTextView;

	public final TextView valueTextView;

	/**
	 * A null target leaves ActionHandler only the boolean toggle to perform.
	 */
	public String actionTarget;

	public String actionParamTitle;

	public String actionParamUrl;

	public String actionParamExtra;

	public int actionParamLayout;

	public String actionKey;

	public final TextView descriptionView;

	public final ImageView arrowIconView;

	public final CheckBox checkBoxView;

	/**
	 * Resolved once in the constructor; stays null when no key is given or the lookup throws.
	 */
	public SettingItem setting;

	public CommonSettingsView(Context context, AttributeSet attrs) {
		super(context, attrs);

		List<Integer> subTextResIds = new ArrayList<>();
		// Inflation must come first, since every findViewById below searches the inflated
		// children.
		inflate(getContext(), R.layout.settings_view, this);
		titleView = findViewById(R.id.title_text);
		subjectTextView = findViewById(R.id.subject_text);
		valueTextView = findViewById(R.id.value_text);
		checkBoxView = findViewById(R.id.checkbox);
		arrowIconView = findViewById(R.id.arrow_icon);

		descriptionView = findViewById(R.id.description_text);

		// Each number passed to the TypedArray is a position in R.styleable.CommonSettingsView, so
		// reordering that array changes what every read below returns.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CommonSettingsView);
		if (a != null) {
			// Title and subject reveal their wrapping layouts, while value, description, arrow and
			// checkbox reveal the view itself; anything left unset keeps its visibility from
			// settings_view.
			String title = a.getString(10);
			if (CloseableUtils.isNotEmpty(title)) {
				ViewHelper.show(findViewById(R.id.title_layout));
				titleView.setText(title);
			}

			// The color is applied only when the attribute is present, so otherwise the layout's
			// color stays.
			if (a.hasValue(9)) {
				titleView.setTextColor(a.getColor(9, 0xff333333));
			}

			String subject = a.getString(8);
			if (CloseableUtils.isNotEmpty(subject)) {
				ViewHelper.show(findViewById(R.id.subject_layout));
				subjectTextView.setText(subject);
			}

			String value = a.getString(11);
			if (CloseableUtils.isNotEmpty(value)) {
				ViewHelper.show(valueTextView);
				valueTextView.setText(value);
			}

			if (a.getBoolean(12, false)) {
				ViewHelper.show(arrowIconView);
			}

			if (a.getBoolean(13, false)) {
				ViewHelper.show(checkBoxView);
			}

			String description = a.getString(5);
			if (CloseableUtils.isNotEmpty(description)) {
				ViewHelper.show(descriptionView);
				descriptionView.setText(description);
			}

			// Action fields are assigned only for non-empty strings, so an empty attribute leaves
			// them null.
			String target = a.getString(0);
			if (CloseableUtils.isNotEmpty(target)) {
				actionTarget = target;
			}

			String paramTitle = a.getString(3);
			if (CloseableUtils.isNotEmpty(paramTitle)) {
				actionParamTitle = paramTitle;
			}

			String paramUrl = a.getString(4);
			if (CloseableUtils.isNotEmpty(paramUrl)) {
				actionParamUrl = paramUrl;
			}

			String paramExtra = a.getString(1);
			if (CloseableUtils.isNotEmpty(paramExtra)) {
				actionParamExtra = paramExtra;
			}

			// Zero means no layout resource; the field then stays 0, which ActionHandler still
			// sends as the layout extra for other activity targets.
			int paramLayout = a.getResourceId(2, 0);
			if (paramLayout != 0) {
				actionParamLayout = paramLayout;
			}

			String key = a.getString(6);
			if (CloseableUtils.isNotEmpty(key)) {
				actionKey = key;
			}

			String settinItemKey = a.getString(7);
			if (CloseableUtils.isNotEmpty(settinItemKey)) {
				try {
					SettingItem item;
					synchronized (SettingItem.LOCK) {
						item = SettingItem.ITEMS.get(settinItemKey);
					}
					setting = item;
				}
				catch (Exception e) {
					// A failed lookup is only logged, leaving setting null.
					Logger.logException(e);
				}
			}

			boolean hasAction = true;
			// Clickability depends on the key string, not on the lookup result: with a key that
			// matches no item, setting is null yet the row is clickable, and a click then runs
			// only the target routing.
			if (actionTarget == null && !CloseableUtils.isNotEmpty(settinItemKey) && actionKey == null) {
				hasAction = false;
			}
			if (hasAction) {
				this.setOnClickListener(this);
			} else {
				this.setClickable(false);
			}

			if (context instanceof ActionHandler.ActionHost) {
				ActionHandler.ActionHost actionHost = (ActionHandler.ActionHost) context;
				ActionHandler controller = actionHost.getController();
				SettingItem item = setting;
				if (item != null) {
					if (item instanceof BooleanSetting) {
						// setChecked and setValueText also make the checkbox or value text
						// visible, even when the attributes left it hidden.
						setChecked(((BooleanSetting) item).getValue());
					} else {
						setValueText(item.getDisplayValue());
					}
				}
			}

			// Recycling returns the attribute array, so no reads of a may follow it.
			a.recycle();
		}
	}

	public String getActionParamExtra() {
		return actionParamExtra;
	}

	public int getActionParamLayout() {
		return actionParamLayout;
	}

	public String getActionParamTitle() {
		return actionParamTitle;
	}

	public String getActionParamUrl() {
		return actionParamUrl;
	}

	public ImageView getArrowIconView() {
		return arrowIconView;
	}

	public CheckBox getCheckBoxView() {
		return checkBoxView;
	}

	public TextView getDescriptionView() {
		return descriptionView;
	}

	public TextView getSubjectTextView() {
		return subjectTextView;
	}

	public TextView getTitleView() {
		return titleView;
	}

	public String getValueText() {
		return valueTextView.getText().toString();
	}

	public TextView getValueTextView() {
		return valueTextView;
	}

	@Override
	public final void onClick(View v) {
		// Outside an ActionHost context the click is ignored.
		if (getContext() instanceof ActionHandler.ActionHost) {
			ActionHandler.ActionHost actionHost = (ActionHandler.ActionHost) getContext();
			ActionHandler controller = actionHost.getController();
			controller.handleAction(actionKey, setting, this, actionTarget);
		}
	}

	public void setActionParamExtra(String s) {
		this.actionParamExtra = s;
	}

	public void setActionParamLayout(int id) {
		this.actionParamLayout = id;
	}

	public void setActionParamTitle(String s) {
		this.actionParamTitle = s;
	}

	public void setActionParamUrl(String s) {
		this.actionParamUrl = s;
	}

	public void setChecked(boolean checked) {
		if (checkBoxView.getVisibility() != View.VISIBLE) {
			checkBoxView.setVisibility(View.VISIBLE);
		}
		checkBoxView.setChecked(checked);
	}

	public void setValueText(String value) {
		if (valueTextView.getVisibility() != View.VISIBLE) {
			valueTextView.setVisibility(View.VISIBLE);
		}
		valueTextView.setText(value);
	}
}
