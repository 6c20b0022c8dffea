/*
 * Base for the chat screen's toolbar actions; each action holds an icon and a title resource. The
 * host must call setSession and setRequestSlot before onClick, because getActivity, getSession,
 * sendMessage and makeRequestCode read those values. Subclasses start activities with codes from
 * makeRequestCode and receive the results in onActivityResult.
 */
package app.chat.action;

import android.app.Activity;
import android.content.Intent;

import com.jaltalin.linkus.libs.base.BaseActivity;
import com.jaltalin.linkus.message.vo.MsgsVo;

import java.io.Serializable;

import chat.ChatContext;

/**
 * 定义会话界面下的某个功能，用来OnAction的具体动作
 */
public abstract class ChatAction implements Serializable {
    private int iconRes;
    private int titleRes;

    /**
     * Transient, like session, so neither survives serialization and both must be set again
     * afterwards.
     */
    private transient int requestSlot;

    private transient ChatContext session;

    protected ChatAction(int iconResId, int titleId) {
        this.iconRes = iconResId;
        this.titleRes = titleId;
    }

    /**
     * 开发者在实现 Action 时需重写这个方法
     * 当点击某个功能时，会回调 onClick，此时实现具体的操作方法
     */
    abstract public void onClick();

    /**
     * 开发者在实现 Action 时需重写这个方法
     * 当点击某个功能后，需要接收打开图片、视频等页面的返回结果，此时在 onActivityResult 方法里实现如何将结果集
     * 应用到 Action 里就行。
     *
     * @param requestCode 请求码
     * @param resultCode  结果码
     * @param data        数据
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    protected void sendMessage(MsgsVo msg) {
        session.messageHandler.sendMessage(msg);
    }

    public void hideProgress() {
        if (getActivity() != null && getActivity() instanceof BaseActivity) {
            ((BaseActivity)getActivity()).closeProgressDialog();
        }
    }

    /**
     * Reads from the session, so it throws NullPointerException if setSession has not been called.
     */
    public Activity getActivity() {
        return session.activity;
    }

    public ChatContext getSession() {
        return session;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getTitleRes() {
        return titleRes;
    }

    /**
     * Packs the action slot above an 8-bit code so that results can be told apart per action: slot
     * 0 with code 4 gives ((0 + 1) << 8) + 4 = 260, slot 2 gives 772, and a code of 256 or more
     * throws.
     */
    protected int makeRequestCode(int requestCode) {
        if ((requestCode & ~0xff) != 0) {
            throw new IllegalArgumentException("Can only use lower 8 bits for requestCode");
        }
        return ((requestSlot + 1) << 8) + (requestCode & 0xff);
    }

    public void setSession(ChatContext session) {
        this.session = session;
    }

    public void setRequestSlot(int requestSlot) {
        this.requestSlot = requestSlot;
    }

    public void showProgress() {
        if (getActivity() != null && getActivity() instanceof BaseActivity) {
            ((BaseActivity)getActivity()).showProgressDialog();
        }
    }
}
