/*
 * Shows the information page for one chat session, built from the session snapshot that
 * ConversationManager caches before this screen opens. findView reads that cache once and works
 * out the channel, the from and to numbers, and the user. It fills a list of detail rows, then
 * shows either an add-to-contacts card or a tappable header that leads to contact details. Live
 * chat and Facebook sessions fetch extra info in background tasks before the list is shown.
 * Dealt-with, transfer, mute and archive actions first check the connection and a login system
 * flag, then call ConversationManager off the main thread, updating the shared ConversationVo only
 * on success. Returning from adding or creating a contact refetches the user to refresh the header
 * and the cache.
 */
package com.jaltalin.linkus.message.info;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.viewbinding.ViewBinding;

import cloud.aioc.defaultdialer.R;

import com.alibaba.fastjson.JSON;
import com.jaltalin.linkus.business.main.directory.contacts.AddToContactsActivity;
import com.jaltalin.linkus.business.main.directory.contacts.detail.ContactsDetailFragment;
import com.jaltalin.linkus.business.main.directory.contacts.modify.CreateContactActivity;
import com.jaltalin.linkus.business.main.directory.ext.detail.ExtensionDetailFragment;
import com.jaltalin.linkus.databinding.ActivityMessageInfoBinding;
import com.jaltalin.linkus.libs.base.ToolBarBindingActivity;
import com.jaltalin.linkus.libs.utils.BackgroundTask;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.libs.utils.DialogUtils;
import com.jaltalin.linkus.libs.utils.ToastUtils;
import com.jaltalin.linkus.message.transfer.MessageTransferActivity;
import com.jaltalin.linkus.message.vo.CnvCacheVo;
import com.jaltalin.linkus.message.vo.CnvInfoVo;
import com.jaltalin.linkus.message.vo.ConversationVo;
import com.jaltalin.linkus.message.vo.PreChatFormVo;
import com.jaltalin.linkus.message.vo.UserVo;
import com.jaltalin.linkus.model.ExtensionModel;
import com.jaltalin.linkus.model.ExternalModel;
import com.jaltalin.linkus.model.PhotoModel;
import com.jaltalin.linkus.model.ResultModel;

import app.call.ConversationManager;
import app.call.LoginManager;

import app.extension.sync.ExtensionManager;

import app.manager.ErrorReporter;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import app.listitem.ListItemModel;

import prompt.PromptUtils;

public class MessageInfoActivity extends ToolBarBindingActivity<ActivityMessageInfoBinding> {
    /**
     * Request codes for screens started for a result: adding to an existing contact and creating a
     * new one are handled alike, while a transfer closes this screen.
     */
    private static final int REQ_INFO_TRANSFER   = 100010;
    private static final int REQ_INFO_CONTACT_ADD   = 100011;
    private static final int REQ_INFO_CREATE = 100012;

    /**
     * Set once in findView; the contact-result handler and openContactDetail later read it, and
     * the handler rewrites its name, user and conversation.
     */
    private CnvCacheVo cacheVo;

    @Override
    public ViewBinding createViewBinding() {
        return ActivityMessageInfoBinding.inflate(getLayoutInflater());
    }

    @Override
    public void findView() {
        setActionBarTitle(R.string.im_chat_information);
        cacheVo = ConversationManager.getInstance().getCnvCache();
        // Without a cached session nothing below runs, leaving only the title set.
        if(cacheVo == null) {
            return;
        }
        String sessionType = cacheVo.getType();
        String name = cacheVo.getName();
        String did = cacheVo.getDid_number();
        String contactNo = cacheVo.getTo();
        ConversationVo conversationVo = cacheVo.getConversationVo();
        UserVo userVo;
        // With a conversation, its type, recipient number and user source take precedence over the
        // cache's plain fields, and the fourth and fifth cards are shown; without one the cache's
        // user and numbers are used and both cards are hidden.
        if (conversationVo != null) {
            sessionType = conversationVo.getType();
            userVo = conversationVo.getTo_user();
            contactNo = userVo.getUser_no();
            String userSource = userVo.getUser_source();
            // The sending number is the part of user_source before the first dot, e.g. "1000.x"
            // gives "1000"; with no dot, or a dot at index 0, the cache's did_number stays.
            int index = userSource.indexOf(".");
            if (index > 0) {
                did = userSource.substring(0, index);
            }
            getBinding().cvFourth.setVisibility(View.VISIBLE);
            getBinding().cvFifth.setVisibility(View.VISIBLE);
            // The dealt-with row shows only while the conversation is not yet dealt with; a
            // pickable conversation hides it again further down.
            boolean is_dealtwith = conversationVo.getIs_dealtwith() == 1;
            getBinding().llDealtWith.setVisibility(is_dealtwith ? View.GONE : View.VISIBLE);
            getBinding().cbMuteNotification.setChecked(conversationVo.getIs_muted() == 1);
            getBinding().cbMessageArchive.setChecked(conversationVo.getIs_archived() == 1);
        } else {
            userVo = cacheVo.getUserVo();
            getBinding().cvFourth.setVisibility(View.GONE);
            getBinding().cvFifth.setVisibility(View.GONE);
        }
        List<ListItemModel> listItemModels = new ArrayList<>();
        // The From row is skipped for Facebook, and the To row for both live chat and Facebook,
        // whose detail rows come from getConversationInfo in the loaders below.
        if (!TextUtils.isEmpty(did) && !Objects.equals(sessionType, "facebook")) {
            listItemModels.add(new ListItemModel(R.string.message_from, did));
        }
        if (!TextUtils.isEmpty(contactNo) && !Objects.equals(sessionType, "livechat") && !Objects.equals(sessionType, "facebook")) {
            listItemModels.add(new ListItemModel(R.string.message_to, contactNo));
        }
        // Copy kept because contactNo is reassigned above, and the click lambda below needs an
        // effectively final variable.
        String finalContactNo = contactNo;
        // Every branch inserts the channel icon row at index 0 so it heads the list. Live chat and
        // Facebook hand the list to a background loader that shows it after appending fetched
        // rows. WhatsApp and all other types (given the SMS icon) show the list at once, adding a
        // session source row when the conversation's source has a name.
        switch (sessionType) {
            case "livechat":
                listItemModels.add(0, new ListItemModel(R.string.message_channel_type, R.mipmap.icon_chat_type_livechat_big));
                loadLivechatInfo(conversationVo, userVo, listItemModels);
                break;
            case "facebook":
                listItemModels.add(0, new ListItemModel(R.string.message_channel_type, R.mipmap.icon_chat_type_facebook_big));
                loadFacebookInfo(conversationVo, listItemModels);
                break;
            case "whatsapp":
                listItemModels.add(0, new ListItemModel(R.string.message_channel_type, R.mipmap.icon_chat_type_whatapp_big));
                if (conversationVo != null) {
                    if (conversationVo.getSource() != null && !TextUtils.isEmpty(conversationVo.getSource().getName())) {
                        listItemModels.add(new ListItemModel(R.string.message_session_source, conversationVo.getSource().getName()));
                    }
                }
                showDetailList(listItemModels);
                break;
            default:
                listItemModels.add(0, new ListItemModel(R.string.message_channel_type, R.mipmap.icon_chat_type_sms_big));
                if (conversationVo != null) {
                    if (conversationVo.getSource() != null && !TextUtils.isEmpty(conversationVo.getSource().getName())) {
                        listItemModels.add(new ListItemModel(R.string.message_session_source, conversationVo.getSource().getName()));
                    }
                }
                showDetailList(listItemModels);
                break;
        }

        // Unknown users get the add-to-contacts card and no arrow; known users get a tappable
        // header that opens their contact detail. Facebook users are drawn from the avatar URL, or
        // else the photo path, and no add-to-contacts listener is set for them here.
        if (isUnknownUser(userVo)) {
            getBinding().cvBottom.setVisibility(View.VISIBLE);
            getBinding().ivArrow.setVisibility(View.GONE);
            if (sessionType.equals("facebook")) {
                if (userVo != null && !TextUtils.isEmpty(userVo.getAvatar())) {
                    getBinding().ivPhoto.loadAvatar(userVo.getAvatar());
                } else if (userVo != null) {
                    getBinding().ivPhoto.loadPhoto(userVo.getPhotoPath());
                }
            } else {
                String fData;
                if (userVo == null) {
                    // avatar text: the last three characters of the number
                    int length = contactNo.length();
                    // E.g. "5551234" (length 7) gives "234"; numbers of three characters or fewer
                    // are used whole.
                    String nameFirstItem = length > 3 ? contactNo.substring(length - 3, length) : contactNo;
                    // The text avatar is passed to loadPhoto as a JSON-serialized PhotoModel, the
                    // same form the contact-result handler uses.
                    fData = JSON.toJSONString(new PhotoModel(ErrorReporter.getFilePath("uploadphoto2.jpg"), nameFirstItem, true));
                } else {
                    fData = userVo.getPhotoPath();
                }
                getBinding().ivPhoto.loadPhoto(fData);
                getBinding().tvAdd2contacts.setOnClickListener(view -> onAddContactClick(finalContactNo, view));
            }
        } else {
            getBinding().ivPhoto.loadPhoto(userVo.getPhotoPath());
            getBinding().cvBottom.setVisibility(View.GONE);
            getBinding().ivArrow.setVisibility(View.VISIBLE);
            getBinding().llTop.setOnClickListener(v -> openContactDetail(cacheVo));
        }
        // Runs after the earlier visibility choice so that a pickable conversation hides the
        // dealt-with row whatever its dealt-with flag is.
        if(conversationVo != null && conversationVo.isPickAble()) {
            getBinding().llDealtWith.setVisibility(View.GONE);
        }
        getBinding().tvName.setText(name);
        // Listeners are bound even when conversationVo is null; in that case the dealt-with, mute
        // and archive paths make no server call.
        bindActionListeners(conversationVo);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled; a cancelled screen leaves this one as it is.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQ_INFO_TRANSFER:
                    // A completed transfer is passed back to this screen's caller as RESULT_OK,
                    // and this screen closes.
                    setResult(RESULT_OK, new Intent());
                    finish();
                    break;
                case REQ_INFO_CONTACT_ADD:
                case REQ_INFO_CREATE:
                    // After a contact is added or created, the session's user is fetched again so
                    // the header can switch from the add-to-contacts card to a link into that
                    // contact.
                    BackgroundTask<Void, Void, ResultModel> task = new BackgroundTask<Void, Void, ResultModel>() {

                        @Override
                        protected ResultModel doInBackground(Void... voids) {
                            // With a conversation it is refetched by id; otherwise it is looked up
                            // by the cache's did number, recipient and channel.
                            if (cacheVo.getConversationVo() != null) {
                                return ConversationManager.getInstance().fetchConversation(cacheVo.getConversationVo().getId());
                            } else {
                                return ConversationManager.getInstance().queryConversationByDid(cacheVo.getDid_number(), cacheVo.getTo(), cacheVo.getChannel());
                            }
                        }

                        @Override
                        protected void onPostExecute(ResultModel model) {
                            closeProgressDialog();
                            if (model != null && model.isSuccess() && model.getObject() != null) {
                                UserVo user_info;
                                // A ConversationVo result also replaces the cached conversation;
                                // any other result is read as a CnvInfoVo, and its user_info is
                                // taken.
                                if(model.getObject() instanceof ConversationVo) {
                                    ConversationVo conversationVo = (ConversationVo) model.getObject();
                                    user_info = conversationVo.getTo_user();
                                    cacheVo.setConversationVo(conversationVo);
                                    cacheVo.setUserVo(user_info);
                                } else {
                                    CnvInfoVo cnvInfoVo = (CnvInfoVo) model.getObject();
                                    user_info = cnvInfoVo.getUser_info();
                                }
                                // Contact type "company" maps to 0 and anything else to -1, the
                                // same mapping openContactDetail uses; contact_id must parse as an
                                // int or parseInt throws.
                                int contactType = Objects.equals(user_info.getContact_type(), "company") ? 0 : -1;
                                int contact_id = Integer.parseInt(user_info.getContact_id());
                                cacheVo.setName(user_info.getName());
                                cacheVo.setUserVo(user_info);
                                // The header is redrawn with a PhotoModel built from the contact's
                                // name rather than from the number.
                                PhotoModel photoModel = new PhotoModel(ErrorReporter.getFilePath("uploadphoto2.jpg"), user_info.getName(), false);
                                getBinding().ivPhoto.loadPhoto(JSON.toJSONString(photoModel));
                                getBinding().tvName.setText(user_info.getName());
                                getBinding().cvBottom.setVisibility(View.GONE);
                                getBinding().ivArrow.setVisibility(View.VISIBLE);
                                // The contact id and type are captured as locals, so the header
                                // opens this contact regardless of later changes to the cache.
                                getBinding().llTop.setOnClickListener(view -> ContactsDetailFragment.start(MessageInfoActivity.this.activity, contact_id, contactType));
                            }
                        }

                        @Override
                        protected void onPreExecute() {
                            showProgressDialog();
                        }
                    };
                    task.execute();
                    break;
            }
        }
    }

    /**
     * Fetches Facebook session info and appends the user number (under the PSID label), the page
     * name and the session source rows before showing the list.
     */
    private void loadFacebookInfo(ConversationVo conversationVo, List<ListItemModel> models) {
        // A chat not yet started has no conversation to fetch, so the rows built so far show.
        if (conversationVo == null) {
            showDetailList(models);
            return;
        }
        BackgroundTask<Void, Void, ResultModel> task = new BackgroundTask<Void, Void, ResultModel>() {

            @Override
            protected ResultModel doInBackground(Void... voids) {
                return ConversationManager.getInstance().getConversationInfo(conversationVo.getId());
            }

            @Override
            protected void onPostExecute(ResultModel resultModel) {
                super.onPostExecute(resultModel);
                closeProgressDialog();
                // A null result only closes the progress dialog, leaving the list unshown.
                if (resultModel != null) {
                    if (resultModel.isSuccess()) {
                        CnvInfoVo cnvInfoVo = (CnvInfoVo) resultModel.getObject();
                        if (!TextUtils.isEmpty(cnvInfoVo.getUser_info().getUser_no())) {
                            ListItemModel listItemModel = new ListItemModel(R.string.message_facebook_psid, cnvInfoVo.getUser_info().getUser_no());
                            models.add(listItemModel);
                        }
                        if (!TextUtils.isEmpty(cnvInfoVo.getPage_name())) {
                            ListItemModel listItemModel = new ListItemModel(R.string.message_facebook_page, cnvInfoVo.getPage_name());
                            models.add(listItemModel);
                        }

                        // conversationVo is non-null here, since the null case returned early.
                        if (conversationVo != null) {
                            if (conversationVo.getSource() != null && !TextUtils.isEmpty(conversationVo.getSource().getName())) {
                                ListItemModel listItemModel = new ListItemModel(R.string.message_session_source, conversationVo.getSource().getName());
                                models.add(listItemModel);
                            }
                        }
                        showDetailList(models);
                        // The add-to-contacts link is hidden once Facebook info has loaded.
                        getBinding().tvAdd2contacts.setVisibility(View.GONE);
                    } else {
                        // On failure, a retry view re-runs this loader with the same list; nothing
                        // was appended on this path, so a retry does not duplicate rows.
                        setReTryStateView(R.mipmap.icon_default_message, R.string.contacts_data_error, R.string.public_reload, R.drawable.selector_button_blue, view -> loadFacebookInfo(conversationVo, models));
                    }
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showProgressDialog();
            }
        };
        task.execute();
    }

    /**
     * Fetches live chat info and appends the channel name, website domain and session source rows.
     * It then fills the pre-chat form card and decides whether an unknown visitor can be added to
     * contacts from it.
     */
    private void loadLivechatInfo(ConversationVo conversationVo, UserVo userVo, List<ListItemModel> models) {
        // A chat not yet started has no conversation to fetch, so the rows built so far show.
        if (conversationVo == null) {
            showDetailList(models);
            return;
        }
        BackgroundTask<Void, Void, ResultModel> task = new BackgroundTask<Void, Void, ResultModel>() {

            @Override
            protected ResultModel doInBackground(Void... voids) {
                return ConversationManager.getInstance().getConversationInfo(conversationVo.getId());
            }

            @Override
            protected void onPostExecute(ResultModel resultModel) {
                super.onPostExecute(resultModel);
                closeProgressDialog();
                if (resultModel != null) {
                    if (resultModel.isSuccess()) {
                        // The pre-chat views are made visible first and set again below, once the
                        // form's content is known.
                        getBinding().tvPreChatForm.setVisibility(View.VISIBLE);
                        getBinding().cvThird.setVisibility(View.VISIBLE);
                        CnvInfoVo cnvInfoVo = (CnvInfoVo) resultModel.getObject();
                        if (!TextUtils.isEmpty(cnvInfoVo.getChannel_name())) {
                            ListItemModel listItemModel = new ListItemModel(R.string.message_livechat_name, cnvInfoVo.getChannel_name());
                            models.add(listItemModel);
                        }

                        if (!TextUtils.isEmpty(cnvInfoVo.getWebsite_domain())) {
                            ListItemModel listItemModel = new ListItemModel(R.string.message_livechat_domain, cnvInfoVo.getWebsite_domain());
                            models.add(listItemModel);
                        }

                        if (conversationVo != null) {
                            if (conversationVo.getSource() != null && !TextUtils.isEmpty(conversationVo.getSource().getName())) {
                                ListItemModel listItemModel = new ListItemModel(R.string.message_session_source, conversationVo.getSource().getName());
                                models.add(listItemModel);
                            }
                        }
                        showDetailList(models);
                        // The card stays visible only if the form has at least one of name, phone
                        // or email; each field row inside it is then hidden when its value is
                        // empty.
                        if(cnvInfoVo.getPre_chat_form() != null &&
                                (!TextUtils.isEmpty(cnvInfoVo.getPre_chat_form().getName()) || !TextUtils.isEmpty(cnvInfoVo.getPre_chat_form().getPhone()) || !TextUtils.isEmpty(cnvInfoVo.getPre_chat_form().getEmail())) ) {
                            getBinding().cvThird.setVisibility(View.VISIBLE);
                            getBinding().tvPreChatForm.setVisibility(View.VISIBLE);
                        } else {
                            getBinding().cvThird.setVisibility(View.GONE);
                            getBinding().tvPreChatForm.setVisibility(View.GONE);
                        }
                        if (cnvInfoVo.getPre_chat_form() != null) {
                            if (TextUtils.isEmpty(cnvInfoVo.getPre_chat_form().getName())) {
                                getBinding().llPreChatName.setVisibility(View.GONE);
                            } else {
                                getBinding().tvPreChatNameValue.setText(cnvInfoVo.getPre_chat_form().getName());
                            }
                            if (TextUtils.isEmpty(cnvInfoVo.getPre_chat_form().getEmail())) {
                                getBinding().llPreChatEmail.setVisibility(View.GONE);
                            } else {
                                getBinding().tvPreChatEmailValue.setText(cnvInfoVo.getPre_chat_form().getEmail());
                            }
                            if (TextUtils.isEmpty(cnvInfoVo.getPre_chat_form().getPhone())) {
                                getBinding().clPreChatPhone.setVisibility(View.GONE);
                            } else {
                                getBinding().tvPreChatPhoneValue.setText(cnvInfoVo.getPre_chat_form().getPhone());
                            }
                        }

                        // For an unknown visitor, adding to contacts is offered only when the
                        // pre-chat form has an email; the dialog then passes the form's phone and
                        // email on instead of the contact number.
                        if(isUnknownUser(userVo)) {
                            if (cnvInfoVo.getPre_chat_form() == null || TextUtils.isEmpty(cnvInfoVo.getPre_chat_form().getEmail())) {
                                getBinding().tvAdd2contacts.setVisibility(View.GONE);
                            } else {
                                getBinding().tvAdd2contacts.setVisibility(View.VISIBLE);
                                getBinding().tvAdd2contacts.setOnClickListener((v) -> {showPreChatForm(cnvInfoVo, v);});
                            }
                        }
                    } else {
                        // Same retry pattern as the Facebook loader: a failed fetch appended no
                        // rows, so re-running with the same list does not duplicate any.
                        setReTryStateView(R.mipmap.icon_default_message, R.string.contacts_data_error, R.string.public_reload, R.drawable.selector_button_blue, view -> loadLivechatInfo(conversationVo, userVo, models));
                    }
                }
            }

            private void showPreChatForm(CnvInfoVo cnvInfoVo, View v) {
                showPreChatAddDialog(cnvInfoVo.getPre_chat_form());
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showProgressDialog();
            }
        };
        task.execute();
    }

    /**
     * Flags only the final row through setChecked: with 4 rows, only index 3 gets true and each
     * earlier row is reset to false. A new adapter replaces the old one, so rows that a loader
     * appends appear only when this is called again.
     */
    private void showDetailList(List<ListItemModel> models) {
        if (CollectionUtils.isNotEmpty(models)) {
            for (int i = 0; i < models.size(); i++) {
                ListItemModel listItemModel = models.get(i);
                listItemModel.setChecked(i == models.size() - 1);
            }
        }
        SessionDetailAdapter adapter = new SessionDetailAdapter(models);
        getBinding().rvSessionDetail.setAdapter(adapter);
    }

    /**
     * A user counts as unknown when absent or without a username, when of type 5 with an empty
     * contact type or a contact id of "0", or when of type 4.
     */
    private boolean isUnknownUser(final UserVo userVo) {
        return userVo == null || TextUtils.isEmpty(userVo.getUsername()) ||
                (userVo.getUser_type() == 5 && (TextUtils.isEmpty(userVo.getContact_type()) || Objects.equals(userVo.getContact_id(), "0"))) ||
                userVo.getUser_type() == 4;
    }

    /**
     * Each listener captures the conversation passed in, so the handlers act on the same
     * ConversationVo object that findView read from the cache.
     */
    private void bindActionListeners(ConversationVo conversationVo) {
        getBinding().tvDealtWith.setOnClickListener(view -> onDealtWithClick(conversationVo, view));
        getBinding().tvTransfer.setOnClickListener(view -> onTransferClick(conversationVo, view));
        getBinding().cbMuteNotification.setOnClickListener(view -> onMuteClick(conversationVo, view));
        getBinding().cbMessageArchive.setOnClickListener(view -> onArchiveClick(conversationVo, view));
    }

    private void onAddContactClick(String contactNo, View view) {
        showAddContactDialog(contactNo);
    }

    /**
     * Dealt-with, transfer, mute and archive clicks all refuse when ConversationManager is not
     * connected or LoginManager's system flag is set, checked in that order, with a different
     * message for each.
     */
    private void onDealtWithClick(ConversationVo conversationVo, View view) {
        if (!ConversationManager.getInstance().isConnected()) {
            showToast(R.string.message_tip_chat_stop);
            return;
        }
        if (LoginManager.getInstance().isSystemFlagSet()) {
            ToastUtils.show(R.string.im_tip_disaster_recovery);
            return;
        }
        // llDealtWith is passed on so that MarkDealtWithTask can hide the row after success.
        showDealtWithDialog(conversationVo, this, getBinding().llDealtWith);
    }

    private void showDealtWithDialog(ConversationVo conversationVo, Context context, View view) {
        // Confirming runs markDealtWith; the cancel button has no listener.
        DialogUtils.showConfirmDialog(context, 0,
                R.string.message_session_closed_tip, R.string.setting_confirm, R.string.public_cancel, (dialog, which) -> markDealtWith(conversationVo, view, dialog, which), null, false);
    }

    private void markDealtWith(ConversationVo conversationVo, View view, DialogInterface dialog, int which) {
        // A null conversation starts no task, so nothing changes.
        if (conversationVo != null) {
            new MarkDealtWithTask(this, conversationVo, view).execute();
        }
    }

    private void onTransferClick(ConversationVo conversationVo, View view) {
        if (!ConversationManager.getInstance().isConnected()) {
            showToast(R.string.message_tip_chat_stop);
            return;
        }
        if (LoginManager.getInstance().isSystemFlagSet()) {
            ToastUtils.show(R.string.im_tip_disaster_recovery);
            return;
        }
        openTransfer(conversationVo);
    }

    private void onMuteClick(ConversationVo conversationVo, View view) {
        // The checkbox has already toggled when the click arrives, so checked is the requested
        // state; a refusal below flips it back to undo the tap.
        boolean checked = getBinding().cbMuteNotification.isChecked();
        if (!ConversationManager.getInstance().isConnected()) {
            getBinding().cbMuteNotification.setChecked(!checked);
            showToast(R.string.message_tip_chat_stop);
            return;
        }
        if (LoginManager.getInstance().isSystemFlagSet()) {
            getBinding().cbMuteNotification.setChecked(!checked);
            ToastUtils.show(R.string.im_tip_disaster_recovery);
            return;
        }
        updateMuted(conversationVo, checked);
    }

    private void onArchiveClick(ConversationVo conversationVo, View view) {
        // Same toggle-and-undo handling as onMuteClick, applied to the archive checkbox.
        boolean checked = getBinding().cbMessageArchive.isChecked();
        if (!ConversationManager.getInstance().isConnected()) {
            getBinding().cbMessageArchive.setChecked(!checked);
            showToast(R.string.message_tip_chat_stop);
            return;
        }
        if (LoginManager.getInstance().isSystemFlagSet()) {
            getBinding().cbMessageArchive.setChecked(!checked);
            ToastUtils.show(R.string.im_tip_disaster_recovery);
            return;
        }
        updateArchived(conversationVo, checked);
    }

    private void openTransfer(ConversationVo conversationVo) {
        MessageTransferActivity.start(activity, conversationVo.getId());
    }

    /**
     * Callers open this screen for a result with REQ_INFO_CONTACT_ADD; the session to show must
     * already be in ConversationManager's cache, because findView reads it from there.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, MessageInfoActivity.class);
        activity.startActivityForResult(intent, REQ_INFO_CONTACT_ADD);
    }

    /**
     * Offers adding the number to an existing contact or to a new one; each option dismisses the
     * dialog before starting the next screen, whose result comes back to onActivityResult.
     */
    private void showAddContactDialog(String contactNo) {
        View view = getLayoutInflater().inflate(R.layout.layout_add_contact, getBinding().cl, false);
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setView(view);
        alertDialog.show();
        view.findViewById(R.id.add_to_tv).setOnClickListener(v -> onAddToExistingContact(alertDialog, contactNo, v));
        view.findViewById(R.id.add_new_tv).setOnClickListener(v -> onAddToNewContact(alertDialog, contactNo, v));
    }

    /**
     * Same dialog layout as showAddContactDialog, but both options carry the pre-chat form.
     */
    private void showPreChatAddDialog(PreChatFormVo preChatFormVo) {
        View view = getLayoutInflater().inflate(R.layout.layout_add_contact, getBinding().cl, false);
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setView(view);
        alertDialog.show();
        view.findViewById(R.id.add_to_tv).setOnClickListener(v -> onPreChatAddToExistingContact(alertDialog, preChatFormVo, v));
        view.findViewById(R.id.add_new_tv).setOnClickListener(v -> onPreChatAddToNewContact(alertDialog, preChatFormVo, v));
    }

    private void onAddToExistingContact(AlertDialog alertDialog, String contactNo, View v) {
        alertDialog.dismiss();
        AddToContactsActivity.startForResult(this, contactNo, "", REQ_INFO_CONTACT_ADD);
    }

    private void onPreChatAddToExistingContact(AlertDialog alertDialog, PreChatFormVo preChatFormVo, View v) {
        alertDialog.dismiss();
        // Passes the form's phone and email where the number path passes a number and an empty
        // email.
        AddToContactsActivity.startForResult(this, preChatFormVo.getPhone(), preChatFormVo.getEmail(), REQ_INFO_CONTACT_ADD);
    }

    private void onAddToNewContact(AlertDialog alertDialog, String contactNo, View v) {
        alertDialog.dismiss();
        ExternalModel externalModel = new ExternalModel(contactNo);
        // The new-contact screen gets the number wrapped in an ExternalModel and reports back with
        // REQ_INFO_CREATE.
        CreateContactActivity.startFromExternalForResult(activity, externalModel, REQ_INFO_CREATE);
    }

    private void onPreChatAddToNewContact(AlertDialog alertDialog, PreChatFormVo preChatFormVo, View v) {
        alertDialog.dismiss();
        CreateContactActivity.startFromPreChat(activity, preChatFormVo, REQ_INFO_CREATE);
    }

    /**
     * The conversation's recipient takes precedence over the cached user, and contact_id must
     * parse as an int. Extensions open from the local extension list, and nothing opens if the id
     * is not found there; all other contacts open contact detail with type 0 for "company" and -1
     * otherwise.
     */
    private void openContactDetail(CnvCacheVo cacheVo) {
        ConversationVo conversationVo = cacheVo.getConversationVo();
        UserVo userVo = cacheVo.getUserVo();
        if (conversationVo != null) {
            userVo = conversationVo.getTo_user();
        }
        int contactId = Integer.parseInt(userVo.getContact_id());
        if (Objects.equals(userVo.getContact_type(), "extension")) {
            ExtensionModel extensionModel = ExtensionManager.getInstance().getExtensionById(contactId);
            if (extensionModel != null) {
                ExtensionDetailFragment.start(activity, extensionModel);
            }
        } else {
            int contactType = Objects.equals(userVo.getContact_type(), "company") ? 0 : -1;
            ContactsDetailFragment.start(activity, contactId, contactType);
        }
    }

    /**
     * Saves the mute state off the main thread. On success the local flag follows; on failure an
     * error toast shows and the checkbox is reset to !isMute, its state before the tap. A null
     * result only closes the progress dialog, and a null conversation starts nothing.
     */
    private void updateMuted(ConversationVo conversationVo, boolean isMute) {
        if (conversationVo != null) {
            BackgroundTask<Void, Void, ResultModel> task = new BackgroundTask<Void, Void, ResultModel>() {
                @Override
                protected void onPreExecute() {
                    showProgressDialog(R.string.public_saving);
                }

                @Override
                protected void onPostExecute(ResultModel resultModel) {
                    super.onPostExecute(resultModel);
                    closeProgressDialog();
                    if (resultModel != null) {
                        if (resultModel.isSuccess()) {
                            PromptUtils.showSuccess(R.string.public_succeed);
                            conversationVo.setIs_muted(isMute ? 1 : 0);
                        } else {
                            int errorStringRes = ConversationManager.getInstance().errorToStringRes(resultModel.getCode());
                            showToast(errorStringRes);
                            getBinding().cbMuteNotification.setChecked(!isMute);
                        }
                    }

                }

                @Override
                protected ResultModel doInBackground(Void... voids) {
                    return ConversationManager.getInstance().setMuted(conversationVo.getId(), isMute);
                }
            };

            task.execute();
        }
    }

    /**
     * Same flow as updateMuted, applied to the archive flag through archiveConversation and the
     * archive checkbox.
     */
    private void updateArchived(ConversationVo conversationVo, boolean isArchive) {
        if (conversationVo != null) {
            BackgroundTask<Void, Void, ResultModel> task = new BackgroundTask<Void, Void, ResultModel>() {
                @Override
                protected void onPreExecute() {
                    showProgressDialog(R.string.public_saving);
                }

                @Override
                protected void onPostExecute(ResultModel resultModel) {
                    super.onPostExecute(resultModel);
                    closeProgressDialog();
                    if (resultModel != null) {
                        if (resultModel.isSuccess()) {
                            PromptUtils.showSuccess(R.string.public_succeed);
                            conversationVo.setIs_archived(isArchive ? 1 : 0);
                        } else {
                            int errorStringRes = ConversationManager.getInstance().errorToStringRes(resultModel.getCode());
                            showToast(errorStringRes);
                            getBinding().cbMessageArchive.setChecked(!isArchive);
                        }
                    }
                }

                @Override
                protected ResultModel doInBackground(Void... voids) {
                    return ConversationManager.getInstance().archiveConversation(conversationVo.getId(), isArchive);
                }
            };

            task.execute();
        }
    }
}
