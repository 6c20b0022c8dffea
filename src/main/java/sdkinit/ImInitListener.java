package sdkinit;

import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;

import com.jaltalin.linkus.App;

import app.manager.ErrorReporter;
import log.Logger;
import monitor.ImSdk;

/**
 * Hears the monitoring SDK's start. Once it runs, the device id that crash reports carry is set as
 * the analytics user id too, so both reports of one device can be matched.
 */
public class ImInitListener implements ImSdk.InitCallback {

    private final App app;

    public ImInitListener(App app) {
        this.app = app;
    }

    @Override
    public Context getContext() {
        return app.getAppContext();
    }

    @Override
    public void onInitSuccess() {
        Logger.info("monitor sdk started");
        Context context = getContext();
        FirebaseAnalytics.getInstance(context).setUserId(ErrorReporter.getDeviceId(context));
    }

    @Override
    public void onInitFailed(String reason) {
        Logger.warn("monitor sdk not started: %s", reason);
    }
}
