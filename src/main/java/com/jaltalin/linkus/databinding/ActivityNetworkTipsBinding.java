/*
 * Inflates or binds the activity_network_tips layout and keeps typed references to its root
 * LinearLayout and its tips RecyclerView. Both inflate overloads end in bind, which looks the list
 * up by id and throws if it is absent, so a finished binding never holds a missing view.
 */
package com.jaltalin.linkus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cloud.aioc.defaultdialer.R;

/**
 * Holds the views of the activity_network_tips layout: the list of network tip modes.
 */
public final class ActivityNetworkTipsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView rvNetworkTip;

  private ActivityNetworkTipsBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView rvNetworkTip) {
    this.rootView = rootView;
    this.rvNetworkTip = rvNetworkTip;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityNetworkTipsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityNetworkTipsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent gives the root its layout params without attaching it; attaching is done
    // only on request below, and then the parent must not be null.
    View root = inflater.inflate(R.layout.activity_network_tips, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityNetworkTipsBinding bind(@NonNull View rootView) {
    int id = R.id.rv_network_tip;
    RecyclerView rvNetworkTip = ViewBindings.findChildViewById(rootView, id);
    if (rvNetworkTip == null) {
      // Resolves the id to its resource name so the error states which view the layout lacks.
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    // The cast requires the layout's root to be a LinearLayout; any other root type throws
    // ClassCastException here.
    return new ActivityNetworkTipsBinding((LinearLayout) rootView, rvNetworkTip);
  }
}
