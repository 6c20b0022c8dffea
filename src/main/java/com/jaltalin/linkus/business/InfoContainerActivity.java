/*
 * Hosts one directory, settings, conference or search fragment, chosen by the integer "type"
 * extra, in the info_container view. The "data" bundle from the intent becomes the fragment's
 * arguments before it is switched in. A type outside 9 to 16 leaves the container empty.
 */
package com.jaltalin.linkus.business;

import android.os.Bundle;

import cloud.aioc.defaultdialer.R;

import com.jaltalin.linkus.business.conference.ConferenceContactsMainFragment;
import com.jaltalin.linkus.business.main.directory.contacts.detail.ContactsDetailFragment;
import com.jaltalin.linkus.business.main.directory.ext.detail.ExtensionDetailFragment;
import com.jaltalin.linkus.business.main.directory.ext.organization.OrganizationDetailFragment;
import com.jaltalin.linkus.business.main.directory.ext.search.ExtSearchFragment;
import com.jaltalin.linkus.business.main.directory.im.ImContentDetailFragment;
import com.jaltalin.linkus.business.main.directory.mobile.MobileDetailFragment;
import com.jaltalin.linkus.business.setting.SettingPrefixDetailFragment;
import com.jaltalin.linkus.libs.base.BaseFragment;
import com.jaltalin.linkus.libs.base.ToolBarActivity;

import app.extension.sync.OrganizationManager;

public class InfoContainerActivity extends ToolBarActivity {

    public InfoContainerActivity() {
        super(R.layout.activity_info_container, true);
    }

    @Override
    public void findView() {
        // Type codes: 9 contact detail, 10 extension detail, 11 mobile detail, 12 conference
        // contacts, 13 prefix setting detail, 14 organization detail, 15 extension search, 16 IM
        // content detail.
        int type = getIntent().getIntExtra("type", -1);
        Bundle bundle = getIntent().getBundleExtra("data");
        if (type == 10) {
            ExtensionDetailFragment extensionDetailFragment = new ExtensionDetailFragment();
            extensionDetailFragment.setArguments(bundle);
            extensionDetailFragment.setContainerId(R.id.info_container);
            // Each branch sets the container id before switchContent so the fragment knows which
            // view it is placed in.
            switchContent(extensionDetailFragment);
        } else if (type == 11) {
            MobileDetailFragment mobileDetailFragment = new MobileDetailFragment();
            mobileDetailFragment.setArguments(bundle);
            mobileDetailFragment.setContainerId(R.id.info_container);
            switchContent(mobileDetailFragment);
        } else if (type == 13) {
            SettingPrefixDetailFragment settingPrefixDetailFragment = new SettingPrefixDetailFragment();
            settingPrefixDetailFragment.setArguments(bundle);
            settingPrefixDetailFragment.setContainerId(R.id.info_container);
            switchContent(settingPrefixDetailFragment);
        } else if (type == 12) {
            ConferenceContactsMainFragment conferenceContactsMainFragment = new ConferenceContactsMainFragment();
            conferenceContactsMainFragment.setArguments(bundle);
            conferenceContactsMainFragment.setContainerId(R.id.info_container);
            switchContent(conferenceContactsMainFragment);
        } else if (type == 9) {
            ContactsDetailFragment contactsDetailFragment = new ContactsDetailFragment();
            contactsDetailFragment.setArguments(bundle);
            contactsDetailFragment.setContainerId(R.id.info_container);
            switchContent(contactsDetailFragment);
        } else if (type == 14) {
            OrganizationDetailFragment organizationDetailFragment = new OrganizationDetailFragment();
            organizationDetailFragment.setArguments(bundle);
            organizationDetailFragment.setContainerId(R.id.info_container);
            // The organization detail is switched in under the content tag held by
            // OrganizationManager, unlike the other types, which pass no tag.
            switchContent(organizationDetailFragment, OrganizationManager.getInstance().getContentTag());
        } else if (type == 15) {
            // The search fragment is the only one created without arguments; the "data" bundle is
            // ignored for type 15.
            BaseFragment extSearchFragment = new ExtSearchFragment();
            extSearchFragment.setContainerId(R.id.info_container);
            switchContent(extSearchFragment);
        } else if (type == 16) {
            ImContentDetailFragment imContentDetailFragment = new ImContentDetailFragment();
            imContentDetailFragment.setContainerId(R.id.info_container);
            imContentDetailFragment.setArguments(bundle);
            switchContent(imContentDetailFragment);
        }
    }
}
