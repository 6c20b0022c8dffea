/*
 * Shows favorite extensions as a sorted, indexed list on top of SortListFragment, taking its rows
 * from FavoriteManager filtered by selectType. selectType comes from the "select_type" argument
 * and turns on picking-mode extras: a back button, plus the hosting ImContactsActivity's search
 * bar (value 2) or the parent ConferenceContactsMainFragment's views (any other nonzero value).
 * Each onResume starts extension status observation, rebuilds the list and registers on EventBus,
 * and onPause undoes the observation and the registration. Extension and multi-select events
 * therefore refresh the list only while the page is resumed.
 */
package com.jaltalin.linkus.business.main.directory.ext.favorite;

import android.view.View;

import org.greenrobot.eventbus.EventBus;

import cloud.aioc.defaultdialer.R;

import com.lxj.xpopup.core.BottomPopupView;
import com.jaltalin.linkus.business.conference.ConferenceContactsMainFragment;
import com.jaltalin.linkus.business.main.directory.SortAdapter;
import com.jaltalin.linkus.business.main.directory.SortData;
import com.jaltalin.linkus.business.main.directory.SortListFragment;
import com.jaltalin.linkus.business.main.directory.ext.ExtensionAdapter;
import com.jaltalin.linkus.business.main.directory.im.ImExtensionAdapter;
import com.jaltalin.linkus.im.business.contact.ImContactsActivity;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;

import app.call.FavoriteManager;

import app.extension.sync.ExtensionStatusManager;

import java.util.List;

import event.ExtensionChangeEvent;
import event.MultiSelectChangeEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import log.Logger;

public class FavoriteFragment extends SortListFragment {
    /**
     * 0 means plain browsing and is kept when there are no arguments; any value is handed to
     * FavoriteManager, and a nonzero one also turns on the picking-mode UI in initData.
     */
    private int selectType = 0;

    @Override
    public void findView(View contentView) {
        super.findView(contentView);
        setStateViewResId(R.drawable.default_page_extension, R.string.contacts_defaultpage);
        if (getArguments()!=null){
            selectType = getArguments().getInt("select_type",0);
        }
    }

    @Override
    protected int getHeaderType() {
        return 0;
    }


    @Override
    protected String getEmptyHint() {
        return null;
    }


    /**
     * Runs from onResume on every resume rather than once, so the title, the list and the
     * picking-mode controls are applied again each time the page comes back.
     */
    private void initData(){
        setActionBarTitle(R.string.contacts_extension_favorite);
        refreshList(1);
        if (selectType!=0) {
            setBack(R.drawable.icon_toolbar_back, v -> activity.onBackPressed());
            // Value 2 requires the host activity to be an ImContactsActivity; other nonzero values
            // require the parent fragment to be a ConferenceContactsMainFragment, or the cast
            // throws ClassCastException.
            if (selectType == 2) {
                ((ImContactsActivity)getActivity()).setTvSearchVisible(true);
            }else {
                ((ConferenceContactsMainFragment) getParentFragment()).showViews();
            }
        }
        setDividerLineVisibility(false);
    }

    @Override
    protected void bindItemClickListener() {
        super.bindItemClickListener();
        // itemChildClickListener comes from the superclass and is forwarded only when a host has
        // set it.
        if (itemChildClickListener!=null)
            adapter.setOnItemChildClickListener(itemChildClickListener);
    }

    @Override
    protected int getPageType() {
        return 8;
    }

    /**
     * Ignores index and count and decides from the adapter's current rows: with zero favorites the
     * empty-state page shows and the alphabetical index bar is removed.
     */
    @Override
    protected void updateEmptyState(int index, int count) {
        if (adapter.getData().size()> 0) {
            setStateViewVisible(false);
            setIndexBarVisibility(View.VISIBLE);
        } else {
            setStateViewVisible(true);
            setIndexBarVisibility(View.GONE);
        }
    }

    @Override
    protected SortData createSortData(int index) {

        // The list is fetched again on every call, with selectType passed so picking modes can get
        // a different set; index goes through to SortData unchanged.
        List<AlphaListItem> list = FavoriteManager.getInstance().getFavoriteList(selectType);
        return new SortData(list, index);
    }

    @Override
    protected SortAdapter createAdapter(int headerType) {
        // Header type 2 gets the IM adapter; every other value gets ExtensionAdapter.
        if (headerType==2){
            return new ImExtensionAdapter(headerType);
        }else {
            return new ExtensionAdapter(headerType);
        }
    }


    /**
     * Any extension change, whatever its type, reloads the whole list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleExtensionChange(ExtensionChangeEvent event){
        Logger.log("handleExtensionChange %d (1: detail 2: photo 3: extGroup 4:extStatus 5:favorite)",event.getType());
        refreshList(1);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleMultiSelectChange(MultiSelectChangeEvent event){
        Logger.log("FavoriteFragment handleMultiSelectChange");
        // In plain browsing mode nothing is being picked, so selection changes are ignored.
        if (selectType!=0) {
            refreshList(1);
        }
    }

    @Override
    protected BottomPopupView createBottomPopup() {
        return null;
    }



    @Override
    protected String getSearchHint() {
        return null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Events sent while paused are missed, which is why onResume rebuilds the list before
        // registering again.
        ExtensionStatusManager.getInstance().stopStatusObserve();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        ExtensionStatusManager.getInstance().startStatusObserve();
        initData();
        // The isRegistered check keeps a repeated register call from making EventBus throw for an
        // already registered subscriber.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

}
