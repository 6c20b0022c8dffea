/*
 * Obtains a Huawei push token for the app id read from the AGConnect config and stores it under
 * "huawei" through PushProvider.saveToken; unregister does nothing.
 */
package app.push.huawei;

import android.content.Context;

import com.huawei.agconnect.config.AGConnectServicesConfig;
import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.common.ApiException;

import log.Logger;

import app.push.PushProvider;

public class HuaweiPushProvider extends PushProvider {
    @Override
    public void unregister(Context context) {

    }

    @Override
    public void register(Context context) {
        try {
            String appId = AGConnectServicesConfig.fromContext(context).getString("client/app_id");
            String tk = HmsInstanceId.getInstance(context).getToken(appId, "HCM");
            PushProvider.saveToken("huawei", tk);
            Logger.debug("huawei init token:%s", tk);
        } catch (ApiException e) {
            Logger.error(e, "huawei init");
        }
    }
}
