package com.jaltalin.linkus.business.nfc;

import android.content.Context;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;

/**
 * Writes the login details onto NFC tags (the NFC screens of business.nfc).
 */
public class NFCWriter {

    private NFCWriter() {
    }

    /**
     * True when the device has NFC hardware and an adapter to reach it, so the login screen can
     * offer its NFC entry.
     */
    public static boolean isSupported(Context context) {
        if (context == null || !context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC)) {
            return false;
        }
        try {
            return NfcAdapter.getDefaultAdapter(context) != null;
        } catch (UnsupportedOperationException e) {
            return false;
        }
    }
}
