/*
 * Wraps a layout whose root is a single TextView and exposes it both as the root and as tvTag. No
 * child lookups are made, so bind fails only on a null root or one that is not a TextView.
 */
package com.jaltalin.linkus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import cloud.aioc.defaultdialer.R;

public final class ItemFacebookTagBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView tvTag;

  private ItemFacebookTagBinding(@NonNull TextView rootView, @NonNull TextView tvTag) {
    this.rootView = rootView;
    this.tvTag = tvTag;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemFacebookTagBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemFacebookTagBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_facebook_tag, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemFacebookTagBinding bind(@NonNull View rootView) {
    // With no IDs to search, this explicit check takes the place of the missing-view failure path
    // used by the other bindings.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // tvTag and rootView end up as the same object. The cast throws ClassCastException if the
    // layout root is any other view type.
    TextView tvTag = (TextView) rootView;

    return new ItemFacebookTagBinding((TextView) rootView, tvTag);
  }
}
