package com.jaltalin.linkus.libs.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import cloud.aioc.defaultdialer.R;

/**
 * A list of options, each row its text and a tick when it is the chosen one, with a line
 * (line_divider) under every row but the last. A subclass gives the row layout with the ids of its
 * text and tick, and each option's text and checked state.
 */
public abstract class CheckOptionAdapter<T> extends BaseAdapter {
    private final LayoutInflater inflater;
    private final int layoutId;
    private final int textId;
    private final int checkId;
    protected List<T> options;

    protected CheckOptionAdapter(Context context, List<T> options, int layoutId, int textId, int checkId) {
        this.inflater = LayoutInflater.from(context);
        this.options = options;
        this.layoutId = layoutId;
        this.textId = textId;
        this.checkId = checkId;
    }

    /** The string resource of the option's text. */
    protected abstract int textOf(T option);

    protected abstract boolean isChecked(T option);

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
            convertView = inflater.inflate(layoutId, parent, false);
            holder = new ViewHolder();
            holder.text = convertView.findViewById(textId);
            holder.check = convertView.findViewById(checkId);
            holder.divider = convertView.findViewById(R.id.line_divider);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        T option = options.get(position);
        holder.text.setText(textOf(option));
        holder.check.setVisibility(isChecked(option) ? View.VISIBLE : View.INVISIBLE);
        holder.divider.setVisibility(position == getCount() - 1 ? View.GONE : View.VISIBLE);
        return convertView;
    }

    private static class ViewHolder {
        TextView text;
        ImageView check;
        View divider;
    }
}
