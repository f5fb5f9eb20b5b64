package settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.menu.BaseTestApplication;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseTestApplication.class)
public class SettingItemTest {

    @Test
    public void resetRestoresTheDefaultOfUserSettingsOnly() {
        IntSetting user = new IntSetting("test_user_value", 5);
        user.dirty = true;
        IntSetting counter = new IntSetting("test_counter", 0);
        assertEquals(5, user.getValue());

        user.setValue(7);
        counter.setValue(3);
        for (SettingItem item : new SettingItem[]{user, counter}) {
            item.resetToDefault();
        }
        assertEquals(5, user.getValue());
        assertEquals(3, counter.getValue());
        synchronized (SettingItem.LOCK) {
            assertSame(user, SettingItem.ITEMS.get("test_user_value"));
        }
    }
}
