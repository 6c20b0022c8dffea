/*
 * Gives typed access to the views of the in-call contact item: an avatar, several text views
 * including a FocusedTextView for the name, and a Chronometer. inflate builds
 * R.layout.item_incall_contact and hands it to bind. bind looks up six children by ID in a fixed
 * order and throws a NullPointerException naming the first absent one. getRoot returns the
 * LinearLayout root.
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

public final class ItemIncallContactBinding implements ViewBinding {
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

  /**
   * A Chronometer rather than a plain TextView. Once started, it rewrites its own text from its
   * base time, so text set directly is replaced on the next tick.
   */
  @NonNull
  public final Chronometer tvIncallTime;

  private ItemIncallContactBinding(@NonNull LinearLayout rootView,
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
  public static ItemIncallContactBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemIncallContactBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only lends layout params here. Attaching happens below, so parent must be non-null
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.item_incall_contact, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemIncallContactBinding bind(@NonNull View rootView) {
    int id;
    // id is updated before every lookup, so after a break it still holds the ID of the first view
    // that was not found.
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
      // The lookup's result is cast to FocusedTextView on assignment. The view with this ID must
      // be that class or a subclass, otherwise a ClassCastException is thrown rather than the
      // missing-view error.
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

      // The root must be a LinearLayout, or the cast fails after all six children were found.
      return new ItemIncallContactBinding((LinearLayout) rootView, civIncallAvatar, tvIncallCompany,
          tvIncallHoldTitle, tvIncallName, tvIncallNumber, tvIncallTime);
    }
    // Reached only through a break. If tv_incall_number is missing, the message names it and
    // tv_incall_time is never searched.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
