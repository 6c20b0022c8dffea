/*
 * Binds the activity_did_list layout, whose root is a NestedScrollView holding a CardView and a
 * VerticalRecyclerView, to typed fields. inflate turns the layout into views and forwards the root
 * to bind. bind finds both children and builds the instance, or throws naming the first missing
 * id.
 */
package com.jaltalin.linkus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cloud.aioc.defaultdialer.R;

import com.jaltalin.linkus.libs.widget.VerticalRecyclerView;

public final class ActivityDidListBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final CardView cvDidList;

  @NonNull
  public final VerticalRecyclerView rvDidList;

  private ActivityDidListBinding(@NonNull NestedScrollView rootView, @NonNull CardView cvDidList,
      @NonNull VerticalRecyclerView rvDidList) {
    this.rootView = rootView;
    this.cvDidList = cvDidList;
    this.rvDidList = rvDidList;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDidListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDidListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is applied by hand after inflating, so the returned root is the
    // NestedScrollView itself and not the parent that LayoutInflater would return with attach
    // true.
    View root = inflater.inflate(R.layout.activity_did_list, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDidListBinding bind(@NonNull View rootView) {
    // Stops at the first missing child; its id goes into the exception.
    int id;
    missingId: {
      id = R.id.cv_did_list;
      CardView cvDidList = ViewBindings.findChildViewById(rootView, id);
      if (cvDidList == null) {
        break missingId;
      }

      id = R.id.rv_did_list;
      VerticalRecyclerView rvDidList = ViewBindings.findChildViewById(rootView, id);
      if (rvDidList == null) {
        break missingId;
      }

      // The root must be a NestedScrollView; any other class throws ClassCastException here, after
      // both children have been found.
      return new ActivityDidListBinding((NestedScrollView) rootView, cvDidList, rvDidList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
