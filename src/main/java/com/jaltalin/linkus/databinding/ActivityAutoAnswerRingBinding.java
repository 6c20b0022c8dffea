/*
 * Wraps the auto-answer ring layout, a LinearLayout root holding one required CleanAbleEditText,
 * in a binding object. inflate turns R.layout.activity_auto_answer_ring into views and forwards
 * the root to bind. bind looks up the edit text and either builds the binding or throws with the
 * resource name of the missing id.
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

import com.jaltalin.linkus.libs.widget.CleanAbleEditText;

public final class ActivityAutoAnswerRingBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CleanAbleEditText etAutoAnswerRingValue;

  private ActivityAutoAnswerRingBinding(@NonNull LinearLayout rootView,
      @NonNull CleanAbleEditText etAutoAnswerRingValue) {
    this.rootView = rootView;
    this.etAutoAnswerRingValue = etAutoAnswerRingValue;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAutoAnswerRingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAutoAnswerRingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_auto_answer_ring, parent, false);
    // A null parent with attachToParent true fails here at addView, so callers asking to attach
    // must supply a parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAutoAnswerRingBinding bind(@NonNull View rootView) {
    // Stops at the first missing child; its id goes into the exception.
    int id;
    missingId: {
      id = R.id.et_auto_answer_ring_value;
      CleanAbleEditText etAutoAnswerRingValue = ViewBindings.findChildViewById(rootView, id);
      if (etAutoAnswerRingValue == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only after the edit text is found; a different root class
      // throws ClassCastException rather than the missing-view exception.
      return new ActivityAutoAnswerRingBinding((LinearLayout) rootView, etAutoAnswerRingValue);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
