package app.permission;

import com.permissionx.guolindev.request.a_2;

/**
 * === 权限请求持有者 ===
 * 保存权限请求和回调
 */
public class PermissionRequestHolder {
    /**
     * Set only by the constructor and never reassigned in this class.
     */
    private a_2 request;             // 权限请求
    private PermissionCallback callback; // 回调

    /**
     * Package-private, so only classes in app.permission can create it.
     */
    PermissionRequestHolder(a_2 request, PermissionCallback callback) {
        this.request = request;
        this.callback = callback;
    }
}
