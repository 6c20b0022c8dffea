package app.permission;

import com.permissionx.guolindev.request.a_2;

/**
 * === 权限请求委托类 ===
 * 保存权限请求和回调
 */
public class PermissionRequestDelegate {
    private a_2 request;
    private PermissionCallback callback;

    /**
     * Package-private, so only classes in app.permission can create it.
     */
    PermissionRequestDelegate(a_2 request, PermissionCallback callback) {
        this.request = request;
        this.callback = callback;
    }
}
