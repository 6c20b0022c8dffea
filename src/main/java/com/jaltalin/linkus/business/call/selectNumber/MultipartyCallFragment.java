/*
 * Adds a party to a multiparty call. It reuses the transfer layout and view ids, and onResume
 * marks CallManager as multiparty. Typed numbers are added with makeMultipartyCall; a long press
 * on an unknown number goes through DodManager or the prefix menu instead. History and contact
 * screens open with type -1, so their fromType-based flag is false and their dialing relies on the
 * multiparty state set here. Back posts a sticky AgentEvent before popping.
 */
package com.jaltalin.linkus.business.call.selectNumber;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.brand.BitmapBlurUtil;
import app.brand.CallDialogs;
import app.call.CallManager;
import app.call.LoginManager;
import app.callnumber.CallNumberHelper;
import app.manager.AppManager;

import org.greenrobot.eventbus.EventBus;

import cloud.aioc.defaultdialer.R;

import com.jaltalin.linkus.business.call.InCallRelatedFragment;
import com.jaltalin.linkus.business.calllog.offline.history.InCallHistoryFragment;
import com.jaltalin.linkus.business.calllog.online.history.InCallHistoryOnlineFragment;
import com.jaltalin.linkus.business.dod.DodManager;
import com.jaltalin.linkus.libs.utils.IntentUtils;
import com.jaltalin.linkus.libs.widget.Dialpad.DialPadLayout;
import com.jaltalin.linkus.model.InCallModel;

import event.AgentEvent;

public class MultipartyCallFragment extends InCallRelatedFragment {

    private LinearLayout backLayout;
    private DialPadLayout dialPad;
    private LinearLayout historyContainer = null;
    private LinearLayout contactContainer = null;
    private LinearLayout callButton = null;
    private String phoneNumber="";
    public MultipartyCallFragment() {
        // Shares the transfer screen's layout, so the same view ids are looked up in findView.
        super(R.layout.fragment_incall_transfer);
    }
    private void onBackClick(View v) {
        // The sticky event is posted before popping, so it is available to subscribers that
        // register afterwards.
        leaveConference();
        activity.getSupportFragmentManager().popBackStack();
    }
    private void onDialPadChanged(String number) {
        setCallEnabled(!TextUtils.isEmpty(number));
    }
    //内部通话记录界面值
    private void  onHistoryClick(View v) {
        if (LoginManager.getInstance().isApiVersion16OrLater()) {
            // The type -1 makes fromType non-zero in the opened screen, so its isFromExt is false.
            openFragment(new InCallHistoryOnlineFragment(), -1);
        } else {
            openFragment(new InCallHistoryFragment(), -1);
        }
    }
    //内部联系人界面值
    private void onContactClick(View v){
        openFragment(new InCallContactFragment(), -1);
    }
    private void openFragment(Fragment fragment, int type) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.call_container, fragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }
    private void onCallClick(View v) {
        phoneNumber = dialPad.getInputNumber();
        // The call button is enabled only for non-empty input, so this runs with at least one
        // digit.
        CallManager.getInstance().makeMultipartyCall(phoneNumber, "", "", activity);
    }

    private boolean onCallLongClick(View v) {
        phoneNumber = dialPad.getInputNumber();
        if (AppManager.findExtensionByNumber(phoneNumber) != null) {
            CallManager.getInstance().makeMultipartyCall(phoneNumber, "", "", activity);
        } else {
            // Unlike the transfer screen, the DOD check needs no fromType, and the prefix menu
            // always gets true.
            if (DodManager.getInstance().isEnabled()) {
                CallDialogs.showDialChoices(activity, phoneNumber, true);
            } else {
                CallDialogs.showPrefixMenu(this.activity, phoneNumber, true);
            }
        }
        // Returning true consumes the long press, so no click follows it.
        return true;
    }
    @Override
    public void findView(View view) {
        super.findView(view);
        backLayout = view.findViewById(R.id.back_layout);
        dialPad = view.findViewById(R.id.dial_pad_layout);
        historyContainer = view.findViewById(R.id.incall_history_container);
        contactContainer = view.findViewById(R.id.incall_contact_container);
        callButton = view.findViewById(R.id.incall_call);
        ConstraintLayout unavailableLayout = view.findViewById(R.id.calltransfer_fl_root);
        Bundle arguments = getArguments();
        if(arguments!=null){
            InCallModel call=IntentUtils.getParcelable(arguments,"data", InCallModel.class);
            BitmapBlurUtil.setBlurredBackground(unavailableLayout,getContext(), CallNumberHelper.getInstance().getAvatarUrl(call.getObject()));
        }
        setCallEnabled(false);
        bindListeners();
    }
    public void leaveConference() {
        // Posted as sticky with AgentEvent(1, 0, null), unlike the plain post in the transfer
        // screen.
        EventBus.getDefault().postSticky(new AgentEvent(1, 0, null));
    }

    @Override
    public void onResume() {
        super.onResume();
        setActionBarShow(false);
        // Set on every resume, so screens opened from here and then popped see the multiparty
        // state again.
        CallManager.getInstance().setMultiParty(true);
    }

    public void setCallEnabled(boolean enabled) {
        callButton.setEnabled(enabled);
        callButton.setAlpha(enabled ? 1 : 0.5f);
    }
    public void bindListeners() {
        backLayout.setOnClickListener(this::onBackClick);
        dialPad.setDialPadCallBack(this::onDialPadChanged);
        historyContainer.setOnClickListener(this::onHistoryClick);
        contactContainer.setOnClickListener(this::onContactClick);
        callButton.setOnClickListener(this::onCallClick);
        callButton.setOnLongClickListener(this::onCallLongClick);
    }
}
