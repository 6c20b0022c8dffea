/*
 * Gives typed access to the views of the activity_cdr_online_manage layout: a RelativeLayout root
 * holding a TrackRefreshLayout, a VerticalRecyclerView, a bottom LinearLayout and two text views.
 * inflate builds the tree and passes its root to bind. bind finds the five children by id in a
 * fixed order, stops at the first absent one, and otherwise hands them all to the private
 * constructor. The fields are final, so views swapped into the tree later are not reflected here.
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

import com.jaltalin.linkus.libs.widget.VerticalRecyclerView;
import com.jaltalin.linkus.libs.widget.refreshlayout.TrackRefreshLayout;

public final class ActivityCdrOnlineManageBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Required like every other field: a layout variant without ll_bottom makes bind throw rather
   * than leave this null.
   */
  @NonNull
  public final LinearLayout llBottom;

  @NonNull
  public final VerticalRecyclerView rv;

  @NonNull
  public final TrackRefreshLayout trlCdr;

  @NonNull
  public final TextView tvCdrSelectAll;

  @NonNull
  public final TextView tvDelete;

  private ActivityCdrOnlineManageBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout llBottom, @NonNull VerticalRecyclerView rv,
      @NonNull TrackRefreshLayout trlCdr, @NonNull TextView tvCdrSelectAll,
      @NonNull TextView tvDelete) {
    this.rootView = rootView;
    this.llBottom = llBottom;
    this.rv = rv;
    this.trlCdr = trlCdr;
    this.tvCdrSelectAll = tvCdrSelectAll;
    this.tvDelete = tvDelete;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCdrOnlineManageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCdrOnlineManageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach false lets the parent supply layout params, while the returned
    // view stays the layout's own RelativeLayout, which bind then casts.
    View root = inflater.inflate(R.layout.activity_cdr_online_manage, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCdrOnlineManageBinding bind(@NonNull View rootView) {
    // Stops at the first missing child; its id goes into the exception.
    int id;
    // Lookups follow the order below. If both trl_cdr and tv_delete were absent, id would hold
    // trl_cdr when the block is left, so only that name would be reported.
    missingId: {
      id = R.id.ll_bottom;
      LinearLayout llBottom = ViewBindings.findChildViewById(rootView, id);
      if (llBottom == null) {
        break missingId;
      }

      id = R.id.rv;
      VerticalRecyclerView rv = ViewBindings.findChildViewById(rootView, id);
      if (rv == null) {
        break missingId;
      }

      id = R.id.trl_cdr;
      TrackRefreshLayout trlCdr = ViewBindings.findChildViewById(rootView, id);
      if (trlCdr == null) {
        break missingId;
      }

      id = R.id.tv_cdr_select_all;
      TextView tvCdrSelectAll = ViewBindings.findChildViewById(rootView, id);
      if (tvCdrSelectAll == null) {
        break missingId;
      }

      id = R.id.tv_delete;
      TextView tvDelete = ViewBindings.findChildViewById(rootView, id);
      if (tvDelete == null) {
        break missingId;
      }

      return new ActivityCdrOnlineManageBinding((RelativeLayout) rootView, llBottom, rv, trlCdr,
          tvCdrSelectAll, tvDelete);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
