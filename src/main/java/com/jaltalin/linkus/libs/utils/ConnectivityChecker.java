package com.jaltalin.linkus.libs.utils;

import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Diagnostics for the SIP registration: whether the LCS (the cloud link service) answers and
 * whether the phone's network is connected. The results are written to the log and returned.
 */
public final class ConnectivityChecker {

    private static final String TAG = "ConnectivityChecker";
    private static final int TIMEOUT_MS = 5000;

    private ConnectivityChecker() {
    }

    /**
     * Sends a HEAD request to the LCS address and logs the answer. Blocks for up to a few
     * seconds, so it must not run on the main thread.
     *
     * @param lcsUrl the LCS address; a bare host gets "https://"
     * @return true when the server answered with any HTTP status
     */
    public static boolean checkLcsConnection(String lcsUrl) {
        if (TextUtils.isEmpty(lcsUrl)) {
            Log.i(TAG, "LCS check skipped: no address");
            return false;
        }
        String address = lcsUrl.contains("://") ? lcsUrl : "https://" + lcsUrl;
        long start = System.currentTimeMillis();
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(address).openConnection();
            connection.setRequestMethod("HEAD");
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setInstanceFollowRedirects(false);
            int code = connection.getResponseCode();
            Log.i(TAG, "LCS " + address + " answered " + code + " in "
                    + (System.currentTimeMillis() - start) + " ms");
            return true;
        } catch (IOException | RuntimeException e) {
            Log.i(TAG, "LCS " + address + " unreachable after "
                    + (System.currentTimeMillis() - start) + " ms: " + e);
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Logs and returns whether the phone's active network is connected, with its type.
     */
    public static boolean checkNetworkConnected() {
        boolean connected = NetworkUtils2.isNetworkConnected(InitHelper.getContext());
        int type = connected ? NetworkUtils2.getNetworkType(InitHelper.getContext()) : NetworkUtils2.NETWORK_NONE;
        Log.i(TAG, "network connected=" + connected + " type=" + type
                + " server=" + NetworkUtils.isConnected() + " sip=" + NetworkUtils.isRegistered());
        return connected;
    }
}
