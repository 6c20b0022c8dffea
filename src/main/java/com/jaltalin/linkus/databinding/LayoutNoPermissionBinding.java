/*
 * Binds the no-permission layout, a RelativeLayout root with an image view and a text view.
 * inflate builds the tree and calls bind, which resolves the image first, then the text, and
 * throws naming the first one absent. The holder exposes both views and the root.
 */
package com.jaltalin.linkus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cloud.aioc.defaultdialer.R;

/**
 * <p>
 * An implementation of {@link ViewBinding} for {@code R.layout.layout_no_permission}.
 */
public final class LayoutNoPermissionBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView ivNoPermission;

  @NonNull
  public final TextView tvNoPermission;

  private LayoutNoPermissionBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView ivNoPermission, @NonNull TextView tvNoPermission) {
    this.rootView = rootView;
    this.ivNoPermission = ivNoPermission;
    this.tvNoPermission = tvNoPermission;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutNoPermissionBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root is built without container layout params and is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutNoPermissionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is handled by addView rather than by the inflater, so a true flag with a null
    // parent throws NullPointerException.
    View root = inflater.inflate(R.layout.layout_no_permission, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutNoPermissionBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.iv_no_permission;
      ImageView ivNoPermission = ViewBindings.findChildViewById(rootView, id);
      if (ivNoPermission == null) {
        break missingId;
      }

      id = R.id.tv_no_permission;
      TextView tvNoPermission = ViewBindings.findChildViewById(rootView, id);
      if (tvNoPermission == null) {
        break missingId;
      }

      // The root must be a RelativeLayout for this cast, matching the type getRoot declares.
      return new LayoutNoPermissionBinding((RelativeLayout) rootView, ivNoPermission,
          tvNoPermission);
    }
    // id still holds the image or text ID, whichever lookup returned null first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
