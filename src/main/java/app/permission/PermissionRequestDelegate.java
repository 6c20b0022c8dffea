/*
 * Pairs a PermissionBuilder request with its PermissionCallback; the package-private constructor
 * limits creation to the app.permission package.
 */
package app.permission;

import com.permissionx.guolindev.request.PermissionBuilder;

/**
 * === 权限请求委托类 ===
 * 保存权限请求和回调
 */
public class PermissionRequestDelegate {
    private PermissionBuilder request;
    private PermissionCallback callback;

    PermissionRequestDelegate(PermissionBuilder request, PermissionCallback callback) {
        this.request = request;
        this.callback = callback;
    }
}
