/*
 * Wraps the fragment_forwaed_list layout, exposing a search toolbar row, a VerticalRecyclerView
 * and a TrackRefreshLayout as non-null fields on a ConstraintLayout root. Both inflate methods end
 * in bind, which resolves the three children in declared order and constructs the holder only when
 * all exist; otherwise it throws a NullPointerException carrying the resource name of the first
 * missing ID.
 */
package com.jaltalin.linkus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cloud.aioc.defaultdialer.R;

import com.jaltalin.linkus.libs.widget.VerticalRecyclerView;
import com.jaltalin.linkus.libs.widget.refreshlayout.TrackRefreshLayout;

public final class FragmentForwaedListBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final LinearLayout llSearchToolbar;

    @NonNull
    public final VerticalRecyclerView rv;

    @NonNull
    public final TrackRefreshLayout swipe;

    private FragmentForwaedListBinding(@NonNull ConstraintLayout rootView,
            @NonNull LinearLayout llSearchToolbar, @NonNull VerticalRecyclerView rv,
            @NonNull TrackRefreshLayout swipe) {
        this.rootView = rootView;
        this.llSearchToolbar = llSearchToolbar;
        this.rv = rv;
        this.swipe = swipe;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentForwaedListBinding inflate(@NonNull LayoutInflater inflater) {
        // A null parent with attach false yields a detached root without parent-derived layout
        // params.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentForwaedListBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attach is passed as false here; attaching, when requested, is done by addView below and
        // requires parent to be non-null.
        View root = inflater.inflate(R.layout.fragment_forwaed_list, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentForwaedListBinding bind(@NonNull View rootView) {
        int id;
        // Each failed lookup breaks out of this block with id still set to the failing ID, which
        // the code after the block turns into the exception text; e.g. a missing rv skips the
        // swipe lookup entirely.
        missingId: {
            id = R.id.ll_search_toolbar;
            LinearLayout llSearchToolbar = ViewBindings.findChildViewById(rootView, id);
            if (llSearchToolbar == null) {
                break missingId;
            }

            id = R.id.rv;
            VerticalRecyclerView rv = ViewBindings.findChildViewById(rootView, id);
            if (rv == null) {
                break missingId;
            }

            id = R.id.swipe;
            TrackRefreshLayout swipe = ViewBindings.findChildViewById(rootView, id);
            if (swipe == null) {
                break missingId;
            }

            // rootView must be a ConstraintLayout; any other root type fails this cast with a
            // ClassCastException once all three children were found.
            return new FragmentForwaedListBinding((ConstraintLayout) rootView, llSearchToolbar, rv,
                    swipe);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
