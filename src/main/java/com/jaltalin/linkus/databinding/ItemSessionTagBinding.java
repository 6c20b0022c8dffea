/*
 * Gives a session tag row typed access to its icon, line and tag-name views on a LinearLayout
 * root. Both inflate overloads end in bind, which resolves each child by ID. It returns a holder
 * only when all three resolve and throws otherwise.
 */
package com.jaltalin.linkus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cloud.aioc.defaultdialer.R;

/**
 * <p>
 * An implementation of {@link ViewBinding} for {@code R.layout.item_session_tag}.
 */
public final class ItemSessionTagBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivType;

  @NonNull
  public final View line;

  @NonNull
  public final TextView tvTagName;

  private ItemSessionTagBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivType,
      @NonNull View line, @NonNull TextView tvTagName) {
    this.rootView = rootView;
    this.ivType = ivType;
    this.line = line;
    this.tvTagName = tvTagName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSessionTagBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSessionTagBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches directly. When attachToParent is true the root is added by hand, so
    // the same bind path runs in both cases.
    View root = inflater.inflate(R.layout.item_session_tag, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSessionTagBinding bind(@NonNull View rootView) {
    int id;
    // If the icon is found but the line is not, id is left as R.id.line and the tag-name lookup is
    // skipped. The message then carries the line ID's resource name.
    missingId: {
      id = R.id.iv_type;
      ImageView ivType = ViewBindings.findChildViewById(rootView, id);
      if (ivType == null) {
        break missingId;
      }

      id = R.id.line;
      View line = ViewBindings.findChildViewById(rootView, id);
      if (line == null) {
        break missingId;
      }

      id = R.id.tv_tag_name;
      TextView tvTagName = ViewBindings.findChildViewById(rootView, id);
      if (tvTagName == null) {
        break missingId;
      }

      // bind does not check the root's type before this cast, so a non-LinearLayout root throws
      // ClassCastException here.
      return new ItemSessionTagBinding((LinearLayout) rootView, ivType, line, tvTagName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
