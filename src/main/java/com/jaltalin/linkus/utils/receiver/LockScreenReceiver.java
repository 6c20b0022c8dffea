package com.jaltalin.linkus.utils.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jaltalin.linkus.App;
import com.jaltalin.linkus.jni.AppSdk;
import com.jaltalin.linkus.libs.utils.NetworkUtils;
import com.jaltalin.linkus.libs.utils.NotificationUtils;

import log.Logger;

/**
 * Screen on, screen off and unlock. While the screen was off the system may have let the SIP
 * registration lapse (doze), so turning the screen on re-registers at once (registerSipHandler
 * itself checks login and network). Unlocking while one of the app's screens is in front clears
 * the app's notifications, which AppActivityTracker leaves in place while the screen is locked.
 */
public class LockScreenReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_SCREEN_ON.equals(action)) {
            Logger.info("LockScreenReceiver screen on");
            NetworkUtils.refreshNetworkState();
            AppSdk.registerSipHandler();
        } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            Logger.info("LockScreenReceiver screen off");
        } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
            Logger.info("LockScreenReceiver unlocked");
            // crashGuardEnabled is true while the app is in the background.
            if (!App.getInstance().isCrashGuardEnabled()) {
                NotificationUtils.cancelAllNotifications(context);
            }
        }
    }
}
