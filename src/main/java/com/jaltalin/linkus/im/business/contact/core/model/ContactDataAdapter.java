/*
 * Shows a list of contacts, drawing each row with a view holder of the class given at
 * construction. setItems replaces the rows and tells the list to redraw. getView reuses a recycled
 * row's holder when it is of that class; otherwise it makes a new holder and view. It then has the
 * holder bind the row.
 */
package com.jaltalin.linkus.im.business.contact.core.model;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.jaltalin.linkus.im.business.contact.core.item.ContactItem;
import com.jaltalin.linkus.im.business.contact.core.viewholder.AbsContactViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter of contacts whose rows are drawn by one kind of view holder, made through its
 * public no-argument constructor.
 */
public class ContactDataAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Must have a public no-argument constructor, since getView creates holders by reflection.
     */
    private final Class<? extends AbsContactViewHolder<? super ContactItem>> holderClass;
    private final List<ContactItem> items = new ArrayList<>();

    public ContactDataAdapter(Context context, Class<? extends AbsContactViewHolder<? super ContactItem>> holderClass) {
        this.context = context;
        this.holderClass = holderClass;
    }

    /** Shows these contacts instead of the ones shown so far. */
    public void setItems(List<ContactItem> contacts) {
        // Copies the given contacts, so later changes to the caller's list do not reach the rows.
        // A null list leaves the adapter empty.
        items.clear();
        if (contacts != null) {
            items.addAll(contacts);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ContactItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an id no longer points at the same contact after setItems.
        return position;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        AbsContactViewHolder<? super ContactItem> holder;
        // create sets the holder as its view's tag, so a recycled row whose tag is a holder of
        // this class can be rebound without inflating again.
        if (convertView != null && holderClass.isInstance(convertView.getTag())) {
            holder = (AbsContactViewHolder<? super ContactItem>) convertView.getTag();
        } else {
            try {
                // A missing or non-public no-argument constructor surfaces here as an
                // IllegalStateException on the first row drawn.
                holder = holderClass.getConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot make " + holderClass.getName(), e);
            }
            convertView = holder.create(context);
        }
        holder.refresh(this, position, getItem(position));
        return convertView;
    }
}
