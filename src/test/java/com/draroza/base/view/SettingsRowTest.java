package com.draroza.base.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.handlers.BaseLayoutActivity;
import app.menu.BaseTestApplication;
import com.draroza.base.R;
import com.draroza.base.activity.FileBrowserActivity;
import settings.AppSettings;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseTestApplication.class)
public class SettingsRowTest {

    /** A screen of settings rows, as the debug test screen is, with the plain action handler. */
    public static class Host extends BaseLayoutActivity {
        final ActionHandler handler = new ActionHandler(this);

        @Override
        public ActionHandler getController() {
            return handler;
        }
    }

    Host start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Host.class)
                .putExtra("layout", R.layout.activity_test).putExtra("title", "Tests");
        return Robolectric.buildActivity(Host.class, intent).setup().get();
    }

    @Test
    public void rowWithATargetOpensThatScreen() {
        Host host = start();
        assertEquals("Tests", host.getSupportActionBar().getTitle());
        CommonSettingsView row = host.findViewById(R.id.test_internal_files);
        assertEquals(host.getString(R.string.test_internal_files), row.getTitleView().getText().toString());
        assertEquals(View.VISIBLE, row.getArrowIconView().getVisibility());

        row.performClick();
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(FileBrowserActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("INTERNAL", started.getStringExtra("param"));
    }

    @Test
    public void rowOfABooleanSettingTogglesIt() {
        Host host = start();
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.settingTitle, "Pass code")
                .addAttribute(R.attr.settingKey, AppSettings.enabledPasscode.key)
                .build();
        CommonSettingsView row = new CommonSettingsView(host, attrs);
        assertFalse(row.getCheckBoxView().isChecked());

        row.performClick();
        assertTrue(row.getCheckBoxView().isChecked());
        assertTrue(AppSettings.enabledPasscode.getValue());
        row.performClick();
        assertFalse(AppSettings.enabledPasscode.getValue());
    }
}
