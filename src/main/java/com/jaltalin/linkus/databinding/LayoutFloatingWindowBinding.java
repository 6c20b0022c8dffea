/*
 * Binds the floating call window layout, a CardView root holding an avatar, a call-time
 * Chronometer and a video view. bind resolves the three children in that order and builds the
 * holder only if all exist. Otherwise it throws with the resource name of the first missing one.
 * getRoot returns the card itself, typed as CardView rather than a plain View.
 */
package com.jaltalin.linkus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cloud.aioc.defaultdialer.R;

import com.jaltalin.linkus.libs.widget.VideoView;
import com.jaltalin.linkus.widget.AvatarImageView;

/**
 * <p>
 * An implementation of {@link ViewBinding} for {@code R.layout.layout_floating_window}.
 */
public final class LayoutFloatingWindowBinding implements ViewBinding {
  /**
   * Kept as CardView so getRoot can return the narrower type produced by the cast in bind.
   */
  @NonNull
  private final CardView rootView;

  @NonNull
  public final AvatarImageView civIncallAvatar;

  @NonNull
  public final Chronometer tvCallTime;

  @NonNull
  public final VideoView videoView;

  private LayoutFloatingWindowBinding(@NonNull CardView rootView,
      @NonNull AvatarImageView civIncallAvatar, @NonNull Chronometer tvCallTime,
      @NonNull VideoView videoView) {
    this.rootView = rootView;
    this.civIncallAvatar = civIncallAvatar;
    this.tvCallTime = tvCallTime;
    this.videoView = videoView;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutFloatingWindowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutFloatingWindowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only. The explicit addView when attachToParent is true
    // requires a non-null parent.
    View root = inflater.inflate(R.layout.layout_floating_window, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutFloatingWindowBinding bind(@NonNull View rootView) {
    int id;
    // If the avatar and time views exist but the video view does not, id is R.id.videoView at the
    // break, and that name appears in the exception.
    missingId: {
      id = R.id.civ_incall_avatar;
      AvatarImageView civIncallAvatar = ViewBindings.findChildViewById(rootView, id);
      if (civIncallAvatar == null) {
        break missingId;
      }

      id = R.id.tv_call_time;
      Chronometer tvCallTime = ViewBindings.findChildViewById(rootView, id);
      if (tvCallTime == null) {
        break missingId;
      }

      id = R.id.videoView;
      VideoView videoView = ViewBindings.findChildViewById(rootView, id);
      if (videoView == null) {
        break missingId;
      }

      // Casting to CardView fails with ClassCastException if the layout's root is another view
      // type.
      return new LayoutFloatingWindowBinding((CardView) rootView, civIncallAvatar, tvCallTime,
          videoView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
