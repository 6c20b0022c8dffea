/*
 * Shows one contact's detail page inside InfoContainerActivity. findView loads the contact on a
 * background task, then binds the header, number list, listeners and favorite star in that order,
 * because later steps use views and the adapter that earlier steps create. Taps on number rows go
 * to SMS, call, video, email or message actions. The add-to-contacts button may first ask for a
 * phone book group, then saves through saveContact, which uses createContact when the user
 * confirms a duplicate. A String posted on EventBus can close the page, and FavoriteTask shares
 * the contact field to toggle the star.
 */
package com.jaltalin.linkus.business.main.directory.contacts.detail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.greenrobot.eventbus.EventBus;

import cloud.aioc.defaultdialer.R;

import app.brand.CallDialogs;
import app.call.CallManager;
import app.call.LoginManager;
import app.manager.AppManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dl7.tag.TagLayout;
import com.jaltalin.linkus.App;
import com.jaltalin.linkus.business.InfoContainerActivity;
import com.jaltalin.linkus.business.main.directory.contacts.modify.EditContactActivity;
import com.jaltalin.linkus.business.main.directory.ContactNumberUtils;
import com.jaltalin.linkus.libs.base.BaseFragment;
import com.jaltalin.linkus.libs.utils.BackgroundTask;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.libs.utils.DialogUtils;
import com.jaltalin.linkus.libs.utils.ScreenUtils;
import com.jaltalin.linkus.libs.widget.ClickImageView;
import com.jaltalin.linkus.message.MessageCreateActivity;
import com.jaltalin.linkus.model.ContactsModel;
import com.jaltalin.linkus.model.NumberItemModel;
import com.jaltalin.linkus.model.PhoneBookModel;
import com.jaltalin.linkus.model.ResultModel;
import com.jaltalin.linkus.widget.AvatarImageView;
import com.jaltalin.linkus.widget.popup.group.GroupItem;
import com.jaltalin.linkus.widget.popup.group.GroupPopupView;

import contacts.PhoneBookManager;
import settings.SettingsManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import log.Logger;

public class ContactsDetailFragment extends BaseFragment {
    /**
     * Package-private and set on the loading task's background thread; FavoriteTask reads and
     * changes its favorite value through this field.
     */
    ContactsModel contact;
    /**
     * Phone book groups taken from the loaded contact, used to draw the group tags.
     */
    private List<PhoneBookModel> phoneBookModels;
    private TextView addToContactsView;
    private ClickImageView starView;
    private ContactsDetailNumberAdapter numberAdapter;
    
    public ContactsDetailFragment() {
        super(R.layout.fragment_contact_detail);
    }
    
    @Override
    public void findView(View rootView) {
        // EventBus throws when the same subscriber registers twice, so this check keeps a repeated
        // findView from failing; onDetach unregisters.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        Bundle bundle = getArguments();
        // Without arguments the page gets no title, no back action and no data.
        if (bundle == null) return;
        int data = bundle.getInt("data");
        int type = bundle.getInt("type");
        setActionBarTitle(R.string.contacts_contact_detail);
        // Read from the activity's intent, not from the fragment arguments; -1 when the extra is
        // absent.
        int fromWhere = activity.getIntent().getIntExtra("type", -1);
        setBack(R.drawable.icon_toolbar_back,(view)->onBackClick(fromWhere,view));
        
        new BackgroundTask<Void, Void, ContactsModel>() {
            @Override
            protected ContactsModel doInBackground(Void... params) {
                // The result is kept in the field rather than returned, so onPostExecute reads
                // contact directly and ignores its parameter.
                contact = SettingsManager.getInstance().getContact(data, type);
                if (contact != null) {
                    phoneBookModels = contact.getPhoneBookModels();
                    Logger.debug("Contacts完整数据:" + contact);
                }
                return null;
            }
            
            @Override
            protected void onPostExecute(ContactsModel contacts) {
                super.onPostExecute(contacts);
                showDataView();
                // A contact that cannot be found closes the whole activity instead of showing an
                // empty page.
                if (contact == null) {
                    activity.finish();
                    return;
                }
                // Order matters: bindContactInfo finds starView and addToContactsView, and
                // setupNumberList creates numberAdapter. bindListeners and refreshFavoriteStar use
                // these, so swapping the calls leaves them null.
                bindContactInfo(rootView);
                setupNumberList(rootView);
                bindListeners();
                refreshFavoriteStar();
            }
            
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showLoadingView();
            }
        }.execute();
        
    }
    
    private void onBackClick(int fromWhere, View view) {
        activity.getSupportFragmentManager().popBackStack();
        // Back always pops the fragment; when the page was launched through start(), which sets
        // the type extra to 9, it also closes the container activity.
        if (fromWhere == 9) {
            activity.finish();
        }
    }
    
    
    /**
     * Receives every String posted on the default bus, on the main thread. Only the two exact
     * texts compared below close the page; any other String is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleAction(String content) {
        if ("删除Contacts成功".equals(content) || "保存Contacts成功".equals(content)) {
            Logger.info("接收到通知退出Contacts详情页面:" + content);
            activity.finish();
        }
    }
    
    private void onEditClick(View view) {
        EditContactActivity.startEdit(activity, contact.getId(), contact.getContactsType());
    }
    
    private void toggleFavorite(boolean isFavorite, View v) {
        new FavoriteTask(this, isFavorite).execute();
    }
    
    private void onNumberItemClick(BaseQuickAdapter adapter, View view, int position) {
        int viewID = view.getId();
        NumberItemModel item = (NumberItemModel) adapter.getData().get(position);
        String number = item.getNumber();
        // Rows with an empty number or email do nothing on tap.
        if (TextUtils.isEmpty(number)) {
            Logger.info("号码为空不进行处理");
            return;
        }
        
        // The ids are the ones ContactsDetailNumberAdapter registers for child clicks. On the
        // email row tag2 carries the email icon, so the row tag, not the view, decides between
        // email and call.
        if (viewID == R.id.iv_tag1) {
            // Message
            ScreenUtils.sendSms(activity,number);
        } else if (viewID == R.id.iv_tag3) {
            // Video
            CallManager.getInstance().callVideo(activity,number,contact.getDisplayName());
        } else if (viewID == R.id.iv_tag2) {
            // Call
            if (item.getTag() == R.string.feedback_email) {
                // Email
                ScreenUtils.sendEmail(activity, number);
            } else {
                // Call
                CallManager.getInstance().callNumber(activity,number,contact.getDisplayName());
            }
        } else {
            // Any other clicked view opens the message composer for this number
            MessageCreateActivity.startWithNumber(activity, item.getNumber());
        }
    }
    
    /**
     * Only iv_tag2 is registered for long clicks, so this fires on the call or email icon. Email
     * rows still just open email; other rows show the dial options dialog. Returning true marks
     * the long click as handled.
     */
    private boolean onNumberItemLongClick(BaseQuickAdapter adapter, View view, int position) {
        Logger.debug("号码列表长按事件!!!");
        NumberItemModel item = (NumberItemModel) adapter.getData().get(position);
        int tag = item.getTag();
        String number = item.getNumber();
        if (tag == R.string.feedback_email) {
            ScreenUtils.sendEmail(activity, number);
        } else {
            CallDialogs.showDialOptions(activity, number, contact.getDisplayName());
        }
        return true;
    }
    
    private void onAddToContactsClick(View view) {
        showGroupPicker(activity);
    }
    
    private void bindListeners() {
        
        // The edit icon depends on the loaded contact's type, so it is set up here, after loading,
        // rather than in findView.
        setupRightAction(contact.getContactsType());
        
        numberAdapter.setOnItemChildClickListener((adapter, view, position) -> onNumberItemClick(adapter, view, position));
        numberAdapter.setOnItemChildLongClickListener((adapter, view, position) -> onNumberItemLongClick(adapter, view, position));
        
        addToContactsView.setOnClickListener(view -> onAddToContactsClick(view));
    }
    
    private void bindContactInfo(View rootView) {
        AvatarImageView avatarView = rootView.findViewById(R.id.iv_avatar);
        TextView nameView = rootView.findViewById(R.id.tv_name);
        TextView tvCompany = rootView.findViewById(R.id.tv_company);
        TagLayout layout = rootView.findViewById(R.id.contacts_tag_layout);
        LinearLayout remarkLayout = rootView.findViewById(R.id.ll_remark);
        TextView remarkView = rootView.findViewById(R.id.tv_remark);
        starView = rootView.findViewById(R.id.civ_star);
        addToContactsView = rootView.findViewById(R.id.tv_add2contacts);
        
        int contactType = contact.getContactsType();
        // A contacts type of -1 counts as a company contact in every check in this class; type 0
        // is the one that gets phone book tags below.
        boolean isCompany = contactType == -1;
        
        addToContactsView.setText(isCompany ? R.string.contacts_add_to_company : R.string.contacts_add_to_personal);
        
        // The button shows only when settings allow adding and canEdit accepts this type and its
        // phone book groups; otherwise it is hidden.
        if (SettingsManager.getInstance().canAddToContacts()) {
            boolean canEdit = SettingsManager.getInstance().canEdit(contact.getContactsType(), contact.getPhoneBookModels());
            addToContactsView.setVisibility(canEdit ? View.VISIBLE : View.GONE);
        } else {
            addToContactsView.setVisibility(View.GONE);
        }
        
        String avatar = AppManager.contactPhotoJson(contact);
        // The avatar is not loaded when the activity is already gone, since the task may finish
        // after the user has left.
        if (!AppManager.isActivityGone(activity)) {
            avatarView.loadAvatar(avatar);
        }
        
        nameView.setText(contact.getDisplayName());
        String company = contact.getCompany();
        if (TextUtils.isEmpty(company)) {
            tvCompany.setVisibility(View.GONE);
        } else {
            tvCompany.setVisibility(View.VISIBLE);
            // Shown as the localized company label, a colon and the company name; an empty company
            // hides the line.
            tvCompany.setText(String.format("%s: %s", App.getInstance().getAppContext().getString(R.string.contacts_company), company));
        }
        
        TextView tvFrom = rootView.findViewById(R.id.tv_contacts_from);
        if (isCompany) {
            tvFrom.setText(R.string.contacts_phone_personal);
        } else {
            tvFrom.setText(R.string.contacts_phone_company);
        }
        
        // The remark row is only ever made visible here, never hidden, so it keeps its layout
        // default when there is no remark.
        if (!TextUtils.isEmpty(contact.getRemark())) {
            remarkLayout.setVisibility(View.VISIBLE);
            remarkView.setText(contact.getRemark());
        }
        
        if (LoginManager.getInstance().isPhoneBookEnabled()) {
            if (contact.getContactsType() == 0) {
                // Tags appear only with phone book enabled, a type 0 contact and at least one
                // group. Every index is passed to setDisableTag, so with three groups the tags are
                // the three names and indexes 0, 1 and 2 are all disabled.
                if (CollectionUtils.isNotEmpty(phoneBookModels)) {
                    layout.setVisibility(View.VISIBLE);
                    List<String> lableList = new ArrayList<>();
                    List<Integer> disableIndex = new ArrayList<>();
                    int len = phoneBookModels.size();
                    for (int i = 0; i < len; i++) {
                        PhoneBookModel model = phoneBookModels.get(i);
                        lableList.add(model.getName());
                        disableIndex.add(i);
                    }
                    layout.setTags(lableList);
                    layout.setDisableTag(disableIndex);
                }
            }
        }
        
    }
    
    /**
     * Launches InfoContainerActivity with dataId and type in a bundle stored under the data extra.
     * A type extra of 9 is added, which findView reads back as fromWhere.
     */
    public static void start(Context context, int dataId, int type) {
        Bundle bundle = new Bundle();
        Intent intent = new Intent(context, InfoContainerActivity.class);
        bundle.putInt("data", dataId);
        bundle.putInt("type", type);
        intent.putExtra("data", bundle);
        intent.putExtra("type", 9);
        context.startActivity(intent);
    }
    
    /**
     * isAdd2personal picks addContact, otherwise createContact. The duplicate prompts below call
     * back with false, so confirming a duplicate number or name saves through createContact.
     */
    private void saveContact(boolean isAdd2personal) {
        new BackgroundTask<Void, Integer, ResultModel>() {
            @Override
            protected ResultModel doInBackground(Void... params) {
                ResultModel resultModel;
                if (isAdd2personal) {
                    resultModel = SettingsManager.getInstance().addContact(contact);
                } else {
                    resultModel = SettingsManager.getInstance().createContact(contact);
                }
                Logger.info("创建Contact返回值:" + resultModel.getCode());
                return resultModel;
            }
            
            @Override
            protected void onPostExecute(ResultModel integer) {
                super.onPostExecute(integer);
                closeProgressDialog();
                int type = contact.getContactsType();
                boolean isCompany = type == -1;
                // Result codes map to toasts. Code 5 picks company or personal wording from the
                // same type -1 check, and any unknown code is logged and shown as a generic save
                // failure.
                switch (integer.getCode()) {
                    case 0:
                        showToast(R.string.contacts_new_tip_addsuccess);
                        break;
                    case 4:
                        showToast(R.string.contcats_company_save_fail);
                        break;
                    case 5:
                        // 出错
                        if (isCompany) {
                            showToast(R.string.contacts_company_fail);
                        } else {
                            showToast(R.string.contacts_personal_fail);
                        }
                        break;
                    case 70076:
                        // 号码重复
                        String number = integer.getObject().toString();
                        String tip = activity.getString(R.string.contacts_tip_add_repeat_number, number);
                        DialogUtils.showConfirmDialog(activity, "", tip, R.string.public_ok, R.string.call_cancel, (dialog1, which) -> {
                            saveContact(false);
                        }, null, true);
                        break;
                    case 70077:
                        // 名字重复
                        String name = integer.getObject().toString();
                        // The group label is company or personal by contact type, and is formatted
                        // together with the clashing name.
                        String group = getString(isCompany ? R.string.contacts_guide_company : R.string.contacts_guide_personal);
                        String tip2 = activity.getString(R.string.contacts_tip_add_repeat_name, group, name);
                        DialogUtils.showConfirmDialog(activity, "", tip2, R.string.public_ok, R.string.call_cancel, (dialog1, which) -> {
                            saveContact(false);
                        }, null, true);
                        break;
                    default:
                        Logger.info("创建Contacts失败! errCode = " + integer.getCode());
                        showToast(R.string.contcats_save_fail);
                        break;
                }
            }
        }.execute();
    }
    
    private void showGroupPicker(Context context) {
        int type = contact.getContactsType();
        boolean isCompany = type == -1;
        // Without phone book support, or for a non-company contact, it saves at once through
        // addContact and shows no picker.
        if (!LoginManager.getInstance().isPhoneBookEnabled() || !isCompany) {
            saveContact(true);
            return;
        }
        List<PhoneBookModel> list = PhoneBookManager.getInstance().getPhoneBooks();
        // With no phone books to choose from it returns, and nothing is saved or shown.
        if (!CollectionUtils.isNotEmpty(list)) {
            return;
        }
        List<GroupItem> groups = new ArrayList<>();
        for (PhoneBookModel model : list) {
            // Each entry shows the book's name and total and keeps the model, and entries follow
            // the order of list.
            GroupItem item = new GroupItem(model.getName(), model, model.getTotal());
            groups.add(item);
        }
        
        // The picked position indexes into the same list, which onGroupSelected relies on.
        GroupPopupView groupPopupView = new GroupPopupView(getContext(), groups, true, (position) -> {
            onGroupSelected(list, position);
        });
        
        new popup.Popup.PopupBuilder(context)
                .s(Boolean.FALSE)
                .m(true)
                .q(true)
                .i(groupPopupView)
                .H();
    }
    
    private void setupRightAction(int type) {
        boolean isShowEdit = SettingsManager.getInstance().canEdit(contact.getContactsType(), contact.getPhoneBookModels());
        if (!isAdded()) return;
        // Company contacts (type -1) always get the edit icon; other contacts get it only when
        // canEdit allows.
        if (type == -1 || isShowEdit) {
            setRightIv(R.drawable.icon_edit, (view) -> onEditClick(view));
        }
    }
    
    private void setupNumberList(View rootView) {
        if (null == contact) {
            return;
        }
        // Numbers come from ContactNumberUtils. The email, if any, is appended last with the
        // feedback_email tag, which the adapter and the click handlers use to treat that row as
        // email.
        List<NumberItemModel> list = ContactNumberUtils.toNumberItems(contact);
        String email = contact.getEmail();
        if (!TextUtils.isEmpty(email)) {
            list.add(new NumberItemModel(R.string.feedback_email, email, 0));
        }
        numberAdapter = new ContactsDetailNumberAdapter(list);
        RecyclerView rvNumbers = rootView.findViewById(R.id.rv_numbers);
        rvNumbers.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        rvNumbers.setAdapter(numberAdapter);
    }
    
    
    final void refreshFavoriteStar() {
        // The star is shown only when isApiVersion15OrLater is true; otherwise it is hidden and
        // gets no listener.
        if (LoginManager.getInstance().isApiVersion15OrLater()) {
            starView.setVisibility(View.VISIBLE);
            // A favorite value above 0 counts as starred.
            boolean isFavorite = this.contact.getFavorite() > 0;
            starView.setImageResource(isFavorite ? R.drawable.icon_stared : R.drawable.icon_unstared);
            // The listener captures the state at bind time, so FavoriteTask, in the same package,
            // calls this method again after saving to rebind it with the new state.
            starView.setOnClickListener(view -> toggleFavorite(isFavorite, view));
        } else {
            starView.setVisibility(View.GONE);
        }
    }
    
    private void onGroupSelected(List<PhoneBookModel> list, int position) {
        PhoneBookModel groupItem = list.get(position);
        List<PhoneBookModel> list1 = new ArrayList<>();
        list1.add(groupItem);
        // The contact's phone book list is replaced with just the chosen group before saving, so
        // addContact sees one group.
        this.contact.setPhoneBookModels(list1);
        saveContact(true);
    }
    
    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }
}
