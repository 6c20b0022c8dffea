/*
 * Holds typed references to the views of the recent-message fragment layout. inflate builds the
 * tree from R.layout.fragment_recent_message and passes it to bind. bind looks up each required
 * child by ID and stops at the first absent one with a NullPointerException. getRoot then returns
 * the RelativeLayout at the top of the tree.
 */
package com.jaltalin.linkus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cloud.aioc.defaultdialer.R;

import com.jaltalin.linkus.libs.widget.BadgeView;
import com.jaltalin.linkus.libs.widget.VerticalRecyclerView;
import com.jaltalin.linkus.libs.widget.refreshlayout.TrackRefreshLayout;

public final class FragmentRecentMessageBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final BadgeView bvUnreadTip;

  @NonNull
  public final LinearLayout llSwitchMsgType;

  @NonNull
  public final VerticalRecyclerView recyclerView;

  @NonNull
  public final TrackRefreshLayout swipe;

  @NonNull
  public final TextView tvSelectHeader;

  private FragmentRecentMessageBinding(@NonNull RelativeLayout rootView,
      @NonNull BadgeView bvUnreadTip, @NonNull LinearLayout llSwitchMsgType,
      @NonNull VerticalRecyclerView recyclerView, @NonNull TrackRefreshLayout swipe,
      @NonNull TextView tvSelectHeader) {
    this.rootView = rootView;
    this.bvUnreadTip = bvUnreadTip;
    this.llSwitchMsgType = llSwitchMsgType;
    this.recyclerView = recyclerView;
    this.swipe = swipe;
    this.tvSelectHeader = tvSelectHeader;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRecentMessageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRecentMessageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated without attaching so the parent's layout params still apply, and
    // attaching is done separately below; this means parent must be non-null whenever
    // attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_recent_message, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRecentMessageBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores its ID in id before searching, so a break out of this labeled block leaves
    // id holding the first view not found, in the order listed here.
    missingId: {
      id = R.id.bv_unread_tip;
      BadgeView bvUnreadTip = ViewBindings.findChildViewById(rootView, id);
      if (bvUnreadTip == null) {
        break missingId;
      }

      id = R.id.ll_switch_msg_type;
      LinearLayout llSwitchMsgType = ViewBindings.findChildViewById(rootView, id);
      if (llSwitchMsgType == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      VerticalRecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.swipe;
      TrackRefreshLayout swipe = ViewBindings.findChildViewById(rootView, id);
      if (swipe == null) {
        break missingId;
      }

      id = R.id.tv_select_header;
      TextView tvSelectHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvSelectHeader == null) {
        break missingId;
      }

      // The cast assumes the layout's top element is a RelativeLayout; any other root type throws
      // ClassCastException here, after all five children were found.
      return new FragmentRecentMessageBinding((RelativeLayout) rootView, bvUnreadTip,
          llSwitchMsgType, recyclerView, swipe, tvSelectHeader);
    }
    // Reached only through a break. For example, if bv_unread_tip exists but ll_switch_msg_type
    // does not, id is R.id.ll_switch_msg_type and its full resource name goes into the exception
    // text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
