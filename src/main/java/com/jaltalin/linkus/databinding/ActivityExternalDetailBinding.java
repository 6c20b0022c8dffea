/*
 * Holds typed references to the views of the activity_external_detail layout. Its ConstraintLayout
 * root appears twice: once as the private root returned by getRoot and once as the public clRoot
 * field. inflate creates the tree and hands its root to bind. bind casts the root first, then
 * looks up the seven children by id in order, and builds the instance only when all of them are
 * present. A missing child makes bind throw a NullPointerException naming that child's resource.
 */
package com.jaltalin.linkus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cloud.aioc.defaultdialer.R;

import com.jaltalin.linkus.libs.widget.ClickImageView;
import com.jaltalin.linkus.widget.AvatarImageView;

public final class ActivityExternalDetailBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The same object as rootView, because bind assigns the cast root here instead of looking up a
   * child; changes made through it affect what getRoot returns.
   */
  @NonNull
  public final ConstraintLayout clRoot;

  @NonNull
  public final AvatarImageView ivAvatar;

  @NonNull
  public final ClickImageView ivCall;

  @NonNull
  public final ClickImageView ivMessage;

  @NonNull
  public final LinearLayout llContent;

  @NonNull
  public final TextView tvAdd2contacts;

  @NonNull
  public final TextView tvExternalNumber;

  @NonNull
  public final TextView tvNumber;

  private ActivityExternalDetailBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clRoot, @NonNull AvatarImageView ivAvatar,
      @NonNull ClickImageView ivCall, @NonNull ClickImageView ivMessage,
      @NonNull LinearLayout llContent, @NonNull TextView tvAdd2contacts,
      @NonNull TextView tvExternalNumber, @NonNull TextView tvNumber) {
    this.rootView = rootView;
    this.clRoot = clRoot;
    this.ivAvatar = ivAvatar;
    this.ivCall = ivCall;
    this.ivMessage = ivMessage;
    this.llContent = llContent;
    this.tvAdd2contacts = tvAdd2contacts;
    this.tvExternalNumber = tvExternalNumber;
    this.tvNumber = tvNumber;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityExternalDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityExternalDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_external_detail, parent, false);
    // parent is dereferenced here, so attachToParent true needs a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityExternalDetailBinding bind(@NonNull View rootView) {
    // Stops at the first missing child; its id goes into the exception.
    int id;
    missingId: {
      // The root is taken directly rather than searched for. This cast runs before any child
      // lookup, so a root of the wrong class fails with ClassCastException before any missing
      // child is reported.
      ConstraintLayout clRoot = (ConstraintLayout) rootView;

      id = R.id.iv_avatar;
      AvatarImageView ivAvatar = ViewBindings.findChildViewById(rootView, id);
      if (ivAvatar == null) {
        break missingId;
      }

      id = R.id.iv_call;
      ClickImageView ivCall = ViewBindings.findChildViewById(rootView, id);
      if (ivCall == null) {
        break missingId;
      }

      id = R.id.iv_message;
      ClickImageView ivMessage = ViewBindings.findChildViewById(rootView, id);
      if (ivMessage == null) {
        break missingId;
      }

      id = R.id.ll_content;
      LinearLayout llContent = ViewBindings.findChildViewById(rootView, id);
      if (llContent == null) {
        break missingId;
      }

      id = R.id.tv_add2contacts;
      TextView tvAdd2contacts = ViewBindings.findChildViewById(rootView, id);
      if (tvAdd2contacts == null) {
        break missingId;
      }

      id = R.id.tv_external_number;
      TextView tvExternalNumber = ViewBindings.findChildViewById(rootView, id);
      if (tvExternalNumber == null) {
        break missingId;
      }

      // The last lookup: when it succeeds, all seven children are known to be non-null and the
      // constructor can be called.
      id = R.id.tv_number;
      TextView tvNumber = ViewBindings.findChildViewById(rootView, id);
      if (tvNumber == null) {
        break missingId;
      }

      // This second cast of rootView repeats the one made for clRoot, so it cannot fail once that
      // one has passed.
      return new ActivityExternalDetailBinding((ConstraintLayout) rootView, clRoot, ivAvatar,
          ivCall, ivMessage, llContent, tvAdd2contacts, tvExternalNumber, tvNumber);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
