package permission;

import java.util.List;

/**
 * Types of the Android runtime-permission requests made through app.call.PermissionManager.
 */
public final class PermissionHelper {

    private PermissionHelper() {
    }

    /**
     * The answer to one request: onSuccessful when every permission asked for is granted, else
     * onFailure with the permissions that were not.
     */
    public interface PermissionCallback {
        void onSuccessful(List<String> grantedPermissions);

        void onFailure(List<String> deniedPermissions);
    }
}
