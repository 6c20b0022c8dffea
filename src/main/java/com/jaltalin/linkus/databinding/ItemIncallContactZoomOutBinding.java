/*
 * Wraps the in-call contact row layout in one holder of typed view references. inflate builds the
 * view tree and passes its root to bind, which looks up six required children in a fixed order. If
 * any lookup fails, the chain stops and throws. As a result, every returned instance has all
 * fields set, and callers read them directly instead of searching the tree.
 */
package com.jaltalin.linkus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cloud.aioc.defaultdialer.R;

import com.jaltalin.linkus.widget.AvatarImageView;
import com.jaltalin.linkus.widget.FocusedTextView;

/**
 * <p>
 * An implementation of {@link ViewBinding} for {@code R.layout.item_incall_contact_zoom_out}.
 */
public final class ItemIncallContactZoomOutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AvatarImageView civIncallAvatar;

  @NonNull
  public final TextView tvIncallCompany;

  @NonNull
  public final TextView tvIncallHoldTitle;

  @NonNull
  public final FocusedTextView tvIncallName;

  @NonNull
  public final TextView tvIncallNumber;

  @NonNull
  public final Chronometer tvIncallTime;

  private ItemIncallContactZoomOutBinding(@NonNull LinearLayout rootView,
      @NonNull AvatarImageView civIncallAvatar, @NonNull TextView tvIncallCompany,
      @NonNull TextView tvIncallHoldTitle, @NonNull FocusedTextView tvIncallName,
      @NonNull TextView tvIncallNumber, @NonNull Chronometer tvIncallTime) {
    this.rootView = rootView;
    this.civIncallAvatar = civIncallAvatar;
    this.tvIncallCompany = tvIncallCompany;
    this.tvIncallHoldTitle = tvIncallHoldTitle;
    this.tvIncallName = tvIncallName;
    this.tvIncallNumber = tvIncallNumber;
    this.tvIncallTime = tvIncallTime;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemIncallContactZoomOutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemIncallContactZoomOutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed with attach forced off so the inflater can still derive layout params
    // from it. Attaching is done by the addView below, which throws NullPointerException if
    // attachToParent is true but parent is null.
    View root = inflater.inflate(R.layout.item_incall_contact_zoom_out, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemIncallContactZoomOutBinding bind(@NonNull View rootView) {
    int id;
    // id is reassigned before each search, so breaking out of this block leaves it holding the
    // first absent view's ID. For example, if the company view is missing, the hold title, name,
    // number and time lookups never run, and the company ID is the one reported.
    missingId: {
      id = R.id.civ_incall_avatar;
      AvatarImageView civIncallAvatar = ViewBindings.findChildViewById(rootView, id);
      if (civIncallAvatar == null) {
        break missingId;
      }

      id = R.id.tv_incall_company;
      TextView tvIncallCompany = ViewBindings.findChildViewById(rootView, id);
      if (tvIncallCompany == null) {
        break missingId;
      }

      id = R.id.tv_incall_hold_title;
      TextView tvIncallHoldTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvIncallHoldTitle == null) {
        break missingId;
      }

      id = R.id.tv_incall_name;
      FocusedTextView tvIncallName = ViewBindings.findChildViewById(rootView, id);
      if (tvIncallName == null) {
        break missingId;
      }

      id = R.id.tv_incall_number;
      TextView tvIncallNumber = ViewBindings.findChildViewById(rootView, id);
      if (tvIncallNumber == null) {
        break missingId;
      }

      id = R.id.tv_incall_time;
      Chronometer tvIncallTime = ViewBindings.findChildViewById(rootView, id);
      if (tvIncallTime == null) {
        break missingId;
      }

      // Assumes the layout's top element is a LinearLayout; any other root type makes this cast
      // throw ClassCastException.
      return new ItemIncallContactZoomOutBinding((LinearLayout) rootView, civIncallAvatar,
          tvIncallCompany, tvIncallHoldTitle, tvIncallName, tvIncallNumber, tvIncallTime);
    }
    // Converts the numeric ID into its resource name so the exception text says which required
    // view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
