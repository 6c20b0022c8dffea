package app.floatpermission;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import log.Logger;

/**
 * Asks for the permission to draw over other apps (needed by float windows). The system settings
 * page for it is opened from a headless fragment, which hears when the user comes back and then
 * reports whether the permission is granted now.
 */
public final class OverlayPermissionHelper {

    private static final String FRAGMENT_TAG = "overlay_permission";
    private static final int REQUEST_CODE = 0x0F10;

    public interface OnPermissionResult {
        void onResult(boolean isGranted);
    }

    private OverlayPermissionHelper() {
    }

    public static void requestPermission(Activity activity, OnPermissionResult callback) {
        if (Settings.canDrawOverlays(activity)) {
            callback.onResult(true);
            return;
        }
        FragmentManager manager = activity.getFragmentManager();
        RequestFragment fragment = new RequestFragment();
        fragment.callback = callback;
        manager.beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
    }

    /**
     * Opens the settings page once it is attached and removes itself when the user returns.
     */
    public static class RequestFragment extends Fragment {
        OnPermissionResult callback;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Activity activity = getActivity();
            // A fragment restored after the activity was recreated has lost its caller; it only
            // goes away when the user returns.
            if (savedInstanceState != null) {
                return;
            }
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + activity.getPackageName()));
            try {
                startActivityForResult(intent, REQUEST_CODE);
            } catch (ActivityNotFoundException e) {
                Logger.error(e, "requestOverlayPermission");
                finish(activity);
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (requestCode == REQUEST_CODE) {
                finish(getActivity());
            }
        }

        private void finish(Activity activity) {
            if (activity == null) {
                return;
            }
            boolean granted = Settings.canDrawOverlays(activity);
            Logger.info("overlay permission granted:%b", granted);
            activity.getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (callback != null) {
                callback.onResult(granted);
                callback = null;
            }
        }
    }
}
