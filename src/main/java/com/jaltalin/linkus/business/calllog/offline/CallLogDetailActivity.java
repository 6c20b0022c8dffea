/*
 * Shows the details for a group of call-log entries: the caller's name, avatar, extension title
 * and presence, the list of calls, and the numbers that can be called, with call, video, chat,
 * email and add-contact actions. findView binds the views and then calls loadIntentData. That
 * method reads the serialized list from the intent and takes the number, name and direction from
 * its first entry. It passes that entry's sort model to bindNumbers, which builds the number rows
 * and, as a side effect, fills email and imId; those two values decide whether the email and chat
 * buttons stay enabled. A CallLogChangeEvent reruns loadIntentData for as long as the activity is
 * registered with EventBus, which runs from findView until onDestroy.
 */
package com.jaltalin.linkus.business.calllog.offline;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;

import org.greenrobot.eventbus.EventBus;

import cloud.aioc.defaultdialer.R;

import com.jaltalin.linkus.business.PhotoActivity;
import com.jaltalin.linkus.business.main.directory.contacts.AddToContactsActivity;
import com.jaltalin.linkus.business.main.directory.contacts.modify.CreateContactActivity;
import com.jaltalin.linkus.business.main.directory.mobile.AddToMobileActivity;
import com.jaltalin.linkus.im.ImCache;
import com.jaltalin.linkus.im.session.SessionHelper;
import com.jaltalin.linkus.libs.base.ToolBarActivity;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.libs.utils.DialogUtils;
import com.jaltalin.linkus.libs.utils.IntentUtils;
import com.jaltalin.linkus.libs.utils.ScreenUtils;
import com.jaltalin.linkus.libs.widget.ClickImageView;
import com.jaltalin.linkus.libs.widget.ListViewForScrollView;
import com.jaltalin.linkus.model.CallLogModel;
import com.jaltalin.linkus.model.ContactsModel;
import com.jaltalin.linkus.model.ExtensionModel;
import com.jaltalin.linkus.model.ExtensionStatusModel;
import com.jaltalin.linkus.model.ExternalModel;
import com.jaltalin.linkus.model.MobileContactModel;
import com.jaltalin.linkus.widget.AvatarImageView;

import app.call.CallManager;
import app.call.ConversationManager;
import app.call.LoginManager;

import app.brand.CallDialogs;
import app.brand.CallTypeFormatter;

import settings.SettingsManager;

import app.extension.sync.ExtensionStatusManager;

import app.manager.AppManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import kale.adapter.CommonAdapter;

import kale.adapter.item.AdapterItem;

import app.calllog.CallLogNumberHolder;
import app.calllog.CallLogNumberItem;
import app.calllog.CallLogTimeHolder;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import log.Logger;

import event.CallLogChangeEvent;

import permission.PermissionManager;

public class CallLogDetailActivity extends ToolBarActivity {

    private AvatarImageView avatarView;
    private TextView nameText;
    private ListViewForScrollView mobileNumberList;
    private ClickImageView callButton;
    private ClickImageView chatButton;
    private ClickImageView emailButton;
    private ClickImageView addButton;
    private ClickImageView videoButton;

    private LinearLayout addLayout;

    private ScrollView scrollView;

    /**
     * Raw number of the first call-log entry, used by the call, video, photo and add actions.
     */
    private String number;
    /**
     * Display name that AppManager resolves for number; it is passed along with number to every
     * CallManager call and dial-options dialog.
     */
    private String formattedNumber;
    /**
     * Direction of the first entry. buildNumberItems reads it, so an incoming call from an
     * extension whose caller ID changed shows only the caller-ID row.
     */
    private boolean callOut;
    /**
     * Starts as the name stored on the log entry and may be replaced by the model's display name.
     * email and imId are only assigned inside buildNumberItems.
     */
    private String contactName = null;
    private String email = null;
    private String imId = null;

    /**
     * Set only when the entry's sort model is an ExternalModel; onAddNewClick reads its name to
     * prefill new contacts.
     */
    private ExternalModel externalModel;

    /**
     * Replaced by the list from the intent in loadIntentData before the history adapter is built.
     */
    private List<CallLogModel> callLogs = new ArrayList<>();

    //分机名
    private TextView extTitleText;

    //在线状态
    private ImageView statusImage = null;
    private TextView presenceText;
    private CardView extTitleCard;

    /**
     * Hands the layout and the toolbar title resource to ToolBarActivity.
     */
    public CallLogDetailActivity() {
        super(R.layout.activity_calllog_detail, R.string.cdr_history_detail);
    }

    @Override
    public void findView() {
        LinearLayout chatLayout = (LinearLayout) findViewById(R.id.ll_chat);
        addLayout = (LinearLayout) findViewById(R.id.ll_add);
        callButton = (ClickImageView) findViewById(R.id.iv_call);
        chatButton = (ClickImageView) findViewById(R.id.iv_chat);
        emailButton = (ClickImageView) findViewById(R.id.iv_email);
        addButton = (ClickImageView) findViewById(R.id.iv_add);
        extTitleText = (TextView) findViewById(R.id.tv_ext_title);

        LinearLayout videoLayout = (LinearLayout) findViewById(R.id.ll_video);
        videoButton = (ClickImageView) findViewById(R.id.iv_video);
        // The video action row appears only when the login reports that video calls are enabled.
        videoLayout.setVisibility(LoginManager.getInstance().isVideoCallEnabled() ? View.VISIBLE : View.GONE);

        // The chat and email buttons may be disabled later in bindNumbers; this grey marks them as
        // unavailable.
        chatButton.setDisableColor(R.color.gray_4);
        emailButton.setDisableColor(R.color.gray_4);

        nameText = findViewById(R.id.tv_call_log_name);
        nameText.setTypeface(CollectionUtils.getTypeface());
        // Makes the contact name selectable so it can be copied.
        nameText.setTextIsSelectable(true);
        avatarView = (AvatarImageView) findViewById(R.id.calllog_avatar_civ);
        ListViewForScrollView callLogList = (ListViewForScrollView) findViewById(R.id.calllog_lv);
        scrollView = (ScrollView) findViewById(R.id.callog_scrollview);
        mobileNumberList = (ListViewForScrollView) findViewById(R.id.mobile_number_lv);
        presenceText = (TextView) findViewById(R.id.tv_presence);
        extTitleCard = (CardView) findViewById(R.id.cv_ext_title);
        statusImage = (ImageView) findViewById(R.id.iv_status);

        // The chat action row is shown only when ImCache allows IM.
        chatLayout.setVisibility(ImCache.isShowIm() ? View.VISIBLE : View.GONE);

        scrollView.smoothScrollBy(0, 0);
        // Must run after every view lookup above, because it and bindNumbers write to those views.
        // It must also run before the adapter below, because it swaps in the intent's list and the
        // captured count must come from that new list.
        loadIntentData();
        final int count = callLogs.size();
        // One view type, so every history row uses a CallLogTimeHolder, and each holder receives
        // the total entry count.
        callLogList.setAdapter(new CommonAdapter<CallLogModel>(callLogs, 1) {
            @NonNull
            @Override
            public AdapterItem<CallLogModel> createItem(Object type) {
                return new CallLogTimeHolder(count);
            }
        });

        setListener();

        // EventBus throws when a subscriber registers twice, so registration is checked first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Delivered on the main thread because loadIntentData updates views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleCallLogChange(CallLogChangeEvent event) {
        loadIntentData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters so the bus stops delivering events to a destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    public void setListener() {
        // Opens PhotoActivity with the photo JSON looked up for the logged number, passed under
        // the "data" extra.
        avatarView.setOnClickListener(v -> {
            Intent intent = new Intent(activity, PhotoActivity.class);
            intent.putExtra("data", AppManager.photoJsonByNumber(number));
            startActivity(intent);
        });

        videoButton.setOnClickListener(v -> CallManager.getInstance().callVideo(activity, number, formattedNumber));
        videoButton.setOnLongClickListener(this::onVideoLongClick);
        callButton.setOnClickListener(this::onCallClick);
        callButton.setOnLongClickListener(this::onCallLongClick);
        chatButton.setOnClickListener(this::onChatClick);
        // Does nothing when no email is known; bindNumbers also disables the button in that case.
        emailButton.setOnClickListener(v -> {
            if (!TextUtils.isEmpty(email)) {
                ScreenUtils.sendEmail(activity, email);
            }
        });
        addButton.setOnClickListener(this::onAddClick);
    }

    /**
     * A number with a call record gets a video call right away; any other number gets the dial
     * options that offer routes. It returns true, so the long press is marked as consumed.
     */
    private boolean onVideoLongClick(View v) {
        if (AppManager.hasCallRecord(number)) {
            CallManager.getInstance().callVideo(activity, number, formattedNumber);
        } else {
            CallDialogs.showDialOptionsWithRoutes(activity, number, formattedNumber);
        }
        return true;
    }

    /**
     * A plain tap always dials the logged number directly.
     */
    private void onCallClick(View v) {
        CallManager.getInstance().callNumber(activity, number, formattedNumber);
    }

    /**
     * Same decision as the video long press, but it places a voice call or shows dial options
     * without routes. It returns true to consume the long press.
     */
    private boolean onCallLongClick(View v) {
        if (AppManager.hasCallRecord(number)) {
            CallManager.getInstance().callNumber(activity, number, formattedNumber);
        } else {
            CallDialogs.showDialOptions(activity, number, formattedNumber);
        }
        return true;
    }

    /**
     * With an IM id, opens a one-to-one chat session; otherwise shows a tip dialog saying chat is
     * not supported for this contact.
     */
    private void onChatClick(View v) {
        if (!TextUtils.isEmpty(imId)) {
            SessionHelper.startP2PSession(activity, imId);
        } else {
            DialogUtils.showDialog(activity, R.string.public_tip, R.string.im_chat_support, R.string.public_ok, null, true);
        }
    }

    /**
     * When mobile contacts are enabled and permission 5 is granted, the user first picks between
     * the mobile phonebook and company contacts. Otherwise the add dialog opens straight away with
     * isExternal set to true.
     */
    private void onAddClick(View v) {
        if (SettingsManager.getInstance().isMobileContactsEnabled() && PermissionManager.getInstance().isGranted(5)) {
            showAddSelectDialog();
        } else {
            showAddContactDialog(true);
        }
    }

    /**
     * A corner radius of half the measured height turns the title card into a pill. For example, a
     * 48 px card gets a 24 px radius. The method is posted from loadIntentData so that it runs
     * after layout and the height is not zero.
     */
    private void makeCardRound() {
        int statusHeight = extTitleCard.getMeasuredHeight() / 2;
        extTitleCard.setRadius(statusHeight);
    }

    private void loadIntentData() {
        Intent intent = getIntent();
        if (null != intent) {
            // If the intent has no "callLog" extra, nothing is loaded or bound. The list must hold
            // at least one entry, because get(0) throws on an empty list.
            List<CallLogModel> list = IntentUtils.getSerializableExtra(intent, "callLog", ArrayList.class);
            if (null != list) {
                callLogs = list;
                CallLogModel callLogModel = list.get(0);
                number = callLogModel.getNumber();
                formattedNumber = AppManager.getDisplayNameByNumber(number);
                callOut = callLogModel.isCallOut();
                contactName = callLogModel.getName();

                String srcNumber = callLogModel.getNumber();
                Object obj = callLogModel.getSortModel().getModel();
                // Only external callers can be added as contacts, so the add row is shown for them
                // and hidden for every other model type.
                if (obj instanceof ExternalModel) {
                    addLayout.setVisibility(View.VISIBLE);
                    externalModel = (ExternalModel) obj;
                } else {
                    addLayout.setVisibility(View.GONE);

                    if (obj instanceof ExtensionModel) {
                        ExtensionModel extensionModel = (ExtensionModel) obj;
                        if (!TextUtils.isEmpty(extensionModel.getTitle())) {
                            extTitleText.setVisibility(View.VISIBLE);
                            extTitleText.setText(extensionModel.getTitle());
                            // Rounding is posted because the card has no measured height until the
                            // next layout pass.
                            extTitleCard.post(this::makeCardRound);
                        }

                        // The status model supplies the presence icon and the text prefix for this
                        // extension.
                        ExtensionStatusModel statusModel = ExtensionStatusManager.getInstance().buildStatusModel(extensionModel);

                        statusImage.setImageResource(statusModel.getPresenceSrc());
                        // Free-text presence info is appended to the prefix only when the status
                        // is 0 and some info exists. In every other case the prefix is shown
                        // alone.
                        if (statusModel.getStatus() == 0 && !TextUtils.isEmpty(extensionModel.getPresenceInfo())) {
                            presenceText.setText(statusModel.getPresencePrefix() + extensionModel.getPresenceInfo());
                        } else {
                            presenceText.setText(statusModel.getPresencePrefix());
                        }
                    }

                    // A stored name equal to the number means no name was resolved, so the model's
                    // display name is used instead. This only happens for non-external callers.
                    if (Objects.equals(contactName, srcNumber)) {
                        contactName = AppManager.getDisplayName(obj);
                    }
                }

                nameText.setText(contactName);
                // Builds the number rows and avatar, and also fills email and imId, which the
                // button states depend on.
                bindNumbers(obj);
            }
        }
    }

    /**
     * When isExternal is true, both choices target the mobile phonebook; when false, they target
     * company contacts. Each choice dismisses the dialog before it continues.
     */
    private void showAddContactDialog(boolean isExternal) {
        View dialogView = getLayoutInflater().inflate(R.layout.layout_add_contact, scrollView, false);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final AlertDialog dialog = builder.create();
        dialog.setView(dialogView);
        dialog.show();

        dialogView.findViewById(R.id.add_to_tv).setOnClickListener(v -> onAddToClick(dialog, isExternal, v));
        dialogView.findViewById(R.id.add_new_tv).setOnClickListener(v -> onAddNewClick(dialog, isExternal, v));
    }

    private void onAddToClick(AlertDialog dialog, boolean isExternal, View v) {
        dialog.dismiss();
        if (isExternal) {
            // Opens a picker that adds the logged number to an existing mobile contact, or to a
            // company contact when isExternal is false.
            AddToMobileActivity.start(this, number);
        } else {
            AddToContactsActivity.start(this, number);
        }
    }

    private void onAddNewClick(AlertDialog dialog, boolean isExternal, View v) {
        dialog.dismiss();
        if (isExternal) {
            // A new mobile contact is prefilled with the number and the external caller's name.
            // The company path builds the new contact from the whole externalModel.
            ScreenUtils.addToMobileContacts(activity, number, externalModel.getName());
        } else {
            CreateContactActivity.startFromExternal(activity, externalModel);
        }
    }

    /**
     * Lets the user pick the destination; each option closes this dialog and then opens the
     * add-contact dialog for that target.
     */
    private void showAddSelectDialog() {
        View contentView = getLayoutInflater().inflate(R.layout.layout_add_select, scrollView, false);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final AlertDialog dialog = builder.create();
        dialog.setView(contentView);
        dialog.show();
        contentView.findViewById(R.id.tv_add2mobile).setOnClickListener(v -> onSelectMobileClick(dialog, v));
        contentView.findViewById(R.id.tv_add2contacts).setOnClickListener(v -> onSelectContactsClick(dialog, v));
    }

    private void onSelectContactsClick(AlertDialog dialog, View v) {
        Logger.log("点击添加到联系人!!!");
        dialog.dismiss();
        showAddContactDialog(false);
    }

    private void onSelectMobileClick(AlertDialog dialog, View v) {
        dialog.dismiss();
        showAddContactDialog(true);
    }

    /**
     * Returns the callable rows for the contact and, as a side effect, sets email and imId.
     * restrict is true while a conversation is connected and the system flag is not set. It is
     * passed to every row except the extension-number row, which uses the three-argument
     * constructor.
     */
    public List<CallLogNumberItem> buildNumberItems(Object contact) {
        List<CallLogNumberItem> list = new ArrayList<>();
        boolean restrict = ConversationManager.getInstance().isConnected() && !LoginManager.getInstance().isSystemFlagSet();
        if (contact instanceof ExtensionModel) {
            ExtensionModel extensionModel = (ExtensionModel) contact;
            email = extensionModel.getEmail();
            imId = extensionModel.getImId();

            // On a supported server, an incoming call from an extension whose caller ID changed
            // shows only the caller-ID row, labelled external. The early return skips the
            // extension and mobile rows, but email and imId are already set.
            if (LoginManager.getInstance().isSupportedServer() && !callOut && extensionModel.callerIdChange()) {
                list.add(new CallLogNumberItem(extensionModel.getCallerid(), formattedNumber, R.string.cdr_number_external, restrict));
                return list;
            }

            // The extension row is named with formattedNumber and uses label type 1000; a
            // non-empty mobile number adds a second row with label type 1001.
            list.add(new CallLogNumberItem(extensionModel.getExtension(), formattedNumber, CallTypeFormatter.getLabelRes(1000)));
            if (!TextUtils.isEmpty(extensionModel.getMobile())) {
                list.add(new CallLogNumberItem(extensionModel.getMobile(), contactName, CallTypeFormatter.getLabelRes(1001), restrict));
            }
        } else if (contact instanceof MobileContactModel) {
            MobileContactModel contactModel = (MobileContactModel) contact;
            // The key and number arrays are read in parallel, indexed by the key array's length,
            // so they must be the same length.
            for (int i = 0, n = contactModel.getNumberKeyArray().length; i < n; i++) {
                list.add(new CallLogNumberItem(contactModel.getNumberStrArray()[i], contactName, CallTypeFormatter.getLabelRes(contactModel.getNumberKeyArray()[i]), restrict));
            }
        } else if (contact instanceof ContactsModel) {
            ContactsModel contact1 = (ContactsModel) contact;
            email = contact1.getEmail();

            // Up to nine numbers are added in a fixed order, each with the matching NUMBER_LABELS
            // index 0 to 8, and empty fields are skipped. For example, a contact with only a
            // mobile and a home fax gets two rows, labelled with indexes 2 and 7.
            if (!TextUtils.isEmpty(contact1.getBusinessnum())) {
                list.add(new CallLogNumberItem(contact1.getBusinessnum(), contactName, SettingsManager.NUMBER_LABELS[0], restrict));
            }
            if (!TextUtils.isEmpty(contact1.getBusinessnum2())) {
                list.add(new CallLogNumberItem(contact1.getBusinessnum2(), contactName, SettingsManager.NUMBER_LABELS[1], restrict));
            }
            if (!TextUtils.isEmpty(contact1.getMobile())) {
                list.add(new CallLogNumberItem(contact1.getMobile(), contactName, SettingsManager.NUMBER_LABELS[2], restrict));
            }
            if (!TextUtils.isEmpty(contact1.getMobile2())) {
                list.add(new CallLogNumberItem(contact1.getMobile2(), contactName, SettingsManager.NUMBER_LABELS[3], restrict));
            }
            if (!TextUtils.isEmpty(contact1.getHomenum())) {
                list.add(new CallLogNumberItem(contact1.getHomenum(), contactName, SettingsManager.NUMBER_LABELS[4], restrict));
            }
            if (!TextUtils.isEmpty(contact1.getHomenum2())) {
                list.add(new CallLogNumberItem(contact1.getHomenum2(), contactName, SettingsManager.NUMBER_LABELS[5], restrict));
            }
            if (!TextUtils.isEmpty(contact1.getBusinessfax())) {
                list.add(new CallLogNumberItem(contact1.getBusinessfax(), contactName, SettingsManager.NUMBER_LABELS[6], restrict));
            }
            if (!TextUtils.isEmpty(contact1.getHomefax())) {
                list.add(new CallLogNumberItem(contact1.getHomefax(), contactName, SettingsManager.NUMBER_LABELS[7], restrict));
            }
            if (!TextUtils.isEmpty(contact1.getOthernum())) {
                list.add(new CallLogNumberItem(contact1.getOthernum(), contactName, SettingsManager.NUMBER_LABELS[8], restrict));
            }
        } else {
            // Any other model, including an external caller, gets one row with the logged number,
            // labelled external.
            list.add(new CallLogNumberItem(number, contactName, R.string.cdr_number_external, restrict));
        }

        return list;
    }

    /**
     * Must run after buildNumberItems has set email and imId, because the button checks below read
     * them.
     */
    public void bindNumbers(Object contact) {
        final List<CallLogNumberItem> numberList = buildNumberItems(contact);

        String photoJson = AppManager.photoJson(contact);
        avatarView.loadPhoto(photoJson);

        // No email, cannot click
        if (TextUtils.isEmpty(email)) {
            emailButton.setEnabled(false);
        }

        // No IM ID, or system flag set, cannot click
        if (TextUtils.isEmpty(imId) || LoginManager.getInstance().isSystemFlagSet()) {
            chatButton.setEnabled(false);
        }

        final int count = numberList.size();
        // Each number row gets the activity, the logged number and the total row count.
        mobileNumberList.setAdapter(new CommonAdapter<CallLogNumberItem>(numberList, 1) {
            @NonNull
            @Override
            public AdapterItem<CallLogNumberItem> createItem(Object type) {
                return new CallLogNumberHolder(activity, number, count);
            }
        });
    }
}
