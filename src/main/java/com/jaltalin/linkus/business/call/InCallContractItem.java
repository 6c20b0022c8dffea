package com.jaltalin.linkus.business.call;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Chronometer;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.jaltalin.linkus.databinding.ItemIncallContactBinding;
import com.jaltalin.linkus.databinding.ItemIncallContactZoomOutBinding;
import com.jaltalin.linkus.libs.utils.NetworkUtils;
import com.jaltalin.linkus.libs.utils.NetworkUtils2;
import com.jaltalin.linkus.model.InCallModel;
import com.jaltalin.linkus.widget.AvatarImageView;

import app.call.CallManager;
import app.callnumber.CallNumberHelper;
import cloud.aioc.defaultdialer.R;

/**
 * The peer of a call on the call screens: avatar, name, number, company and the call's state or
 * talking time. The large form (item_incall_contact) shows the current call; the small form
 * (item_incall_contact_zoom_out, attribute icc_zoomOut) shows a held call or sits over the video.
 */
public class InCallContractItem extends LinearLayout {

    private final AvatarImageView avatarView;
    private final TextView companyView;
    private final TextView holdTitleView;
    private final TextView nameView;
    private final TextView numberView;
    private final Chronometer timeView;

    public InCallContractItem(Context context) {
        this(context, null);
    }

    public InCallContractItem(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.InCallContractItem);
        boolean zoomOut = a.getBoolean(R.styleable.InCallContractItem_icc_zoomOut, false);
        a.recycle();
        LayoutInflater inflater = LayoutInflater.from(context);
        if (zoomOut) {
            ItemIncallContactZoomOutBinding binding = ItemIncallContactZoomOutBinding.inflate(inflater, this, true);
            avatarView = binding.civIncallAvatar;
            companyView = binding.tvIncallCompany;
            holdTitleView = binding.tvIncallHoldTitle;
            nameView = binding.tvIncallName;
            numberView = binding.tvIncallNumber;
            timeView = binding.tvIncallTime;
        } else {
            ItemIncallContactBinding binding = ItemIncallContactBinding.inflate(inflater, this, true);
            avatarView = binding.civIncallAvatar;
            companyView = binding.tvIncallCompany;
            holdTitleView = binding.tvIncallHoldTitle;
            nameView = binding.tvIncallName;
            numberView = binding.tvIncallNumber;
            timeView = binding.tvIncallTime;
        }
    }

    /**
     * Shows one call. A conference invitation shows its inviting admin; the number row shows only
     * when it differs from the name, the company only when known.
     */
    public void showCall(InCallModel call) {
        String number = TextUtils.isEmpty(call.getConfId()) ? call.getCallNumber() : call.getConfAdmin();
        String name = TextUtils.isEmpty(call.getCallName()) ? number : call.getCallName();
        nameView.setText(name);
        numberView.setText(number);
        numberView.setVisibility(TextUtils.equals(name, number) ? GONE : VISIBLE);
        companyView.setText(call.getCompany());
        companyView.setVisibility(TextUtils.isEmpty(call.getCompany()) ? GONE : VISIBLE);
        holdTitleView.setVisibility(call.isHold() ? VISIBLE : GONE);
        avatarView.loadAvatar(getContext(), CallNumberHelper.getInstance().getPhotoUrl2(call.getObject()));
        showState(call);
    }

    /**
     * Shows the multi-party call as one peer: the group avatar, "Conference" with the number of
     * members, and the time since the members were joined (red "Hold" while all are held).
     */
    public void showConference(int memberCount) {
        avatarView.setImageResource(R.drawable.multi_party_call_avatar);
        nameView.setText(getContext().getString(R.string.calls2_conference_members, memberCount));
        numberView.setVisibility(GONE);
        companyView.setVisibility(GONE);
        holdTitleView.setVisibility(GONE);
        CallManager manager = CallManager.getInstance();
        resetTime();
        if (manager.isConferenceHold()) {
            runTime(manager.getConferenceHoldTime(), true);
        } else if (manager.getMultiPartyTime() > 0) {
            runTime(manager.getMultiPartyTime(), false);
        } else {
            timeView.setText(R.string.call_calling);
        }
    }

    /** Stops the running time, for a screen that goes away. */
    public void stopTime() {
        timeView.stop();
    }

    /**
     * No network wins over any state; state 5 (talking) runs the talking time, from the hold
     * start while held, shown red as "Hold".
     */
    private void showState(InCallModel call) {
        resetTime();
        if (!NetworkUtils2.isNetworkConnected(getContext())) {
            timeView.setText(R.string.sip_nonetwork);
            return;
        }
        switch (call.getCallState()) {
            case 0:
                timeView.setText(R.string.call_connect_server);
                break;
            case 1:
                timeView.setText(call.isCallOut() && !NetworkUtils.isRegistered()
                        ? R.string.call_registering : R.string.call_calling);
                break;
            case 3:
                timeView.setText(call.isCallOut() ? R.string.call_ringing : R.string.call_incoming);
                break;
            case 5:
                boolean held = call.isHold() || CallManager.getInstance().isConferenceHold();
                long start = call.isHold() ? call.getHoldStartTime()
                        : held ? CallManager.getInstance().getConferenceHoldTime() : call.getStartTime();
                runTime(start, held);
                break;
            default:
                timeView.setText("");
                break;
        }
    }

    private void resetTime() {
        timeView.stop();
        timeView.setFormat("%s");
        timeView.setTextColor(getResources().getColor(R.color.color_text_normal));
    }

    /** Runs the time since start (a wall-clock time); held shows it red behind "Hold". */
    private void runTime(long start, boolean held) {
        timeView.setBase(SystemClock.elapsedRealtime() - (System.currentTimeMillis() - start));
        if (held) {
            timeView.setTextColor(getResources().getColor(R.color.red_5));
            timeView.setFormat(getContext().getString(R.string.call_hold) + " %s");
        }
        timeView.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        timeView.stop();
        super.onDetachedFromWindow();
    }
}
