/*
 * Registers this provider for push messages. It builds an options object with c(true) and d() and
 * hands it to l on the instance from c_2.h(context). If PushModeHandler reports its switch
 * enabled, it requests the registration id at once. Otherwise it passes a callback to o and
 * requests the id only when that callback reports state 0. A received id goes to
 * PushProvider.onTokenReceived under "vivo", failures are only logged, and unregister does
 * nothing.
 */
package app.push.vivo;

import android.content.Context;

import app.push.PushModeHandler;
import app.push.PushProvider;

import com.vivo.push.util.VivoPushException;

import n3.c_2;
import n3.d_2;

import log.Logger;

import w3.a_2;

public class VivoPushInitializer extends PushProvider {

    @Override
    public void unregister(Context context) {
    }

    @Override
    public void register(Context context) {
        try {
            d_2 options = new d_2.a_2()
                    .c(true)
                    .d();
            c_2.h(context).l(options);

            if (PushModeHandler.isSwitchEnabled()) {
                Logger.info("VivoPushProvider 开关状态已打开");
                registerRegId(context);
            } else {
                c_2.h(context.getApplicationContext()).o(newState -> {
                    onSwitchResult(context, newState);
                });
            }
        } catch (VivoPushException e) {
            e.printStackTrace();
            Logger.error(e, "VivoPushProvider 初始化失败");
        }
    }

    /**
     * State 0 counts as success: saving the enabled flag makes the next register request the id
     * directly. Any other state is logged with its code, and no id is requested.
     */
    private static void onSwitchResult(Context context, int newState) {
        if (newState == 0) {
            Logger.info("VivoPushProvider 开关状态打开成功");
            PushModeHandler.setSwitchEnabled(true);
            registerRegId(context);
        } else {
            Logger.info("VivoPushProvider 开关状态处理失败，错误码:" + newState);
        }
    }

    private static void registerRegId(Context context) {
        c_2.h(context).a(new a_2() {
            @Override
            public void onSuccess(String regId) {
                PushProvider.onTokenReceived("vivo", regId);
                Logger.info("VivoPushProvider 获取regid成功，regid:" + regId);
            }

            @Override
            public void onFail(Integer errorCode) {
                Logger.info("VivoPushProvider 获取regid失败，错误码:" + errorCode);
            }
        });
    }
}
