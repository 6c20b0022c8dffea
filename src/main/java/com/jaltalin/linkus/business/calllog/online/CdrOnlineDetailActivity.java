/*
 * Shows the detail screen for one online call-detail record passed in the launching intent under
 * the "callLog" key: the caller's name, avatar, time, status text, ring-group or queue path, DOD
 * number and the numbers that can be dialled. findView binds the views, then bindIntentData fills
 * them from the record. When the record's matched object is a RemoteMatchVo, loadDetailData
 * fetches the full contact in the background before the number list is shown. The activity
 * registers on the default EventBus in findView and unregisters in onDestroy: a change event
 * rebinds from the intent, and a process event patches the record and redraws only the call info.
 * The queue-status row opens a popup, and the result chosen there is sent to CdrOnlineManager on
 * the data-sync executor.
 */
package com.jaltalin.linkus.business.calllog.online;

import android.content.Intent;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.Group;
import androidx.core.content.res.ResourcesCompat;

import popup.Popup;

import org.greenrobot.eventbus.EventBus;

import cloud.aioc.defaultdialer.R;

import com.github.nukc.stateview.StateView;
import com.jaltalin.linkus.business.PhotoActivity;
import com.jaltalin.linkus.business.calllog.online.process.ProcessPopupView;
import com.jaltalin.linkus.business.calllog.online.process.ProcessUpdateVO;
import com.jaltalin.linkus.business.calllog.online.vo.CdrOnlineVo;
import com.jaltalin.linkus.business.dod.DodManager;
import com.jaltalin.linkus.business.main.directory.contacts.AddToContactsActivity;
import com.jaltalin.linkus.business.main.directory.contacts.modify.CreateContactActivity;
import com.jaltalin.linkus.business.main.directory.mobile.AddToMobileActivity;
import com.jaltalin.linkus.business.matchnumber.RemoteMatchVo;
import com.jaltalin.linkus.im.ImCache;
import com.jaltalin.linkus.im.session.SessionHelper;
import com.jaltalin.linkus.libs.base.ToolBarActivity;
import com.jaltalin.linkus.libs.utils.BackgroundTask;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.libs.utils.DateUtils;
import com.jaltalin.linkus.libs.utils.DialogUtils;
import com.jaltalin.linkus.libs.utils.IntentUtils;
import com.jaltalin.linkus.libs.utils.ScreenUtils;
import com.jaltalin.linkus.libs.widget.ClickImageView;
import com.jaltalin.linkus.libs.widget.ListViewForScrollView;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;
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

import app.task.TaskPoolManager;

import app.callnumber.CallNumberHelper;
import app.calllog.CallLogNumberHolder;
import app.calllog.CallLogNumberItem;

import calllog.online.CdrOnlineManager;

import kale.adapter.item.AdapterItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import kale.adapter.CommonAdapter;

import event.CdrOnlineChangeEvent;
import event.CdrProcessEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import log.Logger;


import permission.PermissionManager;

public class CdrOnlineDetailActivity extends ToolBarActivity {

    private TextView callLogName;
    private ClickImageView callButton;
    private ClickImageView chatButton;
    private ClickImageView emailButton;
    private ClickImageView addButton;
    private ClickImageView videoButton;
    private LinearLayout addContainer;
    private CardView extTitleCard;
    private TextView extTitleView;
    private TextView presenceView;

    private AvatarImageView avatar;
    private ScrollView scrollView;
    private ListViewForScrollView numberList;

    /**
     * Set only when the record's object is an ExternalModel, the same case in which the add row is
     * made visible; the create-new actions read its name and pass it on.
     */
    private ExternalModel externalModel;
    /**
     * The record's number; every call, video and add action and every number-list row uses it.
     */
    private String number;
    private String contactName;

    /**
     * Null until buildNumberList reads them from an ExtensionModel (both) or a ContactsModel
     * (email only); showNumberList enables the email and chat buttons from them.
     */
    private String email = null;
    private String imId = null;

    private TextView startTimeView = null;
    private TextView durationView = null;
    private ImageView typeIcon = null;
    private TextView pathNameView = null;
    private TextView dodView = null;
    private ImageView queueStatusIcon = null;
    private TextView queueStatusView = null;
    private Group pathGroup = null;
    private LinearLayout queueStatusLayout = null;

    /**
     * The record being shown; bindIntentData replaces it and process-update events change it in
     * place, so bindCallInfo reads the latest process fields.
     */
    private CdrOnlineVo cdrVo;
    /**
     * True when the record status is 3; for a missed extension call, the extension and mobile rows
     * are listed instead of a changed caller ID.
     */
    private boolean missed;
    private ImageView statusIcon = null;
    /**
     * True when the record's object is a RemoteMatchVo, so the number list has to wait for
     * loadDetailData to resolve the contact.
     */
    private boolean isRemoteMatch = false;

    /**
     * Passes the layout and the toolbar title resource to ToolBarActivity.
     */
    public CdrOnlineDetailActivity() {
        super(R.layout.activity_cdr_online_detail, R.string.cdr_history_detail);
    }

    @Override
    public void findView() {
        LinearLayout chatContainer = findViewById(R.id.ll_chat);
        addContainer = findViewById(R.id.ll_add);
        callButton = findViewById(R.id.iv_call);
        chatButton = findViewById(R.id.iv_chat);
        emailButton = findViewById(R.id.iv_email);
        addButton = findViewById(R.id.iv_add);
        extTitleView = findViewById(R.id.tv_ext_title);
        LinearLayout videoLayout = findViewById(R.id.ll_video);
        videoButton = findViewById(R.id.iv_video);
        // The video row is shown only when the login manager reports that video calls are enabled.
        videoLayout.setVisibility(LoginManager.getInstance().isVideoCallEnabled() ? View.VISIBLE : View.GONE);

        // Chat and email buttons are drawn in gray_4 while disabled; showNumberList sets whether
        // they are enabled.
        chatButton.setDisableColor(R.color.gray_4);
        emailButton.setDisableColor(R.color.gray_4);

        callLogName = findViewById(R.id.tv_call_log_name);
        callLogName.setTypeface(CollectionUtils.getTypeface());
        callLogName.setTextIsSelectable(true);
        avatar = findViewById(R.id.calllog_avatar_civ);
        startTimeView = findViewById(R.id.tv_calllog_starttime);
        durationView = findViewById(R.id.tv_calllog_duration);
        typeIcon = findViewById(R.id.iv_type);
        pathNameView = findViewById(R.id.tv_path_name);
        dodView = findViewById(R.id.tv_dod);
        queueStatusIcon = findViewById(R.id.iv_queue_status);
        queueStatusView = findViewById(R.id.tv_queue_status);
        pathGroup = findViewById(R.id.group_path);
        queueStatusLayout = findViewById(R.id.ll_queue_status);
        extTitleCard = findViewById(R.id.cv_ext_title);
        statusIcon = findViewById(R.id.iv_status);
        scrollView = findViewById(R.id.callog_scrollview);
        numberList = findViewById(R.id.mobile_number_lv);
        // StateView wraps the number list so loadDetailData can switch it between the loading,
        // error-with-retry and data states.
        stateView = StateView.inject(numberList);
        presenceView = findViewById(R.id.tv_presence);

        chatContainer.setVisibility(ImCache.isShowIm() ? View.VISIBLE : View.GONE);

        scrollView.smoothScrollBy(0, 0);

        // bindIntentData must run first because loadDetailData and the click listeners read the
        // cdrVo, number and contactName it assigns.
        bindIntentData();
        // For a remote match, the chat and email buttons start disabled and the list is filled
        // only after the contact is fetched; bindIntentData returns before showNumberList in this
        // case.
        if (isRemoteMatch) {
            chatButton.setEnabled(false);
            emailButton.setEnabled(false);
            loadDetailData();
        }

        setListener();
        // The isRegistered check prevents a second registration, which EventBus rejects with an
        // exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }


    /**
     * Delivered on the main thread because it touches views; it re-reads the intent extra rather
     * than any data carried by the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleCallLogChange(CdrOnlineChangeEvent event) {
        bindIntentData();
    }

    /**
     * Applies a process update only when its cdr_id matches this record's id. It copies the
     * result, process_ext and time into cdrVo, then redraws the call info so the queue status row
     * reflects the change.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleProcessUpdateChange(CdrProcessEvent event) {
        ProcessUpdateVO processUpdateVO = event.getProcessUpdate();
        if (cdrVo.getId() == processUpdateVO.getCdr_id()) {
            cdrVo.setProcess_result(processUpdateVO.getProcess_result());
            cdrVo.setProcess_ext(processUpdateVO.getProcess_ext());
            cdrVo.setProcess_time(processUpdateVO.getProcess_time());
            bindCallInfo();
        }
    }

    /**
     * Unregisters from the default bus used in findView, so events stop reaching a destroyed
     * activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    public void setListener() {
        // A tap on the avatar opens PhotoActivity with the photo URL under the "data" extra; the
        // URL is resolved from the record's object at click time.
        avatar.setOnClickListener(v -> {
            Intent intent = new Intent(activity, PhotoActivity.class);
            intent.putExtra("data", CallNumberHelper.getInstance().getPhotoUrl2(cdrVo.getObject()));
            startActivity(intent);
        });
        videoButton.setOnClickListener(this::onVideoClick);
        videoButton.setOnLongClickListener(this::onVideoLongClick);
        callButton.setOnClickListener(this::onCallClick);
        callButton.setOnLongClickListener(this::onCallLongClick);
        chatButton.setOnClickListener(this::onChatClick);
        // A tap does nothing while email is empty; showNumberList also disables the button in that
        // case.
        emailButton.setOnClickListener(v -> {
            if (!TextUtils.isEmpty(email)) {
                ScreenUtils.sendEmail(activity, email);
            }
        });
        // When mobile contacts are enabled and permission 5 is granted, the user first picks
        // between mobile and PBX contacts; otherwise showAddContactDialog(true) opens directly.
        addButton.setOnClickListener(v -> {
            if (SettingsManager.getInstance().isMobileContactsEnabled() && PermissionManager.getInstance().hasPermission(5)) {
                showAddSelectDialog();
            } else {
                showAddContactDialog(true);
            }
        });
    }

    /**
     * Turns the record's matched object into rows of number, name and label, and stores email and
     * imId for the buttons as it goes. An extension gives either one caller-ID row, or an
     * extension row plus an optional mobile row. A mobile contact gives one row per key/number
     * pair, and a PBX contact gives one row per non-empty field in a fixed order. Anything else,
     * null included, gives one external row for the record number.
     */
    private List<CallLogNumberItem> buildNumberList(Object object) {
        List<CallLogNumberItem> numberList = new ArrayList<>();
        // showCallerId is true only when the conversation manager is connected and the system flag
        // is clear; every row except the plain extension row receives it.
        boolean showCallerId = ConversationManager.getInstance().isConnected() && !LoginManager.getInstance().isSystemFlagSet();
        if (object instanceof ExtensionModel) {
            ExtensionModel model = (ExtensionModel) object;
            email = model.getEmail();
            imId = model.getImId();
            // The caller-ID row replaces the extension rows only when the server is supported, the
            // call was not missed and the model reports callerIdChange. For example, an answered
            // call from an extension whose caller ID changed shows only getCallerid, labelled as
            // external.
            if (LoginManager.getInstance().isSupportedServer()
                    && !missed
                    && model.callerIdChange()) {
                numberList.add(new CallLogNumberItem(model.getCallerid(), contactName, R.string.cdr_number_external, showCallerId));
            } else {
                numberList.add(new CallLogNumberItem(model.getExtension(), contactName, CallTypeFormatter.getTypeLabel(1000)));
                if (!TextUtils.isEmpty(model.getMobile())) {
                    numberList.add(new CallLogNumberItem(model.getMobile(), contactName, CallTypeFormatter.getTypeLabel(1001), showCallerId));
                }
            }
        } else if (object instanceof MobileContactModel) {
            MobileContactModel model = (MobileContactModel) object;
            // The key and number arrays are read as parallel arrays over the key array's length; a
            // key array of length 2 yields two rows, each labelled by getTypeLabel of its key.
            int[] keyArray = model.getNumberKeyArray();
            String[] numberArray = model.getNumberStrArray();
            for (int i = 0; i < keyArray.length; i++) {
                numberList.add(new CallLogNumberItem(numberArray[i], contactName, CallTypeFormatter.getTypeLabel(keyArray[i]), showCallerId));
            }
        } else if (object instanceof ContactsModel) {
            ContactsModel model = (ContactsModel) object;
            email = model.getEmail();
            // maskContact receives the record number and the model before any field is read, so
            // the rows come from the model as maskContact leaves it.
            CallNumberHelper.getInstance().maskContact(cdrVo.getNumber(), model);
            // Empty fields are skipped and labels follow the field's fixed index, so a contact
            // with only a mobile and a home number yields two rows labelled numberTypeLabels[2]
            // and [4].
            if (!TextUtils.isEmpty(model.getBusinessnum())) {
                numberList.add(new CallLogNumberItem(model.getBusinessnum(), contactName, SettingsManager.numberTypeLabels[0], showCallerId));
            }
            if (!TextUtils.isEmpty(model.getBusinessnum2())) {
                numberList.add(new CallLogNumberItem(model.getBusinessnum2(), contactName, SettingsManager.numberTypeLabels[1], showCallerId));
            }
            if (!TextUtils.isEmpty(model.getMobile())) {
                numberList.add(new CallLogNumberItem(model.getMobile(), contactName, SettingsManager.numberTypeLabels[2], showCallerId));
            }
            if (!TextUtils.isEmpty(model.getMobile2())) {
                numberList.add(new CallLogNumberItem(model.getMobile2(), contactName, SettingsManager.numberTypeLabels[3], showCallerId));
            }
            if (!TextUtils.isEmpty(model.getHomenum())) {
                numberList.add(new CallLogNumberItem(model.getHomenum(), contactName, SettingsManager.numberTypeLabels[4], showCallerId));
            }
            if (!TextUtils.isEmpty(model.getHomenum2())) {
                numberList.add(new CallLogNumberItem(model.getHomenum2(), contactName, SettingsManager.numberTypeLabels[5], showCallerId));
            }
            if (!TextUtils.isEmpty(model.getBusinessfax())) {
                numberList.add(new CallLogNumberItem(model.getBusinessfax(), contactName, SettingsManager.numberTypeLabels[6], showCallerId));
            }
            if (!TextUtils.isEmpty(model.getHomefax())) {
                numberList.add(new CallLogNumberItem(model.getHomefax(), contactName, SettingsManager.numberTypeLabels[7], showCallerId));
            }
            if (!TextUtils.isEmpty(model.getOthernum())) {
                numberList.add(new CallLogNumberItem(model.getOthernum(), contactName, SettingsManager.numberTypeLabels[8], showCallerId));
            }
        } else {
            numberList.add(new CallLogNumberItem(number, contactName, R.string.cdr_number_external, showCallerId));
        }
        return numberList;
    }

    /**
     * Sends a processing result for this record through CdrOnlineManager.processCdr off the main
     * thread. A progress dialog shows from pre-execute until post-execute or cancellation,
     * followed by a success or failure toast based on the Boolean. cdrVo is not touched here; only
     * handleProcessUpdateChange redraws the status row.
     */
    private void publishCdr(String result) {
        BackgroundTask<Void, Void, Boolean> analyDataTask = new BackgroundTask<Void, Void, Boolean>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showProgressDialog();
            }

            @Override
            protected Boolean doInBackground(Void... voids) {
                return CdrOnlineManager.getInstance().processCdr(cdrVo.getId(), result);
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);
                closeProgressDialog();
                if (aBoolean) {
                    showToast(R.string.public_succeed);
                } else {
                    showToast(R.string.public_failed);
                }
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                closeProgressDialog();
            }
        };
        // Runs on the data-sync executor from TaskPoolManager, unlike loadDetailData, which uses
        // execute().
        analyDataTask.executeOnExecutor2(TaskPoolManager.getInstance().getDataSyncExecutor());
    }

    private void showNumberList(Object object) {
        // The rows are built first because buildNumberList sets email and imId, which the next two
        // lines read; chat is enabled only when imId is set and the system flag is clear.
        List<CallLogNumberItem> numberList = buildNumberList(object);
        emailButton.setEnabled(!TextUtils.isEmpty(email));
        chatButton.setEnabled(!TextUtils.isEmpty(imId) && !LoginManager.getInstance().isSystemFlagSet());
        int count = numberList.size();
        // Each row gets a new CallLogNumberHolder built from the activity, the record number and
        // the captured row count.
        this.numberList.setAdapter(new CommonAdapter<CallLogNumberItem>(numberList, 1) {
            @Override
            @NonNull
            public AdapterItem<CallLogNumberItem> createItem(Object object) {
                return new CallLogNumberHolder(activity, number, count);
            }
        });
    }

    /**
     * Redraws the time, status detail and path rows from cdrVo; bindIntentData calls it, and so
     * does each matching process update.
     */
    private void bindCallInfo() {
        // The timestamp is in seconds, so 60 becomes 60000 ms; the L suffix makes the
        // multiplication use long arithmetic.
        Date date = new Date(cdrVo.getTimestamp() * 1000L);
        String dateTime = DateUtils.formatDateTime(getApplicationContext(), date);
        startTimeView.setText(dateTime);

        String detail = cdrVo.getStatusDetailStr(getApplicationContext());
        durationView.setText(detail);

        // An empty path type hides both the path row and the queue status row. Otherwise a ring
        // group shows its icon and hides the status row, and any other path type is treated as a
        // queue.
        if (TextUtils.isEmpty(cdrVo.getPath_type())) {
            pathGroup.setVisibility(View.GONE);
            queueStatusLayout.setVisibility(View.GONE);
        } else {
            pathGroup.setVisibility(View.VISIBLE);
            String pathType = null;

            Resources resources = getResources();
            if (cdrVo.isRingGroup()) {
                pathType = resources.getString(R.string.presence_ring_group);
                typeIcon.setImageResource(R.mipmap.icon_ring_group_cdr);
                queueStatusLayout.setVisibility(View.GONE);
            } else {
                pathType = resources.getString(R.string.presence_queue);
                typeIcon.setImageResource(R.mipmap.icon_queue_cdr);
                // The queue status row is hidden when the record status is 1 and shown otherwise;
                // tapping it opens the process popup.
                queueStatusLayout.setVisibility(cdrVo.getStatus() == 1 ? View.GONE : View.VISIBLE);
                queueStatusLayout.setOnClickListener(this::showProcessPopup);
                // process_result selects the icon, text and colour; an unrecognised value shows
                // the unset text in red and leaves the previous icon unchanged.
                switch (cdrVo.getProcess_result()) {
                    case "unprocessed":
                        queueStatusIcon.setImageResource(R.mipmap.icon_queue_unprocessed);
                        queueStatusView.setText(R.string.cdr_queue_unprocessed);
                        queueStatusView.setTextColor(ResourcesCompat.getColor(resources, R.color.red_6, null));
                        break;
                    case "processed":
                        queueStatusIcon.setImageResource(R.mipmap.icon_queue_processed);
                        queueStatusView.setText(R.string.cdr_queue_processed);
                        queueStatusView.setTextColor(ResourcesCompat.getColor(resources, R.color.green_6, null));
                        break;
                    case "processing":
                        queueStatusIcon.setImageResource(R.mipmap.icon_queue_processing);
                        queueStatusView.setText(R.string.cdr_queue_processing);
                        queueStatusView.setTextColor(ResourcesCompat.getColor(resources, R.color.orange_6, null));
                        break;
                    default:
                        queueStatusView.setText(R.string.public_unset);
                        queueStatusView.setTextColor(ResourcesCompat.getColor(resources, R.color.red_6, null));
                        break;
                }
            }
            // Joins type, name and number; for example, a queue named Sales with number 6400 gives
            // the queue label followed by " : Sales(6400)".
            String text = pathType + " : " + cdrVo.getPath_name() + "(" + cdrVo.getPath_number() + ")";
            pathNameView.setText(text);
        }
    }

    /**
     * Resolves a RemoteMatchVo into a full contact in the background after showing the loading
     * state. It then shows either the data view with the number list, or an error state whose
     * reload button calls loadDetailData again to start a new task.
     */
    private void loadDetailData() {
        BackgroundTask<Void, Void, Object> task = new BackgroundTask<Void, Void, Object>() {
            @Override
            protected void onPostExecute(Object object) {
                super.onPostExecute(object);
                if (object == null) {
                    setReTryStateView(R.drawable.default_page_error, R.string.contacts_data_error, R.string.public_reload, R.drawable.selector_button_blue, v -> retry(v));
                } else {
                    showDataView();
                    // The resolved contact goes to showNumberList, which may enable the email and
                    // chat buttons that findView disabled.
                    showNumberList(object);
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showLoadingView();
            }

            @Override
            protected Object doInBackground(Void... voids) {
                Object object = cdrVo.getObject();
                if (object instanceof RemoteMatchVo) {
                    // A number_type of "company" maps to type 0 and any other value, null
                    // included, to -1; an object that is not a RemoteMatchVo is returned
                    // unchanged.
                    int type = Objects.equals(cdrVo.getNumber_type(), "company") ? 0 : -1;
                    object = SettingsManager.getInstance().getContact(cdrVo.getContact_id(), type);
                }
                return object;
            }

            private void retry(View view) {
                loadDetailData();
            }
        };
        task.execute();
    }

    /**
     * The popup's callback value must be a String, since it is cast before being published.
     */
    private void onPublishResult(Object object) {
        String result = (String) object;
        publishCdr(result);
    }

    /**
     * Opens ProcessPopupView for this record. It is not dismissed by touches outside it, is
     * destroyed on dismiss and moves up with the keyboard; a chosen result goes to
     * onPublishResult.
     */
    private void showProcessPopup(View view) {
        new Popup.PopupBuilder(view.getContext())
                .dismissOnTouchOutside(Boolean.FALSE)
                .destroyOnDismiss(true)
                .moveUpToKeyboard(true)
                .asCustom(new ProcessPopupView(activity, cdrVo, result -> onPublishResult(result)))
                .show();
    }

    /**
     * Sets the radius to half the measured height so the ends are fully rounded; a card 48 px tall
     * gets a radius of 24. Before layout the measured height is 0, which is why the caller posts
     * this.
     */
    private void roundCardCorners() {
        int height = extTitleCard.getMeasuredHeight();
        extTitleCard.setRadius(height / 2);
    }

    /**
     * Starts a video call to the record number using the displayed name.
     */
    private void onVideoClick(View view) {
        CallManager.getInstance().callVideo(activity, number, contactName);
    }

    /**
     * For an extension, a long press acts like a tap; for any other contact, it shows the
     * dial-options dialog with routes.
     */
    private boolean onVideoLongClick(View view) {
        Object object = cdrVo.getObject();
        if (object instanceof ExtensionModel) {
            CallManager.getInstance().callVideo(activity, number, contactName);
        } else {
            CallDialogs.showDialOptionsWithRoutes(activity, number, contactName);
        }
        // Returning true consumes the long press, so the click listener does not run when the
        // finger lifts.
        return true;
    }

    private void onCallClick(View view) {
        CallManager.getInstance().callNumber(activity, number, contactName);
    }

    /**
     * When AppManager.hasCallRecord reports a record for the number, the long press calls
     * directly; otherwise it shows the dial options.
     */
    private boolean onCallLongClick(View view) {
        if (AppManager.hasCallRecord(number)) {
            CallManager.getInstance().callNumber(activity, number, contactName);
        } else {
            CallDialogs.showDialOptions(activity, number, contactName);
        }
        return true;
    }

    /**
     * Opens a one-to-one IM session by imId; with no imId, a tip dialog appears instead.
     */
    private void onChatClick(View view) {
        if (!TextUtils.isEmpty(imId)) {
            SessionHelper.startP2PSession(activity, imId);
        } else {
            DialogUtils.showTipDialog(activity, R.string.public_tip, R.string.im_chat_support, R.string.public_ok, null, true);
        }
    }

    /**
     * The add-to-existing choice dismisses the dialog, then opens the mobile picker or the PBX
     * picker for the record number, depending on isAddMobile.
     */
    private void onAddToChosen(AlertDialog dialog, boolean isAddMobile, View view) {
        dialog.dismiss();
        if (isAddMobile) {
            AddToMobileActivity.start(CdrOnlineDetailActivity.this, number);
        } else {
            AddToContactsActivity.start(CdrOnlineDetailActivity.this, number);
        }
    }

    /**
     * The create-new choice reads externalModel, which bindIntentData sets only for ExternalModel
     * records, the only case in which the add row is made visible.
     */
    private void onAddNewChosen(AlertDialog dialog, boolean isAddMobile, View view) {
        dialog.dismiss();
        if (isAddMobile) {
            ScreenUtils.addToMobileContacts(activity, number, externalModel.getName());
        } else {
            CreateContactActivity.startFromExternal(activity, externalModel);
        }
    }

    /**
     * The mobile option of the select dialog leads to the add dialog with isAddMobile set to true.
     */
    private void onAddToMobileChosen(AlertDialog dialog, View view) {
        dialog.dismiss();
        showAddContactDialog(true);
    }

    /**
     * The contacts option leads to the add dialog with isAddMobile set to false, after logging the
     * tap.
     */
    private void onAddToContactsChosen(AlertDialog dialog, View view) {
        Logger.info("点击添加到联系人!!!");
        dialog.dismiss();
        showAddContactDialog(false);
    }

    /**
     * Reads the AlphaListItem under "callLog", uses its data as the CdrOnlineVo and its name as
     * the contact name, then fills the header, avatar, presence, DOD row and call info. A missing
     * item finishes the activity; a null intent leaves everything unset.
     */
    private void bindIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
            AlphaListItem sortModel = IntentUtils.getExtra(intent, "callLog", AlphaListItem.class);
            if (sortModel != null) {
                cdrVo = (CdrOnlineVo) sortModel.getData();
                number = cdrVo.getNumber();
                contactName = sortModel.getName();
                missed = cdrVo.getStatus() == 3;
                Object object = cdrVo.getObject();
                isRemoteMatch = object instanceof RemoteMatchVo;
                String avatarJson = CallNumberHelper.getInstance().getPhotoUrl2(object);
                avatar.loadAvatar(avatarJson);
                // An external number gets the add row; every other type hides it, and an extension
                // also fills the title card and presence.
                if (object instanceof ExternalModel) {
                    addContainer.setVisibility(View.VISIBLE);
                    externalModel = (ExternalModel) object;
                } else {
                    addContainer.setVisibility(View.GONE);
                    if (object instanceof ExtensionModel) {
                        ExtensionModel model = (ExtensionModel) object;
                        if (!TextUtils.isEmpty(model.getTitle())) {
                            extTitleView.setVisibility(View.VISIBLE);
                            extTitleView.setText(model.getTitle());
                            // The rounding is posted so it runs after the card has been laid out
                            // with the title text.
                            extTitleCard.post(() -> roundCardCorners());
                        }
                        ExtensionStatusModel extensionStatus = ExtensionStatusManager.getInstance().buildStatusModel(model);
                        statusIcon.setImageResource(extensionStatus.getPresenceSrc());
                        // Presence info is appended to the prefix only when the status model
                        // reports status 0 and the info is non-empty; otherwise only the prefix is
                        // shown.
                        if (extensionStatus.getStatus() == 0
                                && !TextUtils.isEmpty(model.getPresenceInfo())) {
                            presenceView.setText(extensionStatus.getPresencePrefix() + model.getPresenceInfo());
                        } else {
                            presenceView.setText(extensionStatus.getPresencePrefix());
                        }
                    }
                }
                callLogName.setText(contactName);
                // The DOD row is shown only when DodManager is enabled and the record has a DOD
                // number.
                if (DodManager.getInstance().isEnabled() && !TextUtils.isEmpty(cdrVo.getDod_number())) {
                    dodView.setVisibility(View.VISIBLE);
                    String text = getString(R.string.cdr_detail_dod) + " : " + cdrVo.getDod_number();
                    dodView.setText(text);
                } else {
                    dodView.setVisibility(View.GONE);
                }
                bindCallInfo();
                // A remote match stops here; loadDetailData fills the number list once the contact
                // is fetched.
                if (isRemoteMatch) {
                    return;
                }
                showNumberList(object);
            } else {
                finish();
                Logger.error("sortModel is null");
            }
        }
    }

    /**
     * 展示添加到联系人弹窗
     *
     * @param isAddMobile true-添加移动联系人；false-添加pbx联系人。
     */
    private void showAddContactDialog(boolean isAddMobile) {
        // Inflated against scrollView for layout parameters but not attached to it, since the
        // AlertDialog takes the view.
        View view = getLayoutInflater().inflate(R.layout.layout_add_contact, scrollView, false);
        AlertDialog dialog = new AlertDialog.Builder(CdrOnlineDetailActivity.this).create();
        dialog.setView(view);
        dialog.show();

        // Each option dismisses this dialog before acting, and isAddMobile decides which screen
        // opens.
        view.findViewById(R.id.add_to_tv).setOnClickListener(v -> onAddToChosen(dialog, isAddMobile, v));
        view.findViewById(R.id.add_new_tv).setOnClickListener(v -> onAddNewChosen(dialog, isAddMobile, v));
    }

    /**
     * 可添加到移动联系人，可添加到pbx联系人
     */
    private void showAddSelectDialog() {
        // Inflated the same way as the add dialog; each option dismisses this dialog and opens
        // showAddContactDialog for its kind.
        View view = getLayoutInflater().inflate(R.layout.layout_add_select, scrollView, false);
        AlertDialog dialog = new AlertDialog.Builder(CdrOnlineDetailActivity.this).create();
        dialog.setView(view);
        dialog.show();

        view.findViewById(R.id.tv_add2mobile).setOnClickListener(v -> onAddToMobileChosen(dialog, v));
        view.findViewById(R.id.tv_add2contacts).setOnClickListener(v -> onAddToContactsChosen(dialog, v));
    }
}
