/*
 * Holds typed references to the views of the about screen layout, so callers can skip repeated
 * findViewById calls. inflate builds the view tree from R.layout.activity_about and hands its root
 * to bind. bind looks up each required child by id and passes them all to the private constructor;
 * it can also be called directly on a tree inflated elsewhere. The fields are final and set once,
 * so an instance reflects only the tree it was bound to. A missing child makes bind throw rather
 * than return a partly filled binding.
 */
package com.jaltalin.linkus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cloud.aioc.defaultdialer.R;

import com.jaltalin.linkus.libs.widget.BadgeView;
import com.jaltalin.linkus.libs.widget.DividerTextView;

public final class ActivityAboutBinding implements ViewBinding {
  /**
   * Kept private and reached only through getRoot, which returns it as a ConstraintLayout. bind
   * casts the passed view to this type, so a layout whose top view is another class fails with
   * ClassCastException.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView aboutAppVersionTv;

  @NonNull
  public final DividerTextView aboutBtnCheckoutUpdate;

  @NonNull
  public final AppCompatTextView aboutBtnPolicy;

  @NonNull
  public final DividerTextView aboutBtnServicePolicy;

  @NonNull
  public final ImageView aboutIvLogo;

  @NonNull
  public final BadgeView badgeUpdate;

  @NonNull
  public final TextView tvCopyright;

  private ActivityAboutBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView aboutAppVersionTv, @NonNull DividerTextView aboutBtnCheckoutUpdate,
      @NonNull AppCompatTextView aboutBtnPolicy, @NonNull DividerTextView aboutBtnServicePolicy,
      @NonNull ImageView aboutIvLogo, @NonNull BadgeView badgeUpdate,
      @NonNull TextView tvCopyright) {
    this.rootView = rootView;
    this.aboutAppVersionTv = aboutAppVersionTv;
    this.aboutBtnCheckoutUpdate = aboutBtnCheckoutUpdate;
    this.aboutBtnPolicy = aboutBtnPolicy;
    this.aboutBtnServicePolicy = aboutBtnServicePolicy;
    this.aboutIvLogo = aboutIvLogo;
    this.badgeUpdate = badgeUpdate;
    this.tvCopyright = tvCopyright;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAboutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAboutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach false even when attaching, because with true LayoutInflater returns the
    // parent instead of the layout's own root, and bind would then cast and search the wrong view.
    // parent is still passed so that the root gets layout params generated by it.
    View root = inflater.inflate(R.layout.activity_about, parent, false);
    // When attachToParent is true, parent must be non-null, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAboutBinding bind(@NonNull View rootView) {
    // Stops at the first missing child; its id goes into the exception.
    int id;
    missingId: {
      id = R.id.about_app_version_tv;
      TextView aboutAppVersionTv = ViewBindings.findChildViewById(rootView, id);
      if (aboutAppVersionTv == null) {
        break missingId;
      }

      id = R.id.about_btn_checkout_update;
      DividerTextView aboutBtnCheckoutUpdate = ViewBindings.findChildViewById(rootView, id);
      if (aboutBtnCheckoutUpdate == null) {
        break missingId;
      }

      id = R.id.about_btn_policy;
      AppCompatTextView aboutBtnPolicy = ViewBindings.findChildViewById(rootView, id);
      if (aboutBtnPolicy == null) {
        break missingId;
      }

      id = R.id.about_btn_service_policy;
      DividerTextView aboutBtnServicePolicy = ViewBindings.findChildViewById(rootView, id);
      if (aboutBtnServicePolicy == null) {
        break missingId;
      }

      id = R.id.about_iv_logo;
      ImageView aboutIvLogo = ViewBindings.findChildViewById(rootView, id);
      if (aboutIvLogo == null) {
        break missingId;
      }

      id = R.id.badge_update;
      BadgeView badgeUpdate = ViewBindings.findChildViewById(rootView, id);
      if (badgeUpdate == null) {
        break missingId;
      }

      id = R.id.tv_copyright;
      TextView tvCopyright = ViewBindings.findChildViewById(rootView, id);
      if (tvCopyright == null) {
        break missingId;
      }

      return new ActivityAboutBinding((ConstraintLayout) rootView, aboutAppVersionTv,
          aboutBtnCheckoutUpdate, aboutBtnPolicy, aboutBtnServicePolicy, aboutIvLogo, badgeUpdate,
          tvCopyright);
    }
    // getResourceName gives the full name in package:id/entry form. For example, a missing
    // about_iv_logo yields a message ending in id/about_iv_logo rather than a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
