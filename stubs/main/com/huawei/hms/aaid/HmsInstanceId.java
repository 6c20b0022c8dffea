// Stand-in for HMS Core's HmsInstanceId (com.huawei.hms.aaid), which no registry here serves. There is no HMS Core
// service here, so a token request fails with ApiException and no token is given.
package com.huawei.hms.aaid;

import android.content.Context;

import com.huawei.hms.common.ApiException;

public class HmsInstanceId {
    private HmsInstanceId() {
    }

    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId();
    }

    public String getToken(String appId, String scope) throws ApiException {
        throw new ApiException("HMS Core push service is not available (appId=" + appId + ", scope=" + scope + ")");
    }
}
