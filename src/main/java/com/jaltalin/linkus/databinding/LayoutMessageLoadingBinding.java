/*
 * Binds a loading indicator layout with three dot views inside a LinearLayout root. bind requires
 * all three dots and throws with the first missing ID. It stores the root twice, as rootView and
 * as dotsLayout, so both fields refer to one object.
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

import cloud.aioc.defaultdialer.R;

/**
 * <p>
 * An implementation of {@link ViewBinding} for {@code R.layout.layout_message_loading}.
 */
public final class LayoutMessageLoadingBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final View dot1;

  @NonNull
  public final View dot2;

  @NonNull
  public final View dot3;

  /**
   * Same object as rootView, set in bind. Padding, visibility or children changed through it also
   * change what getRoot returns.
   */
  @NonNull
  public final LinearLayout dotsLayout;

  private LayoutMessageLoadingBinding(@NonNull LinearLayout rootView, @NonNull View dot1,
      @NonNull View dot2, @NonNull View dot3, @NonNull LinearLayout dotsLayout) {
    this.rootView = rootView;
    this.dot1 = dot1;
    this.dot2 = dot2;
    this.dot3 = dot3;
    this.dotsLayout = dotsLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutMessageLoadingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutMessageLoadingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes layout params. Attaching happens through the addView below, which
    // needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.layout_message_loading, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutMessageLoadingBinding bind(@NonNull View rootView) {
    int id;
    // Dots are looked up in the order 1, 2, 3. If dot2 is missing, dot3 is never searched and
    // dot2's ID is reported.
    missingId: {
      id = R.id.dot1;
      View dot1 = ViewBindings.findChildViewById(rootView, id);
      if (dot1 == null) {
        break missingId;
      }

      id = R.id.dot2;
      View dot2 = ViewBindings.findChildViewById(rootView, id);
      if (dot2 == null) {
        break missingId;
      }

      id = R.id.dot3;
      View dot3 = ViewBindings.findChildViewById(rootView, id);
      if (dot3 == null) {
        break missingId;
      }

      // The root layout itself serves as the dots container
      LinearLayout dotsLayout = (LinearLayout) rootView;

      // Both the root argument and dotsLayout receive the same cast view, so a non-LinearLayout
      // root fails here with ClassCastException.
      return new LayoutMessageLoadingBinding((LinearLayout) rootView, dot1, dot2, dot3, dotsLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
