/*
 * Asks for Android runtime permissions and reports the outcome to a
 * PermissionHelper.PermissionCallback. Each request first checks the permissions through denied();
 * if none is missing, the callback hears success at once. Otherwise the request goes to
 * PermissionX from a live FragmentActivity or an added Fragment, and request() maps its answer
 * onto the callback. Without such a host, the callback gets onFailure with whatever is still
 * missing. The lazily created singleton holds no other state.
 */
package app.call;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.jaltalin.linkus.App;
import com.permissionx.guolindev.PermissionX;
import com.permissionx.guolindev.PermissionMediator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import log.Logger;
import permission.PermissionHelper;

/**
 * Asks the user for Android runtime permissions (through PermissionX) and tells whether they are
 * granted. What the PBX lets the user do is permission.PermissionManager's.
 */
public class PermissionManager {

    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a
     * half-built instance.
     */
    private static volatile PermissionManager instance;

    public static PermissionManager getInstance() {
        if (instance == null) {
            synchronized (PermissionManager.class) {
                if (instance == null) {
                    instance = new PermissionManager();
                }
            }
        }
        return instance;
    }

    /** All of {@code permissions} are granted to the app. */
    public boolean hasPermissions(List<String> permissions) {
        // Uses the application context, so it works with no activity at hand; a null list counts
        // as nothing denied and gives true.
        return denied(App.getInstance().getAppContext(), permissions).isEmpty();
    }

    public void requestPermissions(Activity activity, PermissionHelper.PermissionCallback callback, String... permissions) {
        requestPermissions(activity, callback, Arrays.asList(permissions));
    }

    /**
     * Asks for the permissions not granted yet. The callback hears onSuccessful when all are
     * granted (at once when they already were), else onFailure with the ones refused. Without a
     * FragmentActivity to ask from, the missing ones are reported as refused.
     */
    public void requestPermissions(Activity activity, PermissionHelper.PermissionCallback callback, List<String> permissions) {
        // A null activity still allows the granted-check through the application context, but it
        // can never reach PermissionX below.
        Context context = activity != null ? activity : App.getInstance().getAppContext();
        if (grantedAlready(context, callback, permissions)) {
            return;
        }
        // PermissionX is started only from a FragmentActivity that is not finishing; any other
        // activity, or null, takes the failure branch.
        if (activity instanceof FragmentActivity && !activity.isFinishing()) {
            request(PermissionX.init((FragmentActivity) activity), callback, permissions);
        } else {
            Logger.warn("requestPermissions without a FragmentActivity: %s", permissions);
            // The failure list is computed again, so it holds only what is still missing: asking
            // for CAMERA and RECORD_AUDIO with CAMERA granted reports just RECORD_AUDIO.
            callback.onFailure(denied(context, permissions));
        }
    }

    public void requestPermissions(Fragment fragment, PermissionHelper.PermissionCallback callback, String... permissions) {
        List<String> list = Arrays.asList(permissions);
        // A detached fragment has no context, so the check falls back to the application context.
        Context context = fragment.getContext() != null ? fragment.getContext() : App.getInstance().getAppContext();
        if (grantedAlready(context, callback, list)) {
            return;
        }
        // Only an added fragment is passed to PermissionX; otherwise the missing permissions are
        // reported as refused.
        if (fragment.isAdded()) {
            request(PermissionX.init(fragment), callback, list);
        } else {
            callback.onFailure(denied(context, list));
        }
    }

    private boolean grantedAlready(Context context, PermissionHelper.PermissionCallback callback, List<String> permissions) {
        if (denied(context, permissions).isEmpty()) {
            // The callback gets its own modifiable copy, not the fixed-size Arrays.asList view.
            callback.onSuccessful(new ArrayList<>(permissions));
            return true;
        }
        return false;
    }

    private void request(PermissionMediator mediator, PermissionHelper.PermissionCallback callback, List<String> permissions) {
        // PermissionX reports allGranted together with the granted and denied lists; success
        // forwards the granted list and failure forwards only the denied one.
        mediator.permissions(new ArrayList<>(permissions)).request((allGranted, grantedList, deniedList) -> {
            if (allGranted) {
                callback.onSuccessful(grantedList);
            } else {
                Logger.info("permissions denied: %s", deniedList);
                callback.onFailure(deniedList);
            }
        });
    }

    private static List<String> denied(Context context, List<String> permissions) {
        List<String> denied = new ArrayList<>();
        // With no list there is nothing to check, so the result is empty and callers treat it as
        // all granted.
        if (permissions == null) {
            return denied;
        }
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        return denied;
    }
}
