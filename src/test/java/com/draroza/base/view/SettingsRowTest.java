/*
 * Clicks rows of TestActivity, the debug screen, to check the two ways a row can behave. A row
 * with a target starts a screen with an extra; a row with an action runs it in place. @Before
 * points AppUtils at this test's application.
 */
package com.draroza.base.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.util.AppUtils;
import com.draroza.base.R;
import com.draroza.base.activity.FileBrowserActivity;
import com.draroza.base.activity.TestActivity;

/** The rows of the app's debug screen, as its layout declares them. */
@RunWith(RobolectricTestRunner.class)
public class SettingsRowTest {

    @Before
    public void settingsOfThisTestsApplication() {
        // AppUtils keeps the first Application it sees; each test has its own.
        AppUtils.appContext = RuntimeEnvironment.getApplication();
    }

    @Test
    public void rowWithATargetOpensThatScreen() {
        TestActivity screen = Robolectric.buildActivity(TestActivity.class).setup().get();
        CommonSettingsView row = screen.findViewById(R.id.test_internal_files);
        assertEquals(screen.getString(R.string.test_internal_files), row.getTitleView().getText().toString());
        // A visible arrow marks a row with a target.
        assertEquals(View.VISIBLE, row.getArrowIconView().getVisibility());

        row.performClick();
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(FileBrowserActivity.class.getName(), started.getComponent().getClassName());
        // The target's intent carries param set to INTERNAL.
        assertEquals("INTERNAL", started.getStringExtra("param"));
    }

    @Test
    public void rowWithAnActionRunsItOnTheScreen() {
        TestActivity screen = Robolectric.buildActivity(TestActivity.class).setup().get();
        // The rows are siblings of the internal-files row, so their parent is searched by title.
        ViewGroup rows = (ViewGroup) screen.findViewById(R.id.test_internal_files).getParent();
        String title = screen.getString(R.string.test_debug_utils);
        // Each child is cast to CommonSettingsView, so any other view among the rows fails the
        // test.
        for (int i = 0; i < rows.getChildCount(); i++) {
            CommonSettingsView row = (CommonSettingsView) rows.getChildAt(i);
            // Each row whose title matches is clicked; if none matches, no toast appears and the
            // check below fails.
            if (title.equals(row.getTitleView().getText().toString())) row.performClick();
        }
        // The action reports its result as the toast "all ok".
        assertEquals("all ok", ShadowToast.getTextOfLatestToast());
    }
}
