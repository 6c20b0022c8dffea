package com.jaltalin.linkus.libs.base;

import android.app.PendingIntent;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.os.Build;

/**
 * A ToolBarActivity that receives the NFC tags presented while it is in the foreground. While
 * resumed it holds the NFC foreground dispatch, so every discovered tag comes back to this same
 * activity through onNewIntent (extra NfcAdapter.EXTRA_TAG) instead of starting another app or a
 * new instance. A subclass reads the tag in onNewIntent, and from getIntent() when a tag
 * launched it.
 * <p>
 * On a device without NFC (no adapter) nothing is dispatched.
 */
public abstract class BaseNFCActivity extends ToolBarActivity {

    private NfcAdapter nfcAdapter;
    private PendingIntent nfcPendingIntent;

    public BaseNFCActivity(int layoutId, int titleRes) {
        super(layoutId, titleRes);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (nfcAdapter == null) {
            try {
                nfcAdapter = NfcAdapter.getDefaultAdapter(this);
            } catch (UnsupportedOperationException e) {
                // No NFC hardware.
            }
        }
        if (nfcAdapter == null) {
            return;
        }
        if (nfcPendingIntent == null) {
            Intent intent = new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // The system adds the tag extras to this intent, so it has to stay mutable.
            int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0;
            nfcPendingIntent = PendingIntent.getActivity(this, 0, intent, flags);
        }
        try {
            // No filters and no tech lists: every tag is delivered to this activity.
            nfcAdapter.enableForegroundDispatch(this, nfcPendingIntent, null, null);
        } catch (IllegalStateException | SecurityException e) {
            // NFC turned off or unavailable: the screen works without tag dispatch.
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (nfcAdapter != null) {
            try {
                nfcAdapter.disableForegroundDispatch(this);
            } catch (IllegalStateException | SecurityException e) {
                // Nothing was enabled.
            }
        }
    }
}
