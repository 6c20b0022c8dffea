package com.jaltalin.linkus.libs.utils;

import android.content.Context;
import android.os.SystemClock;

/**
 * The app's connection state: the link to the PBX server, the SIP registration, and the
 * throttling of SIP registrations. The phone's own network is read through
 * {@link NetworkUtils2}; the methods here without a context use the application context that
 * {@link InitHelper#init} keeps.
 * <p>
 * The server link is marked up when the SDK reports a (re)connection and down when it reports an
 * interruption, at logout, and when a cached login is started again. The SIP registration is
 * marked by the time of its last success; 0 means not registered.
 */
public final class NetworkUtils {

    /**
     * While registered, a new registration is sent only this long after the previous attempt,
     * unless the throttle was reset (registration data changed, incoming call, app state change).
     */
    static final long REREGISTER_INTERVAL_MS = 30_000L;

    /** registerSipHandler queues at most one registration within this time. */
    static final long REGISTER_CHECK_INTERVAL_MS = 1_000L;

    private static final int TYPE_UNKNOWN = -1;

    private static volatile boolean connected;
    private static volatile long registeredTime;
    private static volatile long lastRegisterTime;
    private static volatile long lastCheckTime;
    private static volatile int lastNetworkType = TYPE_UNKNOWN;

    private NetworkUtils() {
    }

    // ---- phone network ----

    /**
     * True when the phone has a network (connected or connecting). False before
     * {@link InitHelper#init} has given a context.
     */
    public static boolean isNetworkAvailable() {
        return NetworkUtils2.isNetworkAvailable(InitHelper.getContext());
    }

    /**
     * True when the phone has a network (connected or connecting).
     */
    public static boolean isNetworkAvailable(Context context) {
        return NetworkUtils2.isNetworkAvailable(context);
    }

    /**
     * True when the phone's active network is connected.
     */
    public static boolean isNetworkConnected(Context context) {
        return NetworkUtils2.isNetworkConnected(context);
    }

    /**
     * Takes the current network type as the reference for {@link #isNetworkUnchanged} and clears
     * the registration throttles, so that the next registerSipHandler goes out at once. Called
     * when the app goes to the foreground or background and when a call push arrives.
     */
    public static void refreshNetworkState() {
        lastNetworkType = currentNetworkType();
        reset();
    }

    /**
     * True when the network type is still the one last seen (by this check or by
     * {@link #refreshNetworkState}). A change is reported once: the new type becomes the
     * reference, so the next call returns true again.
     */
    public static boolean isNetworkUnchanged() {
        int current = currentNetworkType();
        int previous = lastNetworkType;
        lastNetworkType = current;
        return previous == TYPE_UNKNOWN || previous == current;
    }

    // ---- PBX server link ----

    /**
     * Marks the link to the PBX server up or down.
     */
    public static void setConnected(boolean isConnected) {
        connected = isConnected;
    }

    /**
     * True while the link to the PBX server is up.
     */
    public static boolean isConnected() {
        return connected;
    }

    /**
     * True when the phone's network is connected and the PBX server link is up.
     */
    public static boolean isServiceConnected(Context context) {
        return NetworkUtils2.isNetworkConnected(context) && connected;
    }

    // ---- SIP registration ----

    /**
     * Sets the time (ms) of the last successful SIP registration; 0 marks SIP as not registered.
     */
    public static void setTimestamp(long timeMillis) {
        registeredTime = timeMillis;
    }

    /**
     * True while SIP is registered.
     */
    public static boolean isRegistered() {
        return registeredTime > 0;
    }

    /**
     * Stores the time (ms) of the last registration attempt; 0 lets the next one go out at once.
     */
    public static void setLastRegisterTime(long timeMillis) {
        lastRegisterTime = timeMillis;
    }

    /**
     * True when a SIP registration may be sent now: always when not registered, otherwise once
     * {@link #REREGISTER_INTERVAL_MS} have passed since the last attempt.
     */
    public static boolean isSipRegisterAllowed() {
        long last = lastRegisterTime;
        if (!isRegistered() || last <= 0) {
            return true;
        }
        long elapsed = System.currentTimeMillis() - last;
        return elapsed < 0 || elapsed >= REREGISTER_INTERVAL_MS;
    }

    /**
     * Stores the time (elapsed-realtime ms) at which registerSipHandler last queued a
     * registration; 0 clears it.
     */
    public static void setLastCheckTime(long timeMillis) {
        lastCheckTime = timeMillis;
    }

    /**
     * Whether registerSipHandler may queue a registration: only when logged in, with a network,
     * and not within {@link #REGISTER_CHECK_INTERVAL_MS} of the previous one. A true answer
     * counts as the new check time.
     */
    public static boolean canRegisterSip(boolean loggedIn) {
        if (!loggedIn || !isNetworkAvailable()) {
            return false;
        }
        synchronized (NetworkUtils.class) {
            long now = SystemClock.elapsedRealtime();
            long last = lastCheckTime;
            if (last > 0 && now - last < REGISTER_CHECK_INTERVAL_MS) {
                return false;
            }
            lastCheckTime = now;
            return true;
        }
    }

    /**
     * Clears both registration throttles, so the next registration goes out at once.
     */
    public static void reset() {
        lastRegisterTime = 0L;
        lastCheckTime = 0L;
    }

    private static int currentNetworkType() {
        Context context = InitHelper.getContext();
        return context == null ? TYPE_UNKNOWN : NetworkUtils2.getNetworkType(context);
    }
}
