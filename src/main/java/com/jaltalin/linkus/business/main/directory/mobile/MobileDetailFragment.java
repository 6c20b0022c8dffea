/*
 * Shows one device contact with its avatar, its name and a list of its numbers, each with its own
 * actions. startContactDetail puts the contact in a Bundle under "contact" and opens
 * InfoContainerActivity with type 11. findView reads the contact back from the arguments and
 * finishes the activity if it is missing; otherwise it builds the views, the number list and the
 * listeners, in that order. Icon clicks on a number row are dispatched by view id to messaging,
 * SMS, calling or video calling, and a long press opens dial options.
 */
package com.jaltalin.linkus.business.main.directory.mobile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cloud.aioc.defaultdialer.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.jaltalin.linkus.business.InfoContainerActivity;
import com.jaltalin.linkus.business.PhotoActivity;
import com.jaltalin.linkus.business.main.directory.contacts.modify.CreateContactActivity;
import com.jaltalin.linkus.libs.base.BaseFragment;
import com.jaltalin.linkus.libs.utils.IntentUtils;
import com.jaltalin.linkus.libs.utils.ScreenUtils;
import com.jaltalin.linkus.message.MessageCreateActivity;
import com.jaltalin.linkus.model.MobileContactModel;
import com.jaltalin.linkus.model.MobileNumberModel;
import com.jaltalin.linkus.widget.AvatarImageView;

import app.brand.CallDialogs;
import app.call.CallManager;
import app.manager.AppManager;

import settings.SettingsManager;

import java.util.ArrayList;
import java.util.List;

import log.Logger;

public class MobileDetailFragment extends BaseFragment {

    private MobileContactModel contact;

    private AvatarImageView avatarView = null;
    private TextView nameView = null;
    private RecyclerView numberList = null;
    private TextView addToContactsView;
    private MobileDetailAdapter numberAdapter;

    public static void startContactDetail(Context context, MobileContactModel contact) {
        Bundle data = new Bundle();
        Intent intent = new Intent(context, InfoContainerActivity.class);
        data.putSerializable("contact", contact);
        intent.putExtra("type", 11);
        // The Bundle is nested under the "data" extra; loadContactArgument reads the same
        // "contact" key from the fragment arguments.
        intent.putExtra("data", data);
        context.startActivity(intent);
    }

    @Override
    public void findView(View rootView) {
        loadContactArgument();
        // Returns before any view work when no contact was loaded, since every later step
        // dereferences contact.
        if (contact == null) {
            activity.finish();
            return;
        }
        initViews(rootView);
        initContactNumbers();
        bindListeners();
    }

    private void loadContactArgument() {
        Bundle data = getArguments();
        // With no arguments at all, contact stays null and findView ends the page.
        if (data != null) {
            contact = IntentUtils.getSerializable(data, "contact", MobileContactModel.class);
            if (contact == null) {
                Logger.debug("手机联系人信息为null，结束页面");
                activity.finish();
            }
            Logger.debug("手机联系人通话信息:" + "具体=" + contact);
        }
    }

    private void initViews(View rootView) {
        setActionBarTitle(R.string.contacts_contact_detail);
        avatarView = rootView.findViewById(R.id.tab_mobile_avatar_civ);
        nameView = rootView.findViewById(R.id.tab_mobile_name_tv);
        nameView.setSelected(true);
        numberList = rootView.findViewById(R.id.rvMobileNumber);
        addToContactsView = rootView.findViewById(R.id.tv_add2contacts);
        // The add-to-contacts button shows only when the setting allows it.
        boolean isEnabled = SettingsManager.getInstance().canAddToContacts();
        if (isEnabled) {
            addToContactsView.setVisibility(View.VISIBLE);
        } else {
            addToContactsView.setVisibility(View.GONE);
        }
    }

    private void initContactNumbers() {
        String info = AppManager.mobileContactPhotoJson(contact);
        avatarView.loadAvatar(info);
        String[] numberArray = contact.getNumberStrArray();
        nameView.setText(contact.getName());

        // A null number array hides the list and leaves numberAdapter null, which bindListeners
        // checks.
        if (numberArray == null) {
            numberList.setVisibility(View.GONE);
        } else {
            numberList.setVisibility(View.VISIBLE);
            int[] numberKeysArray = contact.getNumberKeyArray();
            List<MobileNumberModel> numbers = new ArrayList<>();
            // Numbers and keys are paired by index; with two numbers, row 0 takes numberArray[0]
            // with numberKeysArray[0] and row 1 takes the entries at index 1.
            for (int i = 0; i < numberArray.length; i++) {
                MobileNumberModel numberModel = new MobileNumberModel(numberArray[i], numberKeysArray[i]);
                numbers.add(numberModel);
            }
            numberAdapter = new MobileDetailAdapter(numbers);
            numberList.setAdapter(numberAdapter);
            numberList.setLayoutManager(new LinearLayoutManager(activity));
        }
    }

    public void bindListeners() {
        setBack(R.drawable.icon_toolbar_back, this::onBackClick);
        avatarView.setOnClickListener(this::onAvatarClick);
        addToContactsView.setOnClickListener(this::onAddToContactsClick);
        // Without numbers, only the back, avatar and add buttons get listeners.
        if (numberAdapter == null) {
            return;
        }
        numberAdapter.setOnItemChildClickListener(this::onNumberChildClick);
        numberAdapter.setOnItemChildLongClickListener(this::onNumberLongClick);
    }

    private void onBackClick(View view) {
        activity.finish();
    }

    private void onAvatarClick(View view) {
        String json = AppManager.mobileContactHdPhotoJson(contact);
        Intent intent = new Intent(activity, PhotoActivity.class);
        intent.putExtra("data", json);
        startActivity(intent);
    }

    private void onAddToContactsClick(View view) {
        CreateContactActivity.startFromMobileContact(activity, contact);
    }

    private void onNumberChildClick(BaseQuickAdapter adapter, View view, int position) {
        MobileNumberModel number = (MobileNumberModel) adapter.getItem(position);
        int id = view.getId();
        String value = number.getValue();
        // iv_tag0 opens the in-app message composer, iv_tag1 sends an SMS only for a non-empty
        // value, iv_tag2 places a call and iv_tag3 a video call. The contact name goes along with
        // the calls.
        if (id == R.id.iv_tag0) {
            MessageCreateActivity.startWithNumber(activity, value);
        } else if (id == R.id.iv_tag2) {
            CallManager.getInstance().callNumber(activity, value, contact.getName());
        } else if (id == R.id.iv_tag1) {
            if (!TextUtils.isEmpty(value)) {
                ScreenUtils.sendSms(activity, value);
            }
        } else if (id == R.id.iv_tag3) {
            CallManager.getInstance().callVideo(activity, value, contact.getName());
        }
    }

    private boolean onNumberLongClick(BaseQuickAdapter adapter, View view, int position) {
        MobileNumberModel number = (MobileNumberModel) adapter.getItem(position);
        CallDialogs.showDialOptions(activity, number.getValue(), contact.getName());
        // Returning true consumes the long press so no normal click follows.
        return true;
    }

    public MobileDetailFragment() {
        super(R.layout.activity_mobile_contact_detail);
    }
}
