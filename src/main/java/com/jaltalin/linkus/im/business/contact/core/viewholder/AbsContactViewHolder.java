package com.jaltalin.linkus.im.business.contact.core.viewholder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.jaltalin.linkus.im.business.contact.core.model.ContactDataAdapter;

/**
 * The view of one row of a contact list. ContactDataAdapter makes the holder (public no-argument
 * constructor), has it inflate its view once and refresh it for each row it shows.
 */
public abstract class AbsContactViewHolder<T> {

    /** The context of the list, set before inflate. */
    protected Context context;

    private View view;

    /** Makes this holder's view; the view carries the holder as its tag. */
    public final View create(Context context) {
        this.context = context;
        view = inflate(LayoutInflater.from(context));
        view.setTag(this);
        return view;
    }

    /** The view made by inflate. */
    public View getView() {
        return view;
    }

    /** Inflates the row's view and looks up its parts. */
    public abstract View inflate(LayoutInflater layoutInflater);

    /** Binds the row at position, showing item. */
    public abstract void refresh(ContactDataAdapter contactDataAdapter, int position, T item);
}
