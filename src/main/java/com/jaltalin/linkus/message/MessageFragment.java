/*
 * Runs one chat screen. It takes the cached conversation from ConversationManager, builds the
 * message list controller and the input panel around a shared ChatContext, and switches the pickup
 * card, the Facebook tag panel and the toolbar buttons to match the conversation's state. findView
 * sets things up in this order: keyboard listener, photo picker registration, argument parsing,
 * then a background fetch that refreshes cnvCache and calls updateConversationState. EventBus
 * handlers run on the main thread. They update the list and the read status, re-check the state,
 * and close the screen when another operator picks up or transfers the conversation. cnvCache,
 * messageContext, messageListAdapter and inputPanel are created in parseIntent, and the later
 * methods rely on them.
 */
package com.jaltalin.linkus.message;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import org.greenrobot.eventbus.EventBus;

import popup.Popup;

import cloud.aioc.defaultdialer.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.jaltalin.linkus.im.common.util.file.FileUtil;
import com.jaltalin.linkus.libs.base.BaseFragment;
import com.jaltalin.linkus.libs.utils.BackgroundTask;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.libs.utils.ToastUtils;
import com.jaltalin.linkus.libs.widget.HorizontalRecyclerView;
import com.jaltalin.linkus.libs.widget.IconSpan;
import com.jaltalin.linkus.message.facebook.FacebookTagItem;
import com.jaltalin.linkus.message.facebook.TagDetailPopupView;
import com.jaltalin.linkus.message.facebook.TagFacebookAdapter;
import com.jaltalin.linkus.message.info.MessageInfoActivity;
import com.jaltalin.linkus.message.list.MessageListController;
import com.jaltalin.linkus.message.vo.CallInfoVo;
import com.jaltalin.linkus.message.vo.CnvCacheVo;
import com.jaltalin.linkus.message.vo.CnvOperatorVo;
import com.jaltalin.linkus.message.vo.ConversationVo;
import com.jaltalin.linkus.message.vo.MsgWrapVo;
import com.jaltalin.linkus.message.vo.MsgsVo;
import com.jaltalin.linkus.model.ResultModel;

import app.call.CallManager;
import app.call.ConversationManager;
import app.call.LoginManager;

import app.brand.FileCopier;

import app.chat.action.AlbumAction;
import app.chat.action.CameraAction;
import app.chat.action.ChatAction;
import app.chat.action.FileAction;
import app.chat.action.VoiceCallAction;

import app.message.ui.InputPanel;

import app.task.TaskPoolManager;

import chat.ChatContext;
import chat.MessageView;

import event.ChatUnreadCountEvent;
import event.LiveChatReadStatusEvent;
import event.MessageStatusEvent;
import event.MsgFileDownloadEvent;

import media.MediaSender;

import log.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Passed as the view into ChatContext, so sendMessage, onInputPanelExpand and
 * shouldCollapseInputPanel are the callbacks that the list and the input panel use to reach this
 * screen.
 */
public class MessageFragment extends BaseFragment implements MessageView {

    /**
     * Created once in parseIntent; a later parseIntent call keeps the same controller and only
     * swaps its chat context.
     */
    private MessageListController messageListAdapter; //Message list

    /**
     * Taken from ConversationManager in parseIntent. Its conversation object may be null, and then
     * no fetch runs unless the screen was opened from a push.
     */
    protected CnvCacheVo cnvCache;
    /**
     * Read from the "extra_is_push" argument; it decides whether the fetch uses the cached cnvId
     * or the id of the cached conversation object.
     */
    private boolean fromPush = false;

    /**
     * Stays null when the system photo picker is unavailable; it is handed to AlbumAction as is.
     */
    private ActivityResultLauncher<PickVisualMediaRequest> photoPickerLauncher = null;

    /**
     * Static, so the last measured height carries over to the next instance of this screen; it is
     * only rewritten when the keyboard goes from hidden to shown.
     */
    private static int keyboardHeight;

    private InputPanel inputPanel;
    private View rootView;
    private CardView pickupTipCard;
    private TextView facebookTagText;
    private HorizontalRecyclerView facebookTagList;
    private LinearLayout facebookTagLayout;
    private ChatContext messageContext;
    /**
     * Previous keyboard state from the last layout pass, so the height is recorded only on the
     * hidden-to-shown transition.
     */
    private boolean keyboardVisible = false;

    public MessageFragment() {
        super(R.layout.fragment_message_base);
    }

    /**
     * Used for a Facebook conversation whose expire value is 0. Typing stays disabled until a tag
     * is chosen, and the tag text and list are built in a posted runnable after the panel is made
     * visible.
     */
    private void showFacebookTagLayout() {
        setRightIv(R.drawable.ic_toolbar_menu, view -> onFacebookMenuClicked(view));
        pickupTipCard.setVisibility(View.GONE);
        facebookTagLayout.setVisibility(View.VISIBLE);
        facebookTagLayout.post(() -> onFacebookPanelReady());
        inputPanel.setInputEnabled(!TextUtils.isEmpty(ConversationManager.getInstance().getTag()));
    }

    /**
     * Facebook conversations, and live chats whose can_call is 0, get one menu button and have any
     * chosen tag cleared; all other conversations get call and menu buttons. For example,
     * "livechat" with can_call 1 gets both buttons.
     */
    private void showActiveActions(ConversationVo conversationVo) {
        pickupTipCard.setVisibility(View.GONE);
        facebookTagLayout.setVisibility(View.GONE);
        inputPanel.setBottomVisible(true);
        inputPanel.setInputEnabled(true);
        if (Objects.equals(conversationVo.getType(), "facebook")
                || (Objects.equals(conversationVo.getType(), "livechat")
                && conversationVo.getCan_call() == 0)) {
            ConversationManager.getInstance().setTag(null);
            setRightIv(R.drawable.ic_toolbar_menu, view -> onActiveFacebookMenuClicked(view));
        } else {
            setDoubleRightIv(R.drawable.ic_toolbar_call, view -> onActiveCallClicked(view), R.drawable.ic_toolbar_menu, view -> onActiveMenuClicked(view));
        }
    }

    /**
     * Shows the pickup card and blocks typing until the conversation is picked up.
     */
    private void showPickupActions(ConversationVo conversationVo) {
        pickupTipCard.setVisibility(View.VISIBLE);
        facebookTagLayout.setVisibility(View.GONE);
        inputPanel.setInputEnabled(false);
        ((Button) pickupTipCard.findViewById(R.id.btn_pickup)).setOnClickListener(view -> onPickupButtonClicked(conversationVo, view));
        if (conversationVo != null && (Objects.equals(conversationVo.getType(), "facebook") || Objects.equals(conversationVo.getType(), "livechat"))) {
            setRightIv(R.drawable.ic_toolbar_menu, view -> onPickupFacebookMenuClicked(view));
        } else {
            setDoubleRightIv(R.drawable.ic_toolbar_call, view -> onPickupCallClicked(view), R.drawable.ic_toolbar_menu, view -> onPickupMenuClicked(view));
        }
    }

    /**
     * The order of the checks decides ties. A conversation with is_dealtwith 1 that is also
     * pickable shows the dealt-with state. A pickable Facebook conversation with expire 0 shows
     * the pickup card, not the tag panel.
     */
    private void updateConversationState(ConversationVo conversationVo) {
        if (conversationVo.getIs_dealtwith() == 1) {
            showDealtWithActions(conversationVo);
        } else if (conversationVo.isPickAble()) {
            showPickupActions(conversationVo);
        } else if ("facebook".equals(conversationVo.getType()) && conversationVo.getExpire() == 0) {
            showFacebookTagLayout();
        } else {
            showActiveActions(conversationVo);
        }
    }

    /**
     * Sets the toolbar before the conversation is fetched. Facebook always gets one menu button. A
     * live chat gets one only when it is pickable or dealt with. A null conversation or any other
     * type gets call and menu.
     */
    private void updateRightActions(ConversationVo conversationVo) {
        if (conversationVo != null && (Objects.equals(conversationVo.getType(), "facebook")
                || (Objects.equals(conversationVo.getType(), "livechat") && (conversationVo.isPickAble() || conversationVo.getIs_dealtwith() == 1)))) {
            setRightIv(R.drawable.ic_toolbar_menu, (view -> onRightMenuFacebookClicked(view)));
        } else {
            setDoubleRightIv(R.drawable.ic_toolbar_call, view -> onRightCallClicked(view), R.drawable.ic_toolbar_menu, view -> onRightMenuClicked(view));
        }
    }

    /**
     * Only applies before the conversation object is known, to messages this user sent. It matches
     * the event's request_id against the messages already in the list, so a just-sent message can
     * be recognised before its conversation id is available.
     */
    private boolean isPendingMessage(MsgsVo msg) {
        if (cnvCache.getConversationVo() == null && msg.isSend() && messageListAdapter != null && CollectionUtils.isNotEmpty(messageListAdapter.getMessages())) {
            for (MsgWrapVo wrapVo : messageListAdapter.getMessages()) {
                if (Objects.equals(wrapVo.getMsgsVo().getRequest_id(), msg.getRequest_id())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Treats the keyboard as shown when the visible frame is less than 80% of the decor view
     * height. Example: decor 2000 px and visible 1400 px give 0.7, so it is shown. With a 60 px
     * status bar the stored height is 2000 - 1400 - 60 = 540.
     */
    private void onKeyboardLayoutChanged(View decorView) {

        //Calculate the difference in height of the view window, the view height - it is the height of the keyboard
        Rect r = new Rect();
        decorView.getWindowVisibleDisplayFrame(r);
        int visibleHeight = r.bottom - r.top;
        int totalHeight = decorView.getHeight();
        boolean visible = ((double) visibleHeight / totalHeight < 0.8);

        //Get status bar height
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        int statusBarHeight = activity.getResources().getDimensionPixelSize(resourceId);

        // Measuring only on the transition stops later layout passes, made while the keyboard
        // stays open, from overwriting the height.
        if (visible && !keyboardVisible) {
            //If the keyboard state is changed from invisible to visible
            keyboardHeight = totalHeight - visibleHeight - statusBarHeight;
            if (inputPanel != null) {
                inputPanel.setKeyboardHeight(keyboardHeight);
            }
            Logger.info("keyboardHeight=%d", keyboardHeight);
        }
        keyboardVisible = visible;
    }

    /**
     * The click handlers below only route toolbar and card clicks: menus open MessageInfoActivity,
     * call buttons go to startCallOrChat, and the pickup button goes to pickupConversation.
     */
    private void onLiveChatMenuClicked(View view) {
        MessageInfoActivity.start(activity);
    }

    private void onDealtCallClicked(View view) {
        startCallOrChat(cnvCache);
    }

    private void onDealtMenuClicked(View view) {
        MessageInfoActivity.start(activity);
    }

    private void onFacebookMenuClicked(View view) {
        MessageInfoActivity.start(activity);
    }

    private void onFacebookPanelReady() {
        showFacebookTipAndTags();
    }

    private void onActiveFacebookMenuClicked(View view) {
        MessageInfoActivity.start(activity);
    }

    private void onActiveCallClicked(View view) {
        startCallOrChat(cnvCache);
    }

    private void onActiveMenuClicked(View view) {
        MessageInfoActivity.start(activity);
    }

    private void onPickupCallClicked(View view) {
        startCallOrChat(cnvCache);
    }

    private void onPickupMenuClicked(View view) {
        MessageInfoActivity.start(activity);
    }

    private void onPickupButtonClicked(ConversationVo conversationVo, View view) {
        pickupConversation(conversationVo);
    }

    private void onPickupFacebookMenuClicked(View view) {
        MessageInfoActivity.start(activity);
    }

    /**
     * Each picked URI is copied to a local file named from the URI path's file name plus an
     * extension looked up from its MIME type. The copied paths are then sent together as pictures
     * through the chat context.
     */
    private void onPhotosPicked(List<Uri> uris) {
        if (uris.isEmpty()) {
            Logger.info("PhotoPicker No media selected");
        } else {
            Logger.info("PhotoPicker Number of items selected: " + uris.size());
            List<String> picturePaths = new ArrayList<>();
            String filePath;
            for (Uri uri : uris) {
                String name = FileUtil.getFileNameFromPath(uri.getPath());
                String mimeType = getContext().getContentResolver().getType(uri);
                String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
                filePath = FileCopier.copyUriToFilePath(getActivity(), uri, name + "." + extension);
                Logger.info("PhotoPicker mimeType=" + mimeType + "  extension=" + extension);
                if (TextUtils.isEmpty(filePath)) {
                    // Stops at the first failed copy but keeps the earlier ones. For example, if
                    // the second of three URIs fails, only the first picture is sent.
                    break;
                }
                picturePaths.add(filePath);
            }
            // Returns without sending when nothing was copied, including when the very first copy
            // fails.
            if (!CollectionUtils.isNotEmpty(picturePaths)) {
                return;
            }
            MediaSender.sendPictures(activity, picturePaths, messageContext);
        }
    }


    private void onRightMenuFacebookClicked(View view) {
        MessageInfoActivity.start(activity);
    }

    private void onRightCallClicked(View view) {
        startCallOrChat(cnvCache);
    }

    private void onRightMenuClicked(View view) {
        MessageInfoActivity.start(activity);
    }

    /**
     * Toggles the selection. Tapping the current tag clears it, and tapping any other tag selects
     * it. The list is then reloaded from ConversationManager so the adapter shows the new
     * selection, and typing is allowed only while a tag is set. position indexes the tags list
     * captured when the panel was built.
     */
    private void onFacebookTagSelected(List<FacebookTagItem> tags, TagFacebookAdapter adapter, BaseQuickAdapter<?, ?> adapter1, View view, int position) {
        String tag = ConversationManager.getInstance().getTag();
        String findTag = tags.get(position).getText();
        if (TextUtils.isEmpty(tag) || !Objects.equals(tag, findTag)) {
            ConversationManager.getInstance().setTag(findTag);
        } else {
            ConversationManager.getInstance().setTag(null);
        }
        adapter.setList(ConversationManager.getInstance().getFacebookTags());
        adapter.notifyDataSetChanged();
        inputPanel.setInputEnabled(!TextUtils.isEmpty(ConversationManager.getInstance().getTag()));
    }

    /**
     * Shows a progress dialog and asks the server to pick up the conversation on a parallel
     * background task; the dialog closes on both cancel and completion.
     */
    private void pickupConversation(ConversationVo conversationVo) {
        showProgressDialog(-1);
        new BackgroundTask<Void, Void, ResultModel>() {
            @Override
            protected ResultModel doInBackground(Void... voids) {
                return ConversationManager.getInstance().pickupConversation(conversationVo.getId());
            }

            @Override
            protected void onCancelled(ResultModel resultModel) {
                super.onCancelled(resultModel);
                closeProgressDialog();
            }

            @Override
            protected void onPostExecute(ResultModel result) {
                super.onPostExecute(result);
                closeProgressDialog();
                // A success or a null result ends quietly. Only a failed result is turned into a
                // toast, through the manager's code-to-string mapping.
                if (result == null || result.isSuccess()) {
                    return;
                }
                int resId = ConversationManager.getInstance().errorToStringRes(result.getCode());
                showToast(resId);
            }
        }.executeParallel();
    }


    /**
     * Clickable span over the trailing placeholder in the Facebook tip. A tap opens
     * TagDetailPopupView with a shadowed background; the popup does not close on outside touches
     * and is destroyed when dismissed.
     */
    private class HashTagSpan extends ClickableSpan {
        private String tag;

        public HashTagSpan(String tag) {
            this.tag = tag;
        }

        @Override
        public void onClick(View widget) {
            new Popup.PopupBuilder(widget.getContext())
                    .dismissOnTouchOutside(false)
                    .hasShadowBg(true)
                    .isDestroyOnDismiss(true)
                    .asCustom(new TagDetailPopupView(activity)).show();
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Uses the theme's link color with no underline, so the icon area looks like a link
            // without a line under it.
            ds.setColor(ds.linkColor);
            ds.setUnderlineText(false);
        }
    }

    /**
     * The tip string gets a "###" placeholder appended. A clickable span and an icon span are set
     * on the same three characters, so the question icon is drawn there and responds to taps.
     * Example: a 10-character tip gives the range 10 to 13.
     */
    private void showFacebookTipAndTags() {
        String text = getString(R.string.message_facebook_tip) + "###";
        SpannableString s = new SpannableString(text);
        s.setSpan(new HashTagSpan("###"), text.indexOf("###"), text.indexOf("###") + "###".length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        Drawable d = ContextCompat.getDrawable(getContext(), R.mipmap.icon_question);
        // The drawable needs bounds before IconSpan can draw it; its minimum size is used.
        d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
        s.setSpan(new IconSpan(d), text.indexOf("###"), text.indexOf("###") + "###".length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        facebookTagText.setText(s);
        facebookTagText.setHighlightColor(Color.TRANSPARENT); //Remove the highlight color when clicking on the text.
        // Without LinkMovementMethod, the TextView does not pass touches to the ClickableSpan.
        facebookTagText.setMovementMethod(LinkMovementMethod.getInstance());
        List<FacebookTagItem> tags = ConversationManager.getInstance().getFacebookTags();
        TagFacebookAdapter adapter = new TagFacebookAdapter(tags);
        facebookTagList.setAdapter(adapter);
        // The listener closes over the tags list and this adapter, which onFacebookTagSelected
        // uses to resolve the position and to refresh the adapter.
        adapter.setOnItemClickListener((adapter1, view, position) -> onFacebookTagSelected(tags, adapter, adapter1, view, position));
    }

    /**
     * Registers a global layout listener on the activity's decor view, so onKeyboardLayoutChanged
     * runs on every layout pass of the window.
     */
    private void addOnSoftKeyBoardVisibleListener() {
        View decorView = activity.getWindow().getDecorView();
        ViewTreeObserver.OnGlobalLayoutListener listener = () -> onKeyboardLayoutChanged(decorView);
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(listener);
    }

    /**
     * Builds the input panel actions in this order: album, camera, voice call when allowed, then
     * file. Voice call needs a loaded conversation that is neither Facebook nor a live chat with
     * can_call 0. The list is rebuilt after the fetch so the call action can appear once the type
     * is known.
     */
    private List<ChatAction> getActionList() {
        List<ChatAction> chatActions = new ArrayList<>();
        chatActions.add(new AlbumAction(photoPickerLauncher));
        chatActions.add(new CameraAction());
        ConversationVo conversationVo = cnvCache.getConversationVo();
        if (conversationVo != null && (!Objects.equals(conversationVo.getType(), "facebook") && !(Objects.equals(conversationVo.getType(), "livechat") && conversationVo.getCan_call() == 0))) {
            chatActions.add(new VoiceCallAction());
        }
        chatActions.add(new FileAction());
        return chatActions;
    }


    /**
     * AndroidX requires registerForActivityResult to be called before the fragment reaches
     * STARTED. The multi-select contract allows up to 9 items.
     */
    private void initPickMultipleMedia() {
        if (ActivityResultContracts.PickVisualMedia.isPhotoPickerAvailable(activity)) {
            // Registers a photo picker activity launcher in multi-select mode.
            photoPickerLauncher = registerForActivityResult(new ActivityResultContracts.PickMultipleVisualMedia(9),
                    uris -> onPhotosPicked(uris));
        }
    }

    /**
     * Without arguments it returns before any shared state is built. Otherwise it clears the
     * chosen tag, reads the push flag, takes the cached conversation, and binds a new ChatContext
     * to the existing list controller and input panel, or creates them on first use.
     */
    private void parseIntent() {
        Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }
        ConversationManager.getInstance().setTag(null);
        fromPush = bundle.getBoolean("extra_is_push", false);
        cnvCache = ConversationManager.getInstance().getCnvCache();
        messageContext = new ChatContext(getActivity(), cnvCache, this);
        if (messageListAdapter == null) {
            messageListAdapter = new MessageListController(messageContext, rootView, fromPush);
        } else {
            messageListAdapter.setChatContext(messageContext);
        }
        if (inputPanel == null) {
            inputPanel = new InputPanel(messageContext, rootView, getActionList(), "");
        } else {
            inputPanel.setChatContext(messageContext);
        }
    }

    /**
     * When the other user has user_type 5, it fetches call info in the background. If the peer is
     * offline or there is no info, it shows a tip. If the peer is online, it starts a live-chat
     * call that passes the DID number in several slots and the conversation id as text. Codes
     * 70551 and 70545 each map to their own error. Any other conversation simply dials the cached
     * To number, if there is one.
     */
    private void startCallOrChat(CnvCacheVo cnvCacheVo) {
        ConversationVo conversationVo = cnvCacheVo.getConversationVo();
        if (conversationVo != null && conversationVo.getTo_user() != null && conversationVo.getTo_user().getUser_type() == 5) {
            String id = conversationVo.getId() + "";
            String didNumber = conversationVo.getDid_number();
            new BackgroundTask<Void, Void, ResultModel>() {
                @Override
                protected ResultModel doInBackground(Void... voids) {
                    return ConversationManager.getInstance().getCallInfo(conversationVo.getId());
                }

                @Override
                protected void onPostExecute(ResultModel result) {
                    super.onPostExecute(result);
                    closeProgressDialog();
                    if (result != null && result.isSuccess()) {
                        CallInfoVo callInfoVo = (CallInfoVo) result.getObject();
                        if (callInfoVo == null || Objects.equals(callInfoVo.getOnline_status(), "offline")) {
                            ToastUtils.showTip(R.string.message_live_chat_call_tip);
                            return;
                        }
                        CallManager.getInstance().callLiveChat(getActivity(), didNumber, didNumber, id, didNumber, callInfoVo.getName(), callInfoVo.getPeer_name());
                    } else if (result != null && result.getCode() == 70551) {
                        ToastUtils.showError(R.string.message_livechat_tip_not_support_call);
                    } else if (result != null && result.getCode() == 70545) {
                        ToastUtils.showError(R.string.message_livechat_tip_not_support_http);
                    } else {
                        ToastUtils.showError(result.getErrorMsg());
                    }
                }

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    showProgressDialog(-1);
                }
            }.executeParallel();
            // Keeps the user_type 5 path from also falling through to dialing the To number.
            return;
        }
        String userNo = cnvCacheVo.getTo();
        if (!TextUtils.isEmpty(userNo)) {
            CallManager.getInstance().callNumber(activity, userNo, userNo);
        }
    }


    /**
     * The setup order matters. parseIntent has to run after the views are found, because the
     * controller and the input panel are built from rootView. The title and toolbar use cnvCache,
     * which parseIntent sets.
     */
    @Override
    public void findView(View view) {
        rootView = view;
        pickupTipCard = view.findViewById(R.id.cv_pickup_tip);
        facebookTagText = view.findViewById(R.id.tv_facebook_tag);
        facebookTagList = view.findViewById(R.id.hrv_facebook_tag);
        facebookTagLayout = view.findViewById(R.id.ll_facebook_tag);

        addOnSoftKeyBoardVisibleListener();

        initPickMultipleMedia();

        parseIntent();

        setActionBarTitle(cnvCache.getName());
        updateRightActions(cnvCache.getConversationVo());
        // Guarding the registration stops EventBus from rejecting a second register of the same
        // subscriber.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Toolbar and typing stay disabled until the fetch returns, so nothing acts on a
        // conversation that is only partly loaded.
        if (fromPush || cnvCache.getConversationVo() != null) {
            setNormalDoubleRightDisable();
            inputPanel.setInputEnabled(false);
            new BackgroundTask<Void, Void, ResultModel>() {
                @Override
                protected ResultModel doInBackground(Void... voids) {
                    // Runs on the SDK executor, off the main thread, and waits for login before
                    // calling the server.
                    ConversationManager.getInstance().waitForLogin();
                    long cnvId;
                    if (fromPush) {
                        cnvId = cnvCache.getCnvId();
                    } else {
                        cnvId = cnvCache.getConversationVo().getId();
                    }
                    // Marks the conversation read before fetching it, so the fetched copy reflects
                    // that.
                    ConversationManager.getInstance().markConversationRead(cnvId);
                    return ConversationManager.getInstance().fetchConversation(cnvId);
                }

                @Override
                protected void onPostExecute(ResultModel result) {
                    // On success, the cache takes the fetched name, type and number. Then the
                    // toolbar is re-enabled, the actions are rebuilt for the now-known type, and
                    // the full state is applied.
                    if (result != null && result.isSuccess()) {
                        ConversationVo conversationVo = (ConversationVo) result.getObject();
                        cnvCache.setConversationVo(conversationVo);
                        cnvCache.setName(conversationVo.getTo_user().getName());
                        cnvCache.setType(conversationVo.getType());
                        cnvCache.setTo(conversationVo.getTo_user().getUser_no());
                        setNormalDoubleRightEnable();
                        setActionBarTitle(cnvCache.getName());
                        inputPanel.setActions(getActionList());
                        updateConversationState(conversationVo);
                    } else if (result != null) {
                        int resId = ConversationManager.getInstance().errorToStringRes(result.getCode());
                        // A no-permission error is shown to the user as "not exist".
                        if (resId == R.string.message_no_permission) {
                            resId = R.string.message_not_exist;
                        }
                        showToast(resId);
                    } else {
                        showToast(R.string.public_loading_failed);
                    }
                }

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    // Shows the loading header in the list while the fetch runs.
                    messageListAdapter.showLoadingHeader();
                }
            }.executeOnExecutor2(TaskPoolManager.getInstance().getSdkExecutor());
        }
    }

    /**
     * Handles only event type 2 that carries operator info, once the conversation is loaded. For
     * this conversation, "pickup" shows who took it (from the event param) and closes the screen;
     * "transfer" closes it with no message.
     */
    @org.greenrobot.eventbus.Subscribe(threadMode = org.greenrobot.eventbus.ThreadMode.MAIN)
    public void handleChatUnreadCountEvent(ChatUnreadCountEvent event) {
        if (event.getType() != 2 || event.getCnvOperator() == null || cnvCache.getConversationVo() == null) {
            return;
        }
        CnvOperatorVo cnvOperatorVo = event.getCnvOperator();
        if (cnvOperatorVo.getCnvId() == cnvCache.getConversationVo().getId() && Objects.equals(cnvOperatorVo.getOperat(), "pickup")) {
            ToastUtils.showMessage(getString(R.string.message_pickUp_other, cnvOperatorVo.getParam()));
            activity.finish();
        } else if (cnvOperatorVo.getCnvId() == cnvCache.getConversationVo().getId() && Objects.equals(cnvOperatorVo.getOperat(), "transfer")) {
            activity.finish();
        }
    }

    /**
     * Stores the peer's last read message id on the cached conversation and passes the event to
     * the list so it can redraw read marks.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleLiveChatReadStatusEvent(LiveChatReadStatusEvent event) {
        if (cnvCache == null || event == null) {
            return;
        }
        if (cnvCache.getConversationVo() != null) {
            cnvCache.getConversationVo().getTo_user().setRead_msg_id(event.getReadMsgId());
        }
        if (messageListAdapter != null) {
            messageListAdapter.onReadStatusChanged(event);
        }
    }

    /**
     * Accepts an event when it belongs to this conversation's id, or when it is a message of ours
     * still waiting for the conversation to load. Code -20140 shows the event's error text. Code
     * 20142 with delivery status 2 shows a send-error text, falling back to the given string.
     */
    @org.greenrobot.eventbus.Subscribe(threadMode = org.greenrobot.eventbus.ThreadMode.MAIN)
    public void handleMessageStatusEvent(MessageStatusEvent event) {
        MsgsVo newMessage = event.getMsgsVo();
        ConversationVo conversationVo = event.getConversationVo();
        if (cnvCache == null || newMessage == null) {
            return;
        }
        if (isPendingMessage(newMessage) || (cnvCache.getConversationVo() != null && event.getMsgsVo().getCnv_id() == cnvCache.getConversationVo().getId())) {
            if (event.getCode() == -20140) {
                ToastUtils.showTip(event.getErrorMsg());
            }
            if (event.getCode() == 20142 && newMessage.getDelivery_status() == 2) {
                ToastUtils.showMessage(ConversationManager.getInstance().getSendErrorText(newMessage, getResources(), R.string.login_tfa_resend_fail));
            }
            if (messageListAdapter != null) {
                messageListAdapter.onMessageReceived(event);
            }
            // A conversation carried by the event replaces the cached one and the screen state is
            // re-evaluated; messages of type 6 also mark the conversation read again.
            if (conversationVo != null) {
                cnvCache.setConversationVo(conversationVo);
                updateConversationState(conversationVo);
                if (newMessage.getMsg_type() == 6) {
                    // Mark the conversation as read again for this message type
                    ConversationManager.getInstance().markConversationRead(conversationVo.getId());
                }
            }
        }
    }

    /**
     * Passes file download events to the list controller's onUserProfileUpdated.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleMsgFileDownloadEvent(MsgFileDownloadEvent event) {
        if (messageListAdapter != null) {
            messageListAdapter.onUserProfileUpdated(event);
        }
    }

    /**
     * The connection is checked first, then the system flag; each shows its own message and blocks
     * sending.
     */
    protected boolean isAllowSendMessage() {
        if (!ConversationManager.getInstance().isConnected()) {
            showToast(R.string.message_tip_chat_stop);
            return false;
        } else if (LoginManager.getInstance().isSystemFlagSet()) {
            ToastUtils.showTip(R.string.im_tip_disaster_recovery);
            return false;
        }
        return true;
    }

    /**
     * Hides the whole input area for a dealt-with conversation. Facebook and live chat keep only
     * the menu button; other types keep call and menu.
     */
    private void showDealtWithActions(ConversationVo conversationVo) {
        pickupTipCard.setVisibility(View.GONE);
        facebookTagLayout.setVisibility(View.GONE);
        inputPanel.setBottomVisible(false);
        if (conversationVo != null && (Objects.equals(conversationVo.getType(), "facebook") || Objects.equals(conversationVo.getType(), "livechat"))) {
            setRightIv(R.drawable.ic_toolbar_menu, view -> onLiveChatMenuClicked(view));
        } else {
            setDoubleRightIv(R.drawable.ic_toolbar_call, view -> onDealtCallClicked(view), R.drawable.ic_toolbar_menu, view -> onDealtMenuClicked(view));
        }
    }

    /**
     * The permission check comes before the null check, so a null message still shows the blocking
     * toast when sending is not allowed. The message is sent asynchronously and appended to the
     * list right away; its status event later matches it by request_id.
     */
    @Override
    public boolean sendMessage(MsgsVo msgsVo) {
        if (!isAllowSendMessage()) {
            return false;
        }
        if (msgsVo == null) {
            return false;
        }
        ConversationManager.getInstance().sendAsync(cnvCache, msgsVo);
        if (messageListAdapter != null) {
            messageListAdapter.appendMessage(msgsVo);
        }
        return true;
    }

    /**
     * Passes activity results to both the input panel and the list, so each handles the request
     * codes it started.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (inputPanel != null) {
            inputPanel.onActivityResult(requestCode, resultCode, data);
        }
        if (messageListAdapter != null) {
            messageListAdapter.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Destroys the list controller first, then unregisters from EventBus so no further events
     * reach this fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (messageListAdapter != null) {
            messageListAdapter.onDestroy();
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * Scrolls the list to the bottom after a delay when the input panel expands.
     */
    @Override
    public void onInputPanelExpand() {
        messageListAdapter.scrollToBottomDelayed();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * The list controller resumes even if no conversation is cached. Then the title is refreshed,
     * unread messages are marked read, and the bottom input is hidden for a dealt-with
     * conversation.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (messageListAdapter != null) {
            messageListAdapter.onResume();
        }
        if (cnvCache == null) {
            return;
        }
        setActionBarTitle(cnvCache.getName());
        if (cnvCache.getConversationVo() != null && cnvCache.getConversationVo().getUnReadCount() > 0) {
            ConversationManager.getInstance().markConversationRead(cnvCache.getConversationVo().getId());
        }
        boolean isShow = true;
        if (cnvCache.getConversationVo() != null && cnvCache.getConversationVo().getIs_dealtwith() == 1) {
            isShow = false;
        }
        inputPanel.setBottomVisible(isShow);
        // When hidden, the pickup card and tag panel are hidden too; this method never shows them,
        // since only updateConversationState does.
        if (!isShow) {
            pickupTipCard.setVisibility(View.GONE);
            facebookTagLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Called through MessageView to close every input sub-panel; false is passed straight through
     * to hideAllPanels.
     */
    @Override
    public void shouldCollapseInputPanel() {
        inputPanel.hideAllPanels(false);
    }
}
