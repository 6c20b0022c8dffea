package com.jaltalin.linkus.business.main.directory.contacts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jaltalin.linkus.business.main.directory.DirectoryFilterListener;
import com.jaltalin.linkus.business.main.directory.SearchResult;
import com.jaltalin.linkus.business.main.directory.contacts.modify.EditContactActivity;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;
import com.jaltalin.linkus.model.ContactsModel;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;

import app.brand.SimpleTextWatcher;
import cloud.aioc.defaultdialer.R;
import event.RemoteSearchEvent;
import log.Logger;

/**
 * Searches the company and personal contacts to add a number to one of them: a tap on a contact
 * opens its edit page with the number added. Started for a result, the edited contact is handed
 * back to the caller; otherwise the page closes once the contact was saved.
 */
public class ContactsSearchActivity extends NumberToContactActivity implements DirectoryFilterListener {
    private ContactsSearchAdapter adapter;
    private ContactsSearchPolicy policy;
    private String keyword = "";

    /** Adds number to the contact picked. */
    public static void start(Context context, String number) {
        Intent intent = new Intent(context, ContactsSearchActivity.class);
        intent.putExtra("number", number);
        context.startActivity(intent);
    }

    /** Adds number (and email) to the contact picked, which comes back as the result's "data". */
    public static void startForResult(Activity activity, String number, String email, int requestCode) {
        startForResult(activity, ContactsSearchActivity.class, number, email, requestCode);
    }

    @Override
    public void findView() {
        readIntent();

        RecyclerView recyclerView = findViewById(R.id.rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        adapter = new ContactsSearchAdapter(number);
        recyclerView.setAdapter(adapter);
        if (requestCode != -1) {
            // For a result the pick goes to the edit page for a result too.
            adapter.setOnItemClickListener((a, v, position) -> onContactPicked(adapter.getItem(position)));
        }
        setEmptyStateViewResId(R.drawable.default_page_not_found, R.string.public_search_result);

        policy = new ContactsSearchPolicy();
        policy.initData();
        policy.setOnFilterCompleteListener(this);

        setDividerLineVisibility(false);
        setSearchBar(null, new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                keyword = s.toString().trim();
                policy.doSearchOperation(keyword, 1);
            }
        });
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private void onContactPicked(AlphaListItem item) {
        ContactsModel contact = (ContactsModel) item.getData();
        if (!AddToContactsActivity.canAddTo(contact)) {
            showToast(R.string.im_tip_chatgroup_permission);
            return;
        }
        EditContactActivity.start(
                activity, contact.getId(), contact.getContactsType(), number, email, requestCode);
    }

    @Override
    public void filterComplete(SearchResult result) {
        ArrayList<AlphaListItem> rows = result.getItems() != null ? new ArrayList<>(result.getItems()) : new ArrayList<>();
        adapter.setData(rows);
        if (rows.isEmpty() && !TextUtils.isEmpty(keyword)) {
            if (stateView != null) {
                stateView.showEmpty();
            }
        } else {
            showDataView();
        }
    }

    /** A saved contact closes the page. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleAction(String action) {
        if (ACTION_SAVED.equals(action)) {
            Logger.info("ContactsSearchActivity closes on %s", action);
            finish();
        }
    }

    /** Contacts the PBX found for the keyword are added to those found already. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleRemoteSearchChange(RemoteSearchEvent event) {
        policy.addRemoteResult(event, () -> keyword);
    }
}
