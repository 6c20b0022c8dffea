package com.jaltalin.linkus.libs.utils.remoteControlUtil;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;

/**
 * Receives the headset's media buttons. While a call holds the audio
 * ({@link RemoteControlManager#isRegistered}) the button is kept from the other apps, so a
 * press during a call does not start a music player.
 */
public class MediaButtonReceiver extends BroadcastReceiver {

    private static final String TAG = "MediaButtonReceiver";

    @Override
    @SuppressWarnings("deprecation")
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            return;
        }
        KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        if (event == null) {
            return;
        }
        Log.i(TAG, "media button " + KeyEvent.keyCodeToString(event.getKeyCode())
                + " action=" + event.getAction() + " inCall=" + RemoteControlManager.getInstance().isRegistered());
        if (RemoteControlManager.getInstance().isRegistered() && isOrderedBroadcast()) {
            abortBroadcast();
        }
    }
}
