// Stand-in for kale's CommonAdapter library (kale.adapter), which no registry here serves: a
// ListView adapter whose rows are AdapterItems. Each new row inflates its item's layout once and
// keeps the item in the row; every bind hands the item the row's data and position.
package kale.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

import kale.adapter.item.AdapterItem;

public abstract class CommonAdapter<T> extends BaseAdapter {

    private List<T> data;
    private final int viewTypeCount;

    public CommonAdapter(List<T> data, int viewTypeCount) {
        this.data = data;
        this.viewTypeCount = Math.max(1, viewTypeCount);
    }

    /** Replaces the list; call notifyDataSetChanged to show it. */
    public void setData(List<T> data) {
        this.data = data;
    }

    /** Makes the item of a new row; type is the row's view type. */
    public abstract AdapterItem<T> createItem(Object type);

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return viewTypeCount;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        AdapterItem<T> item;
        if (convertView == null || !(convertView.getTag() instanceof AdapterItem)) {
            item = createItem(getItemViewType(position));
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(item.getLayoutResId(), parent, false);
            convertView.setTag(item);
            item.bindViews(convertView);
            item.setViews();
        } else {
            item = (AdapterItem<T>) convertView.getTag();
        }
        item.handleData(getItem(position), position);
        return convertView;
    }
}
