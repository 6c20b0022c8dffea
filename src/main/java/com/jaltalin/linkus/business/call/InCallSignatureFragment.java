/*
 * Shows a dial pad during a call and passes each non-empty number it reports, with the call id, to
 * AppSdk3.record. The call id and a blurred avatar background come from the InCallModel stored
 * under "data" in the arguments. The back button pops this screen off the back stack. A "begin"
 * SwitchFlipEvent also pops it, unless the event carries a toast.
 */
package com.jaltalin.linkus.business.call;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import cloud.aioc.defaultdialer.R;

import com.jaltalin.linkus.jni.AppSdk3;
import com.jaltalin.linkus.libs.utils.IntentUtils;
import com.jaltalin.linkus.libs.utils.ToastUtils;
import com.jaltalin.linkus.libs.widget.Dialpad.DialPadLayout;
import com.jaltalin.linkus.model.InCallModel;

import app.brand.BitmapBlurUtil;

import java.util.Objects;

import events.SwitchFlipEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.callnumber.CallNumberHelper;

import log.Logger;

public class InCallSignatureFragment extends InCallRelatedFragment {
    private DialPadLayout dialPadLayout;
    /**
     * Stays 0 when the fragment has no arguments bundle, and is then passed to AppSdk3.record as
     * is.
     */
    private int callId;
    private LinearLayout backLayout;

    public InCallSignatureFragment() {
        super(R.layout.fragment_incall_signature);
    }

    private void onBackClick(View view) {
        this.activity.getSupportFragmentManager().popBackStack();
    }

    private void recordDialNumber(String number) {
        // Null or empty numbers from the dial pad are dropped before they reach AppSdk3.record.
        if (!TextUtils.isEmpty(number)) {
            AppSdk3.record(callId, number);
        }
    }

    @Override
    public void findView(View view) {
        super.findView(view);
        backLayout = view.findViewById(R.id.back_layout);
        this.dialPadLayout = view.findViewById(R.id.dial_pad_layout);
        ConstraintLayout clRoot = view.findViewById(R.id.signature_cl_root);
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            InCallModel inCallModel = IntentUtils.getParcelable(bundle, "data", InCallModel.class);
            this.callId = inCallModel.getCallId();
            BitmapBlurUtil.setBlurredBackground(clRoot, this.getContext(), CallNumberHelper.getInstance().getAvatarUrl(inCallModel.getObject()));
        }

        // Must run after the lookups above, because setListeners uses backLayout and
        // dialPadLayout.
        setListeners();
    }

    public void setListeners() {
        backLayout.setOnClickListener(this::onBackClick);
        dialPadLayout.setDialNumberCallBack(number -> this.recordDialNumber(number));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlerSwitchFlipStatus(SwitchFlipEvent event) {
        Logger.info("通话拨号键盘界面 收到Swtich Flip事件通知");
        // A toast id of -1 means no toast. When a toast is present, it is shown and the screen
        // stays open.
        if (event.getToastResId() != -1) {
            ToastUtils.showToast(event.getToastResId());
        } else if (Objects.equals(event.getStatus(), "begin")) {
            this.activity.getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the dial pad's resources once the fragment is destroyed.
        this.dialPadLayout.release();
    }

    @Override
    public void onResume() {
        super.onResume();
        setActionBarShow(false);
    }
}
