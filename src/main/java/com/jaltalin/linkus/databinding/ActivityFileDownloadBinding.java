/*
 * Inflates or wraps the activity_file_download layout and holds typed references to its nine child
 * views under a LinearLayout root. Both inflate overloads end in bind, which looks up each view by
 * id in turn. bind throws as soon as one is missing and names it, so a layout edit that drops or
 * renames a view fails at bind time instead of later.
 */
package com.jaltalin.linkus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cloud.aioc.defaultdialer.R;

/**
 * Binds the views of the activity_file_download layout: the file's icon, name and size, the
 * download or open button, the progress block with its cancel button, and the failure text.
 */
public final class ActivityFileDownloadBinding implements ViewBinding {
    /**
     * Set from the view handed to bind and cast to LinearLayout; getRoot returns it.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView ivTypeIcon;

    @NonNull
    public final TextView tvFileName;

    @NonNull
    public final TextView tvFileInfo;

    @NonNull
    public final TextView tvDownload;

    @NonNull
    public final ConstraintLayout clProgress;

    @NonNull
    public final TextView tvProgressTitle;

    @NonNull
    public final ProgressBar progressBar;

    @NonNull
    public final ImageView ivCancel;

    @NonNull
    public final TextView tvFailed;

    private ActivityFileDownloadBinding(@NonNull LinearLayout rootView,
            @NonNull ImageView ivTypeIcon, @NonNull TextView tvFileName,
            @NonNull TextView tvFileInfo, @NonNull TextView tvDownload,
            @NonNull ConstraintLayout clProgress, @NonNull TextView tvProgressTitle,
            @NonNull ProgressBar progressBar, @NonNull ImageView ivCancel,
            @NonNull TextView tvFailed) {
        this.rootView = rootView;
        this.ivTypeIcon = ivTypeIcon;
        this.tvFileName = tvFileName;
        this.tvFileInfo = tvFileInfo;
        this.tvDownload = tvDownload;
        this.clProgress = clProgress;
        this.tvProgressTitle = tvProgressTitle;
        this.progressBar = progressBar;
        this.ivCancel = ivCancel;
        this.tvFailed = tvFailed;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityFileDownloadBinding inflate(@NonNull LayoutInflater inflater) {
        // There is no parent, so the root gets no layout params from one and nothing is attached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityFileDownloadBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated with attachToParent false, so the result is the layout's own root, not the
        // parent; it is added by hand below. parent must be non-null when attachToParent is true.
        View root = inflater.inflate(R.layout.activity_file_download, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityFileDownloadBinding bind(@NonNull View rootView) {
        // Holds the id of the lookup in progress, so after a break it names the view that was
        // missing.
        int id;
        // Each failed lookup breaks out of this labeled block to the throw; reaching the return
        // means all nine views were found.
        missingId: {
            id = R.id.iv_type_icon;
            // ViewBindings.findChildViewById searches the root's descendants, not the root itself,
            // and returns null when none has the id.
            ImageView ivTypeIcon = ViewBindings.findChildViewById(rootView, id);
            if (ivTypeIcon == null) {
                break missingId;
            }

            id = R.id.tv_file_name;
            TextView tvFileName = ViewBindings.findChildViewById(rootView, id);
            if (tvFileName == null) {
                break missingId;
            }

            id = R.id.tv_file_info;
            TextView tvFileInfo = ViewBindings.findChildViewById(rootView, id);
            if (tvFileInfo == null) {
                break missingId;
            }

            id = R.id.tv_download;
            TextView tvDownload = ViewBindings.findChildViewById(rootView, id);
            if (tvDownload == null) {
                break missingId;
            }

            id = R.id.cl_progress;
            ConstraintLayout clProgress = ViewBindings.findChildViewById(rootView, id);
            if (clProgress == null) {
                break missingId;
            }

            id = R.id.tv_progress_title;
            TextView tvProgressTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvProgressTitle == null) {
                break missingId;
            }

            id = R.id.progress_bar;
            ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
            if (progressBar == null) {
                break missingId;
            }

            id = R.id.iv_cancel;
            ImageView ivCancel = ViewBindings.findChildViewById(rootView, id);
            if (ivCancel == null) {
                break missingId;
            }

            id = R.id.tv_failed;
            TextView tvFailed = ViewBindings.findChildViewById(rootView, id);
            if (tvFailed == null) {
                break missingId;
            }

            // The cast throws ClassCastException if the root given to bind is not a LinearLayout.
            return new ActivityFileDownloadBinding((LinearLayout) rootView, ivTypeIcon, tvFileName,
                    tvFileInfo, tvDownload, clProgress, tvProgressTitle, progressBar, ivCancel,
                    tvFailed);
        }
        // getResourceName turns the id into its package:type/name form. For example, if
        // tv_download is absent the block stops with id = R.id.tv_download and the message ends in
        // id/tv_download.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
