package com.jaltalin.linkus.business.conference;

import android.text.TextUtils;
import android.view.View;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import cloud.aioc.defaultdialer.R;

import com.jaltalin.linkus.libs.base.BaseFragment;
import com.jaltalin.linkus.model.InCallModel;

import java.util.ArrayList;

import app.call.CallManager;
import event.CallStatusEvent;
import log.Logger;

/**
 * Covers the room screen while a conference starts: the PBX is asked to start it and to call this
 * phone in. It closes when the conference call comes (the call screen then shows it), when the user
 * cancels, or with a hint when no call came within WAIT_MILLIS.
 */
public class ConferenceLoadingFragment extends BaseFragment {
    private static final long WAIT_MILLIS = 30_000L;

    private boolean closed;

    public ConferenceLoadingFragment() {
        super(R.layout.fragment_conference_loading);
    }

    @Override
    public void findView(View view) {
        view.findViewById(R.id.tv_cancel).setOnClickListener(v -> close());
        // The cover takes every touch, so the room cannot be edited meanwhile.
        view.setOnClickListener(v -> { });
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        postDelayed(this::onWaitOver, WAIT_MILLIS);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (hasConferenceCall()) {
            close();
        }
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlerCallStatus(CallStatusEvent event) {
        if (!closed && hasConferenceCall()) {
            Logger.info("ConferenceLoadingFragment conference call came");
            CallManager.getInstance().startCallActivity(activity, null);
            close();
        }
    }

    private void onWaitOver() {
        if (!closed && !hasConferenceCall()) {
            showToast(R.string.conference_tip_no_answer);
            close();
        }
    }

    private static boolean hasConferenceCall() {
        for (InCallModel call : new ArrayList<>(CallManager.getInstance().getCalls())) {
            if (!TextUtils.isEmpty(call.getConfId())) {
                return true;
            }
        }
        return false;
    }

    private void close() {
        if (closed || !isAdded()) {
            return;
        }
        closed = true;
        getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }
}
