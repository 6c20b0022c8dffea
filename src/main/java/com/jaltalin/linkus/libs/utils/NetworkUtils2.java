package com.jaltalin.linkus.libs.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The phone's own network, as ConnectivityManager reports it. The type codes of
 * {@link #getNetworkType} are the ones the SDK takes for a (cached) login and in call reports.
 * <p>
 * NetworkInfo is read on purpose: it answers the same on every API level the app supports.
 */
@SuppressWarnings("deprecation")
public final class NetworkUtils2 {

    /** No active network. */
    static final int NETWORK_NONE = 0;
    /** Wi-Fi. */
    static final int NETWORK_WIFI = 1;
    /** Mobile data. */
    static final int NETWORK_MOBILE = 2;
    /** Any other transport (Ethernet, VPN, Bluetooth tethering, ...). */
    static final int NETWORK_OTHER = 3;

    private NetworkUtils2() {
    }

    /**
     * True when there is an active network that is connected or about to be.
     */
    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnectedOrConnecting();
    }

    /**
     * True when the active network is connected and can carry data.
     */
    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    /**
     * True when the active network is connected mobile data.
     */
    public static boolean isMobileNetwork(Context context) {
        return getNetworkType(context) == NETWORK_MOBILE;
    }

    /**
     * The type of the connected active network: {@link #NETWORK_NONE}, {@link #NETWORK_WIFI},
     * {@link #NETWORK_MOBILE} or {@link #NETWORK_OTHER}.
     */
    public static int getNetworkType(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null || !info.isConnected()) {
            return NETWORK_NONE;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return NETWORK_WIFI;
            case ConnectivityManager.TYPE_MOBILE:
            case ConnectivityManager.TYPE_MOBILE_DUN:
            case ConnectivityManager.TYPE_MOBILE_HIPRI:
            case ConnectivityManager.TYPE_MOBILE_MMS:
            case ConnectivityManager.TYPE_MOBILE_SUPL:
            case ConnectivityManager.TYPE_WIMAX:
                return NETWORK_MOBILE;
            default:
                return NETWORK_OTHER;
        }
    }

    private static NetworkInfo activeNetwork(Context context) {
        if (context == null) {
            return null;
        }
        Context app = context.getApplicationContext();
        ConnectivityManager manager = (ConnectivityManager) (app != null ? app : context)
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return null;
        }
        try {
            return manager.getActiveNetworkInfo();
        } catch (SecurityException e) {
            // ACCESS_NETWORK_STATE missing: the state cannot be known.
            return null;
        }
    }
}
