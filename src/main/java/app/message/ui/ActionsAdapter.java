/*
 * Provides one row per ChatAction to an adapter-backed view, showing the action's icon and its
 * localized title. The item id is simply the row's position.
 */
package app.message.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.chat.action.ChatAction;

import cloud.aioc.defaultdialer.R;

import java.util.List;

public class ActionsAdapter extends BaseAdapter {
    private Context context;
    private List<ChatAction> items;

    public ActionsAdapter(Context context, List<ChatAction> items) {
        this.context = context;
        this.items = items;
    }


    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Reuses the recycled view when one is passed and inflates the item layout otherwise. It then
     * sets both the image and the text, so a reused row keeps nothing from the action it showed
     * before.
     */
    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.nim_actions_item_layout, null);
        }

        ChatAction item = items.get(position);
        ((ImageView) view.findViewById(R.id.imageView)).setImageResource(item.getIconRes());
        ((TextView) view.findViewById(R.id.textView)).setText(context.getString(item.getTitleRes()));
        return view;
    }
}
