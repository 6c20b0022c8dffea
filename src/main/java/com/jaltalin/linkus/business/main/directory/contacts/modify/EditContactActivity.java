/*
 * Loads one contact by id and type on a background task, then builds an edit screen with name,
 * company and email rows, up to nine phone numbers with labels, a remark, and, for company
 * contacts, phone book tags. findView reads the launch extras and fetches the contact. When it
 * arrives, findView wires the save button and runs initViews, initFieldList and initNumberList in
 * that order, because the later two use views that initViews looks up. Number labels are picked in
 * NumberTagDialogFragment, which reports back through onTagSelected. Saving copies the screen into
 * the contact, validates it and sends it through SettingsManager. onNewIntent reruns the whole
 * load, so the init methods clear their lists and add item decorations only once.
 */
package com.jaltalin.linkus.business.main.directory.contacts.modify;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import org.greenrobot.eventbus.EventBus;

import cloud.aioc.defaultdialer.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dl7.tag.TagLayout;
import com.jaltalin.linkus.business.main.directory.ContactNumberUtils;
import com.jaltalin.linkus.business.main.directory.contacts.detail.ContactsDetailFragment;
import com.jaltalin.linkus.libs.base.ToolBarActivity;
import com.jaltalin.linkus.libs.utils.BackgroundTask;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.libs.utils.ColorTextUtils;
import com.jaltalin.linkus.libs.utils.DialogUtils;
import com.jaltalin.linkus.libs.utils.InputFilterFactory;
import com.jaltalin.linkus.libs.utils.NetworkUtils2;
import com.jaltalin.linkus.libs.utils.ScreenUtils;
import com.jaltalin.linkus.libs.widget.SpacesItemDecoration;
import com.jaltalin.linkus.model.ContactsModel;
import com.jaltalin.linkus.model.NumberItemModel;
import com.jaltalin.linkus.model.PhoneBookModel;

import app.call.LoginManager;

import contacts.PhoneBookManager;
import settings.SettingsManager;

import log.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class EditContactActivity extends ToolBarActivity implements NumberTagDialogFragment.TagSelectListener {

    /**
     * Holds the name, company and email rows; saveContact reads them back through fillNameFields.
     */
    private ContactFieldAdapter fieldAdapter;
    /**
     * Phone books the contact belongs to that are not "sel_all" and have a permission other than
     * 2; they are shown as disabled tags and are always added back on save.
     */
    private final List<PhoneBookModel> otherPhoneBooks = new ArrayList<>();
    /**
     * Backs tagLayout one to one: the tag at position i is the phone book at index i, which
     * saveContact relies on when it maps checked positions.
     */
    private final List<PhoneBookModel> phoneBookList = new ArrayList<>();
    /**
     * The contact's "sel_all" phone books; saveContact always adds them back, whatever tags are
     * checked.
     */
    private final List<PhoneBookModel> selectAllPhoneBooks = new ArrayList<>();
    /**
     * Stays null until the background load in findView finishes.
     */
    private ContactsModel contact;
    private ContactNumbersAdapter numbersAdapter;
    /**
     * The "from" extra; only startEdit sets it, to 999, and it defaults to -1.
     */
    private int source;
    private ConstraintLayout personalContainer, companyContainer;
    private TagLayout tagLayout;
    /**
     * Taken from the contact as loaded, before any edits, and passed to updateContact with the
     * edited contact.
     */
    private String contactKey;
    private Intent intent;
    private EditText remarkEdit;
    /**
     * 100011 makes a successful save return the contact as the activity result instead of posting
     * an event.
     */
    private int requestCode;

    public EditContactActivity() {
        super(R.layout.activity_create_contacts, R.string.public_edit);
    }

    /**
     * Adds an empty number row (item type 0) at position, with a label no other row uses yet; the
     * caller must notify the adapter.
     */
    private void insertNumber(int position) {
        int tag = ContactNumberUtils.findUnusedTag(numbersAdapter.getData());
        NumberItemModel item = new NumberItemModel(tag, "", 0);
        numbersAdapter.getData().add(position, item);
    }

    final void deleteContact() {
        // If the network is down, it fails at once without a progress dialog.
        if (!NetworkUtils2.isNetworkAvailable(activity)) {
            showToast(R.string.contcats_save_fail);
            return;
        }

        Logger.log("点击contacts页面中删除!!!");

        showProgressDialog();

        new BackgroundTask<Void, Integer, Integer>() {
            @Override
            protected Integer doInBackground(Void... voids) {
                int errCode = SettingsManager.getInstance().deleteContact(contact);
                Logger.log("删除Contacts返回值:" + errCode);
                return errCode;
            }

            @Override
            protected void onPostExecute(Integer errCode) {
                super.onPostExecute(errCode);

                closeProgressDialog();
                // Code 0 is success and 4 has a company-specific message; every other code gets
                // the generic failure toast. The screen closes only on success.
                if (errCode == 0) {
                    showToast(R.string.contcats_delete_success);
                    EventBus.getDefault().post("删除Contacts成功");

                    finish();
                } else if (errCode == 4) {
                    showToast(R.string.contcats_company_delete_fail);
                } else {
                    Logger.log("删除Contacts失败! errCode = " + errCode);
                    showToast(R.string.contcats_save_fail);
                }
            }
        }.execute();
    }

    private void initViews() {
        // Also picks the delete prompt: a contact in more than one phone book, with phone books
        // enabled, gets the tip that it belongs to several.
        findViewById(R.id.cl_container).setVisibility(View.GONE);

        int tipRes = R.string.contacts_delete_tip;
        if (LoginManager.getInstance().isPhoneBookEnabled()
                && contact.getPhoneBookModels() != null
                && contact.getPhoneBookModels().size() > 1) {
            tipRes = R.string.contacts_tip_belongs_delete;
        }

        // The lambda needs an effectively final copy of the chosen resource.
        int finalTipRes = tipRes;
        findViewById(R.id.btn_delete).setOnClickListener(v -> confirmDelete(finalTipRes, v));
        personalContainer = findViewById(R.id.cl_personal_edit_container);
        companyContainer = findViewById(R.id.cl_company_edit_container);
        tagLayout = findViewById(R.id.contacts_tag_layout);

        LinearLayout remarkLayout = findViewById(R.id.ll_remark);
        remarkEdit = findViewById(R.id.et_remark);

        // The remark row is shown only with phone book status, which matches saveContact, where
        // the remark is only written back in that case.
        if (LoginManager.getInstance().hasPhoneBookStatus()) {
            remarkLayout.setVisibility(View.VISIBLE);
        } else {
            remarkLayout.setVisibility(View.GONE);
        }

        ColorTextUtils.limitInput(remarkEdit, 1023, null, true);
    }

    /**
     * Returns the labels of every row, including the add-number row's 0, but only when there are
     * at least two rows. For example, one number tagged 3 plus the add row gives [3, 0], and a
     * single row gives an empty list.
     */
    private ArrayList<Integer> collectNumberTags() {
        ArrayList<Integer> tags = new ArrayList<>();

        List<NumberItemModel> data = numbersAdapter.getData();
        if (CollectionUtils.isNotEmpty(data) && data.size() > 1) {
            for (NumberItemModel item : data) {
                tags.add(item.getTag());
            }
        }
        return tags;
    }

    @NonNull
    private SpacesItemDecoration createItemDecoration() {
        SpacesItemDecoration decoration = new SpacesItemDecoration(this, 1);
        decoration.setDivider(R.color.separator, 1, 16, 0);
        return decoration;
    }

    private void initFieldList() {
        // Each row's first argument is the label's string resource. Last name goes first (index 0)
        // when the screen puts last names first, giving [last, first, company, email]; otherwise
        // the order is [first, last, company, email].
        List<NumberItemModel> fieldNames = new ArrayList<>(4);

        fieldNames.add(new NumberItemModel(R.string.contacts_firstname, contact.getFirstname(), 0));
        if (ScreenUtils.isLastNameFirst()) {
            fieldNames.add(0, new NumberItemModel(R.string.contacts_lastname, contact.getLastname(), 0));
        } else {
            fieldNames.add(new NumberItemModel(R.string.contacts_lastname, contact.getLastname(), 0));
        }
        fieldNames.add(new NumberItemModel(R.string.contacts_company, contact.getCompany(), 0));
        String email = intent.getStringExtra("email");
        // The email extra fills in only an empty contact email; it never overwrites one.
        if (TextUtils.isEmpty(contact.getEmail()) && !TextUtils.isEmpty(email)) {
            contact.setEmail(email);
        }
        fieldNames.add(new NumberItemModel(R.string.feedback_email, contact.getEmail(), 0));

        RecyclerView fieldRV = findViewById(R.id.rv_field);
        fieldRV.setAdapter(fieldAdapter = new ContactFieldAdapter(fieldNames));
        // A reload (onNewIntent) keeps the separator it has.
        if (fieldRV.getItemDecorationCount() == 0) fieldRV.addItemDecoration(createItemDecoration());

        String remark = contact.getRemark();
        if (!TextUtils.isEmpty(remark)) {
            remarkEdit.setText(remark);
        }

        // Type -1 shows the personal container. Any other type shows the company container and
        // builds the phone book tags.
        if (contact.getContactsType() == -1) {
            personalContainer.setVisibility(View.VISIBLE);
            companyContainer.setVisibility(View.GONE);
        } else {
            personalContainer.setVisibility(View.GONE);
            companyContainer.setVisibility(View.VISIBLE);

            initPhoneBookTags();
        }
    }

    private void initNumberList() {
        RecyclerView numbersRV = findViewById(R.id.rv_mobiles);
        // Starts from the stored numbers. An extra "number" is appended with an unused label only
        // while fewer than nine are stored. If nine are already stored, the add-to-existing
        // failure toast appears unless the screen came from startEdit.
        List<NumberItemModel> numberItems = ContactNumberUtils.toNumberItems(contact);

        String number = intent.getStringExtra("number");
        if (numberItems.size() == 9 && source != 999) {
            showToast(R.string.contcats_addtoexist_fail);
        }
        if (!TextUtils.isEmpty(number) && numberItems.size() < 9) {
            int tag = ContactNumberUtils.findUnusedTag(numberItems);
            numberItems.add(new NumberItemModel(tag, number, 0));
        }

        // add-number row, only while there is room for another number
        if (numberItems.size() < 9) {
            numberItems.add(new NumberItemModel(0, "", 1));
        }
        numbersAdapter = new ContactNumbersAdapter(numberItems);
        numbersAdapter.setOnItemChildClickListener((adapter, view, position) -> onNumberChildClick(adapter, view, position));
        numbersRV.setAdapter(numbersAdapter);
        if (numbersRV.getItemDecorationCount() == 0) numbersRV.addItemDecoration(createItemDecoration());
    }

    /**
     * Builds the tags only with phone books enabled, contact type 0 and at least one phone book on
     * the contact. phoneBookList ends up ordered as the contact's "sel_all" books, then every book
     * from PhoneBookManager, then the contact's non-editable books.
     */
    private void initPhoneBookTags() {
        // A reload (onNewIntent) builds the lists again.
        otherPhoneBooks.clear();
        phoneBookList.clear();
        selectAllPhoneBooks.clear();
        List<PhoneBookModel> phoneBookModels = contact.getPhoneBookModels();
        List<PhoneBookModel> phoneBooks = PhoneBookManager.getInstance().getPhoneBooks();
        if (LoginManager.getInstance().isPhoneBookEnabled() &&
                contact.getContactsType() == 0 &&
                CollectionUtils.isNotEmpty(phoneBookModels)) {
            tagLayout.setVisibility(View.VISIBLE);

            List<String> tags = new ArrayList<>();
            List<Integer> disableTags = new ArrayList<>();
            List<Integer> checkTags = new ArrayList<>();

            List<PhoneBookModel> disablePhoneBookModels = new ArrayList<>();
            for (PhoneBookModel phoneBookModel : phoneBookModels) {
                // Splits the contact's books: "sel_all" ones are kept aside, and others whose
                // permission is not 2 become disabled tags. Books with permission 2 stay in the
                // contact's list and are matched below to pick checked tags.
                if (Objects.equals(phoneBookModel.getMember_select(), "sel_all")) {
                    selectAllPhoneBooks.add(phoneBookModel);
                } else if (phoneBookModel.getPermission() != 2) {
                    disablePhoneBookModels.add(phoneBookModel);
                }
            }

            phoneBookList.addAll(selectAllPhoneBooks);
            // removeAll works on the list the contact returned, so the "sel_all" books are no
            // longer matched as checked.
            phoneBookModels.removeAll(selectAllPhoneBooks);

            if (CollectionUtils.isNotEmpty(phoneBooks)) {
                phoneBookList.addAll(phoneBooks);
                int book = phoneBookList.size();

                phoneBookModels.removeAll(selectAllPhoneBooks);

                // A position is checked when its id matches one of the contact's remaining books,
                // and disabled when the book is "sel_all".
                for (int i = 0; i < book; i++) {
                    PhoneBookModel phoneBook = phoneBookList.get(i);
                    for (PhoneBookModel phoneBookModel : phoneBookModels) {
                        if (phoneBook.getId() == phoneBookModel.getId()) {
                            checkTags.add(i);
                        }
                    }

                    if (Objects.equals(phoneBook.getMember_select(), "sel_all")) {
                        disableTags.add(i);
                    }

                    tags.add(phoneBook.getName());
                }
            } else {
                // With no phone books available, the contact's "sel_all" books are listed, all
                // disabled.
                int phoneBookSize = phoneBookList.size();
                for (int i = 0; i < phoneBookSize; i++) {
                    tags.add(phoneBookList.get(i).getName());
                    disableTags.add(i);
                }
            }

            // phone books the user may not edit are shown disabled after the others
            int size = phoneBookList.size() - 1;
            for (PhoneBookModel disablePhoneBookModel : disablePhoneBookModels) {
                phoneBookList.add(disablePhoneBookModel);
                otherPhoneBooks.add(disablePhoneBookModel);
                disableTags.add(++size);
                tags.add(disablePhoneBookModel.getName());
            }

            tagLayout.setTags(tags);
            tagLayout.setDisableTag(disableTags);
            tagLayout.setCheckTag(checkTags);
        }
    }

    /**
     * Checks run in order and stop at the first failure with its toast. On an unsupported server a
     * first name is required and the email is checked with isEmail. On a supported server a first
     * or last name is enough and the email is checked with isValidEmail. At least one stored
     * number is needed, and a type 0 contact with phone books enabled needs at least one phone
     * book. It reads the contact, so the screen must be copied in first.
     */
    private boolean validateContact(ContactsModel contact) {
        String firstName = contact.getFirstname();
        String lastName = contact.getLastname();
        String email = contact.getEmail();
        List<NumberItemModel> numberItemModels = ContactNumberUtils.toNumberItems(contact);

        if (!LoginManager.getInstance().isSupportedServer() && TextUtils.isEmpty(firstName)) {
            showToast(R.string.contacts_tip_input_firstname);
            return false;
        }

        if (LoginManager.getInstance().isSupportedServer()) {
            if (TextUtils.isEmpty(firstName) && TextUtils.isEmpty(lastName)) {
                showToast(R.string.me_personal_first_last_name_limit);
                return false;
            }
        }

        if (!TextUtils.isEmpty(email) && (LoginManager.getInstance().isSupportedServer() ? !InputFilterFactory.isValidEmail(email) : !InputFilterFactory.isEmail(email))) {
            showToast(R.string.feedback_tip2_email);
            return false;
        }
        if (numberItemModels.size() == 0) {
            showToast(R.string.contacts_tip_input_phone);
            return false;
        }
        if (contact.getContactsType() == 0 && LoginManager.getInstance().isPhoneBookEnabled() && !CollectionUtils.isNotEmpty(contact.getPhoneBookModels())) {
            showToast(R.string.contacts_tip_select_phonebook);
            return false;
        }
        return true;
    }

    private void confirmDelete(int tipRes, View v) {
        DialogUtils.showConfirmDialog(activity, 0, tipRes, R.string.public_ok, R.string.call_cancel, new DeleteConfirmListener(this), null, true);
    }

    /**
     * Delete removes the row. If the new last row is not the add row, the list was full, so the
     * add row is restored. For example, nine numbers minus one leaves eight, and the add row is
     * appended at index 8.
     */
    private void onNumberChildClick(BaseQuickAdapter adapter, View view, int position) {
        switch (view.getId()) {
            case R.id.iv_delete:
                numbersAdapter.getData().remove(position);
                numbersAdapter.notifyItemRemoved(position);
                int lastIndex = numbersAdapter.getData().size();
                NumberItemModel itemModel = numbersAdapter.getData().get(lastIndex - 1);
                if (itemModel.getItemType() != 1) {
                    numbersAdapter.getData().add(new NumberItemModel(0, "", 1));
                    numbersAdapter.notifyItemInserted(lastIndex);
                }
                break;
            case R.id.iv_tag:
            case R.id.tv_number_tag:
                // The dialog gets this row's position and the labels in use, so it can grey them
                // out.
                NumberTagDialogFragment tagDialogFragment = NumberTagDialogFragment.newInstance(position, collectNumberTags());
                tagDialogFragment.setListener(EditContactActivity.this);
                tagDialogFragment.show(getSupportFragmentManager(), "tag");
                break;
            case R.id.btn_add_number:
                // Inserting at the add row's position pushes that row down. With eight numbers the
                // list reaches ten rows, so the add row at index 9 is dropped. Row position
                // changed from an add row to a number row, which is why it is a change and not an
                // insertion.
                insertNumber(position);
                // at most nine numbers: the add-number row is dropped once the limit is reached
                if (numbersAdapter.getData().size() == 10) {
                    numbersAdapter.getData().remove(9);
                    numbersAdapter.notifyItemChanged(position);
                } else {
                    numbersAdapter.notifyItemInserted(position);
                }
                break;
            default:
        }
    }

    /**
     * Order matters: check the network, copy names and numbers into the contact, rebuild its phone
     * books, set the remark, validate, then update in the background. The contact is changed
     * before validation, so a rejected save still leaves the screen's values on it.
     */
    private void saveContact() {
        if (!NetworkUtils2.isNetworkAvailable(activity)) {
            showToast(R.string.contcats_save_fail);

            return;
        }

        Logger.log("点击保存创建新联系人!!!");

        List<NumberItemModel> numbers = numbersAdapter.getData();
        Logger.log("最新的号码列表数据:" + numbers);

        List<NumberItemModel> fields = fieldAdapter.getData();
        ContactNumberUtils.fillNameFields(contact, fields);
        ContactNumberUtils.fillNumberFields(contact, numbers);

        if (LoginManager.getInstance().isPhoneBookEnabled()) {
            List<PhoneBookModel> list = new ArrayList<>();
            // Checked positions index phoneBookList; the non-editable and "sel_all" books are
            // added after them, because they cannot be toggled.
            List<Integer> integers = tagLayout.getCheckedPositions();
            if (CollectionUtils.isNotEmpty(integers)) {
                for (Integer index : integers) {
                    PhoneBookModel model = phoneBookList.get(index);
                    list.add(model);
                }
            }
            list.addAll(otherPhoneBooks);
            list.addAll(selectAllPhoneBooks);
            contact.setPhoneBookModels(list);
        }

        String remark = remarkEdit.getText().toString();
        if (LoginManager.getInstance().hasPhoneBookStatus()) {
            contact.setRemark(remark);
        }

        Logger.log("保存联系人信息:" + contact);

        if (!validateContact(contact)) return;

        showProgressDialog(R.string.public_saving);

        new BackgroundTask<Void, Integer, Integer>() {
            @Override
            protected Integer doInBackground(Void... voids) {
                int errCode = SettingsManager.getInstance().updateContact(contact, contactKey);
                Logger.log("编辑Contacts返回值:" + errCode);
                // The result reaches the UI at least 500 ms after updateContact returns. An
                // interrupt only prints the trace, and the code is still returned.
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return errCode;
            }

            @Override
            protected void onPostExecute(Integer errCode) {
                super.onPostExecute(errCode);

                closeProgressDialog();
                // 0 is success, 4 gives the company save message, and 5 gives a personal or
                // company message by contact type; any other code is logged and gets the generic
                // failure toast.
                if (errCode == 0) {
                    showToast(R.string.public_succeed);

                    // Coming from startEdit, a success also opens the contact's detail screen.
                    if (source == 999) {
                        ContactsDetailFragment.start(activity, contact.getId(), contact.getContactsType());
                    }

                    if (requestCode == 100011) {
                        Intent intent = new Intent();
                        intent.putExtra("data", contact);
                        setResult(RESULT_OK, intent);
                    } else {
                        EventBus.getDefault().post("保存Contacts成功");
                    }

                    finish();
                } else if (errCode == 4) {
                    showToast(R.string.contcats_company_save_fail);
                } else if (errCode == 5) {
                    if (contact.getContactsType() == -1) {
                        showToast(R.string.contacts_personal_fail);
                    } else {
                        showToast(R.string.contacts_company_fail);
                    }
                } else {
                    Logger.log("编辑Contacts失败! errCode = " + errCode);
                    showToast(R.string.contcats_save_fail);
                }
            }
        }.execute();
    }

    /**
     * Opened for a result. request_code is also passed as an extra so a save with 100011 answers
     * through setResult.
     */
    public static void start(Activity activity, int contactId, int type, String number, String email, int requestCode) {
        Intent intent = new Intent(activity, EditContactActivity.class);
        intent.putExtra("data", contactId);
        intent.putExtra("type", type);
        intent.putExtra("request_code", requestCode);
        intent.putExtra("number", number);
        intent.putExtra("email", email);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Sets "from" to 999. That skips the nine-number toast on load and opens the detail screen
     * after saving.
     */
    public static void startEdit(Context context, int contactId, int type) {
        Intent intent = new Intent(context, EditContactActivity.class);
        intent.putExtra("data", contactId);
        intent.putExtra("type", type);
        intent.putExtra("from", 999);
        context.startActivity(intent);
    }

    /**
     * The passed number is appended as a new row when the contact has room for it.
     */
    public static void startWithNumber(Context context, int contactId, int type, String number) {
        Intent intent = new Intent(context, EditContactActivity.class);
        intent.putExtra("data", contactId);
        intent.putExtra("type", type);
        intent.putExtra("number", number);
        context.startActivity(intent);
    }

    @Override
    public void findView() {
        intent = getIntent();
        // Missing extras default to -1; a type of -1 is shown as a personal contact.
        int contactId = intent.getIntExtra("data", -1);
        int contactType = intent.getIntExtra("type", -1);
        source = intent.getIntExtra("from", -1);
        requestCode = intent.getIntExtra("request_code", -1);

        new BackgroundTask<Void, Void, ContactsModel>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showLoadingView();
            }

            @Override
            protected ContactsModel doInBackground(Void... voids) {
                // The result is stored straight into the field, and null is returned, so
                // onPostExecute checks the field, not its argument.
                contact = SettingsManager.getInstance().getContact(contactId, contactType);

                return null;
            }

            @Override
            protected void onPostExecute(ContactsModel item) {
                super.onPostExecute(item);

                showDataView();

                // A contact that cannot be loaded closes the screen before any view or save button
                // is set up.
                if (contact == null) {
                    Logger.log("编辑Contacts 信息获取失败");
                    finish();
                    return;
                }

                contactKey = SettingsManager.getInstance().getContactKey(contact);

                setRightIv(R.drawable.ic_complete, view -> saveContact());

                initViews();
                initFieldList();
                initNumberList();
            }
        }.execute();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes findView's getIntent see the new extras, then the whole screen reloads.
        setIntent(intent);

        findView();
    }

    @Override
    public void onTagSelected(int position, int tag) {
        // Position -1 (no row given) or tag 0 (the dialog had no free label) changes nothing.
        if (position == -1 || tag == 0) {
            Logger.log("传入的位置出错了!!!");
        } else {
            NumberItemModel item = numbersAdapter.getData().get(position);
            item.setTag(tag);
            numbersAdapter.notifyItemChanged(position);
        }
    }
}
