/*
 * Inflates or wraps the fragment_chat_tab layout and exposes its divider, container, title row,
 * MagicIndicator and ViewPager2 as non-null final fields on a RelativeLayout root. Both inflate
 * overloads end in bind, which looks up each child by ID and builds the holder only when all five
 * are found, so callers can use the fields without null checks. A missing child stops the lookup
 * and surfaces as a NullPointerException naming that ID's resource.
 */
package com.jaltalin.linkus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import cloud.aioc.defaultdialer.R;

import net.lucode.hackware.magicindicator.MagicIndicator;

/**
 * The constructor is private, so instances come only from bind, which is what guarantees every
 * field was found in the layout.
 */
public final class FragmentChatTabBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final View dividerLine;

    @NonNull
    public final FrameLayout flContainer;

    @NonNull
    public final LinearLayout llTitle;

    @NonNull
    public final MagicIndicator magicIndicator;

    @NonNull
    public final ViewPager2 viewPager;

    private FragmentChatTabBinding(@NonNull RelativeLayout rootView, @NonNull View dividerLine,
            @NonNull FrameLayout flContainer, @NonNull LinearLayout llTitle,
            @NonNull MagicIndicator magicIndicator, @NonNull ViewPager2 viewPager) {
        this.rootView = rootView;
        this.dividerLine = dividerLine;
        this.flContainer = flContainer;
        this.llTitle = llTitle;
        this.magicIndicator = magicIndicator;
        this.viewPager = viewPager;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentChatTabBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent, so the root gets no layout params from a container and is left
        // detached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentChatTabBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater is always told not to attach; when attachToParent is true the view is added
        // afterwards by addView, which needs a non-null parent, while a non-null parent alone
        // still supplies layout params.
        View root = inflater.inflate(R.layout.fragment_chat_tab, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentChatTabBinding bind(@NonNull View rootView) {
        // id is declared outside the labeled block so that, after a break, it still holds the ID
        // of the first child not found; e.g. if divider_line is present but fl_container is
        // absent, the message names fl_container and the later lookups never run.
        int id;
        missingId: {
            id = R.id.divider_line;
            View dividerLine = ViewBindings.findChildViewById(rootView, id);
            if (dividerLine == null) {
                break missingId;
            }

            id = R.id.fl_container;
            FrameLayout flContainer = ViewBindings.findChildViewById(rootView, id);
            if (flContainer == null) {
                break missingId;
            }

            id = R.id.ll_title;
            LinearLayout llTitle = ViewBindings.findChildViewById(rootView, id);
            if (llTitle == null) {
                break missingId;
            }

            id = R.id.magic_indicator;
            MagicIndicator magicIndicator = ViewBindings.findChildViewById(rootView, id);
            if (magicIndicator == null) {
                break missingId;
            }

            id = R.id.view_pager;
            ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
            if (viewPager == null) {
                break missingId;
            }

            // The cast to RelativeLayout runs only after every child lookup succeeded, so a root
            // of another type fails here with ClassCastException rather than with the missing-view
            // message.
            return new FragmentChatTabBinding((RelativeLayout) rootView, dividerLine, flContainer,
                    llTitle, magicIndicator, viewPager);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
