/*
 * Checks that unticking message notifications writes msg_notify as no into extension 1001's
 * settings on the PBX and that a rebuilt screen shows the box unticked. The screen is reached from
 * settings, then finished and built again.
 */
package com.jaltalin.linkus.business.setting.messagenotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;

import com.jaltalin.linkus.App;
import com.jaltalin.linkus.business.setting.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cloud.aioc.defaultdialer.R;
import start.MeTab;
import start.Tries;
import stub.pbx.Pbx;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class MessageNotificationSwitchIsKeptTest {

    @Test
    public void switchingMessageNotificationsOffIsKeptOnThePbxAndOnReopening() throws Exception {
        SettingActivity settings = MeTab.settings(SettingActivity.class);
        SettingMessageNotificationActivity screen = MeTab.click(settings,
                settings.findViewById(R.id.setting_msg_notification_tv), SettingMessageNotificationActivity.class);
        CheckBox notify = screen.findViewById(R.id.cb_msg_notification);
        // Notifications start on, so one click turns them off.
        assertTrue(notify.isChecked());
        notify.performClick();
        Tries.settle();
        // The PBX keeps the setting as the string no, not as a boolean.
        assertEquals("no", Pbx.get().extension("1001").getJSONObject("settings").getString("msg_notify"));

        screen.finish();
        SettingMessageNotificationActivity again = Robolectric.buildActivity(SettingMessageNotificationActivity.class).setup().get();
        // The rebuilt screen reads unchecked straight after setup, with no settle.
        assertFalse(((CheckBox) again.findViewById(R.id.cb_msg_notification)).isChecked());
    }
}
