/*
 * Shows the device address book as a sorted list and handles the READ_CONTACTS permission around
 * it. onResume calls checkPermissions, which runs a background task whose result code goes to
 * handlePermissionResult. That method either loads contacts through mobileGetTask, requests the
 * permission, or only refreshes the list. The two task fields act as "already running" flags and
 * are cleared in their completion and cancel callbacks and in onDestroy. The fragment is on
 * EventBus only between onResume and onPause, so its events are handled only while it is visible,
 * and updateEmptyState switches between an empty page and a permission prompt.
 */
package com.jaltalin.linkus.business.main.directory.mobile;

import android.Manifest;
import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;

import cloud.aioc.defaultdialer.R;

import com.lxj.xpopup.core.BottomPopupView;
import com.jaltalin.linkus.App;
import com.jaltalin.linkus.business.main.directory.SortAdapter;
import com.jaltalin.linkus.business.main.directory.SortData;
import com.jaltalin.linkus.business.main.directory.SortListFragment;
import com.jaltalin.linkus.libs.utils.BackgroundTask;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;

import app.call.MobileContactManager;
import app.call.PermissionManager;

import java.util.List;

import event.MobileChangeEvent;
import event.MultiSelectChangeEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import permission.PermissionChecker;
import permission.PermissionHelper;

import log.Logger;

public class MobileContactFragment extends SortListFragment {

    /**
     * Non-null while a contact load is in flight; getMobileContactList starts no second load until
     * this is reset to null.
     */
    private BackgroundTask<Void, Void, List<AlphaListItem>> mobileGetTask;
    /**
     * Same single-task role for the permission check; set back to null in onPostExecute and
     * onCancelled.
     */
    private BackgroundTask<Void, Void, Integer> permissionTask;

    // 获取系统通讯录
    private void getMobileContactList() {
        if (mobileGetTask == null) {
            mobileGetTask = new BackgroundTask<Void, Void, List<AlphaListItem>>() {
                @Override
                protected List<AlphaListItem> doInBackground(Void... params) {
                    // Runs off the main thread, so the contact query does not block the UI.
                    List<AlphaListItem> sectionList = MobileContactManager.getInstance().getContactSections();
                    // Only a non-empty list leads to the pause and the MobileChangeEvent. That
                    // event reaches handleMobileChange, which calls checkPermissions again, where
                    // the 3-second throttle applies.
                    if (!CollectionUtils.isEmpty(sectionList)) {
                        Logger.info("MobileContactFragment getMobileContactList size=%d", sectionList.size());
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        EventBus.getDefault().post(new MobileChangeEvent());
                    }

                    return sectionList;
                }

                @Override
                protected void onCancelled(List<AlphaListItem> contactModels) {
                    super.onCancelled(contactModels);
                    mobileGetTask = null;
                }

                @Override
                protected void onPostExecute(List<AlphaListItem> sectionList) {
                    super.onPostExecute(sectionList);
                    // sectionList is not passed on here; the list is rebuilt through
                    // refreshList(1). The field is then cleared so a later check can load again.
                    refreshList(1);
                    mobileGetTask = null;
                }
            };
            mobileGetTask.executeParallel();
        }
    }

    /**
     * Time of the last accepted check in milliseconds; starting at 0 means the first call always
     * passes the throttle.
     */
    private long lastPermissionTime = 0;

    private void checkPermissions() {
        // Throttle example: with lastPermissionTime 10000, a call at 12500 gives 2500, which is
        // not over 3000, so it is dropped, while a call at 13001 proceeds. The timestamp is
        // updated even when a task is already running.
        if (System.currentTimeMillis() - lastPermissionTime > 3000) {
            lastPermissionTime = System.currentTimeMillis();

            if (permissionTask == null) {
                permissionTask = new BackgroundTask<Void, Void, Integer>() {
                    @Override
                    protected void onCancelled() {
                        super.onCancelled();
                        permissionTask = null;
                    }

                    @Override
                    protected Integer doInBackground(Void... params) {
                        Logger.info("MobileContact permission-- startTime:" + System.currentTimeMillis());
                        boolean hasPermission = new PermissionChecker(activity).hasPermission(Manifest.permission.READ_CONTACTS);
                        boolean isConnect = App.getInstance().isNetworkAvailable();
                        // Result codes: 0 means the permission is held, 2 means it is not held
                        // while the network is available, and 1 means it is not held and there is
                        // no network. handlePermissionResult branches on these values.
                        if (hasPermission) {
                            return 0;
                        } else if (isConnect) {
                            return 2;
                        } else {
                            return 1;
                        }
                    }

                    @Override
                    protected void onPostExecute(Integer result) {
                        super.onPostExecute(result);
                        Logger.info("MobileContact permission-- ENDTime:" + System.currentTimeMillis());
                        // Cleared before the result is handled so that a request or load it
                        // triggers does not find a stale task.
                        permissionTask = null;
                        handlePermissionResult(result);
                    }
                };
                permissionTask.executeParallel();
            }
        }
    }

    private void handlePermissionResult(int result) {
        // 0 loads contacts and 1 requests the permission; any other value, including 2, only
        // refreshes the list.
        if (result == 0) {
            Logger.info("MobileContact hasP");
            getMobileContactList();
        } else if (result == 1) {
            requestContactPermission();
        } else {
            refreshList(1);
        }
    }

    private void requestContactPermission() {
        App.getInstance().setNetworkAvailable(true);
        PermissionManager.getInstance().requestPermissions(this, new PermissionHelper.PermissionCallback() {
            @Override
            public void onFailure(List<String> denied) {
                Logger.debug("MobileContact onFailure");
                refreshList(1);
            }

            @Override
            public void onSuccessful(List<String> granted) {
                Logger.debug("MobileContact onSuccessful");
                // On grant, App.onPostInit runs before the contact load starts.
                App.getInstance().onPostInit();
                getMobileContactList();
            }
        }, Manifest.permission.READ_CONTACTS);
    }

    private void onSettingsClick(View view) {
        // Reached from the settings button on the retry view that updateEmptyState builds.
        requestContactPermission();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void bindItemClickListener() {
        super.bindItemClickListener();
        // The child click listener is attached only when one was supplied, which routes taps on
        // the row's cl view to it.
        if (itemChildClickListener != null) {
            adapter.setOnItemChildClickListener(itemChildClickListener);
        }
    }

    // 重写空页面状态
    @Override
    protected void updateEmptyState(int type, int resId) {
        // When the adapter has rows, the state view is hidden; the type and resId arguments are
        // not used in either branch.
        if (adapter.getItemCount() > 0) {
            setStateViewVisible(false);
        } else {
            if (MobileContactManager.getInstance().hasContactPermission()) {
                // Children at index 1 and 2 (and 3 on the retry view) are cast to ImageView and
                // TextView, so the state layouts must keep that child order or the casts fail.
                ViewGroup emptyViewGroup = (ViewGroup) stateView.showEmpty();
                ImageView emptyImageView = (ImageView) emptyViewGroup.getChildAt(1);
                TextView emptyTextView = (TextView) emptyViewGroup.getChildAt(2);
                emptyImageView.setImageResource(R.drawable.default_page_mobile);
                emptyTextView.setText(R.string.contacts_defaultpage);
            } else {
                // Without the permission, the retry view becomes a prompt whose button requests
                // READ_CONTACTS again through onSettingsClick.
                showRetryView();
                ViewGroup emptyViewGroup = (ViewGroup) stateView.showRetry();
                ImageView emptyImageView = (ImageView) emptyViewGroup.getChildAt(1);
                TextView emptyTextView = (TextView) emptyViewGroup.getChildAt(2);
                TextView errorTextView = (TextView) emptyViewGroup.getChildAt(3);
                emptyImageView.setImageResource(R.drawable.default_page_mobile_permission);
                emptyTextView.setText(R.string.privilege_contacts);
                errorTextView.setText(R.string.setting_setting);
                errorTextView.setBackgroundResource(R.drawable.selector_button_blue);
                errorTextView.setOnClickListener(this::onSettingsClick);
            }
        }
    }

    @Override
    public void findView(View rootView) {
        super.findView(rootView);
        setStateViewResId(R.drawable.default_page_mobile, R.string.contacts_defaultpage);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleMobileChange(MobileChangeEvent event) {
        Logger.info("handleMobileChange");
        if (event != null) {
            checkPermissions();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleMultiSelectChange(MultiSelectChangeEvent event) {
        Logger.info("handleMultiSelectChange");
        onSelectionChanged();
    }

    @Override
    protected int getPageType() {
        return 0;
    }

    @Override
    protected BottomPopupView createBottomPopup() {
        return null;
    }

    @Override
    protected String getSearchHint() {
        return "";
    }

    @Override
    protected String getEmptyHint() {
        return "";
    }

    @Override
    protected int getHeaderType() {
        return 0;
    }

    @Override
    protected SortData createSortData(int selectionMode) {
        // Reads the sections from MobileContactManager when the sort data is created.
        return new SortData(MobileContactManager.getInstance().getContactSections(), selectionMode);
    }

    @Override
    protected SortAdapter createAdapter(int selectionMode) {
        return new MobileContactAdapter(selectionMode);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mobileGetTask != null && !mobileGetTask.isCancelled()) {
            // cancel(true) can interrupt the sleep in doInBackground. That exception is only
            // printed and the event is still posted, but this fragment has already left the bus in
            // onPause.
            mobileGetTask.cancel(true);
            mobileGetTask = null;
        }
        if (permissionTask != null && !permissionTask.isCancelled()) {
            permissionTask.cancel(true);
            permissionTask = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregisters on each pause; onResume registers again only if not registered, so pause and
        // resume cycles stay balanced.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume checks the permission again, subject to the 3-second throttle.
        checkPermissions();
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }
}
