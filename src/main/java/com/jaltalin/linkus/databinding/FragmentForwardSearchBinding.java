/*
 * Binds the fragment_forward_search layout, exposing a ClearEditText, a VerticalRecyclerView and a
 * cancel TextView as non-null final fields on a LinearLayout root. Both inflate overloads delegate
 * to bind, which finds the children by ID in order and builds the holder only when every lookup
 * succeeds. The first ID not found is reported through a NullPointerException naming its resource.
 */
package com.jaltalin.linkus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cloud.aioc.defaultdialer.R;

import com.jaltalin.linkus.libs.widget.ClearEditText;
import com.jaltalin.linkus.libs.widget.VerticalRecyclerView;

public final class FragmentForwardSearchBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ClearEditText etSearch;

    @NonNull
    public final VerticalRecyclerView rv;

    @NonNull
    public final TextView tvCancel;

    private FragmentForwardSearchBinding(@NonNull LinearLayout rootView,
            @NonNull ClearEditText etSearch, @NonNull VerticalRecyclerView rv,
            @NonNull TextView tvCancel) {
        this.rootView = rootView;
        this.etSearch = etSearch;
        this.rv = rv;
        this.tvCancel = tvCancel;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentForwardSearchBinding inflate(@NonNull LayoutInflater inflater) {
        // Produces a detached view: no parent means no parent-derived layout params and no
        // attachment.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentForwardSearchBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Attachment is done separately through addView, so a true attachToParent requires a
        // non-null parent.
        View root = inflater.inflate(R.layout.fragment_forward_search, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentForwardSearchBinding bind(@NonNull View rootView) {
        int id;
        // Lookups run in the order et_search, rv, tv_cancel; the first that returns null breaks
        // out with id naming it, and the rest are skipped.
        missingId: {
            id = R.id.et_search;
            ClearEditText etSearch = ViewBindings.findChildViewById(rootView, id);
            if (etSearch == null) {
                break missingId;
            }

            id = R.id.rv;
            VerticalRecyclerView rv = ViewBindings.findChildViewById(rootView, id);
            if (rv == null) {
                break missingId;
            }

            id = R.id.tv_cancel;
            TextView tvCancel = ViewBindings.findChildViewById(rootView, id);
            if (tvCancel == null) {
                break missingId;
            }

            // The root is cast to LinearLayout only here, after all three children are found.
            return new FragmentForwardSearchBinding((LinearLayout) rootView, etSearch, rv,
                    tvCancel);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
