package notification;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cloud.aioc.defaultdialer.R;

import com.jaltalin.linkus.model.MsgNotifyOptionModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The two choices of the message notification screen for when the user is online on the web or
 * desktop client: option "0" still notifies the phone, option "1" does not. The chosen one shows
 * a tick.
 */
public class MessageNotifyAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private List<MsgNotifyOptionModel> options;

    public MessageNotifyAdapter(Context context, List<MsgNotifyOptionModel> options) {
        this.inflater = LayoutInflater.from(context);
        this.options = options == null ? new ArrayList<>() : options;
    }

    public void setOptions(List<MsgNotifyOptionModel> options) {
        this.options = options == null ? new ArrayList<>() : options;
    }

    @Override
    public int getCount() {
        return options.size();
    }

    @Override
    public Object getItem(int position) {
        return options.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_msg_notify_option, parent, false);
            holder = new ViewHolder();
            holder.text = convertView.findViewById(R.id.tv_msg_notify_option);
            holder.check = convertView.findViewById(R.id.iv_msg_notify_option_check);
            holder.divider = convertView.findViewById(R.id.line_divider);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MsgNotifyOptionModel option = options.get(position);
        holder.text.setText("1".equals(option.getOption())
                ? R.string.setting_imnotify_webonline_off : R.string.setting_imnotify_webonline_on);
        holder.check.setVisibility(option.isChecked() ? View.VISIBLE : View.INVISIBLE);
        holder.divider.setVisibility(position == getCount() - 1 ? View.GONE : View.VISIBLE);
        return convertView;
    }

    private static class ViewHolder {
        TextView text;
        ImageView check;
        View divider;
    }
}
