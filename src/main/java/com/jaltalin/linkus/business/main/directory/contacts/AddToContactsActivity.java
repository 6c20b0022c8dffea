package com.jaltalin.linkus.business.main.directory.contacts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.jaltalin.linkus.business.main.directory.contacts.modify.EditContactActivity;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;
import com.jaltalin.linkus.model.ContactsModel;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.call.LoginManager;
import cloud.aioc.defaultdialer.R;
import log.Logger;
import settings.SettingsManager;

/**
 * Adds a number (and an email) to an existing company or personal contact: the contacts list with
 * a search row; a tap on a contact the user may edit opens its edit page with the number added.
 * Started for a result, the edited contact comes back as the result's "data"; otherwise the page
 * closes once the contact was saved.
 */
public class AddToContactsActivity extends NumberToContactActivity {

    public AddToContactsActivity() {
        super(R.layout.activity_add_to_contacts, R.string.cdr_contact_add);
    }

    public static void start(Context context, String number) {
        Intent intent = new Intent(context, AddToContactsActivity.class);
        intent.putExtra("number", number);
        context.startActivity(intent);
    }

    public static void startForResult(Activity activity, String number, String email, int requestCode) {
        startForResult(activity, AddToContactsActivity.class, number, email, requestCode);
    }

    /**
     * Whether the user may add to the contact: a personal one always, a company one when company
     * contacts are editable and (with phonebooks on) not all its phonebooks are read-only.
     */
    static boolean canAddTo(ContactsModel contact) {
        if (contact == null) {
            return false;
        }
        int type = contact.getContactsType();
        if (type == -1) {
            return true;
        }
        if (type != 0 || !SettingsManager.getInstance().isCompanyContactEditable()) {
            return false;
        }
        return !LoginManager.getInstance().isPhoneBookEnabled()
                || !SettingsManager.getInstance().isPhoneBookRestricted(contact.getPhoneBookModels());
    }

    @Override
    public void findView() {
        readIntent();

        setLeftTv(R.string.public_cancel, v -> finish());
        setDividerLineVisibility(false);

        ContactsFragment fragment = new ContactsFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("select_type", 0);
        fragment.setArguments(arguments);
        fragment.setOnItemClickListener(this::onContactClick);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.fl_content, fragment);
        transaction.commitAllowingStateLoss();

        findViewById(R.id.ll_search_tv).setOnClickListener(v -> {
            if (requestCode != -1) {
                ContactsSearchActivity.startForResult(activity, number, email, requestCode);
            } else {
                ContactsSearchActivity.start(activity, number);
            }
        });
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private void onContactClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        Object row = adapter.getItem(position);
        if (!(row instanceof AlphaListItem) || !(((AlphaListItem) row).getData() instanceof ContactsModel)) {
            return;
        }
        ContactsModel contact = (ContactsModel) ((AlphaListItem) row).getData();
        if (!canAddTo(contact)) {
            Logger.info("AddToContactsActivity: contact %d is not editable", contact.getId());
            showToast(R.string.im_tip_chatgroup_permission);
            return;
        }
        if (requestCode != -1) {
            EditContactActivity.start(activity, contact.getId(), contact.getContactsType(), number, email, requestCode);
        } else {
            EditContactActivity.startWithNumber(activity, contact.getId(), contact.getContactsType(), number);
        }
    }

    /** A saved contact closes the page. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleAction(String action) {
        if (ACTION_SAVED.equals(action)) {
            Logger.info("AddToContactsActivity closes on %s", action);
            finish();
        }
    }
}
