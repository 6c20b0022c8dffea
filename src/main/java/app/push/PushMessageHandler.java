/*
 * Process-wide dispatcher that forwards text and push payloads to one registered PushCallback. The
 * callback lives in a static field, so setCallback on any instance replaces it for all, and
 * dispatches made before registration are only logged. getInstance uses double-checked locking on
 * the volatile instance. finalize creates a fresh instance and hands it the current callback.
 */
package app.push;

import android.content.Context;

import log.Logger;

/**
 * 处理PUSH 或者文本消息
 *
 */
public class PushMessageHandler {

    private static PushCallback pushCallback;

    public static PushMessageHandler getInstance() {
        if (instance == null) {
            synchronized (PushMessageHandler.class) {
                if (instance == null) {
                    instance = new PushMessageHandler();
                }
            }
        }
        return instance;
    }

    public void dispatchText(Context context, String remote) {
        if(this.pushCallback != null) {
            pushCallback.onText(context, remote);
        }else {
            Logger.info("PushMessageHandler pushCallback is null");
        }
    }

    public void dispatchPush(Context context, PushMessage message) {
        if(this.pushCallback != null) {
            pushCallback.onPushMessage(context, message);
        }else {
            Logger.info("PushMessageHandler pushCallback is null");
        }
    }

    /**
     * This replaces any earlier callback rather than adding one; passing null turns later
     * dispatches into log lines.
     */
    public void setCallback(PushCallback pushCallback) {
        PushMessageHandler.pushCallback = pushCallback;
    }

    private volatile static PushMessageHandler instance;

    @Override
    protected void finalize() throws Throwable {
        Logger.info("PushMessageHandler finalize");
        instance = new PushMessageHandler();
        getInstance().setCallback(pushCallback);
        super.finalize();
    }
}
