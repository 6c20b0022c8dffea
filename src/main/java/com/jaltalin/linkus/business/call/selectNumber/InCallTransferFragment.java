/*
 * A dial pad screen for transferring an active call. findView blurs the caller's avatar into the
 * background, reads "from" into fromType, disables the call button and binds listeners. Typing
 * enables the call button and a tap starts a call flagged by fromType == 0. A long press dials
 * known extensions directly and sends other numbers through DodManager or the prefix menu. History
 * and contact buttons replace this screen in call_container and pass fromType on as "type".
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

public class InCallTransferFragment extends InCallRelatedFragment {

    private LinearLayout backLayout;
    private DialPadLayout dialPad;
    /**
     * Set from the "from" argument in findView. It stays 0 when there are no arguments.
     */
    private int fromType=0;
    private LinearLayout historyContainer = null;
    private LinearLayout contactContainer = null;
    private LinearLayout callButton = null;
    /**
     * Overwritten from the dial pad on each call or long press, never from other input.
     */
    private String inputNumber="";

    public InCallTransferFragment() {
        super(R.layout.fragment_incall_transfer);
    }

    private void onBackClick() {
        activity.getSupportFragmentManager().popBackStack();
    }

    //内部通话记录界面值
    private void onHistoryClick() {
        // The online history screen is used when LoginManager reports API version 16 or later;
        // otherwise the offline one.
        if (LoginManager.getInstance().isApiVersion16OrLater()) {
            openFragment(new InCallHistoryOnlineFragment(), fromType);
        } else {
            openFragment(new InCallHistoryFragment(), fromType);
        }
    }

    //内部联系人界面值
    private void onContactClick() {
        openFragment(new InCallContactFragment(), fromType);
    }

    private void openFragment(Fragment fragment, int type) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Replace removes this screen from call_container, and the back-stack entry brings it back
        // on pop.
        transaction.replace(R.id.call_container, fragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }


    private void onCallClick() {
        inputNumber = dialPad.getInputNumber();
        // The last argument is true when fromType is 0, the default when "from" is absent.
        CallManager.getInstance().startCall(activity,inputNumber,"", "",fromType==0);
    }

    private boolean onCallLongClick() {
        inputNumber = dialPad.getInputNumber();
        // Numbers that AppManager matches to an extension skip the DOD and prefix dialogs.
        if (AppManager.findExtensionByNumber(inputNumber) != null) {
            CallManager.getInstance().startCall(activity,inputNumber,"", "",fromType==0);
        }else {
            boolean isFromExt = (fromType == 0);
            // Unlike the contact picker, this check ignores multiparty state and needs only
            // DodManager enabled and fromType 0.
            if (DodManager.getInstance().isEnabled() && isFromExt) {
                CallDialogs.showDialChoices(activity, inputNumber, true);
            } else {
                CallDialogs.showPrefixMenu(activity, inputNumber, isFromExt);
            }
        }
        // The result is not used; the long-click listener returns true itself.
        return false;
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
            // Assumes the arguments carry a "data" InCallModel whose object supplies the avatar
            // URL for the blurred background.
            BitmapBlurUtil.setBlurredBackground(unavailableLayout,getContext(), CallNumberHelper.getInstance().getAvatarUrl(call.getObject()));
            fromType = arguments.getInt("from",0);
        }
        // The button starts disabled and half-transparent until the dial pad reports non-empty
        // input.
        setCallEnabled(false);
        bindListeners();
    }
    public void setCallEnabled(boolean enabled) {
        callButton.setEnabled(enabled);
        callButton.setAlpha(enabled ? 1 : 0.5f);
    }

    public void bindListeners() {
        backLayout.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                onBackClick();
            }
        });

        dialPad.setDialPadCallBack(new DialPadLayout.DialPadCallBack() {
            @Override
            public void onInputChanged(String number) {
                // Input "12" enables the button; clearing it to "" disables it again.
                setCallEnabled(!TextUtils.isEmpty(number));

            }
        });
        historyContainer.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                onHistoryClick();
            }
        });
        contactContainer.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                onContactClick();
            }
        });
        callButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                onCallClick();
            }
        });
        /** 长按回调拨打电话 */
        callButton.setOnLongClickListener(new android.view.View.OnLongClickListener() {
            @Override
            public boolean onLongClick(android.view.View v) {
                onCallLongClick();
                return true;
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Posts a new AgentEvent(0, 0, null) when this fragment is destroyed.
        EventBus.getDefault().post(new AgentEvent(0, 0, null));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hides the action bar on each resume, including after the history or contact screen is
        // popped.
        setActionBarShow(false);
    }
}
