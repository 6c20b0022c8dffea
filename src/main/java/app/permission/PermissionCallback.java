/*
 * Receives the outcome of a permission request: granted, denied, or a list needing rationale.
 */
package app.permission;

import java.util.List;

/**
 * === 权限回调 ===
 */
public interface PermissionCallback {

    void onGranted();

    void onDenied();

    /**
     * @param rationaleList 权限列表
     */
    void onRationaleRequired(List<String> rationaleList);
}
