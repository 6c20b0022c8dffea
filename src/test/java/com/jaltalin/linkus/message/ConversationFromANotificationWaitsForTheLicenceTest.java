/*
 * Checks that tapping a new-message notification opens MessageActivity with its text input
 * disabled. The notification's intents are replayed in order: MainActivity from the first intent,
 * then the conversation from the last.
 */
package com.jaltalin.linkus.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.jaltalin.linkus.App;
import com.jaltalin.linkus.business.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.push.NotificationHelper;
import cloud.aioc.defaultdialer.R;
import start.Tries;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class ConversationFromANotificationWaitsForTheLicenceTest {

    @Test
    public void theConversationOpensWithItsInputClosed() throws Exception {
        Tries.logIn("1001", "Secret1001", "3631A0000001");
        Context context = App.getInstance();
        // Posts one notification for the given number and text; the test reads it back from the
        // notification manager.
        new NotificationHelper().notifyNewMessage(context, "+15550100", "hello", 7);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        // The saved intents are the stack that the PendingIntent would start on a tap.
        Intent[] tapped = shadowOf(notification.contentIntent).getSavedIntents();
        // The last intent is the screen that finally shows, and it must target MessageActivity.
        Intent open = tapped[tapped.length - 1];
        assertEquals(MessageActivity.class.getName(), open.getComponent().getClassName());

        // The main screen is built from the first intent before the conversation, as the intent
        // stack orders them.
        Robolectric.buildActivity(MainActivity.class, tapped[0]).setup();
        MessageActivity screen = Robolectric.buildActivity(MessageActivity.class, open).setup().get();
        Tries.settle();

        // The input must be disabled once the screen has settled.
        assertFalse(screen.findViewById(R.id.editTextMessage).isEnabled());
    }
}
