/*
 * Keeps a PermissionBuilder request together with its PermissionCallback; only code inside
 * app.permission can construct one, since the constructor is package-private.
 */
package app.permission;

import com.permissionx.guolindev.request.PermissionBuilder;

/**
 * === 权限请求持有者 ===
 * 保存权限请求和回调
 */
public class PermissionRequestHolder {
    private PermissionBuilder request;             // 权限请求
    private PermissionCallback callback; // 回调

    PermissionRequestHolder(PermissionBuilder request, PermissionCallback callback) {
        this.request = request;
        this.callback = callback;
    }
}
