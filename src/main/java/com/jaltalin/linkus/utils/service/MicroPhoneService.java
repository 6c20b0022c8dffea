package com.jaltalin.linkus.utils.service;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import app.call.CallManager;
import log.Logger;

/**
 * Foreground service that runs while calls are going on, so the microphone keeps working while
 * the app is in the background. CallManager.startMicroPhoneService starts it with the ongoing-call
 * notification in the "data" extra, and stops it when the last call ends.
 */
public class MicroPhoneService extends Service {

    /** Id of the ongoing-call notification the service shows. */
    private static final int NOTIFICATION_ID = 7;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Notification notification = intent == null ? null : intent.getParcelableExtra("data");
        if (notification == null) {
            // Started again by the system without the notification: nothing to show, so stop.
            Logger.info("MicroPhoneService started without notification");
            stopSelf();
            return START_NOT_STICKY;
        }
        try {
            startForeground(NOTIFICATION_ID, notification);
        } catch (RuntimeException e) {
            Logger.error(e, "MicroPhoneService startForeground");
            stopSelf();
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        Logger.info("MicroPhoneService onDestroy");
        stopForeground(true);
        // The next call starts the service again only while no intent is kept.
        CallManager.getInstance().setMicroPhoneIntent(null);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
