package notification;

import android.content.Context;

import cloud.aioc.defaultdialer.R;

import com.jaltalin.linkus.libs.base.CheckOptionAdapter;
import com.jaltalin.linkus.model.MsgNotifyOptionModel;

import java.util.List;

/**
 * The two choices of the message notification screen for when the user is online on the web or
 * desktop client: option "0" still notifies the phone, option "1" does not. The chosen one shows
 * a tick.
 */
public class MessageNotifyAdapter extends CheckOptionAdapter<MsgNotifyOptionModel> {

    public MessageNotifyAdapter(Context context, List<MsgNotifyOptionModel> options) {
        super(context, options, R.layout.item_msg_notify_option, R.id.tv_msg_notify_option, R.id.iv_msg_notify_option_check);
    }

    public void setOptions(List<MsgNotifyOptionModel> options) {
        this.options = options;
    }

    @Override
    protected int textOf(MsgNotifyOptionModel option) {
        return "1".equals(option.getOption())
                ? R.string.setting_imnotify_webonline_off : R.string.setting_imnotify_webonline_on;
    }

    @Override
    protected boolean isChecked(MsgNotifyOptionModel option) {
        return option.isChecked();
    }
}
