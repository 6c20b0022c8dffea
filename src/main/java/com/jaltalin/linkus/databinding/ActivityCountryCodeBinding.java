/*
 * Connects the country code screen layout to two typed views, a CardView and a
 * VerticalRecyclerView, under a ConstraintLayout root. inflate creates views from
 * R.layout.activity_country_code, attaches them to parent only when asked, and returns bind's
 * result. bind checks both ids before constructing the binding.
 */
package com.jaltalin.linkus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cloud.aioc.defaultdialer.R;

import com.jaltalin.linkus.libs.widget.VerticalRecyclerView;

public final class ActivityCountryCodeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CardView cvCountryCodeList;

  @NonNull
  public final VerticalRecyclerView rvCountryCodeList;

  /**
   * Private, so the only path to an instance is bind, after both lookups have succeeded.
   */
  private ActivityCountryCodeBinding(@NonNull ConstraintLayout rootView,
      @NonNull CardView cvCountryCodeList, @NonNull VerticalRecyclerView rvCountryCodeList) {
    this.rootView = rootView;
    this.cvCountryCodeList = cvCountryCodeList;
    this.rvCountryCodeList = rvCountryCodeList;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCountryCodeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCountryCodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_country_code, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCountryCodeBinding bind(@NonNull View rootView) {
    // Stops at the first missing child; its id goes into the exception.
    int id;
    // If cv_country_code_list is missing, the block exits with id set to it. The second lookup is
    // then never tried, and only the first name appears in the message.
    missingId: {
      id = R.id.cv_country_code_list;
      CardView cvCountryCodeList = ViewBindings.findChildViewById(rootView, id);
      if (cvCountryCodeList == null) {
        break missingId;
      }

      id = R.id.rv_country_code_list;
      VerticalRecyclerView rvCountryCodeList = ViewBindings.findChildViewById(rootView, id);
      if (rvCountryCodeList == null) {
        break missingId;
      }

      return new ActivityCountryCodeBinding((ConstraintLayout) rootView, cvCountryCodeList,
          rvCountryCodeList);
    }
    // Turning the id into its resource name needs the root's Resources. The message then shows a
    // readable name, such as one ending in id/rv_country_code_list.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
