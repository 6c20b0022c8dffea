/*
 * Binds the fragment_message_transfer_tabs layout, exposing a divider view, a tab row, a
 * MagicIndicator and a ViewPager2 as non-null fields on a LinearLayout root. Both inflate methods
 * end in bind, which resolves the four children by ID in order and builds the holder only if all
 * are found. Otherwise it throws a NullPointerException naming the resource of the first missing
 * ID.
 */
package com.jaltalin.linkus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import cloud.aioc.defaultdialer.R;

import net.lucode.hackware.magicindicator.MagicIndicator;

public final class FragmentMessageTransferTabsBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    /**
     * Typed as plain View, so only View methods are available on this divider without a cast.
     */
    @NonNull
    public final View lineActionbarDividerToolbar;

    @NonNull
    public final LinearLayout llTab;

    @NonNull
    public final MagicIndicator magicIndicator;

    @NonNull
    public final ViewPager2 viewPager;

    private FragmentMessageTransferTabsBinding(@NonNull LinearLayout rootView,
            @NonNull View lineActionbarDividerToolbar, @NonNull LinearLayout llTab,
            @NonNull MagicIndicator magicIndicator, @NonNull ViewPager2 viewPager) {
        this.rootView = rootView;
        this.lineActionbarDividerToolbar = lineActionbarDividerToolbar;
        this.llTab = llTab;
        this.magicIndicator = magicIndicator;
        this.viewPager = viewPager;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentMessageTransferTabsBinding inflate(@NonNull LayoutInflater inflater) {
        // Returns a detached root; with no parent the inflater supplies no layout params from a
        // container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentMessageTransferTabsBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater never attaches here; attachToParent true triggers addView below, which
        // requires parent to be non-null.
        View root = inflater.inflate(R.layout.fragment_message_transfer_tabs, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentMessageTransferTabsBinding bind(@NonNull View rootView) {
        int id;
        // A failed lookup breaks out with id holding that ID; e.g. a missing ll_tab skips the
        // magic_indicator and viewPager lookups and the message names ll_tab.
        missingId: {
            id = R.id.line_actionbar_divider_toolbar;
            View lineActionbarDividerToolbar = ViewBindings.findChildViewById(rootView, id);
            if (lineActionbarDividerToolbar == null) {
                break missingId;
            }

            id = R.id.ll_tab;
            LinearLayout llTab = ViewBindings.findChildViewById(rootView, id);
            if (llTab == null) {
                break missingId;
            }

            id = R.id.magic_indicator;
            MagicIndicator magicIndicator = ViewBindings.findChildViewById(rootView, id);
            if (magicIndicator == null) {
                break missingId;
            }

            // The pager is found under the ID viewPager, so the layout must declare exactly that
            // ID for bind to succeed.
            id = R.id.viewPager;
            ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
            if (viewPager == null) {
                break missingId;
            }

            // The root is cast to LinearLayout only after all four lookups succeeded; another root
            // type fails here with ClassCastException.
            return new FragmentMessageTransferTabsBinding((LinearLayout) rootView,
                    lineActionbarDividerToolbar, llTab, magicIndicator, viewPager);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
