/*
 * Screen for entering a new contact, optionally prefilled from a mobile contact, an external
 * number or a pre-chat form, chosen by the integer "from" extra that the static starters put in
 * the intent. findView reads that extra into fromSource, then builds the views, the
 * name/company/email field list and the phone-number list; onNewIntent repeats the whole setup.
 * The number list is edited in place through adapter child clicks and through a tag dialog that
 * calls back onTagSelected. Saving gathers the adapters' data and the checked phone-book tags into
 * a ContactsModel and validates it. It then creates the contact in a BackgroundTask, either
 * directly or through a phone-book call that may ask the user to confirm duplicates.
 */
package com.jaltalin.linkus.business.main.directory.contacts.modify;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import cloud.aioc.defaultdialer.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dl7.tag.TagLayout;
import com.jaltalin.linkus.business.main.directory.ContactNumberUtils;
import com.jaltalin.linkus.libs.base.ToolBarActivity;
import com.jaltalin.linkus.libs.utils.BackgroundTask;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.libs.utils.ColorTextUtils;
import com.jaltalin.linkus.libs.utils.DialogUtils;
import com.jaltalin.linkus.libs.utils.IntentUtils;
import com.jaltalin.linkus.libs.utils.InputFilterFactory;
import com.jaltalin.linkus.libs.utils.NetworkUtils2;
import com.jaltalin.linkus.libs.utils.ScreenUtils;
import com.jaltalin.linkus.libs.widget.SpacesItemDecoration;
import com.jaltalin.linkus.libs.widget.VerticalRecyclerView;
import com.jaltalin.linkus.message.vo.PreChatFormVo;
import com.jaltalin.linkus.model.ContactsModel;
import com.jaltalin.linkus.model.ExternalModel;
import com.jaltalin.linkus.model.MobileContactModel;
import com.jaltalin.linkus.model.NumberItemModel;
import com.jaltalin.linkus.model.PhoneBookModel;
import com.jaltalin.linkus.model.ResultModel;

import app.call.LoginManager;

import contacts.PhoneBookManager;
import settings.SettingsManager;

import log.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Create new contacts
 */
public class CreateContactActivity extends ToolBarActivity implements NumberTagDialogFragment.TagSelectListener {

    /**
     * Row data for the name, company and email fields; saveContact reads it back through
     * ContactNumberUtils.fillNameFields.
     */
    private ContactFieldAdapter fieldAdapter;
    /**
     * Phone-number rows, plus one trailing add row of item type 1 while fewer than nine numbers
     * exist; the click handlers keep that shape.
     */
    private ContactNumbersAdapter numbersAdapter;
    /**
     * Chosen contact type. saveContact maps true to contacts type -1 and false to 0, and
     * createContactDirect uses it to pick the "full" message on code 5.
     */
    private boolean isPersonal = true;
    private ImageView personalCheck;
    private ImageView companyCheck;
    private TextView personalText;
    private TextView companyText;
    private TagLayout tagLayout;
    /**
     * Filled in initViews only when the contact type is selectable and phone books are enabled.
     * Its indices match the tags in tagLayout, so saveContact turns checked tag positions back
     * into phone books with phoneBooks.get.
     */
    private List<PhoneBookModel> phoneBooks;
    private EditText remarkEdit;
    private ExternalModel externalContact; //The displayed content from ExternalModel`s information
    private MobileContactModel mobileContact ; // The displayed content from MobileContactModel`s information
    /**
     * Source code from the "from" extra: 0 new, 1 external, 2 mobile contact, 3 external with
     * result, 4 pre-chat form with result. It selects which prefill object is read and, when
     * saving, whether a result is returned and which create path is used.
     */
    private int fromSource = 0;
    private PreChatFormVo preChatForm;

    /**
     * Create a new contact prefilled from a mobile phone contact
     * @param context
     * @param mobileContact
     */
    public static void startFromMobileContact(Context context, MobileContactModel mobileContact){
        Intent intent = new Intent(context,CreateContactActivity.class);
        // Source 2 prefills the name and numbers from the mobile contact. On a supported server it
        // also makes saveContact use the phone-book create path with duplicate confirmation.
        intent.putExtra("from",2);
        intent.putExtra("data",mobileContact);
        context.startActivity(intent);
    }

    /**
     * Create a new contact prefilled from an external number
     * @param context
     * @param externalContact
     */
    public static void startFromExternal(Context context, ExternalModel externalContact){
        Intent intent = new Intent(context,CreateContactActivity.class);
        // Source 1 prefills the name when it is not empty, and a single number under the first
        // tag.
        intent.putExtra("from",1);
        intent.putExtra("data",externalContact);
        context.startActivity(intent);
    }

    /**
     * New Contacts
     * @param context
     */
    public static void startNew(Context context) {
        // No "from" extra is set, so findView reads the default 0 and the form starts with blank
        // name fields and one blank number row.
        Intent intent = new Intent(context,CreateContactActivity.class);
        context.startActivity(intent);
    }

    /**
     * Start CreateContactActivity & return the contact information to the caller after the contact is successfully created.
     * @param activity
     * @param externalContact
     * @param requestCode The identifier returned to the caller
     */
    public static void startFromExternalForResult(Activity activity, ExternalModel externalContact, int requestCode){
        Intent intent = new Intent(activity,CreateContactActivity.class);
        // Source 3 prefills like source 1. After a direct create, the saved contact with its new
        // id is sent back as the "data" extra with RESULT_OK.
        intent.putExtra("from",3);
        intent.putExtra("data",externalContact);
        activity.startActivityForResult(intent,requestCode);
    }

    /**
     * Create a new contact prefilled from a pre-chat form and return it to the caller
     *
     * @param activity
     * @param preChatForm
     */
    public static void startFromPreChat(Activity activity, PreChatFormVo preChatForm, int requestCode) {
        Intent intent = new Intent(activity, CreateContactActivity.class);
        // Source 4 prefills first name, last name, email and phone from the form and, like source
        // 3, returns the created contact.
        intent.putExtra("from", 4);
        intent.putExtra("data", preChatForm);
        activity.startActivityForResult(intent, requestCode);
    }

    public CreateContactActivity() {
        super(R.layout.activity_create_contacts, R.string.contacts_new );
    }

    /**
     * Entry point for the screen setup. It reads the source and the matching "data" extra before
     * building the lists, because setupFields and buildNumbers branch on fromSource and the
     * prefill object. The save icon in the toolbar is wired to onSaveClick.
     */
    @Override
    public void findView() {
        Intent intent = this.getIntent();
        fromSource = intent.getIntExtra("from",0);
        if(fromSource == 1 || fromSource == 3){
            externalContact = IntentUtils.getExtra(intent,"data", ExternalModel.class);
        }else if(fromSource == 2){
            mobileContact = IntentUtils.getExtra(intent,"data", MobileContactModel.class);
        }else if (fromSource == 4) {
            preChatForm = IntentUtils.getExtra(intent, "data", PreChatFormVo.class);
        }

        setRightIv(R.drawable.ic_complete,this::onSaveClick);
        initViews();
        setListener();
        setupFields();
        setupNumbers();
    }

    /**
     * A new launch while the activity exists replaces the stored intent before rerunning findView,
     * so the new extras are read and both lists are rebuilt with fresh adapters.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        findView();
    }
    /**
     * Looks up the type selector, phone-book tags and remark views. It shows either the
     * personal/company selector or the other container, depending on settings.
     */
    private void initViews() {
        // Checkboxes on both sides + text
        personalText = (TextView)findViewById(R.id.tv_personal);
        companyText = (TextView)findViewById(R.id.tv_company);
        personalCheck = (ImageView)findViewById(R.id.iv_personal);
        companyCheck = (ImageView)findViewById(R.id.iv_company);

        ConstraintLayout clPersonContainer = (ConstraintLayout) findViewById(R.id.cl_container);

        ConstraintLayout clComanyContainer = (ConstraintLayout) findViewById(R.id.cl_personal_edit_container);
        tagLayout =  findViewById(R.id.contacts_tag_layout);
        LinearLayout ll_remark = findViewById(R.id.ll_remark);
        remarkEdit = findViewById(R.id.et_remark);

        // input filter
        ColorTextUtils.setInputFilter(remarkEdit, 1023, null, true);

        findViewById(R.id.btn_delete).setVisibility(View.GONE);
        clPersonContainer.setVisibility(View.VISIBLE);

        if(SettingsManager.getInstance().isContactTypeSelectable()){
            clPersonContainer.setVisibility(View.VISIBLE);
            clComanyContainer.setVisibility(View.GONE);
            //  Query address book list
            if(LoginManager.getInstance().isPhoneBookEnabled()) {
                phoneBooks = PhoneBookManager.getInstance().getPhoneBooks();
                if(CollectionUtils.isNotEmpty(phoneBooks)){
                    List<String> names = new ArrayList<>();
                    List<Integer> disableNumbers = new ArrayList<>();

                    // Each phone book becomes one tag at the same index. A tag is disabled when
                    // the book's permission is not 2 or its member_select is "sel_all". For
                    // example, three books with permissions 2, 1 and 2, where the third is set to
                    // "sel_all", give disabled positions 1 and 2.
                    for (int i = 0, size = phoneBooks.size(); i < size; i++) {
                        PhoneBookModel pb = phoneBooks.get(i);
                        names.add(pb.getName());

                        if (pb.getPermission() != 2 || Objects.equals(pb.getMember_select(), "sel_all")) {
                            disableNumbers.add(i);
                        }
                    }

                    tagLayout.setTags(names);
                    tagLayout.setDisableTag(disableNumbers);
                }
            }
        }else{
            clPersonContainer.setVisibility(View.GONE);
            clComanyContainer.setVisibility(View.VISIBLE);
        }


        // Contact Notes
        if(LoginManager.getInstance().hasPhoneBookStatus()){
            // The remark row is shown only when the login reports a phone-book status; saveContact
            // still reads the edit text either way.
            ll_remark.setVisibility(View.VISIBLE);
        } else {
            ll_remark.setVisibility(View.GONE);
        }
    }

    /**
     * Both the check icons and the labels switch the contact type: the personal icon, label and
     * tip choose personal, and the company icon, label and tip choose company.
     */
    private void setListener() {
        personalCheck.setOnClickListener(v -> setContactType(true));
        findViewById(R.id.tv_personal).setOnClickListener(v -> setContactType(true));
        findViewById(R.id.tv_personal_tip).setOnClickListener(this::onPersonalTipClick);
        companyCheck.setOnClickListener(this::onCompanyClick);
        findViewById(R.id.tv_company).setOnClickListener(this::onCompanyTipClick);
        findViewById(R.id.tv_company_tip).setOnClickListener(v -> setContactType( false));
    }

    /**
     * Builds the rows for the name, company and email editor. The first name comes from the
     * prefill source; an external name is used only when non-empty, while a mobile or pre-chat
     * name is added as is.
     */
    private void setupFields() {
        List<NumberItemModel> firstData = new ArrayList<>(4);
        // Do not add data if the details are empty
        if(fromSource == 1 || fromSource==3){
            if(externalContact != null && !TextUtils.isEmpty(externalContact.getName())){
                firstData.add(new NumberItemModel(R.string.contacts_firstname, externalContact.getName(), 0));
            }
        }else if(fromSource == 2){
            if(mobileContact != null){
                firstData.add(new NumberItemModel(R.string.contacts_firstname, mobileContact.getName(), 0));
            }
        } else if(fromSource == 4) {
            // Prefill from the pre-chat form
            if (preChatForm != null) {
                firstData.add(new NumberItemModel(R.string.contacts_firstname, preChatForm.getFirst_name(), 0));
            }
        }
        // With no prefilled first name, an empty first-name row keeps the field present.
        if(firstData.size() == 0 ){
            firstData.add(new NumberItemModel(R.string.contacts_firstname, "", 0));
        }

        // The last name goes first or second depending on display order, giving for example last,
        // first, company, email or first, last, company, email. Only the pre-chat form supplies a
        // last name and an email.
        if(ScreenUtils.isLastNameFirst()){
            firstData.add(0,new NumberItemModel(R.string.contacts_lastname, (preChatForm == null || TextUtils.isEmpty(preChatForm.getLast_name())) ? "" : preChatForm.getLast_name(), 0));
        }else{
            firstData.add(new NumberItemModel(R.string.contacts_lastname, (preChatForm == null  || TextUtils.isEmpty(preChatForm.getLast_name())) ? "" : preChatForm.getLast_name(), 0));
        }
        firstData.add(new NumberItemModel(R.string.contacts_company, "", 0));
        firstData.add(new NumberItemModel(R.string.feedback_email, (preChatForm == null  || TextUtils.isEmpty(preChatForm.getEmail())) ? "" : preChatForm.getEmail(), 0));
        RecyclerView rvField = (VerticalRecyclerView) findViewById(R.id.rv_field);
        fieldAdapter = new ContactFieldAdapter(firstData);
        rvField.setAdapter(fieldAdapter);
        // A new intent (onNewIntent) keeps the separator it has.
        if (rvField.getItemDecorationCount() == 0) rvField.addItemDecoration(createItemDecoration());
    }

    @NonNull
    private SpacesItemDecoration createItemDecoration(){
        // Separator used by both lists; the builder is called once per RecyclerView, so each list
        // gets its own instance.
        SpacesItemDecoration itemDecoration = new SpacesItemDecoration(this, 1);
        itemDecoration.setParam(R.color.separator, 1,16,0);
        return itemDecoration;
    }

    /**
     * Builds up to nine number rows plus the add row. Sources 1, 3 and 4 give one number under the
     * first tag; source 2 spreads the mobile contact's numbers over two tag pools.
     */
    @NonNull
    private List<NumberItemModel> buildNumbers() {
        List<NumberItemModel> data = new ArrayList<>(9);
        List<NumberItemModel> firstList = new ArrayList<>(7);
        List<NumberItemModel> secondList = new ArrayList<>(2);
        if(fromSource == 1 || fromSource==3) {
            String externalNumber = externalContact.getNumber();
            int tag = SettingsManager.NUMBER_TAGS[0];
            data.add(new NumberItemModel(tag, externalNumber, 0));

        }else if(fromSource == 2 ) {
            if(mobileContact != null) {

                Map<Integer, String> phoneArray = mobileContact.getNumberArray();

                List<Integer> firstTagList = new ArrayList<>();
                List<Integer> secondTagList = new ArrayList<>();

                //Gets the tag value to match the first and second
                for (int j = 0; j < SettingsManager.NUMBER_TAGS.length; j++) {
                    // Tags at indices 6 and 7 form the second pool, which holds at most two
                    // numbers; every other tag goes to the first pool, which holds at most seven.
                    if (j == 6 || j == 7) {
                        secondTagList.add(SettingsManager.NUMBER_TAGS[j]);
                    } else {
                        firstTagList.add(SettingsManager.NUMBER_TAGS[j]);
                    }
                }

                if (CollectionUtils.isMapNotEmpty(phoneArray)) {
                    for (Map.Entry<Integer, String> entry : phoneArray.entrySet()) {
                        String number = entry.getValue();

                        // Put different types of telephone numbers into different intervals according to their needs
                        int bit = entry.getKey();
                        // A key of 4 or 5, or one whose last decimal digit is 4 or 5 (e.g. 14 or
                        // 25), goes to the second pool; everything else goes to the first. Each
                        // number takes the first unused tag of its pool in map iteration order,
                        // and numbers beyond a pool's capacity are dropped.
                        if (bit == 4 || bit == 5 || (bit % 10) == 4 || (bit % 10) == 5) {
                            if (secondTagList.size() > 0 && secondList.size() < 2) {
                                secondList.add(new NumberItemModel(secondTagList.get(0), number, 0));
                                secondTagList.remove(0);
                            }
                        } else {
                            if (firstTagList.size() > 0 && firstList.size() < 7) {
                                firstList.add(new NumberItemModel(firstTagList.get(0), number, 0));
                                firstTagList.remove(0);
                            }
                        }
                    }

                }
                data.addAll(firstList);
                // With 7 numbers in the first group, the second group goes before the last one; at most 9 in total.
                if (data.size() == 7 ) {
                    // For example, seven first-group numbers f0..f6 and two second-group numbers
                    // s0, s1 give f0..f5, s0, s1, f6.
                    data.addAll(6, secondList);
                } else {
                    data.addAll(secondList);
                }
            }
        }else if (fromSource == 4) {
            int tag = SettingsManager.NUMBER_TAGS[0];
            data.add(new NumberItemModel(tag, preChatForm.getPhone(), 0));
        }
        // When nothing is prefilled, one blank row with the first tag is offered.
        if(data.size() == 0){
            int tag = SettingsManager.NUMBER_TAGS[0];
            data.add(new NumberItemModel(tag, "", 0));
        }
        // The add row (tag 0, item type 1) is appended only while there is room, so a list of nine
        // numbers has no add row.
        if(data.size()< 9){
            data.add(new NumberItemModel(0, "", 1));
        }
        return data;
    }

    /**
     * Child clicks on number rows go to onNumberChildClick, which edits the adapter's list in
     * place.
     */
    private void setupNumbers() {
        RecyclerView rvNumbers = (VerticalRecyclerView) findViewById(R.id.rv_mobiles);
        List<NumberItemModel> data = buildNumbers();

        CreateContactActivity that = this;
        numbersAdapter = new ContactNumbersAdapter(data);
        numbersAdapter.setOnItemChildClickListener((adapter, view, position) -> that.onNumberChildClick(adapter,view, position));
        rvNumbers.setAdapter(numbersAdapter);
        if (rvNumbers.getItemDecorationCount() == 0) rvNumbers.addItemDecoration(createItemDecoration());
    }

    /**
     * Updates both radio icons and label colors. The phone-book tags are shown only for a company
     * contact, and only when at least one phone book was loaded.
     */
    private void setContactType(boolean personal) {
        isPersonal = personal;
        personalCheck.setImageResource(personal ? R.drawable.icon_single_checked : R.drawable.icon_single_unchecked);
        personalText.setTextColor(getResources().getColor(personal ? R.color.blue : R.color.text_title));

        companyCheck.setImageResource(!personal ? R.drawable.icon_single_checked : R.drawable.icon_single_unchecked);
        companyText.setTextColor(getResources().getColor(!personal ? R.color.blue : R.color.text_title));

        if (!personal && CollectionUtils.isNotEmpty(phoneBooks)) {
            tagLayout.setVisibility(View.VISIBLE);
        } else {
            tagLayout.setVisibility(View.GONE);
        }
    }

    private void onSaveClick(View v) {
        saveContact();
    }

    // Handle the events of the list item
    private void onNumberChildClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        // Positions come from the adapter and index into its live list, so each branch changes the
        // list first and then notifies the matching change.
        switch (view.getId()) {
            case R.id.btn_add_number: //Insert a record
                // The add row sits at position, so inserting there pushes it down by one.
                insertNumber(position);

                // Ten rows means nine numbers plus the add row, so the add row at index 9 is
                // removed. The slot that held it now shows the new number, hence a change rather
                // than an insert. E.g. rows 0..7 are numbers and row 8 is the add row; inserting
                // at 8 moves the add row to 9, where it is removed, leaving nine numbers.
                if (numbersAdapter.getData().size() == 10) {
                    numbersAdapter.getData().remove(9);
                    numbersAdapter.notifyItemChanged(position);
                } else {
                    numbersAdapter.notifyItemInserted(position);
                }
                break;
            case R.id.iv_delete:
                numbersAdapter.getData().remove(position);
                numbersAdapter.notifyItemRemoved(position);
                //重置添加item位置
                int size = numbersAdapter.getData().size();
                // If the list was full before the delete, it had no add row, so the last row is
                // now a number. An add row is then appended at the end to allow re-adding.
                NumberItemModel number = numbersAdapter.getData().get(size - 1);
                if (number.getItemType() != 1) {
                    numbersAdapter.getData().add(new NumberItemModel(0, "", 1));
                    numbersAdapter.notifyItemInserted(size);
                }
                break;
            case R.id.tv_number_tag:
            case R.id.iv_tag:
                // Change tag
                NumberTagDialogFragment dialog = NumberTagDialogFragment.newInstance(position, getNumberTags());
                // The selector gets the row position and all current tags so it can mark used
                // ones; the choice comes back through onTagSelected.
                dialog.setListener(this);
                dialog.show(getSupportFragmentManager(), "tag");
                break;
        }
    }

    /**
     * Collects the tags of every row, add row included (tag 0). With only one row it returns an
     * empty list.
     */
    private ArrayList<Integer> getNumberTags() {
        ArrayList<Integer> tags = new ArrayList<>();
        List<NumberItemModel> data = (List<NumberItemModel>) numbersAdapter.getData();
        if (CollectionUtils.isNotEmpty(data) && data.size() > 1) {
            for (NumberItemModel number : (List<NumberItemModel>) numbersAdapter.getData()) {
                tags.add(number.getTag());
            }
        }
        return tags;
    }

    /**
     * Callback from the tag dialog. Position -1 or tag 0 is treated as invalid and only logged;
     * otherwise the row's tag is changed in place and the row is redrawn.
     */
    @Override
    //On number type change callback
    public void onTagSelected(int position, int tag) {
        if (position == -1 || tag == 0) {
            Logger.info("传入的位置出错了!!!");
            return;
        }

        NumberItemModel number = (NumberItemModel) numbersAdapter.getData().get(position);
        number.setTag(tag);
        numbersAdapter.notifyItemChanged(position);
    }

    // Insert a row of data into the positon position
    private void insertNumber(int position) {
        // The new row gets a tag not already used by any row, as chosen by ContactNumberUtils, and
        // an empty number for the user to fill.
        int tag = ContactNumberUtils.findUnusedTag(numbersAdapter.getData());
        NumberItemModel item = new NumberItemModel(tag, "", 0);
        numbersAdapter.getData().add(position, item);
    }

    private void onPersonalTipClick(View v) {
        setContactType( true);
    }

    private void onCompanyClick(View v) {
        setContactType( false);
    }

    private void onCompanyTipClick(View v) {
        setContactType(false);
    }

    /**
     * Collects the form into a ContactsModel, validates it and starts the create call. Nothing is
     * sent when offline or when validation fails, and a toast is shown in each case.
     */
    private void saveContact() {
        //Verify the network
        if(!NetworkUtils2.isNetworkAvailable(activity)) {
            // With no network, only a failure toast is shown; no progress dialog appears.
            showToast(R.string.contcats_save_fail);
            return;
        }

        ContactsModel contact = new ContactsModel();
        Logger.info("点击保存创建新联系人!!!");
        // Get the latest list of data
        List<NumberItemModel> item = (List<NumberItemModel>) numbersAdapter.getData();
        Logger.info("最新的号码列表数据:" + item);
        ContactNumberUtils.fillNameFields(contact, fieldAdapter.getData());
        ContactNumberUtils.fillNumberFields(contact, item);
        // Checked tag positions are read whether or not the company type is chosen. Checked books
        // come first, followed by the default phone books; with no checked tag, only the defaults
        // are used.
        List<Integer> checkedPosition = tagLayout.getCheckedPositions();
        List<PhoneBookModel> phoneBooksNew =  PhoneBookManager.getInstance().getDefaultPhoneBooks();

        if (CollectionUtils.isNotEmpty(checkedPosition)) {
            List<PhoneBookModel> pb = new ArrayList<>(checkedPosition.size());
            for (Integer integer : checkedPosition) {
                pb.add(phoneBooks.get(integer));
            }
            pb.addAll(phoneBooksNew);
            contact.setPhoneBookModels(pb);
        } else {
            //set up default phonebooks
            contact.setPhoneBookModels(phoneBooksNew);
        }

        // Remarks
        String remark = remarkEdit.getText().toString();
        // An empty remark leaves the model's remark unset.
        if (!TextUtils.isEmpty(remark)) contact.setRemark(remark);

        // validateContact treats type 0 as a company contact.
        contact.setContactsType(isPersonal ? -1 : 0);
        Logger.info("创建新联系人信息:" + contact);

        // The progress dialog is shown only after validation passes; each create task closes it in
        // onPostExecute.
        if (!validateContact(contact)) return;

        showProgressDialog(R.string.public_saving);

        if (LoginManager.getInstance().isSupportedServer() && fromSource == 2) {
            // Create through the phone book first; duplicates are confirmed by the user
            createContactOnServer(true, contact);
        } else {
            // Only a mobile-contact source on a supported server goes through the phone-book path;
            // all others create directly. The direct path is the only one that returns a result to
            // callers of sources 3 and 4.
            createContactDirect(contact);
        }
    }

    /**
     * Returns false after showing a toast for the first rule that fails, checked in this order:
     * name, email, numbers, phone book. Numbers are counted from the model after fillNumberFields,
     * not from the adapter rows.
     */
    private boolean validateContact(ContactsModel contact) {
        String firstname = contact.getFirstname();
        String lastName = contact.getLastname();
        String email = contact.getEmail();

        List<PhoneBookModel> usePhoneBook = contact.getPhoneBookModels();
        List<NumberItemModel> numbers = ContactNumberUtils.toNumberItems(contact);

        // Without a supported server the first name is required; with one, either the first or the
        // last name is enough.
        if (!LoginManager.getInstance().isSupportedServer() && TextUtils.isEmpty(firstname)) {
            showToast(R.string.contacts_tip_input_firstname);
            return false;
        }

        if (LoginManager.getInstance().isSupportedServer() && TextUtils.isEmpty(firstname)
                && TextUtils.isEmpty(lastName)) {
            // firstname or lastname is required
            showToast(R.string.me_personal_first_last_name_limit);
            return false;
        }

        if (!TextUtils.isEmpty(email)) {
            // The email is checked only when entered, and a different matcher is used depending on
            // server support.
            boolean valid = LoginManager.getInstance().isSupportedServer() ? InputFilterFactory.matchesEmail(email) : InputFilterFactory.isEmail(email);
            if (!valid) {
                showToast(R.string.feedback_tip2_email);
                return false;
            }
        }

        if (numbers.size() == 0) {
            showToast(R.string.contacts_tip_input_phone);
            return false;
        }

        // Company contacts need a phone book
        if (contact.getContactsType() == 0 && LoginManager.getInstance().isPhoneBookEnabled()) {
            // The default phone books are included in this list, so a company contact fails here
            // only when no tag is checked and there are no defaults.
            if (!CollectionUtils.isNotEmpty(usePhoneBook)) {
                showToast(R.string.contacts_tip_select_phonebook);
                return false;
            }
        }
        return true;
    }

    // Save contact
    private void createContactDirect(final ContactsModel contact) {
        // Runs the create call off the main thread and handles the ResultModel on completion.
        new BackgroundTask<Void, Integer, ResultModel>() {

            @Override
            protected ResultModel doInBackground(Void... arg) {
                ResultModel resultModel = SettingsManager.getInstance().createContact(contact);
                Logger.info("创建Contact返回值:"+resultModel.getCode());
                return resultModel;
            }

            @Override
            protected void onPostExecute(ResultModel result) {
                closeProgressDialog();
                if (result != null && result.isSuccess()) {
                    showToast(R.string.contacts_new_tip_addsuccess);
                    if(fromSource == 3 || fromSource == 4){
                        Intent intent=new Intent();
                        // The result object is cast to int as the new contact id. The id is set on
                        // the contact, which is passed to SettingsManager.insertContact before
                        // being returned to the caller.
                        int contactId = (int)result.getObject();
                        contact.setId(contactId);
                        // Store the new contact
                        SettingsManager.getInstance().insertContact(contact.getFirstname(),contact.getLastname(), contact);
                        intent.putExtra("data", contact);
                        setResult(RESULT_OK, intent);
                    }
                    finish();
                } else {
                    // Codes 4 and 5 have their own messages; for code 5 the personal or company
                    // wording comes from isPersonal.
                    if (result.getCode() == 4) {
                        showToast(R.string.contcats_company_save_fail);
                    } else if(result.getCode()==5){
                        if(CreateContactActivity.this.isPersonal){
                            showToast(R.string.contacts_personal_fail);
                        }else{
                            showToast(R.string.contacts_company_fail);
                        }
                    } else {
                        Logger.info("创建Contacts失败! errCode = " + result.getCode());
                        showToast(R.string.contcats_save_fail);
                    }
                }
            }
        }.execute();
    }

    // save contact onserver
    private void createContactOnServer(final boolean useNewApi, final ContactsModel contact) {
        // When useNewApi is true this calls addContact, which can report duplicates. When false it
        // calls createContact, which is used after the user confirms a duplicate.
        new BackgroundTask<Void, Integer, ResultModel>() {

            @Override
            protected ResultModel doInBackground(Void... arg) {
                ResultModel resultModel;
                if (useNewApi) {
                    // create on phonebook
                    resultModel = SettingsManager.getInstance().addContact(contact);
                } else {
                    // create on contact
                    resultModel = SettingsManager.getInstance().createContact(contact);
                }

                Logger.info("创建Contact返回值:"+resultModel.getCode());
                return resultModel;
            }

            @Override
            protected void onPostExecute(ResultModel result) {
                super.onPostExecute(result);
                closeProgressDialog();
                // Maps contacts type -1 (personal) to 1 and a company contact to 0 for the
                // messages below.
                int type = contact.getContactsType() == -1 ? 1 : 0;
                switch (result.getCode()) {
                    case 0:
                        showToast(R.string.contacts_new_tip_addsuccess);
                        // Success finishes without setting a result, unlike createContactDirect
                        // for sources 3 and 4.
                        finish();
                        break;
                    case 4:
                        showToast(R.string.contcats_company_save_fail);
                        break;
                    case 5:
                        if (type != 0) {
                            // Personal contacts full
                            showToast(R.string.contacts_personal_fail);
                        } else {
                            // Company contacts full
                            showToast(R.string.contacts_company_fail);
                        }
                        break;
                    // Code 70076 carries the duplicate number in the result object. Confirming
                    // reruns this task with createContact instead of addContact; cancelling leaves
                    // the screen open.
                    case 70076:
                        // Duplicate number
                        String number = result.getObject().toString();
                        String describe = activity.getString(R.string.contacts_tip_add_repeat_number, number);
                        DialogUtils.showConfirmDialog(activity, "", describe,
                                R.string.public_ok, R.string.call_cancel, (dialog, which) -> {
                                    createContactOnServer(false, contact);
                                }, null, true);
                        break;
                    // Code 70077 carries the duplicate name, shown with the personal or company
                    // wording. Confirming retries the same way as for a duplicate number.
                    case 70077:
                        // Name Repeat

                        String name = result.getObject().toString();
                        String typeText = getString(type != 0 ? R.string.contacts_guide_personal : R.string.contacts_guide_company);
                        describe = activity.getString(R.string.contacts_tip_add_repeat_name, typeText, name);
                        DialogUtils.showConfirmDialog(activity, "", describe,
                                R.string.public_ok, R.string.call_cancel, (dialog, which) -> {
                                    createContactOnServer(false, contact);
                                }, null, true);
                        break;
                    default:
                        Logger.info("创建Contacts失败! errCode = " + result.getCode());
                        showToast(R.string.contcats_save_fail);
                        break;
                }
            }
        }.execute();
    }
}
