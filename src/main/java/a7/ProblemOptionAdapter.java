package a7;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cloud.aioc.defaultdialer.R;

import com.jaltalin.linkus.model.ProblemOptionModel;

import java.util.List;

/**
 * The problem types of a bug report (SettingBugReportDetailActivity): each row shows its text and
 * a tick when it is the chosen one. The list is kept by reference; the screen changes the checked
 * flags and calls notifyDataSetChanged.
 */
public class ProblemOptionAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final List<ProblemOptionModel> options;

    public ProblemOptionAdapter(Context context, List<ProblemOptionModel> options) {
        this.inflater = LayoutInflater.from(context);
        this.options = options;
    }

    @Override
    public int getCount() {
        return options == null ? 0 : options.size();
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
            convertView = inflater.inflate(R.layout.item_problem_option, parent, false);
            holder = new ViewHolder();
            holder.text = convertView.findViewById(R.id.tv_problem_option);
            holder.check = convertView.findViewById(R.id.iv_problem_option_check);
            holder.divider = convertView.findViewById(R.id.line_divider);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ProblemOptionModel option = options.get(position);
        holder.text.setText(option.getTextResId());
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
