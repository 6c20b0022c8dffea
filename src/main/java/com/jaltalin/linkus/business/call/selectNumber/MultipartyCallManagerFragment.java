/*
 * Lists the calls of a multi-party call and acts on the member whose row child is tapped. The list
 * is rebuilt from the call manager when the screen opens, after each call status event and after a
 * removal. Each rebuild first checks that the call is still multi-party with at least two calls,
 * and leaves the screen otherwise. Network level events only update the quality mark of a row
 * whose call still exists. The bus registration made in findView is undone when the view is
 * destroyed.
 */
package com.jaltalin.linkus.business.call.selectNumber;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.jaltalin.linkus.business.setting.quality.CallQualityPopupView;
import com.jaltalin.linkus.libs.base.BaseFragment;
import com.jaltalin.linkus.model.InCallModel;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;

import app.call.CallManager;
import cloud.aioc.defaultdialer.R;
import event.CallStatusEvent;
import event.NetWorkLevelEvent;
import popup.Popup;

/**
 * The members of the multi-party call, opened from the call screen: each member with its mute
 * state, mute or unmute one member, remove one (its call is ended), see the quality of its call.
 * Closes by itself once the multi-party call is over.
 */
public class MultipartyCallManagerFragment extends BaseFragment {

    private MultipartyCallsAdapter adapter;

    public MultipartyCallManagerFragment() {
        super(R.layout.fragment_multi_party_call_manager);
    }

    @Override
    public void findView(View view) {
        view.findViewById(R.id.back_layout).setOnClickListener(v -> close());
        RecyclerView recyclerView = view.findViewById(R.id.rv_calls);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        adapter = new MultipartyCallsAdapter();
        adapter.setOnItemChildClickListener(this::onMemberChildClick);
        recyclerView.setAdapter(adapter);
        EventBus.getDefault().register(this);
        refresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        setActionBarShow(false);
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    /**
     * Closing is skipped once the fragment is no longer added, so a late refresh pops nothing off
     * the back stack.
     */
    private void close() {
        if (isAdded()) {
            activity.getSupportFragmentManager().popBackStack();
        }
    }

    private void refresh() {
        CallManager manager = CallManager.getInstance();
        // With fewer than two calls there is nothing left to manage. For example, one call left
        // after a removal closes the screen.
        if (!manager.isMultiParty() || manager.getCallCount() < 2) {
            close();
            return;
        }
        // The adapter gets its own list, copied from the manager's calls at this moment.
        adapter.setList(new ArrayList<>(manager.getCalls()));
    }

    private void onMemberChildClick(BaseQuickAdapter<?, ?> baseAdapter, View view, int position) {
        InCallModel member = adapter.getItem(position);
        CallManager manager = CallManager.getInstance();
        int id = view.getId();
        if (id == R.id.ivMute) {
            if (member.isMute()) {
                manager.unMuteMember(member);
            } else {
                manager.muteMember(member);
            }
            // Only the tapped row is redrawn after the mute toggle.
            adapter.notifyItemChanged(position);
        } else if (id == R.id.ivRemove) {
            manager.hangUpCall(member.getCallId(), activity);
            // Refreshing right away closes the screen if the manager already counts fewer than two
            // calls.
            refresh();
        } else if (id == R.id.ivQuailty) {
            new Popup.PopupBuilder(activity).i(new CallQualityPopupView(activity, member.getCallId())).H();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlerCallStatus(CallStatusEvent event) {
        refresh();
    }

    /** The network level of a member's call: its row shows the quality icon. */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void handlerNetWorkLevel(NetWorkLevelEvent event) {
        // A sticky level can belong to a call that has already ended. It is ignored unless the
        // call is still known to the manager.
        if (CallManager.getInstance().getCallById(event.getCallId()) != null) {
            adapter.setActiveCall(event.getCallId(), event.getLevel());
            adapter.notifyDataSetChanged();
        }
    }
}
