/*
 * Binds the fragment_incall layout, exposing seventeen children found by ID plus the root itself,
 * on a ConstraintLayout root. Both inflate overloads delegate to bind, which checks the children
 * in a fixed order and constructs the holder only when every one is present, throwing a
 * NullPointerException that names the first missing ID otherwise. flRingBg is not looked up but
 * taken from the root, so it and getRoot() are the same instance. Several fields share a type,
 * which makes the constructor's argument order the only thing tying each field to its ID.
 */
package com.jaltalin.linkus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cloud.aioc.defaultdialer.R;

import com.jaltalin.linkus.business.call.InCallContractItem;
import com.jaltalin.linkus.libs.widget.ClickImageView;
import com.jaltalin.linkus.libs.widget.NoScrollGridView;
import com.jaltalin.linkus.libs.widget.VideoView;
import com.jaltalin.linkus.widget.AvatarImageView;

public final class FragmentIncallBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final AvatarImageView civSwitchAvatar;

    @NonNull
    public final VideoView flFull;

    /**
     * Unlike every other field this one has no ID lookup: bind assigns the cast root, so flRingBg
     * == getRoot() holds for every instance.
     */
    @NonNull
    public final ConstraintLayout flRingBg;

    @NonNull
    public final VideoView flSmall;

    @NonNull
    public final NoScrollGridView incallBtnGv;

    @NonNull
    public final InCallContractItem incallCenterContact;

    @NonNull
    public final InCallContractItem incallContactVideo;

    @NonNull
    public final InCallContractItem incallHoldContact;

    @NonNull
    public final ClickImageView ivCallsManager;

    @NonNull
    public final ClickImageView ivOverturn;

    @NonNull
    public final ClickImageView ivReportCallQuality;

    @NonNull
    public final ImageView ivTop;

    @NonNull
    public final ClickImageView ivZoomOut;

    @NonNull
    public final ConstraintLayout layoutIncall;

    @NonNull
    public final LinearLayout llSwitch;

    @NonNull
    public final RelativeLayout rl;

    @NonNull
    public final Chronometer tvIncallTime;

    @NonNull
    public final TextView tvSwitchCallName;

    /**
     * Three InCallContractItem, four ClickImageView and two VideoView parameters sit side by side,
     * so swapping two of the same type still compiles but binds the wrong views; the order must
     * match the call at the end of bind.
     */
    private FragmentIncallBinding(@NonNull ConstraintLayout rootView,
            @NonNull AvatarImageView civSwitchAvatar, @NonNull VideoView flFull,
            @NonNull ConstraintLayout flRingBg, @NonNull VideoView flSmall,
            @NonNull NoScrollGridView incallBtnGv,
            @NonNull InCallContractItem incallCenterContact,
            @NonNull InCallContractItem incallContactVideo,
            @NonNull InCallContractItem incallHoldContact, @NonNull ClickImageView ivCallsManager,
            @NonNull ClickImageView ivOverturn, @NonNull ClickImageView ivReportCallQuality,
            @NonNull ImageView ivTop, @NonNull ClickImageView ivZoomOut,
            @NonNull ConstraintLayout layoutIncall, @NonNull LinearLayout llSwitch,
            @NonNull RelativeLayout rl, @NonNull Chronometer tvIncallTime,
            @NonNull TextView tvSwitchCallName) {
        this.rootView = rootView;
        this.civSwitchAvatar = civSwitchAvatar;
        this.flFull = flFull;
        this.flRingBg = flRingBg;
        this.flSmall = flSmall;
        this.incallBtnGv = incallBtnGv;
        this.incallCenterContact = incallCenterContact;
        this.incallContactVideo = incallContactVideo;
        this.incallHoldContact = incallHoldContact;
        this.ivCallsManager = ivCallsManager;
        this.ivOverturn = ivOverturn;
        this.ivReportCallQuality = ivReportCallQuality;
        this.ivTop = ivTop;
        this.ivZoomOut = ivZoomOut;
        this.layoutIncall = layoutIncall;
        this.llSwitch = llSwitch;
        this.rl = rl;
        this.tvIncallTime = tvIncallTime;
        this.tvSwitchCallName = tvSwitchCallName;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentIncallBinding inflate(@NonNull LayoutInflater inflater) {
        // Null parent and no attachment: the root comes back detached and without parent-derived
        // layout params.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentIncallBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Attachment is done by addView rather than by the inflater, so attachToParent true needs
        // a non-null parent.
        View root = inflater.inflate(R.layout.fragment_incall, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentIncallBinding bind(@NonNull View rootView) {
        // id keeps the ID of the last lookup attempted, which after a break is the missing one
        // used in the exception message.
        int id;
        missingId: {
            id = R.id.civ_switch_avatar;
            AvatarImageView civSwitchAvatar = ViewBindings.findChildViewById(rootView, id);
            if (civSwitchAvatar == null) {
                break missingId;
            }

            // flFull and flSmall are both VideoView and differ only by ID, so each field's role
            // comes entirely from fl_full versus fl_small in the layout.
            id = R.id.fl_full;
            VideoView flFull = ViewBindings.findChildViewById(rootView, id);
            if (flFull == null) {
                break missingId;
            }

            // The root view itself serves as the ring background
            ConstraintLayout flRingBg = (ConstraintLayout) rootView;

            // The root cast for flRingBg has already run, so a root of another type fails with
            // ClassCastException before fl_small or any later ID is checked; only a missing
            // civ_switch_avatar or fl_full is reported ahead of it.
            id = R.id.fl_small;
            VideoView flSmall = ViewBindings.findChildViewById(rootView, id);
            if (flSmall == null) {
                break missingId;
            }

            id = R.id.incall_btn_gv;
            NoScrollGridView incallBtnGv = ViewBindings.findChildViewById(rootView, id);
            if (incallBtnGv == null) {
                break missingId;
            }

            // The three InCallContractItem lookups use the IDs incall_center_contact,
            // incall_contact_video and incall_hold_contact; a missing one stops bind at that
            // point.
            id = R.id.incall_center_contact;
            InCallContractItem incallCenterContact = ViewBindings.findChildViewById(rootView, id);
            if (incallCenterContact == null) {
                break missingId;
            }

            id = R.id.incall_contact_video;
            InCallContractItem incallContactVideo = ViewBindings.findChildViewById(rootView, id);
            if (incallContactVideo == null) {
                break missingId;
            }

            id = R.id.incall_hold_contact;
            InCallContractItem incallHoldContact = ViewBindings.findChildViewById(rootView, id);
            if (incallHoldContact == null) {
                break missingId;
            }

            id = R.id.iv_calls_manager;
            ClickImageView ivCallsManager = ViewBindings.findChildViewById(rootView, id);
            if (ivCallsManager == null) {
                break missingId;
            }

            id = R.id.iv_overturn;
            ClickImageView ivOverturn = ViewBindings.findChildViewById(rootView, id);
            if (ivOverturn == null) {
                break missingId;
            }

            id = R.id.iv_report_call_quality;
            ClickImageView ivReportCallQuality = ViewBindings.findChildViewById(rootView, id);
            if (ivReportCallQuality == null) {
                break missingId;
            }

            id = R.id.iv_top;
            ImageView ivTop = ViewBindings.findChildViewById(rootView, id);
            if (ivTop == null) {
                break missingId;
            }

            id = R.id.iv_zoom_out;
            ClickImageView ivZoomOut = ViewBindings.findChildViewById(rootView, id);
            if (ivZoomOut == null) {
                break missingId;
            }

            // layout_incall is searched among the root's descendants and is a separate
            // ConstraintLayout from the root that backs flRingBg.
            id = R.id.layout_incall;
            ConstraintLayout layoutIncall = ViewBindings.findChildViewById(rootView, id);
            if (layoutIncall == null) {
                break missingId;
            }

            id = R.id.ll_switch;
            LinearLayout llSwitch = ViewBindings.findChildViewById(rootView, id);
            if (llSwitch == null) {
                break missingId;
            }

            id = R.id.rl;
            RelativeLayout rl = ViewBindings.findChildViewById(rootView, id);
            if (rl == null) {
                break missingId;
            }

            // The field named tvIncallTime is typed Chronometer, so the view under tv_incall_time
            // must be a Chronometer or a subclass for this assignment to hold.
            id = R.id.tv_incall_time;
            Chronometer tvIncallTime = ViewBindings.findChildViewById(rootView, id);
            if (tvIncallTime == null) {
                break missingId;
            }

            id = R.id.tv_switch_call_name;
            TextView tvSwitchCallName = ViewBindings.findChildViewById(rootView, id);
            if (tvSwitchCallName == null) {
                break missingId;
            }

            // Arguments follow the constructor's parameter order exactly, including flRingBg in
            // fourth place.
            return new FragmentIncallBinding((ConstraintLayout) rootView, civSwitchAvatar, flFull,
                    flRingBg, flSmall, incallBtnGv, incallCenterContact, incallContactVideo,
                    incallHoldContact, ivCallsManager, ivOverturn, ivReportCallQuality, ivTop,
                    ivZoomOut, layoutIncall, llSwitch, rl, tvIncallTime, tvSwitchCallName);
        }
        // For example, if every view through iv_top exists but iv_zoom_out does not, the break
        // leaves id at iv_zoom_out and the message names that resource.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
