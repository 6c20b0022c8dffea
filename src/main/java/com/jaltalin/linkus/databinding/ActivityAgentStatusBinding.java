/*
 * Binds the agent status layout, whose root is a SmoothRefreshLayout, to seven typed child
 * references. inflate creates the tree from R.layout.activity_agent_status without attaching it,
 * optionally adds it to the given parent, then calls bind. bind resolves every child id in turn
 * and only then builds the instance through the private constructor. Callers use getRoot for the
 * top view and the public fields for the card, the text views and three VerticalRecyclerView
 * lists.
 */
package com.jaltalin.linkus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cloud.aioc.defaultdialer.R;

import com.jaltalin.linkus.libs.widget.VerticalRecyclerView;

import me.dkzwm.widget.srl.SmoothRefreshLayout;

public final class ActivityAgentStatusBinding implements ViewBinding {
  /**
   * Typed as the library's SmoothRefreshLayout so getRoot needs no cast at the call site. bind
   * performs the cast once, and a layout with another root class throws ClassCastException there.
   */
  @NonNull
  private final SmoothRefreshLayout rootView;

  @NonNull
  public final CardView cvPauseReason;

  @NonNull
  public final NestedScrollView sl;

  @NonNull
  public final TextView tvInboundQueue;

  @NonNull
  public final TextView tvPauseReason;

  @NonNull
  public final VerticalRecyclerView vrvAgentOption;

  @NonNull
  public final VerticalRecyclerView vrvPauseReason;

  @NonNull
  public final VerticalRecyclerView vrvQueue;

  private ActivityAgentStatusBinding(@NonNull SmoothRefreshLayout rootView,
      @NonNull CardView cvPauseReason, @NonNull NestedScrollView sl,
      @NonNull TextView tvInboundQueue, @NonNull TextView tvPauseReason,
      @NonNull VerticalRecyclerView vrvAgentOption, @NonNull VerticalRecyclerView vrvPauseReason,
      @NonNull VerticalRecyclerView vrvQueue) {
    this.rootView = rootView;
    this.cvPauseReason = cvPauseReason;
    this.sl = sl;
    this.tvInboundQueue = tvInboundQueue;
    this.tvPauseReason = tvPauseReason;
    this.vrvAgentOption = vrvAgentOption;
    this.vrvPauseReason = vrvPauseReason;
    this.vrvQueue = vrvQueue;
  }

  @Override
  @NonNull
  public SmoothRefreshLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAgentStatusBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and no attach, so LayoutInflater ignores the root's layout attributes
    // and the root is left without parent-generated layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAgentStatusBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_agent_status, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAgentStatusBinding bind(@NonNull View rootView) {
    // Stops at the first missing child; its id goes into the exception.
    int id;
    // The labelled block lets each failed lookup jump straight to the error path while id still
    // holds the id that failed. Reaching the return means all seven lookups succeeded.
    missingId: {
      id = R.id.cv_pause_reason;
      CardView cvPauseReason = ViewBindings.findChildViewById(rootView, id);
      if (cvPauseReason == null) {
        break missingId;
      }

      id = R.id.sl;
      NestedScrollView sl = ViewBindings.findChildViewById(rootView, id);
      if (sl == null) {
        break missingId;
      }

      id = R.id.tv_inbound_queue;
      TextView tvInboundQueue = ViewBindings.findChildViewById(rootView, id);
      if (tvInboundQueue == null) {
        break missingId;
      }

      id = R.id.tv_pause_reason;
      TextView tvPauseReason = ViewBindings.findChildViewById(rootView, id);
      if (tvPauseReason == null) {
        break missingId;
      }

      id = R.id.vrv_agent_option;
      VerticalRecyclerView vrvAgentOption = ViewBindings.findChildViewById(rootView, id);
      if (vrvAgentOption == null) {
        break missingId;
      }

      id = R.id.vrv_pause_reason;
      VerticalRecyclerView vrvPauseReason = ViewBindings.findChildViewById(rootView, id);
      if (vrvPauseReason == null) {
        break missingId;
      }

      id = R.id.vrv_queue;
      VerticalRecyclerView vrvQueue = ViewBindings.findChildViewById(rootView, id);
      if (vrvQueue == null) {
        break missingId;
      }

      // The cast comes after every lookup, so if a child is missing and the root is also the wrong
      // type, the missing-view exception is thrown first.
      return new ActivityAgentStatusBinding((SmoothRefreshLayout) rootView, cvPauseReason, sl,
          tvInboundQueue, tvPauseReason, vrvAgentOption, vrvPauseReason, vrvQueue);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
