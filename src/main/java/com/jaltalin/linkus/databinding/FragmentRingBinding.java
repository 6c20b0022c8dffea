/*
 * Binds the ring screen layout's contact item, control buttons, labels and video view to typed
 * fields. inflate creates the tree from R.layout.fragment_ring and passes it to bind. bind finds
 * each required child by ID and stops at the first absent one with a NullPointerException that
 * names it. The root ConstraintLayout also serves as the flRingBg field, so both fields refer to
 * one object.
 */
package com.jaltalin.linkus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cloud.aioc.defaultdialer.R;

import com.jaltalin.linkus.business.call.InCallContractItem;
import com.jaltalin.linkus.libs.widget.ClickImageView;
import com.jaltalin.linkus.libs.widget.VideoView;

/**
 * 来电
 */
public final class FragmentRingBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Not a separate child: bind assigns the root view itself here, so changes made through
   * flRingBg, such as a background, apply to the whole view returned by getRoot.
   */
  @NonNull
  public final ConstraintLayout flRingBg;

  @NonNull
  public final InCallContractItem incallCenterContact;

  ///> 翻转
  @NonNull
  public final ClickImageView ivOverturn;

  ///> 接听
  @NonNull
  public final ClickImageView ivRingAccept;

  ///> 拒绝
  @NonNull
  public final ClickImageView ivRingDecline;

  ///> 视频预览
  @NonNull
  public final ClickImageView ivRingPreview;

  ///> 转语音
  @NonNull
  public final ClickImageView ivRingSwitch;

  ///> 缩小
  @NonNull
  public final ClickImageView ivZoomOut;

  @NonNull
  public final TextView tvPreview;

  @NonNull
  public final TextView tvSwitchVoice;

  @NonNull
  public final VideoView videoView;

  private FragmentRingBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout flRingBg, @NonNull InCallContractItem incallCenterContact,
      @NonNull ClickImageView ivOverturn, @NonNull ClickImageView ivRingAccept,
      @NonNull ClickImageView ivRingDecline, @NonNull ClickImageView ivRingPreview,
      @NonNull ClickImageView ivRingSwitch, @NonNull ClickImageView ivZoomOut,
      @NonNull TextView tvPreview, @NonNull TextView tvSwitchVoice, @NonNull VideoView videoView) {
    this.rootView = rootView;
    this.flRingBg = flRingBg;
    this.incallCenterContact = incallCenterContact;
    this.ivOverturn = ivOverturn;
    this.ivRingAccept = ivRingAccept;
    this.ivRingDecline = ivRingDecline;
    this.ivRingPreview = ivRingPreview;
    this.ivRingSwitch = ivRingSwitch;
    this.ivZoomOut = ivZoomOut;
    this.tvPreview = tvPreview;
    this.tvSwitchVoice = tvSwitchVoice;
    this.videoView = videoView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params during inflation. When attachToParent is true the view is
    // added afterwards, so parent must then be non-null.
    View root = inflater.inflate(R.layout.fragment_ring, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRingBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // flRingBg needs no ID lookup. Because this cast runs first, a root that is not a
      // ConstraintLayout throws ClassCastException before any child is checked.
      ConstraintLayout flRingBg = (ConstraintLayout) rootView;

      // From here each step records its ID in id before searching. A break therefore leaves id at
      // the first missing view in this order, from incall_center_contact down to videoView.
      id = R.id.incall_center_contact;
      InCallContractItem incallCenterContact = ViewBindings.findChildViewById(rootView, id);
      if (incallCenterContact == null) {
        break missingId;
      }

      id = R.id.iv_overturn;
      ClickImageView ivOverturn = ViewBindings.findChildViewById(rootView, id);
      if (ivOverturn == null) {
        break missingId;
      }

      id = R.id.iv_ring_accept;
      ClickImageView ivRingAccept = ViewBindings.findChildViewById(rootView, id);
      if (ivRingAccept == null) {
        break missingId;
      }

      id = R.id.iv_ring_decline;
      ClickImageView ivRingDecline = ViewBindings.findChildViewById(rootView, id);
      if (ivRingDecline == null) {
        break missingId;
      }

      id = R.id.iv_ring_preview;
      ClickImageView ivRingPreview = ViewBindings.findChildViewById(rootView, id);
      if (ivRingPreview == null) {
        break missingId;
      }

      id = R.id.iv_ring_switch;
      ClickImageView ivRingSwitch = ViewBindings.findChildViewById(rootView, id);
      if (ivRingSwitch == null) {
        break missingId;
      }

      id = R.id.iv_zoom_out;
      ClickImageView ivZoomOut = ViewBindings.findChildViewById(rootView, id);
      if (ivZoomOut == null) {
        break missingId;
      }

      id = R.id.tv_preview;
      TextView tvPreview = ViewBindings.findChildViewById(rootView, id);
      if (tvPreview == null) {
        break missingId;
      }

      id = R.id.tv_switch_voice;
      TextView tvSwitchVoice = ViewBindings.findChildViewById(rootView, id);
      if (tvSwitchVoice == null) {
        break missingId;
      }

      // Unlike the other IDs this one is camelCase, so the layout must declare exactly that name
      // for the lookup to find it.
      id = R.id.videoView;
      VideoView videoView = ViewBindings.findChildViewById(rootView, id);
      if (videoView == null) {
        break missingId;
      }

      // The same root object is passed twice, once as rootView and once as flRingBg.
      return new FragmentRingBinding((ConstraintLayout) rootView, flRingBg, incallCenterContact,
          ivOverturn, ivRingAccept, ivRingDecline, ivRingPreview, ivRingSwitch, ivZoomOut,
          tvPreview, tvSwitchVoice, videoView);
    }
    // Only reached through a break. If, say, iv_ring_accept is missing, the message names that
    // resource and no later view is checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
