package com.jaltalin.linkus.business.nfc;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;

import com.jaltalin.linkus.App;
import com.jaltalin.linkus.business.login.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import cloud.aioc.defaultdialer.R;
import start.Tries;

/** Steps the NFC tries share. */
final class NfcTries {
    private NfcTries() {
    }

    /** On a phone with NFC, the NFC screen that the login screen's NFC entry opens. */
    static ActivityController<NFCActivity> fromLogin() throws Exception {
        shadowOf(App.getInstance().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Tries.settle();
        login.findViewById(R.id.tv_nfc).performClick();
        return Robolectric.buildActivity(NFCActivity.class, shadowOf(login).getNextStartedActivity()).setup();
    }
}
