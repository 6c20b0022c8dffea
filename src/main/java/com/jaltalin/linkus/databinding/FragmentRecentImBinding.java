/*
 * Binds the fragment_recent_im layout, exposing an empty-state container, its hint text, a
 * RecyclerView and a TrackRefreshLayout as non-null fields on a FrameLayout root. Both inflate
 * methods delegate to bind, which looks up the four children in order and constructs the holder
 * only if each one exists. The first ID not found ends the lookup and is reported in a
 * NullPointerException through its resource name.
 */
package com.jaltalin.linkus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cloud.aioc.defaultdialer.R;

import com.jaltalin.linkus.libs.widget.refreshlayout.TrackRefreshLayout;

public final class FragmentRecentImBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    /**
     * Looked up under the ID emptyBg; this field is a RelativeLayout and is set at bind time
     * regardless of whether the list has content.
     */
    @NonNull
    public final RelativeLayout emptyBg;

    @NonNull
    public final TextView messageListEmptyHint;

    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final TrackRefreshLayout swipe;

    private FragmentRecentImBinding(@NonNull FrameLayout rootView, @NonNull RelativeLayout emptyBg,
            @NonNull TextView messageListEmptyHint, @NonNull RecyclerView recyclerView,
            @NonNull TrackRefreshLayout swipe) {
        this.rootView = rootView;
        this.emptyBg = emptyBg;
        this.messageListEmptyHint = messageListEmptyHint;
        this.recyclerView = recyclerView;
        this.swipe = swipe;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentRecentImBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent means the returned root is detached and has no parent-derived layout params.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentRecentImBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Attachment is left to addView below, so passing attachToParent true with a null parent
        // is not supported.
        View root = inflater.inflate(R.layout.fragment_recent_im, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentRecentImBinding bind(@NonNull View rootView) {
        // id survives the labeled block so the code after it can name the first missing child;
        // e.g. a missing recycler_view leaves id there and swipe is never looked up.
        int id;
        missingId: {
            id = R.id.emptyBg;
            RelativeLayout emptyBg = ViewBindings.findChildViewById(rootView, id);
            if (emptyBg == null) {
                break missingId;
            }

            id = R.id.message_list_empty_hint;
            TextView messageListEmptyHint = ViewBindings.findChildViewById(rootView, id);
            if (messageListEmptyHint == null) {
                break missingId;
            }

            id = R.id.recycler_view;
            RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
            if (recyclerView == null) {
                break missingId;
            }

            id = R.id.swipe;
            TrackRefreshLayout swipe = ViewBindings.findChildViewById(rootView, id);
            if (swipe == null) {
                break missingId;
            }

            // The FrameLayout cast runs only after every child was found, so a wrong root type
            // surfaces as ClassCastException rather than the missing-view message.
            return new FragmentRecentImBinding((FrameLayout) rootView, emptyBg, messageListEmptyHint,
                    recyclerView, swipe);
        }
        // getResourceName turns the numeric ID into its resource name, so the message is readable
        // rather than a bare integer.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
