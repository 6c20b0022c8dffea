/*
 * Hosts the forward target picker. findView puts the recent-contacts fragment into the container,
 * and that fragment's search bar adds the search fragment on top of it while hiding it. Both
 * fragments send clicks to itemClick, which either rejects an extension without an IM id with a
 * toast, or returns the chosen AlphaListItem under the "data" extra with RESULT_OK and finishes.
 * backStackCount tracks how many pages this activity has added, so back pops the search page but
 * finishes on the first page.
 */
package com.jaltalin.linkus.im.business.forward;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cloud.aioc.defaultdialer.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.jaltalin.linkus.libs.base.ToolBarActivity;
import com.jaltalin.linkus.libs.utils.fastclick.NoDoubleClickListener2;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;
import com.jaltalin.linkus.model.ExtensionModel;

/**
 * IM转发页面
 */
public class ForwardImActivity extends ToolBarActivity {
    private FragmentManager fragmentManager = null;
    private ForwardContactFragment forwardContactFragment;
    private ForwardSearchFragment forwardSearchFragment;
    /**
     * Counts pages added: 1 means only recent contacts, 2 means search is on top.
     */
    private int backStackCount = 0;

    public ForwardImActivity() {
        super(R.layout.activity_im_forward, R.string.im_contact_select);
    }

    private void itemClick(AlphaListItem item) {
        // Type 0 items wrap an ExtensionModel; an empty or null IM id shows a toast and keeps the
        // picker open.
        if (item.getItemType() == 0 && TextUtils.isEmpty(((ExtensionModel) item.getItem()).getImId())) {
            showToast(R.string.im_chat_support);
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("data", item);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private void jumpForwardContactFragment() {
        forwardContactFragment = new ForwardContactFragment(v -> {
            jumpForwardSearchFragment();
        });
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.fragment_layout, forwardContactFragment);
        // On the back stack so popBackStack can undo it, though onBackPressed finishes instead of
        // popping this first page.
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
        // commit only schedules the transaction, so the listener is stored before the fragment's
        // findView attaches it.
        forwardContactFragment.setOnItemClickListener(new NoDoubleClickListener2() {
            @Override
            protected void onNoDoubleClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                AlphaListItem item = (AlphaListItem) adapter.getItem(position);
                itemClick(item);
            }
        });
        backStackCount++;
    }

    private void jumpForwardSearchFragment() {
        forwardSearchFragment = new ForwardSearchFragment();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.fragment_layout, forwardSearchFragment);
        fragmentTransaction.addToBackStack(null);
        // Popping this transaction reverses the hide, which makes the contact fragment reload in
        // onHiddenChanged.
        fragmentTransaction.hide(forwardContactFragment);
        fragmentTransaction.commit();
        forwardSearchFragment.setOnItemClickListener(new NoDoubleClickListener2() {
            @Override
            protected void onNoDoubleClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                AlphaListItem item = (AlphaListItem) adapter.getItem(position);
                itemClick(item);
            }
        });
        backStackCount++;
    }

    /**
     * The context must be an Activity because it is cast to start the picker for a result.
     */
    public static void startActivityForResult(Context context, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(context, ForwardImActivity.class);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    @Override
    public void findView() {
        fragmentManager = getSupportFragmentManager();
        jumpForwardContactFragment();
    }

    @Override
    public void onBackPressed() {
        // Example: with search open the count is 2, so back pops to 1; the next back press
        // finishes.
        if (backStackCount > 1) {
            fragmentManager.popBackStack();
            backStackCount--;
        } else {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads recents only when the contact page is the sole page and visible; while search is
        // on top, nothing reloads.
        if (backStackCount == 1) {
            if (forwardContactFragment != null) {
                if (!forwardContactFragment.isHidden()) {
                    forwardContactFragment.initData();
                }
            }
        }
    }
}
