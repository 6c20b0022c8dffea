package app.push;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.google.firebase.messaging.FirebaseMessaging;
import com.jaltalin.linkus.libs.utils.SpUtils;

import app.push.huawei.HuaweiPushProvider;
import app.push.vivo.VivoPushInitializer;
import log.Logger;
import push.xiaomi.XiaomiPush;

/**
 * Chooses the push service of this device (the push mode) and its provider, and keeps whether
 * the running app was woken by a call push (push mode).
 * <p>
 * Modes: "firebase" where Google push is enabled by the PBX and the device has Google Play
 * services, otherwise the vendor's own service on Huawei, Xiaomi and vivo devices; "" where none
 * serves.
 */
public final class PushModeHandler {

    private static final String GMS_PACKAGE = "com.google.android.gms";
    private static final String SP_VIVO_SWITCH = "sp_vivo_push_switch";

    /** True once a call push with a saved push mode reached the app in this process. */
    private static volatile boolean pushMode;

    private final String mode;

    private PushModeHandler(String mode) {
        this.mode = mode;
    }

    /** The handler of a call push that came in through the given push mode. */
    public static PushModeHandler create(Context context, String mode) {
        return new PushModeHandler(mode);
    }

    /**
     * Marks the app as woken by a call push, so that a later tap on the call notification opens
     * the call screen (see CallManager.jumpToCallActivity).
     */
    public void handle(Context context) {
        Logger.info("PushModeHandler handle call push, mode:%s", mode);
        pushMode = true;
    }

    public static boolean isPushMode() {
        return pushMode;
    }

    /**
     * Whether this device can take Google (Firebase) push: it has Google Play services and is not
     * in the China region, where Google's servers cannot be reached.
     */
    public static boolean isSupportGooglePush(Context context, boolean isServiceAble, boolean isChina) {
        boolean hasGms;
        try {
            context.getPackageManager().getPackageInfo(GMS_PACKAGE, 0);
            hasGms = true;
        } catch (PackageManager.NameNotFoundException e) {
            hasGms = false;
        }
        Logger.info("isSupportGooglePush serviceAble:%b, hasGms:%b, china:%b", isServiceAble, hasGms, isChina);
        return hasGms && !isChina;
    }

    /**
     * Firebase when the PBX enabled it and the device supports it, else the vendor's service of
     * this device, else "".
     */
    public static String getPushMode(Context context, boolean isServiceAble, boolean isSupportGooglePush) {
        if (isServiceAble && isSupportGooglePush) {
            return "firebase";
        }
        if (isHuaweiDevice()) {
            return "huawei";
        }
        if (isXiaomiDevice()) {
            return "xiaomi";
        }
        if (isVivoDevice()) {
            return "vivo";
        }
        return "";
    }

    /** The provider of a mode that getPushMode returns; null for any other. */
    public static PushProvider getPushProvider(Context context, String mode) {
        switch (mode) {
            case "firebase":
                return new FirebasePushProvider();
            case "huawei":
                return new HuaweiPushProvider();
            case "xiaomi":
                return new XiaomiPush(context);
            case "vivo":
                return new VivoPushInitializer();
            default:
                Logger.info("getPushProvider no provider for mode:%s", mode);
                return null;
        }
    }

    public static boolean isHuaweiDevice() {
        return "huawei".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isHonorDevice() {
        return "honor".equalsIgnoreCase(Build.MANUFACTURER);
    }

    private static boolean isXiaomiDevice() {
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    private static boolean isVivoDevice() {
        return "vivo".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /** Whether the user's vivo push switch was turned on once; kept across starts. */
    public static boolean isSwitchEnabled() {
        return SpUtils.getBoolean(SP_VIVO_SWITCH, false);
    }

    public static void setSwitchEnabled(boolean enabled) {
        SpUtils.putBoolean(SP_VIVO_SWITCH, enabled);
    }

    /** Firebase Cloud Messaging: the token comes from FirebaseMessaging. */
    private static final class FirebasePushProvider extends PushProvider {
        @Override
        public void register(Context context) {
            try {
                FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        PushProvider.saveToken("firebase", task.getResult());
                    } else {
                        Logger.error(task.getException(), "firebase getToken");
                    }
                });
            } catch (IllegalStateException e) {
                // FirebaseApp is not initialised (no google-services configuration).
                Logger.error(e, "firebase register");
            }
        }
    }
}
