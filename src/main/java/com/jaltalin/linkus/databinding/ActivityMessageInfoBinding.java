/*
 * Inflates or wraps the activity_message_info layout, whose root is a NestedScrollView, and holds
 * typed references to 23 views inside it. Both inflate overloads hand the inflated root to bind,
 * which looks up each view by id in field order. bind throws a NullPointerException naming the
 * first missing view, so every field is non-null once a binding exists. The binding sets no text,
 * listeners, adapter or checked state; callers fill the views after bind returns.
 */
package com.jaltalin.linkus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cloud.aioc.defaultdialer.R;

import com.jaltalin.linkus.widget.AvatarImageView;

/**
 * Binds the views of the activity_message_info layout: the peer's header, the session detail rows,
 * the pre-chat form card, the dealt-with and transfer actions, the mute and archive switches, and
 * the add-to-contacts card.
 */
public final class ActivityMessageInfoBinding implements ViewBinding {
    /**
     * Typed as NestedScrollView, so bind requires the layout's root to be one; getRoot returns it.
     */
    @NonNull
    private final NestedScrollView rootView;

    /**
     * Found by id like the others, so this is a descendant of the root, not the root itself.
     */
    @NonNull
    public final ConstraintLayout cl;

    @NonNull
    public final LinearLayout llTop;

    /**
     * Of the app's own AvatarImageView type; the lookup's result is cast to it, so the layout must
     * use that class for iv_photo.
     */
    @NonNull
    public final AvatarImageView ivPhoto;

    @NonNull
    public final TextView tvName;

    @NonNull
    public final ImageView ivArrow;

    /**
     * Held only: no adapter or layout manager is set here, so rows appear only after the caller
     * supplies them.
     */
    @NonNull
    public final RecyclerView rvSessionDetail;

    @NonNull
    public final TextView tvPreChatForm;

    @NonNull
    public final CardView cvThird;

    @NonNull
    public final LinearLayout llPreChatName;

    @NonNull
    public final TextView tvPreChatNameValue;

    @NonNull
    public final LinearLayout llPreChatEmail;

    @NonNull
    public final TextView tvPreChatEmailValue;

    @NonNull
    public final ConstraintLayout clPreChatPhone;

    @NonNull
    public final TextView tvPreChatPhoneValue;

    /**
     * cvThird, cvFourth, cvFifth and cvBottom are all CardViews, and bind finds each by its own
     * id, so their order in the layout does not matter.
     */
    @NonNull
    public final CardView cvFourth;

    @NonNull
    public final LinearLayout llDealtWith;

    @NonNull
    public final TextView tvDealtWith;

    @NonNull
    public final TextView tvTransfer;

    @NonNull
    public final CardView cvFifth;

    /**
     * Both CheckBoxes come back with whatever checked state the layout gives them; bind changes
     * none.
     */
    @NonNull
    public final CheckBox cbMuteNotification;

    @NonNull
    public final CheckBox cbMessageArchive;

    @NonNull
    public final CardView cvBottom;

    @NonNull
    public final TextView tvAdd2contacts;

    /**
     * Only stores its arguments. It is private, so bind is the one way to build a binding, and the
     * argument order must match the call in bind.
     */
    private ActivityMessageInfoBinding(@NonNull NestedScrollView rootView,
            @NonNull ConstraintLayout cl, @NonNull LinearLayout llTop,
            @NonNull AvatarImageView ivPhoto, @NonNull TextView tvName, @NonNull ImageView ivArrow,
            @NonNull RecyclerView rvSessionDetail, @NonNull TextView tvPreChatForm,
            @NonNull CardView cvThird, @NonNull LinearLayout llPreChatName,
            @NonNull TextView tvPreChatNameValue, @NonNull LinearLayout llPreChatEmail,
            @NonNull TextView tvPreChatEmailValue, @NonNull ConstraintLayout clPreChatPhone,
            @NonNull TextView tvPreChatPhoneValue, @NonNull CardView cvFourth,
            @NonNull LinearLayout llDealtWith, @NonNull TextView tvDealtWith,
            @NonNull TextView tvTransfer, @NonNull CardView cvFifth,
            @NonNull CheckBox cbMuteNotification, @NonNull CheckBox cbMessageArchive,
            @NonNull CardView cvBottom, @NonNull TextView tvAdd2contacts) {
        this.rootView = rootView;
        this.cl = cl;
        this.llTop = llTop;
        this.ivPhoto = ivPhoto;
        this.tvName = tvName;
        this.ivArrow = ivArrow;
        this.rvSessionDetail = rvSessionDetail;
        this.tvPreChatForm = tvPreChatForm;
        this.cvThird = cvThird;
        this.llPreChatName = llPreChatName;
        this.tvPreChatNameValue = tvPreChatNameValue;
        this.llPreChatEmail = llPreChatEmail;
        this.tvPreChatEmailValue = tvPreChatEmailValue;
        this.clPreChatPhone = clPreChatPhone;
        this.tvPreChatPhoneValue = tvPreChatPhoneValue;
        this.cvFourth = cvFourth;
        this.llDealtWith = llDealtWith;
        this.tvDealtWith = tvDealtWith;
        this.tvTransfer = tvTransfer;
        this.cvFifth = cvFifth;
        this.cbMuteNotification = cbMuteNotification;
        this.cbMessageArchive = cbMessageArchive;
        this.cvBottom = cvBottom;
        this.tvAdd2contacts = tvAdd2contacts;
    }

    @Override
    @NonNull
    public NestedScrollView getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityMessageInfoBinding inflate(@NonNull LayoutInflater inflater) {
        // Same as inflating with a null parent and no attach.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityMessageInfoBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToParent is false here, so inflate returns the layout root rather than parent.
        // When attaching, parent must be non-null or the addView call fails.
        View root = inflater.inflate(R.layout.activity_message_info, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityMessageInfoBinding bind(@NonNull View rootView) {
        // Updated before each lookup, so on a break it still holds the id that failed.
        int id;
        // Every null lookup breaks out of this block; falling through to the end means some view
        // was missing.
        missingId: {
            id = R.id.cl;
            // findChildViewById checks the root's descendants and returns null when none has the
            // id. Its generic result is cast by the assignment, so a view of another type throws
            // ClassCastException here.
            ConstraintLayout cl = ViewBindings.findChildViewById(rootView, id);
            if (cl == null) {
                break missingId;
            }

            id = R.id.ll_top;
            LinearLayout llTop = ViewBindings.findChildViewById(rootView, id);
            if (llTop == null) {
                break missingId;
            }

            id = R.id.iv_photo;
            // Example of the cast rule: if iv_photo were a plain ImageView in the layout, this
            // assignment would throw ClassCastException rather than breaking.
            AvatarImageView ivPhoto = ViewBindings.findChildViewById(rootView, id);
            if (ivPhoto == null) {
                break missingId;
            }

            id = R.id.tv_name;
            TextView tvName = ViewBindings.findChildViewById(rootView, id);
            if (tvName == null) {
                break missingId;
            }

            id = R.id.iv_arrow;
            ImageView ivArrow = ViewBindings.findChildViewById(rootView, id);
            if (ivArrow == null) {
                break missingId;
            }

            id = R.id.rv_session_detail;
            RecyclerView rvSessionDetail = ViewBindings.findChildViewById(rootView, id);
            if (rvSessionDetail == null) {
                break missingId;
            }

            id = R.id.tv_pre_chat_form;
            TextView tvPreChatForm = ViewBindings.findChildViewById(rootView, id);
            if (tvPreChatForm == null) {
                break missingId;
            }

            id = R.id.cv_third;
            CardView cvThird = ViewBindings.findChildViewById(rootView, id);
            if (cvThird == null) {
                break missingId;
            }

            id = R.id.ll_pre_chat_name;
            LinearLayout llPreChatName = ViewBindings.findChildViewById(rootView, id);
            if (llPreChatName == null) {
                break missingId;
            }

            id = R.id.tv_pre_chat_name_value;
            TextView tvPreChatNameValue = ViewBindings.findChildViewById(rootView, id);
            if (tvPreChatNameValue == null) {
                break missingId;
            }

            id = R.id.ll_pre_chat_email;
            LinearLayout llPreChatEmail = ViewBindings.findChildViewById(rootView, id);
            if (llPreChatEmail == null) {
                break missingId;
            }

            id = R.id.tv_pre_chat_email_value;
            TextView tvPreChatEmailValue = ViewBindings.findChildViewById(rootView, id);
            if (tvPreChatEmailValue == null) {
                break missingId;
            }

            id = R.id.cl_pre_chat_phone;
            ConstraintLayout clPreChatPhone = ViewBindings.findChildViewById(rootView, id);
            if (clPreChatPhone == null) {
                break missingId;
            }

            id = R.id.tv_pre_chat_phone_value;
            TextView tvPreChatPhoneValue = ViewBindings.findChildViewById(rootView, id);
            if (tvPreChatPhoneValue == null) {
                break missingId;
            }

            id = R.id.cv_fourth;
            CardView cvFourth = ViewBindings.findChildViewById(rootView, id);
            if (cvFourth == null) {
                break missingId;
            }

            id = R.id.ll_dealt_with;
            LinearLayout llDealtWith = ViewBindings.findChildViewById(rootView, id);
            if (llDealtWith == null) {
                break missingId;
            }

            id = R.id.tv_dealt_with;
            TextView tvDealtWith = ViewBindings.findChildViewById(rootView, id);
            if (tvDealtWith == null) {
                break missingId;
            }

            id = R.id.tv_transfer;
            TextView tvTransfer = ViewBindings.findChildViewById(rootView, id);
            if (tvTransfer == null) {
                break missingId;
            }

            id = R.id.cv_fifth;
            CardView cvFifth = ViewBindings.findChildViewById(rootView, id);
            if (cvFifth == null) {
                break missingId;
            }

            id = R.id.cb_mute_notification;
            CheckBox cbMuteNotification = ViewBindings.findChildViewById(rootView, id);
            if (cbMuteNotification == null) {
                break missingId;
            }

            id = R.id.cb_message_archive;
            CheckBox cbMessageArchive = ViewBindings.findChildViewById(rootView, id);
            if (cbMessageArchive == null) {
                break missingId;
            }

            id = R.id.cv_bottom;
            CardView cvBottom = ViewBindings.findChildViewById(rootView, id);
            if (cvBottom == null) {
                break missingId;
            }

            // Last of the 23 lookups; any earlier failure skips it.
            id = R.id.tv_add2contacts;
            TextView tvAdd2contacts = ViewBindings.findChildViewById(rootView, id);
            if (tvAdd2contacts == null) {
                break missingId;
            }

            // Reached only when all 23 lookups succeed; the root cast throws if the layout root is
            // not a NestedScrollView.
            return new ActivityMessageInfoBinding((NestedScrollView) rootView, cl, llTop, ivPhoto,
                    tvName, ivArrow, rvSessionDetail, tvPreChatForm, cvThird, llPreChatName,
                    tvPreChatNameValue, llPreChatEmail, tvPreChatEmailValue, clPreChatPhone,
                    tvPreChatPhoneValue, cvFourth, llDealtWith, tvDealtWith, tvTransfer, cvFifth,
                    cbMuteNotification, cbMessageArchive, cvBottom, tvAdd2contacts);
        }
        // Worked case: if cv_fourth is missing, the 14 lookups before it succeed and the 15th
        // breaks with id = R.id.cv_fourth. The message then ends in id/cv_fourth.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
