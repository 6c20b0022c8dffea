/*
 * Lets the user pick a device contact to receive a phone number given in the start intent. start
 * puts the number in the "number" extra and findView reads it back. findView then embeds
 * MobileContactFragment into fl_content and wires the listeners. From there the number goes either
 * to ScreenUtils.addToMobileContact when a list row is tapped, or on to MobileSearchActivity
 * through the search bar. The activity is on EventBus from findView until onDestroy, so a posted
 * save-success action string closes it.
 */
package com.jaltalin.linkus.business.main.directory.mobile;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import org.greenrobot.eventbus.EventBus;

import cloud.aioc.defaultdialer.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.jaltalin.linkus.libs.base.ToolBarActivity;
import com.jaltalin.linkus.libs.utils.ScreenUtils;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;
import com.jaltalin.linkus.model.MobileContactModel;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import log.Logger;

public class AddToMobileActivity extends ToolBarActivity {

    private String number;
    private MobileContactFragment contactFragment;
    private LinearLayout searchLayout;

    @Override
    public void findView() {
        Intent intent = getIntent();
        if (intent != null) {
            // number stays null when the extra is absent, and it is passed on as is to the search
            // page and to addToMobileContact.
            number = intent.getStringExtra("number");
        }

        searchLayout = findViewById(R.id.ll_search_tv);
        contactFragment = new MobileContactFragment();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.fl_content, contactFragment);
        // commitAllowingStateLoss lets the add go through even after state was saved, at the cost
        // of the transaction not being kept in saved state.
        transaction.commitAllowingStateLoss();
        // setListener needs both searchLayout and contactFragment assigned first, since it
        // attaches listeners to each of them.
        setListener();
        // handleAction closes this page once a search result took the number.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleAction(String action) {
        // 判断是否是action来关闭页面
        if ("保存Contacts成功".equals(action)) {
            Logger.info("AddToMobileActivity接收到通知结束页面:" + action);
            activity.finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the register in findView so the bus keeps no reference to a destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    public static void start(Context context, String number) {
        Intent intent = new Intent(context, AddToMobileActivity.class);
        intent.putExtra("number", number);
        context.startActivity(intent);
    }

    public AddToMobileActivity() {
        super(R.layout.activity_add_to_mobile, R.string.cdr_contact_add);
    }

    public void setListener() {
        setLeftTv(R.string.public_cancel, v -> finish());

        searchLayout.setOnClickListener(view -> {
            Logger.debug("点击了添加到联系人的搜索按钮");
            MobileSearchActivity.start(this,number);
        });

        setDividerLineVisibility(false);

        contactFragment.setOnItemClickListener((adapter, view, position) -> {
            Object data = adapter.getItem(position);
            // Taps on items that are not AlphaListItem are ignored. Otherwise the wrapped
            // MobileContactModel's id and the carried number go to addToMobileContact, and the
            // page finishes right after.
            if (!(data instanceof AlphaListItem)) {
                return;
            }
            MobileContactModel contactModel = (MobileContactModel) ((AlphaListItem) data).getData();
            ScreenUtils.addToMobileContact(activity, contactModel.getId(), number);
            finish();
        });
    }
}
