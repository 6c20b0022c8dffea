/*
 * Responds to system locale changes on a BackgroundTask, off the broadcast thread. When logged in
 * with a network, it clears the mobile contact cache, sets the SDK language, updates the IM locale
 * if IM is shown, and recreates notification channels.
 */
package com.jaltalin.linkus.utils.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jaltalin.linkus.App;
import com.jaltalin.linkus.im.ImCache;
import com.jaltalin.linkus.jni.AppSdk;
import com.jaltalin.linkus.libs.utils.BackgroundTask;
import com.jaltalin.linkus.libs.utils.NetworkUtils;
import com.jaltalin.linkus.libs.utils.DeviceTypeUtils;
import com.jaltalin.linkus.libs.utils.NotificationUtils;
import com.jaltalin.linkus.model.ImInfoModel;

import app.call.MobileContactManager;
import app.call.LoginManager;

import log.Logger;

public class LanguageChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context AppContext, Intent intent) {
        String action = intent.getAction();
        if(Intent.ACTION_LOCALE_CHANGED.equals(action)){

            new BackgroundTask<Void, Void, Void>(){

                @Override
                protected Void doInBackground(Void... params) {
                    // Both checks run when the task executes, not when the broadcast arrives. A
                    // locale change made while logged out or offline is not retried here.
                    if(LoginManager.getInstance().isLoggedIn() && NetworkUtils.isNetworkAvailable()){
                        MobileContactManager.getInstance().clearCache();

                        String language = DeviceTypeUtils.getLanguage();
                        String countryCode = DeviceTypeUtils.getCountry();
                        Logger.info("LanguageChangeReceiver language=%s  country=%s", DeviceTypeUtils.getLanguageName(), countryCode);

                        // The device language code is lower-cased before it is passed to the SDK
                        // under the "language" key.
                        AppSdk.configLanguage("language", language.toLowerCase());
                        ImInfoModel imInfo = ImCache.getImInfoModel();
                        // A null cached IM model, or a status for which IM is not shown, skips the
                        // IM locale update, but the notification channels are still recreated.
                        if(imInfo != null && ImCache.isShowIm(imInfo.getImStatus())){
                            ImCache.updateLocale();
                        }
                        NotificationUtils.createNotificationChannels(App.getInstance().getAppContext());
                    }
                    return null;
                }

            }.execute();
        }
    }
}
