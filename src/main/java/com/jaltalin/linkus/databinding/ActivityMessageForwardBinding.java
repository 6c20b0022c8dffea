/*
 * Inflates or wraps the activity_message_forward layout and holds its LinearLayout root and the
 * single FrameLayout child found by id. bind throws, naming that id, when the child is absent.
 */
package com.jaltalin.linkus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cloud.aioc.defaultdialer.R;

/**
 * Binds the views of the activity_message_forward layout: the container of the forward list and
 * search fragments.
 */
public final class ActivityMessageForwardBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final FrameLayout fragmentLayout;

    private ActivityMessageForwardBinding(@NonNull LinearLayout rootView,
            @NonNull FrameLayout fragmentLayout) {
        this.rootView = rootView;
        this.fragmentLayout = fragmentLayout;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityMessageForwardBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent and does not attach.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityMessageForwardBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_message_forward, parent, false);
        // parent must be non-null when attachToParent is true.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityMessageForwardBinding bind(@NonNull View rootView) {
        int id;
        // There is only one lookup, but it keeps the labeled-block form: a null result breaks to
        // the throw below.
        missingId: {
            id = R.id.fragment_layout;
            FrameLayout fragmentLayout = ViewBindings.findChildViewById(rootView, id);
            if (fragmentLayout == null) {
                break missingId;
            }

            // The root must be a LinearLayout or the cast throws ClassCastException.
            return new ActivityMessageForwardBinding((LinearLayout) rootView, fragmentLayout);
        }
        // getResourceName gives the id's full resource name, so the message names fragment_layout.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
