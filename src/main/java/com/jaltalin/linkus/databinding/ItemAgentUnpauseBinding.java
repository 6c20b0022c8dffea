/*
 * Gives typed access to the two views of an unpaused-agent item, an image and a name text. inflate
 * builds R.layout.item_agent_unpause and passes it to bind. bind finds both children by ID and
 * throws a NullPointerException naming the first missing one. Unlike the pause item, it has no
 * reason or timer views.
 */
package com.jaltalin.linkus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cloud.aioc.defaultdialer.R;

public final class ItemAgentUnpauseBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivAgent;

  @NonNull
  public final TextView tvAgentName;

  private ItemAgentUnpauseBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView ivAgent,
      @NonNull TextView tvAgentName) {
    this.rootView = rootView;
    this.ivAgent = ivAgent;
    this.tvAgentName = tvAgentName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAgentUnpauseBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAgentUnpauseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_agent_unpause, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAgentUnpauseBinding bind(@NonNull View rootView) {
    int id;
    // A break leaves id at the lookup that failed. If iv_agent is missing, tv_agent_name is never
    // searched and the message names iv_agent.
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

      // The root must be a ConstraintLayout, or the cast throws ClassCastException after both
      // children were found.
      return new ItemAgentUnpauseBinding((ConstraintLayout) rootView, ivAgent, tvAgentName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
