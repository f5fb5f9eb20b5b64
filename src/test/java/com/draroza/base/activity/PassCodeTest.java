/*
 * Exercises the pass code screen in modes 0, 1 and 2, which these tests use to set, clear and
 * confirm a code. It also covers the prompt that BaseActivity raises after time away. Digits are
 * typed by clicking the keypad buttons, and each settings change is read back from AppSettings.
 * The last test moves TimeLimitHolder's limit so the screen looks ten minutes old, then follows a
 * BaseActivity through its lifecycle to see when the prompt starts.
 */
package com.draroza.base.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import app.handlers.TimeLimitHolder;
import app.menu.BaseActivity;
import app.util.AppUtils;
import com.draroza.base.R;
import settings.AppSettings;

@RunWith(RobolectricTestRunner.class)
public class PassCodeTest {

    @Before
    public void settingsOfThisTestsApplication() {
        // AppUtils keeps the first Application it sees; each test has its own.
        AppUtils.appContext = RuntimeEnvironment.getApplication();
    }

    /**
     * Starts the screen in the given mode through the mode extra.
     */
    private PassCodeActivity start(int mode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PassCodeActivity.class).putExtra("mode", mode);
        return Robolectric.buildActivity(PassCodeActivity.class, intent).setup().get();
    }

    private static void type(PassCodeActivity activity, String digits) {
        // The array is indexed by digit value, so '7' - '0' gives 7 and clicks digit7; a character
        // outside 0 to 9 would index outside it.
        int[] ids = {R.id.digit0, R.id.digit1, R.id.digit2, R.id.digit3, R.id.digit4,
                R.id.digit5, R.id.digit6, R.id.digit7, R.id.digit8, R.id.digit9};
        for (char c : digits.toCharArray()) {
            activity.findViewById(ids[c - '0']).performClick();
        }
        // Advancing the main looper by 300 ms runs what the clicks scheduled in that window before
        // the next entry or assertion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    @Test
    public void lockStoresTheCodeEnteredTwice() {
        PassCodeActivity activity = start(0);
        // A mismatched pair, 1234 then 1235, leaves the screen open and the stored code empty.
        type(activity, "1234");
        type(activity, "1235");
        assertFalse(activity.isFinishing());
        assertEquals("", AppSettings.userPasscode.getValue());

        // Entering 1234 twice stores it, turns the pass code on and finishes the screen.
        type(activity, "1234");
        type(activity, "1234");
        assertTrue(activity.isFinishing());
        assertEquals("1234", AppSettings.userPasscode.getValue());
        assertTrue(AppSettings.enabledPasscode.getValue());
    }

    @Test
    public void confirmLetsOnlyTheRightCodeThrough() {
        AppSettings.userPasscode.setValue("4711");
        AppSettings.enabledPasscode.setValue(true);
        PassCodeActivity activity = start(2);
        // A wrong code keeps the screen open and shows passcode_not_match under the title.
        type(activity, "1111");
        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.passcode_not_match),
                ((TextView) activity.findViewById(R.id.subtitleView)).getText().toString());

        type(activity, "4711");
        assertTrue(activity.isFinishing());
        // Confirming the right code leaves the pass code enabled.
        assertTrue(AppSettings.enabledPasscode.getValue());
    }

    @Test
    public void unlockClearsTheCode() {
        AppSettings.userPasscode.setValue("4711");
        AppSettings.enabledPasscode.setValue(true);
        PassCodeActivity activity = start(1);
        type(activity, "4711");
        assertTrue(activity.isFinishing());
        // Unlocking turns the pass code off and empties the stored code.
        assertFalse(AppSettings.enabledPasscode.getValue());
        assertEquals("", AppSettings.userPasscode.getValue());
    }

    @Test
    public void screenAsksForTheCodeAfterTenMinutesAway() {
        AppSettings.enabledPasscode.setValue(true);
        TimeLimitHolder holder = TimeLimitHolder.Holder.INSTANCE;
        // 10 * 60 * 1000 is 600,000 ms, so the limit lies ten minutes in the past.
        holder.limit = System.currentTimeMillis() - 10 * 60 * 1000;
        ActivityController<BaseActivity> screen = Robolectric.buildActivity(BaseActivity.class).setup();
        Intent prompt = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals(PassCodeActivity.class.getName(), prompt.getComponent().getClassName());
        // The prompt starts PassCodeActivity in mode 2, the confirm mode; the -1 default only
        // marks a missing extra.
        assertEquals(2, prompt.getIntExtra("mode", -1));

        // Back within ten minutes: no prompt.
        screen.pause().stop();
        screen.restart().resume();
        assertNull(shadowOf(screen.get()).getNextStartedActivity());

        // Without a pass code nothing is asked.
        AppSettings.enabledPasscode.setValue(false);
        // A limit of 0 lies far in the past, so only the disabled setting keeps the prompt away
        // here.
        holder.limit = 0;
        assertNull(shadowOf(Robolectric.buildActivity(BaseActivity.class).setup().get()).getNextStartedActivity());
    }
}
