package app.push;

import android.content.Context;

/**
 * 消息反馈回调
 */
public interface PushCallback {
    /**
     * 文本消息通知反馈
     */
    void onText(Context context, String remote);

    /**
     * PUSH消息通知反馈
     */
    void onPushMessage(Context context, PushMessage message);
}
