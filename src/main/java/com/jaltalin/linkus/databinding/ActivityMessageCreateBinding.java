/*
 * Inflates or wraps the activity_message_create layout, keeping a LinearLayout root and four child
 * views: two TextViews, an EditText and a CardView. bind looks them up by id in field order and
 * throws, naming the first one missing.
 */
package com.jaltalin.linkus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cloud.aioc.defaultdialer.R;

/**
 * Binds the views of the activity_message_create layout: the country code and number of the
 * recipient, and the card with the DID to send from.
 */
public final class ActivityMessageCreateBinding implements ViewBinding {
    /**
     * Returned by getRoot; the cast in bind requires the layout's root to be a LinearLayout.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView tvCountryCode;

    @NonNull
    public final EditText etSendTo;

    @NonNull
    public final CardView cvSendFrom;

    @NonNull
    public final TextView tvSendFrom;

    private ActivityMessageCreateBinding(@NonNull LinearLayout rootView,
            @NonNull TextView tvCountryCode, @NonNull EditText etSendTo,
            @NonNull CardView cvSendFrom, @NonNull TextView tvSendFrom) {
        this.rootView = rootView;
        this.tvCountryCode = tvCountryCode;
        this.etSendTo = etSendTo;
        this.cvSendFrom = cvSendFrom;
        this.tvSendFrom = tvSendFrom;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityMessageCreateBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityMessageCreateBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // parent only provides layout params here. The root is attached below only when asked, and
        // parent must then be non-null.
        View root = inflater.inflate(R.layout.activity_message_create, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityMessageCreateBinding bind(@NonNull View rootView) {
        // Tracks the current lookup so the error after a break names that view.
        int id;
        missingId: {
            id = R.id.tv_country_code;
            TextView tvCountryCode = ViewBindings.findChildViewById(rootView, id);
            if (tvCountryCode == null) {
                break missingId;
            }

            id = R.id.et_send_to;
            // Found as an EditText; a view with this id of another type would fail the assignment
            // with a ClassCastException.
            EditText etSendTo = ViewBindings.findChildViewById(rootView, id);
            if (etSendTo == null) {
                break missingId;
            }

            id = R.id.cv_send_from;
            CardView cvSendFrom = ViewBindings.findChildViewById(rootView, id);
            if (cvSendFrom == null) {
                break missingId;
            }

            id = R.id.tv_send_from;
            TextView tvSendFrom = ViewBindings.findChildViewById(rootView, id);
            if (tvSendFrom == null) {
                break missingId;
            }

            // Reached only when all four lookups succeed.
            return new ActivityMessageCreateBinding((LinearLayout) rootView, tvCountryCode, etSendTo,
                    cvSendFrom, tvSendFrom);
        }
        // Example: with et_send_to missing, the first lookup succeeds, the second breaks, and the
        // NullPointerException names id/et_send_to.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
