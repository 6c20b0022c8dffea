/*
 * Rings 1001 from 1002 four times after login and checks each outcome. The first ring is declined,
 * the second answered and then hung up by 1002, the third left until 1002 hangs up, which adds a
 * missed call to the call log. Before the fourth, a push token is given and the process list shows
 * the app in the background; that missed call must post a notification on the miss_call channel.
 */
package app.call.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Process;

import com.jaltalin.linkus.App;
import com.jaltalin.linkus.business.call.CallContainerActivity;
import com.jaltalin.linkus.business.main.MainActivity;
import com.jaltalin.linkus.model.CallLogModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;

import app.calllog.CallLogManager;
import app.push.PushProvider;
import cloud.aioc.defaultdialer.R;
import start.Screens;
import start.Tries;
import stub.pbx.Pbx;
import stub.pbx.Phone;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class, qualifiers = "w360dp-h760dp")
public class IncomingCallTest {

    @Test
    public void anIncomingCallIsDeclinedAnsweredOrMissed() throws Exception {
        shadowOf(App.getInstance()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.BLUETOOTH_CONNECT);
        // The package and the Pbx setting are set before login, so they are already in place when
        // login runs.
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        shadowOf(App.getInstance().getPackageManager()).installPackage(gms);
        Pbx.get().putSetting("firebase", "1");
        Activity main = Robolectric.buildActivity(MainActivity.class, shadowOf(
                Tries.logIn("1001", "Secret1001", "3631A0000001")).getNextStartedActivity()).setup().get();
        Tries.settle();
        // Held for reading 1002's state and recorded events in each round.
        Phone bob = Pbx.get().phone("1002");

        Pbx.get().ringFrom("1002", "1001");
        Activity ring = incomingScreen(main);
        assertTrue(Screens.shows(ring, "Bob Brown") && Screens.shows(ring, "Incoming call"));
        ring.findViewById(R.id.iv_ring_decline).performClick();
        Tries.settle();
        // Declining records an "ended 603" event on 1002's phone.
        assertTrue(bob.events().contains("ended 603"));

        Pbx.get().ringFrom("1002", "1001");
        ring = incomingScreen(main);
        ring.findViewById(R.id.iv_ring_accept).performClick();
        Tries.settle();
        assertEquals("talking", bob.state());
        // The same screen goes on as the call screen and shows a timer.
        assertTrue(Screens.shows(ring, "00:0"));
        bob.hangup();
        Tries.settle();
        // When 1002 hangs up, the screen finishes itself.
        assertTrue(ring.isFinishing());

        Pbx.get().ringFrom("1002", "1001");
        // The screen is built but nothing is tapped, so the call is never answered.
        incomingScreen(main);
        bob.hangup();
        Tries.settle();
        // The entry at index 0 must be the call from 1002, marked as missed.
        CallLogModel missed = CallLogManager.getInstance().getCallLogs().get(0);
        assertEquals("1002", missed.getNumber());
        assertTrue(missed.isMissed());

        // With the push service's token and the app in the background, a missed call is notified.
        PushProvider.onTokenReceived("firebase", "token-1001");
        // The app's own process is listed at IMPORTANCE_CACHED, so a check of the running
        // processes finds the app in the background.
        ActivityManager.RunningAppProcessInfo background = new ActivityManager.RunningAppProcessInfo(
                App.getInstance().getPackageName(), Process.myPid(), null);
        background.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) App.getInstance().getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(background));
        Pbx.get().ringFrom("1002", "1001");
        // No screen is built for this ring; only the notification is checked.
        Tries.settle();
        bob.hangup();
        Tries.settle();
        NotificationManager notifications = (NotificationManager) App.getInstance()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Any posted notification on the miss_call channel passes.
        assertTrue(shadowOf(notifications).getAllNotifications().stream()
                .anyMatch(n -> "com.jaltalin.linkus.miss_call".equals(n.getChannelId())));
    }

    /**
     * The ring's screen may be started from the application or from the main screen; the
     * application is tried first, then the main screen, and the call screen is built from the
     * intent found.
     */
    private static Activity incomingScreen(Activity main) throws InterruptedException {
        Tries.settle();
        Intent intent = shadowOf(App.getInstance()).getNextStartedActivity();
        if (intent == null) {
            intent = shadowOf(main).getNextStartedActivity();
        }
        Activity screen = Robolectric.buildActivity(CallContainerActivity.class, intent).setup().get();
        Tries.settle();
        return screen;
    }
}
