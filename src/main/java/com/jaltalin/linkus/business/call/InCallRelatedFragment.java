package com.jaltalin.linkus.business.call;

import android.view.View;
import android.widget.TextView;

import com.jaltalin.linkus.libs.base.BaseFragment;
import com.jaltalin.linkus.libs.utils.NetworkUtils;
import com.jaltalin.linkus.libs.utils.NetworkUtils2;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.call.CallManager;
import cloud.aioc.defaultdialer.R;
import event.ConnectionChangeEvent;

/**
 * Base of the screens opened from a call in CallContainerActivity (dial pad for DTMF, transfer,
 * adding a party). It takes the call bus events for its subclass while its view lives, and keeps
 * the connection tip (tv_incall_network_tip) of the layout up to date: shown while there is no
 * network or the phone is not registered, or after the call's network turned poor.
 */
public abstract class InCallRelatedFragment extends BaseFragment {

    private TextView networkTipView;

    public InCallRelatedFragment(int layoutId) {
        super(layoutId);
    }

    @Override
    public void findView(View view) {
        networkTipView = view.findViewById(R.id.tv_incall_network_tip);
        showNetworkTip(false);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        networkTipView = null;
        super.onDestroyView();
    }

    /** Sticky: the last connection change comes at once when the screen opens. */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void handleConnectionChange(ConnectionChangeEvent event) {
        // Status 4: the network of a call got poor; an old sticky one of an ended call is not.
        showNetworkTip(event.getStatus() == 4 && CallManager.getInstance().getCallById(event.getCallId()) != null);
    }

    private void showNetworkTip(boolean poorNetwork) {
        if (networkTipView == null || activity == null) {
            return;
        }
        int tip = 0;
        if (!NetworkUtils2.isNetworkConnected(activity)) {
            tip = R.string.sip_nonetwork;
        } else if (!NetworkUtils.isRegistered()) {
            tip = R.string.call_registering;
        } else if (poorNetwork) {
            tip = R.string.calls2_network_poor;
        }
        networkTipView.setVisibility(tip == 0 ? View.GONE : View.VISIBLE);
        if (tip != 0) {
            networkTipView.setText(tip);
        }
    }
}
