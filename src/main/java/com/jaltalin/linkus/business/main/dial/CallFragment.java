/*
 * Hosts the dial tab: a dial pad whose typed number switches one child container between a tabbed
 * call-history view and a number-search view, plus buttons to dial, redial, add the number to
 * contacts and fold the pad. findView looks up the views, shows the history child and wires the
 * listeners. After that, each pad edit goes through onDialNumberChanged, which keeps dialNumber
 * current and swaps the child fragment using the CALL_TAB and CALL_SEARCH tags. EventBus handlers
 * for clearing the number, DOD changes and folding the pad are registered only between onResume
 * and onPause. DOD selection runs through LoadDodListTask and SaveDodTask, which show and close
 * this fragment's progress dialog.
 */
package com.jaltalin.linkus.business.main.dial;

import android.annotation.SuppressLint;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.call.CallManager;
import app.call.LoginManager;

import app.calllog.CallLogManager;

import calllog.online.CdrOnlineManager;

import org.greenrobot.eventbus.EventBus;

import cloud.aioc.defaultdialer.R;

import com.jaltalin.linkus.business.calllog.offline.dial.DialResultFragment;
import com.jaltalin.linkus.business.calllog.online.dial.DialResultOnlineFragment;
import com.jaltalin.linkus.business.dod.DodManager;
import com.jaltalin.linkus.business.dod.GlobalDodHolder;
import com.jaltalin.linkus.business.dod.vo.GlobalDodVo;
import com.jaltalin.linkus.business.main.directory.contacts.AddToContactsActivity;
import com.jaltalin.linkus.business.main.directory.contacts.modify.CreateContactActivity;
import com.jaltalin.linkus.business.main.directory.mobile.AddToMobileActivity;
import com.jaltalin.linkus.libs.base.BaseTabFragment;
import com.jaltalin.linkus.libs.utils.BackgroundTask;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.libs.utils.InputFilterFactory;
import com.jaltalin.linkus.libs.utils.ScreenUtils;
import com.jaltalin.linkus.libs.widget.ClickImageView;
import com.jaltalin.linkus.libs.widget.CrossFadeImageView;
import com.jaltalin.linkus.libs.widget.Dialpad.DialPadLayout;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;
import com.jaltalin.linkus.model.CallLogModel;
import com.jaltalin.linkus.model.ExternalModel;

import app.brand.CallDialogs;

import event.ClearNumberEvent;
import event.RefreshEvent;

import log.Logger;

import app.manager.AppManager;

import silent.SilentModeManager;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import permission.PermissionManager;

import settings.SettingsManager;

public class CallFragment extends BaseTabFragment {
    private DialPadLayout dialPadLayout;
    private MotionLayout motionLayout;
    private ClickImageView dialPadFoldButton;
    /**
     * Mirrors whether the MotionLayout is at its start (expanded) state; it starts true, so the
     * first fold request runs and later requests for the current state are ignored.
     */
    private boolean dialPadExpanded = true;
    private ClickImageView addContactsButton;
    private FrameLayout callContentLayout;
    private FragmentManager childFragmentManager;
    private CallTabFragment callTabFragment;
    private DialResultFragment dialResultFragment;
    private DialResultOnlineFragment dialResultOnlineFragment;
    private CrossFadeImageView tabDialCallIv;

    /**
     * Last number reported by the pad or passed to setNumberDelayed; an empty value means the
     * history child is shown and the add-contact button is hidden.
     */
    private String dialNumber;

    public CallFragment() {
        super(R.layout.fragment_call);
    }

    /**
     * Dismisses the chooser and continues with the phone-contacts form of the add dialog;
     * onAddToContactsClicked does the same for app contacts.
     */
    private void onAddToMobileClicked(AlertDialog dialog, String finalNumber, View view) {
        dialog.dismiss();
        showAddContactDialog(finalNumber, true);
    }

    private void onAddToContactsClicked(AlertDialog dialog, String number, View view) {
        dialog.dismiss();
        showAddContactDialog(number, false);
    }

    /**
     * Second-level dialog offering "add to existing" or "create new"; isFromMobile is carried into
     * both handlers to pick phone contacts or app contacts. The layout is inflated against
     * callContentLayout with attachToRoot false, so it is not added to that container.
     */
    private void showAddContactDialog(String number, boolean isFromMobile) {
        View inflate = LayoutInflater.from(getActivity()).inflate(R.layout.layout_add_contact, callContentLayout, false);
        AlertDialog addDialog = new AlertDialog.Builder(activity).create();
        addDialog.setView(inflate);
        addDialog.show();
        inflate.findViewById(R.id.add_to_tv).setOnClickListener(v -> onAddToExistingClicked(addDialog, isFromMobile, number, v));
        inflate.findViewById(R.id.add_new_tv).setOnClickListener(v -> onAddNewContactClicked(addDialog, isFromMobile, number, v));
    }

    /**
     * First-level chooser between phone contacts and app contacts, shown only when
     * onAddContactClick finds adding to the phone both enabled and permitted.
     */
    private void showAddSelectDialog(final String number) {
        View inflate = LayoutInflater.from(getActivity()).inflate(R.layout.layout_add_select, callContentLayout, false);
        final AlertDialog dialog = new AlertDialog.Builder(activity).create();
        dialog.setView(inflate);
        dialog.show();
        inflate.findViewById(R.id.tv_add2mobile).setOnClickListener(v -> onAddToMobileClicked(dialog, number, v));
        inflate.findViewById(R.id.tv_add2contacts).setOnClickListener(v -> onAddToContactsClicked(dialog, number, v));
    }

    /**
     * If a CALL_TAB fragment is already resumed, nothing changes. Otherwise every other child is
     * detached, and the history fragment is added the first time or re-attached later, so the
     * container shows one child. commitNowAllowingStateLoss applies this synchronously, which
     * findView relies on when it calls setCurrentTabIndex on callTabFragment right after.
     */
    private void showCallTab() {
        callTabFragment = (CallTabFragment) childFragmentManager.findFragmentByTag("CALL_TAB");
        if (callTabFragment != null && callTabFragment.isResumed()) {
            return;
        }
        FragmentTransaction transaction = childFragmentManager.beginTransaction();
        detachFragments(transaction);
        if (callTabFragment == null) {
            callTabFragment = new CallTabFragment();
            transaction.add(R.id.tab_call_content, callTabFragment, "CALL_TAB");
        } else {
            transaction.attach(callTabFragment);
        }
        transaction.commitNowAllowingStateLoss();
    }

    /**
     * Picks the online CDR search view when the login reports API version 16 or later, and the
     * local call-log search view otherwise. Both share the CALL_SEARCH tag, so the instanceof
     * checks stop a resumed fragment of the other kind from counting as the wanted one. The early
     * returns cache the found fragment so onDialNumberChanged can pass it the keyword.
     */
    private void showCallSearchResult() {
        FragmentTransaction transaction = childFragmentManager.beginTransaction();
        if (LoginManager.getInstance().isApiVersion16OrLater()) {
            Fragment onlineCallFragment = childFragmentManager.findFragmentByTag("CALL_SEARCH");
            if (onlineCallFragment != null && onlineCallFragment instanceof DialResultOnlineFragment && onlineCallFragment.isResumed()) {
                dialResultOnlineFragment = (DialResultOnlineFragment) onlineCallFragment;
                return;
            }
            detachFragments(transaction);
            if (dialResultOnlineFragment == null) {
                dialResultOnlineFragment = new DialResultOnlineFragment();
                transaction.add(R.id.tab_call_content, dialResultOnlineFragment, "CALL_SEARCH");
            } else {
                transaction.attach(dialResultOnlineFragment);
            }
        } else {
            Fragment callFragment = childFragmentManager.findFragmentByTag("CALL_SEARCH");
            if (callFragment != null && callFragment instanceof DialResultFragment && callFragment.isResumed()) {
                dialResultFragment = (DialResultFragment) callFragment;
                return;
            }

            detachFragments(transaction);
            if (dialResultFragment == null) {
                dialResultFragment = new DialResultFragment();
                transaction.add(R.id.tab_call_content, dialResultFragment, "CALL_SEARCH");
            } else {
                transaction.attach(dialResultFragment);
            }
        }
        transaction.commitNowAllowingStateLoss();
    }

    /**
     * The same-value guard means repeated fold or expand requests do not reissue the MotionLayout
     * transition; start is the expanded state and end is the folded one.
     */
    private void setDialPadExpanded(boolean expanded) {
        if (dialPadExpanded == expanded) {
            return;
        }
        dialPadExpanded = expanded;

        if (expanded) {
            motionLayout.transitionToStart();
        } else {
            motionLayout.transitionToEnd();
        }
    }

    /**
     * Runs on the parallel executor; the task shows the progress dialog, fetches the list and then
     * opens the picker popup.
     */
    private void loadDodList() {
        new LoadDodListTask(this).executeParallel();
    }

    /**
     * Queues a detach only for children that exist and are still attached; the search fragments
     * are created lazily, so any of the three may be null here.
     */
    private void detachFragments(FragmentTransaction transaction) {
        if (dialResultFragment != null && !dialResultFragment.isDetached()) {
            transaction.detach(dialResultFragment);
        }
        if (dialResultOnlineFragment != null && !dialResultOnlineFragment.isDetached()) {
            transaction.detach(dialResultOnlineFragment);
        }
        if (callTabFragment != null && !callTabFragment.isDetached()) {
            transaction.detach(callTabFragment);
        }
    }

    /**
     * The pad shows a DOD number and opens the picker on tap only when the global DOD has
     * enb_set_dod equal to 1; an empty dod_number shows the follow-system label instead. A null
     * DOD or any other flag value removes the callback.
     */
    private void updateDodNumber(GlobalDodVo globalDod) {
        if (globalDod != null && globalDod.getEnb_set_dod() == 1) {
            String dodNumber = globalDod.dod_number;
            if (TextUtils.isEmpty(dodNumber)) {
                dodNumber = getString(R.string.dod_follow_system);
            }
            dialPadLayout.setDodNumber(dodNumber);
            dialPadLayout.setDodCallBack(this::onDodRequested);
        } else {
            dialPadLayout.setDodCallBack(null);
        }
    }

    private void onDodRequested() {
        loadDodList();
    }

    /**
     * Called from findView after the views are looked up, since every handler here uses those
     * fields.
     */
    @SuppressLint("ClickableViewAccessibility")
    public void bindListeners() {
        dialPadLayout.setDialPadCallBack(this::onDialNumberChanged);

        addContactsButton.setOnClickListener(this::onAddContactClick);

        tabDialCallIv.setOnClickListener(this::onDialButtonClick);

        tabDialCallIv.setOnLongClickListener(this::onDialButtonLongClick);

        dialPadFoldButton.setOnClickListener(this::onDialPadFoldClick);
    }

    /**
     * Stores the number at once but writes it into the pad only after a 500 ms sleep in
     * doInBackground, from onPostExecute. The null check skips the write if the pad view has not
     * been found by then.
     */
    public void setNumberDelayed(String number) {
        dialNumber = number;
        new BackgroundTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                if (dialPadLayout != null) {
                    dialPadLayout.setInputNumber(number);
                }
            }
        }.executeParallel();
    }

    /**
     * Order matters here: the child manager must be set before showCallTab. Because showCallTab
     * commits synchronously, callTabFragment is non-null when its index is reset to 0.
     */
    @Override
    public void findView(View view) {
        dialPadLayout = view.findViewById(R.id.dial_pad_layout);
        motionLayout = view.findViewById(R.id.motionLayout);
        addContactsButton = view.findViewById(R.id.dial_add_contacts);
        dialPadFoldButton = view.findViewById(R.id.dial_pad_fold);
        tabDialCallIv = view.findViewById(R.id.tab_dial_call_iv);

        callContentLayout = view.findViewById(R.id.tab_call_content);

        childFragmentManager = getChildFragmentManager();
        showCallTab();

        bindListeners();

        callTabFragment.setCurrentTabIndex(0);
    }

    /**
     * Sticky, so a clear request posted before this fragment registers still arrives. Removing it
     * first keeps it from being delivered again on the next registration in onResume.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void handlerClearNumber(ClearNumberEvent event) {
        EventBus.getDefault().removeStickyEvent(event);
        if (dialPadLayout != null) {
            dialPadLayout.setInputNumber("");
        }
    }

    /**
     * Reapplies the DOD display each time a new global DOD holder is posted while resumed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlerDodChange(GlobalDodHolder globalDodHolder) {
        updateDodNumber(globalDodHolder.getGlobalDod());
    }

    /**
     * Any RefreshEvent only folds the pad; this handler never expands it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlerToggleDialPad(RefreshEvent event) {
        setDialPadExpanded(false);
    }

    private void clearInputNumber(View v) {
        dialPadLayout.setInputNumber("");
    }

    /**
     * Called by the pad on each edit. Empty input hides the add-contact button, restores the calls
     * title (the icon variant while silent mode is on) and shows the history child. Non-empty
     * input shows the search view with a cancel action that clears the pad.
     */
    private void onDialNumberChanged(String number) {
        dialNumber = number;
        if (TextUtils.isEmpty(dialNumber)) {
            addContactsButton.setVisibility(View.GONE);
            if (SilentModeManager.getInstance().isEnabled()) {
                setMainActionBarTitleWithIv(R.string.calls_navgationbar_title);
            } else {
                setMainActionBarTitle(R.string.calls_navgationbar_title);
            }
            showCallTab();
        } else {
            addContactsButton.setVisibility(View.VISIBLE);
            setActionBarTitle(R.string.cdr_search_result);
            setTvLeft(R.string.public_cancel, this::clearInputNumber);
            showCallSearchResult();

            // The keyword goes through the [0-9+*#]* filter and is pushed to whichever search
            // fragments exist, because either one may be cached depending on the API version.
            String searchNumber = InputFilterFactory.filter(dialNumber, "[0-9+*#]*");
            if (dialResultFragment != null) {
                dialResultFragment.setKeyword(searchNumber);
            }
            if (dialResultOnlineFragment != null) {
                dialResultOnlineFragment.setKeyword(searchNumber);
            }
        }
    }

    /**
     * Requires findView to have run, since callTabFragment is assigned there.
     */
    public int getSelectedTabIndex() {
        return callTabFragment.getCurrentTabIndex();
    }

    /**
     * Shows the phone-or-app chooser only when adding to the phone is enabled in settings and the
     * permission check passes; otherwise it goes straight to the add dialog with isFromMobile
     * true.
     */
    private void onAddContactClick(View v) {
        boolean isAllow = SettingsManager.getInstance().isAddToMobileEnabled() && PermissionManager.getInstance().hasPermission(5);
        if (isAllow) {
            showAddSelectDialog(dialNumber);
        } else {
            showAddContactDialog(dialNumber, true);
        }
    }

    /**
     * When the button's alternate image is fully opaque, a tap only expands the pad. With blank
     * input the tap does not dial. It fills the pad with the last outgoing number, or else with
     * the first cached online CDR number (API 16 or later), or else with the first local call-log
     * entry. Otherwise it dials the current number.
     */
    private void onDialButtonClick(View v) {
        if (tabDialCallIv.getAltSrcAlpha() == 1) {
            // expand the dial pad instead of dialing
            setDialPadExpanded(true);
            return;
        }

        Editable editable = dialPadLayout.getTabDialInputTv().getText();
        // Whitespace-only input counts as blank, so it triggers the redial fill rather than a
        // call.
        if (editable != null && TextUtils.isEmpty(editable.toString().trim())) {
            String number = AppManager.getLastCallOutNumber(activity);
            if (!TextUtils.isEmpty(number)) {
                dialPadLayout.setInputNumber(number);
            } else if (LoginManager.getInstance().isApiVersion16OrLater()) {
                String phoneNumber = null;
                if (CollectionUtils.isNotEmpty(CdrOnlineManager.getInstance().getAllCache())) {
                    phoneNumber = CdrOnlineManager.getInstance().getAllCache().get(0).getNumber();
                }
                if (!TextUtils.isEmpty(phoneNumber)) {
                    dialPadLayout.setInputNumber(phoneNumber);
                }
            } else if (CollectionUtils.isNotEmpty(CallLogManager.getInstance().getCallLogs())) {
                CallLogModel callLogModel = CallLogManager.getInstance().getCallLogs().get(0);
                String phoneNumber = callLogModel.getNumber();
                if (!TextUtils.isEmpty(phoneNumber)) {
                    dialPadLayout.setInputNumber(phoneNumber);
                }
            }
            return;
        }
        //数字显示处理，
        String inputNumber = InputFilterFactory.filter(dialNumber, "[0-9+*#]*");
        // The filtered number is passed as both arguments of callNumber.
        CallManager.getInstance().callNumber(activity, inputNumber, inputNumber);
    }

    /**
     * Returns true when the press expanded the pad or used the typed number, so the click handler
     * does not also run on release. With an empty pad the release click fills a redial candidate.
     */
    private boolean onDialButtonLongClick(View v) {
        if (tabDialCallIv.getAltSrcAlpha() == 1) {
            // expand the dial pad instead of dialing
            setDialPadExpanded(true);
            return true;
        }

        if (!TextUtils.isEmpty(dialNumber)) {
            //数字显示处理，
            String inputNumber = InputFilterFactory.filter(dialNumber, "[0-9+*#]*");
            // Numbers that already have a call record are dialled directly; any other number opens
            // the dial-options dialog.
            if (AppManager.hasCallRecord(inputNumber)) {
                CallManager.getInstance().callNumber(activity, inputNumber, inputNumber);
            } else {
                CallDialogs.showDialOptions(activity, inputNumber, inputNumber);
            }
        }
        return !TextUtils.isEmpty(dialNumber);
    }

    private void onDialPadFoldClick(View v) {
        setDialPadExpanded(false);
    }

    public String getDialNumber() {
        return dialNumber;
    }

    /**
     * Creates a new contact: a phone contact through ScreenUtils with an empty second argument, or
     * the app's create-contact screen seeded with an ExternalModel of the number.
     */
    private void onAddNewContactClicked(AlertDialog addDialog, boolean isFromMobile, String number, View view) {
        addDialog.dismiss();
        if (isFromMobile) {//跳转添加到手机
            ScreenUtils.addToMobileContacts(activity, number, "");
        } else {//跳转添加到联系人
            CreateContactActivity.startFromExternal(activity, new ExternalModel(number));
            Logger.info("点击添加到联系人!!!");
        }
    }

    /**
     * Opens the existing-contact picker for phone contacts or app contacts, passing the number
     * along.
     */
    private void onAddToExistingClicked(AlertDialog addDialog, boolean isFromMobile, String number, View view) {
        addDialog.dismiss();
        if (isFromMobile) {//跳转添加到手机
            AddToMobileActivity.start(activity, number);
        } else {//跳转添加到联系人
            AddToContactsActivity.start(activity, number);
        }
    }

    /**
     * The null check covers a fragment destroyed before findView assigned the pad.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (dialPadLayout != null) {
            dialPadLayout.release();
        }
    }

    /**
     * Paired with onResume, so the subscribers here receive events only while the fragment is
     * resumed.
     */
    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    /**
     * The isRegistered guard avoids registering twice, which EventBus rejects. The DOD is re-read
     * here because changes posted while paused were not received.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        updateDodNumber(DodManager.getInstance().getGlobalDod());

    }

    /**
     * Ignored until the history child has been created.
     */
    public void selectCallTab(int tabIndex) {
        if (callTabFragment != null) {
            callTabFragment.selectTab(tabIndex);
        }
    }
}
