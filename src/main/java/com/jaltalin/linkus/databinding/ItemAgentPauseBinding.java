/*
 * Gives typed access to the views of one paused-agent item: an image, three text views and a
 * Chronometer. inflate builds R.layout.item_agent_pause and hands the tree to bind. bind resolves
 * each child by ID and throws, naming the first one not found. All fields are final, so a binding
 * always points at the tree it was built from.
 */
package com.jaltalin.linkus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cloud.aioc.defaultdialer.R;

public final class ItemAgentPauseBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivAgent;

  @NonNull
  public final TextView tvAgentName;

  @NonNull
  public final TextView tvAgentReason;

  @NonNull
  public final TextView tvAgentTimeTitle;

  /**
   * Despite the tv prefix this is a Chronometer, a TextView subclass that counts from its base
   * time. While it runs it rewrites its own text, so text set on it directly is replaced.
   */
  @NonNull
  public final Chronometer tvAgentTimeValue;

  private ItemAgentPauseBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView ivAgent,
      @NonNull TextView tvAgentName, @NonNull TextView tvAgentReason,
      @NonNull TextView tvAgentTimeTitle, @NonNull Chronometer tvAgentTimeValue) {
    this.rootView = rootView;
    this.ivAgent = ivAgent;
    this.tvAgentName = tvAgentName;
    this.tvAgentReason = tvAgentReason;
    this.tvAgentTimeTitle = tvAgentTimeTitle;
    this.tvAgentTimeValue = tvAgentTimeValue;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAgentPauseBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAgentPauseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching keeps the parent's layout params. With attachToParent true,
    // parent must be non-null for addView.
    View root = inflater.inflate(R.layout.item_agent_pause, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAgentPauseBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so the code after the block can report which view was missing
    // first.
    missingId: {
      id = R.id.iv_agent;
      ImageView ivAgent = ViewBindings.findChildViewById(rootView, id);
      if (ivAgent == null) {
        break missingId;
      }

      id = R.id.tv_agent_name;
      TextView tvAgentName = ViewBindings.findChildViewById(rootView, id);
      if (tvAgentName == null) {
        break missingId;
      }

      id = R.id.tv_agent_reason;
      TextView tvAgentReason = ViewBindings.findChildViewById(rootView, id);
      if (tvAgentReason == null) {
        break missingId;
      }

      id = R.id.tv_agent_time_title;
      TextView tvAgentTimeTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvAgentTimeTitle == null) {
        break missingId;
      }

      id = R.id.tv_agent_time_value;
      Chronometer tvAgentTimeValue = ViewBindings.findChildViewById(rootView, id);
      if (tvAgentTimeValue == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, or this cast fails even though every child was found.
      return new ItemAgentPauseBinding((ConstraintLayout) rootView, ivAgent, tvAgentName,
          tvAgentReason, tvAgentTimeTitle, tvAgentTimeValue);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
