/*
 * Registers this device with the Xiaomi push SDK and stores the token it reports under the
 * "xiaomi" key via PushProvider.saveToken. The app id and key are read from meta-data when the
 * provider is constructed.
 */
package push.xiaomi;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.mipush.sdk.MiPushClient;
import com.jaltalin.linkus.libs.utils.LocalLanguageManager;
import com.jaltalin.linkus.libs.utils.ScreenUtils;

import log.Logger;

import app.push.PushProvider;

public class XiaomiPush extends PushProvider {
    /**
     * Static, so each new instance overwrites the values that every instance reads in register.
     */
    private static String appId;
    private static String appKey;

    public XiaomiPush(Context context) {
        appId = LocalLanguageManager.getMetaData(context, "XIAOMI_APP_ID");
        appKey = LocalLanguageManager.getMetaData(context, "XIAOMI_APP_KEY");
    }

    @Override
    public void unregister(Context context) {
        MiPushClient.o(context);
    }

    @Override
    public void register(Context context) {
        // 通知权限不支持
        if (!ScreenUtils.isPushSupported(context)) {
            return;
        }

        // Both id and key must be non-empty; otherwise nothing is registered and no token is
        // saved.
        if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(appKey)) {
            // 注册Miui Push
            MiPushClient.I(context, appId, appKey);
            String token = MiPushClient.C(context);
            // Only whether the token is empty is logged, never the token itself.
            Logger.log("XiaoMi token===" + (TextUtils.isEmpty(token) ? "empty" : "***"));
            if (!TextUtils.isEmpty(token))
                PushProvider.saveToken("xiaomi", token);
        }
    }

}
