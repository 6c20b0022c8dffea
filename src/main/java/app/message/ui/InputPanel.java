/*
 * Drives the chat input bar: a text field, send and more buttons, an emoji picker and a lazily
 * inflated action panel, all found under one root view. Clicks go through one shared listener that
 * either sends or toggles a panel. Toggling swaps between the soft keyboard and a panel by
 * changing the window's soft input mode, view visibility and the message list's layout weight. A
 * text watcher caps the UTF-8 size of the field, and onActivityResult hands results back to the
 * action whose index is packed into the request code.
 */
package app.message.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import app.call.ConversationManager;
import app.chat.action.ChatAction;

import cloud.aioc.defaultdialer.R;

import com.jaltalin.linkus.im.common.util.string.StringUtil;
import com.jaltalin.linkus.message.emoji.EmoticonPickerView;
import com.jaltalin.linkus.message.vo.CnvCacheVo;
import com.jaltalin.linkus.message.vo.MsgsVo;

import chat.ChatContext;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Objects;

import com.jaltalin.linkus.message.emoji.EmojiListener;
import com.jaltalin.linkus.message.emoji.TextInserter;

import log.Logger;

public class InputPanel implements EmojiListener {
    /*
       views
     */
    protected View rootView;
    private View textLayout;
    private LinearLayout bottomLayout;
    private EmoticonPickerView emoticonPicker;
    private View actionsLayout;
    private View emojiButton;
    private View sendButton;
    private View moreButton;
    private EditText editText;
    /*
        fields
     */
    private boolean selectionPending = true;
    /**
     * List index of each action is the slot used to route activity results back to it.
     */
    private List<ChatAction> actions;
    protected ChatContext chatContext;
    /**
     * Last height passed to setKeyboardHeight; 0 means none is known yet, so the action panel
     * keeps its layout height.
     */
    private int keyboardHeight;
    /**
     * Set once the pager is bound for the current actionsLayout, and reset whenever that layout is
     * inflated so a new layout gets bound.
     */
    private boolean actionsInitialized = false;
    // message list area layout
    private View messageListContainer;

    /**
     * Created on the constructing thread, so the constructor must run on a thread with a Looper;
     * keyboard and hide runnables are posted here.
     */
    protected Handler handler;
    private String draftText = "";

    /*
        init
     */
    public InputPanel(ChatContext chatContext, View rootView, List<ChatAction> actions, String text) {
        this.chatContext = chatContext;
        this.rootView = rootView;
        this.actions = actions;
        this.handler = new Handler();
        this.draftText = text;
        init();
    }

    /*
        private methods
     */


    private void init() {
        // findView
        findViews();

        // setListener
        bindClickListeners();

        //  编辑框事件监听
        bindInputListeners();

        // Sets the initial send/more button state without clearing the draft inserted earlier in
        // init.
        resetInput(false);
        bindActionItems();
    }

    private void initActions() {
        if (actionsInitialized) {
            return;
        }
        ActionsPagerBinder.bind(rootView, actions);
        actionsInitialized = true;
    }

    private void bindActionItems() {
        // Gives each action its list index as request slot plus the current chat context;
        // onActivityResult later finds the action by that same index.
        for (int i = 0; i < actions.size(); i++) {
            actions.get(i).setRequestSlot(i);
            actions.get(i).setSession(chatContext);
        }
    }

    private void bindClickListeners() {
        emojiButton.setOnClickListener(clickListener);
        sendButton.setOnClickListener(clickListener);
        moreButton.setOnClickListener(clickListener);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void bindInputListeners() {

        // The draft goes in before the text watcher is attached, so the byte limit is not applied
        // to it.
        insertText(draftText);
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);

        // Returning false lets the field still handle the touch, so cursor placement works while
        // the panels close.
        editText.setOnTouchListener((v, event) -> onInputTouch(v, event));
        editText.setOnFocusChangeListener((v, focus) -> onInputFocusChange(v, focus));
        editText.addTextChangedListener(new TextWatcher() {
            private int start;
            private int count;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                this.start = start;
                this.count = count;
            }

            @Override
            public void afterTextChanged(Editable editable) {
                updateSendButton(editText);
                int selectionEnd = editText.getSelectionEnd();
                // Removing the watcher while it trims and moves the cursor keeps its own edits
                // from calling afterTextChanged again; it is added back at the end.
                editText.removeTextChangedListener(this);
                // UTF-8 长度上限：facebook 会话 2000 字节，其余 1600 字节，超出部分从光标处删除
                boolean isFacebook = chatContext.cnvCacheVo != null && chatContext.cnvCacheVo.getConversationVo() != null ? Objects.equals(chatContext.cnvCacheVo.getConversationVo().getType(), "facebook") : false;
                // Deletes one code point before the cursor at a time until the size fits. For
                // example, a 1601-byte text with the cursor at the end loses its last character.
                // Trimming stops at position 0, so text after the cursor can leave the box over
                // the limit.
                while (editable.toString().getBytes(StandardCharsets.UTF_8).length > (isFacebook ? 2000 : 1600) && selectionEnd > 0) {
                    // Taking the code point before the cursor removes a surrogate pair as a whole,
                    // such as both chars of an emoji outside the basic plane.
                    int charLen = Character.charCount(Character.codePointBefore(editable, selectionEnd));
                    editable.delete(selectionEnd - charLen, selectionEnd);
                    selectionEnd -= charLen;
                }
                editText.setSelection(selectionEnd);
                editText.addTextChangedListener(this);
            }
        });
    }

    /**
     * A press on the field closes any open panel and brings the keyboard back; other touch actions
     * fall through.
     */
    private boolean onInputTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            hideInputPanels();
        }
        return false;
    }

    private void onInputFocusChange(View v, boolean focus) {
        editText.setHint("");
        updateSendButton(editText);
    }


    private void findViews() {
        messageListContainer = rootView.findViewById(R.id.fl_message_list_container);
        bottomLayout = (LinearLayout) rootView.findViewById(R.id.messageActivityBottomLayout);
        textLayout = rootView.findViewById(R.id.textMessageLayout);
        moreButton = rootView.findViewById(R.id.buttonMoreFuntionInText);
        sendButton = rootView.findViewById(R.id.buttonSendMessage);
        editText = (EditText) rootView.findViewById(R.id.editTextMessage);
        emojiButton = rootView.findViewById(R.id.emoji_button);
        emoticonPicker = (EmoticonPickerView) rootView.findViewById(R.id.emoticon_picker_view);
    }

    /**
     * Only RESULT_OK results are routed. Example: requestCode 0x0305 gives (0x0305 << 16) >> 24 =
     * 3, so actions[2] receives 0x05. Index 0 is ignored, and because the shift is signed, a code
     * with bit 15 set yields a negative index that the range check rejects.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        // 请求码的 8~15 位存放 action 下标 + 1，低 8 位为 action 自己的请求码
        int index = ((requestCode << 16) >> 24);
        if (index != 0) {
            index -= 1;
            if (index >= actions.size() || index < 0) {
                return;
            }
            ChatAction action = actions.get(index);
            if (action != null) {
                int requestCode_low = requestCode & 0xff;
                action.onActivityResult(requestCode_low, resultCode, data);
            }
        }
    }


    /**
     * Replaces only the field; actions keep the context they were given until setActions binds
     * them again.
     */
    public void setChatContext(ChatContext session) {
        this.chatContext = session;
    }

    /**
     * Reassigns slots and context for the new list; a pager already built keeps its old pages
     * because actionsInitialized is left unchanged.
     */
    public void setActions(List<ChatAction> actions) {
        this.actions = actions;
        bindActionItems();
    }

    /**
     * 设置不可用属性
     *
     * @param enable
     */
    public void setInputEnabled(boolean enable) {
        editText.setEnabled(enable);
        emojiButton.setEnabled(enable);
        moreButton.setEnabled(enable);

    }

    /**
     * Stores the height for panels inflated later and resizes the ones that exist now to full
     * width and that height.
     */
    public void setKeyboardHeight(int height) {
        this.keyboardHeight = height;
        applyKeyboardHeight(height);
    }

    private void applyKeyboardHeight(int height) {
        if (actionsLayout != null) {
            actionsLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, height));
        }
        if (emoticonPicker != null) {
            emoticonPicker.setLayoutParams(new LinearLayout.LayoutParams(-1, height));
        }
    }

    public void setBottomVisible(boolean visible) {
        bottomLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }


    /**
     * ***************** emoji  ********************
     */
    private void insertText(String text) {
        if (text != null) {
            TextInserter.insert(chatContext.activity, editText, text, -1, 0.45f);
        }
    }


    @Override
    public void onEmojiSelected(String key) {
        // "/DEL" sends a delete key press, so the field erases as with backspace. Any other key
        // replaces the selection or is inserted at the cursor; a start of -1 is clamped to 0.
        Editable mEditable = editText.getText();
        if (key.equals("/DEL")) {
            editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        } else {
            int start = editText.getSelectionStart();
            int end = editText.getSelectionEnd();
            start = (start < 0 ? 0 : start);
            mEditable.replace(start, end, key);
        }

    }

    @Override
    public void onStickerSelected(String categoryName, String stickerName) {
        Log.i("InputPanel", "onStickerSelected, category =" + categoryName + ", sticker =" + stickerName);
    }


    /**
     * Routes by view identity, reacting only to the three buttons bound in bindClickListeners.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == sendButton) {
                sendTextMessage();
            } else if (v == moreButton) {
                toggleActionPanel();
            } else if (v == emojiButton) {
                toggleEmoticonPanel();
            }
        }
    };

    /**
     * The text is cleared only when the container reports the send succeeded, so a failed send
     * keeps what was typed.
     */
    private void sendTextMessage() {
        String msg = editText.getText().toString();
        MsgsVo msgVo = ConversationManager.getInstance().buildMsg(msg, null);

        if (chatContext.container.sendMessage(msgVo)) {
            resetInput(true);
        }

    }

    /**
     * Clearing the text also fires the watcher; the direct call covers the case where clearText is
     * false.
     */
    private void resetInput(boolean clearText) {
        if (clearText) {
            editText.setText("");
        }
        updateSendButton(editText);

    }

    /**
     * Held as one instance so hideKeyboard can cancel a pending show with removeCallbacks.
     */
    private final Runnable showKeyboardRunnable = new Runnable() {
        @Override
        public void run() {
            showKeyboard(editText);
        }
    };

    /**
     * If a panel was open, the list is pinned to its current pixel height with weight 0, and
     * showKeyboard later restores weight 1. ADJUST_RESIZE lets the keyboard resize the layout, and
     * the show is posted so it runs after this call returns.
     */
    private void hideInputPanels() {
        if ((emoticonPicker != null && emoticonPicker.getVisibility() == View.VISIBLE)
                || (actionsLayout != null && actionsLayout.getVisibility() == View.VISIBLE)) {
            shrinkMessageList();
        }
        hideEmoticonPanel();
        hideActionPanel();
        Window window = chatContext.activity.getWindow();
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        handler.post(showKeyboardRunnable);
        editText.setVisibility(View.VISIBLE);
        textLayout.setVisibility(View.VISIBLE);
    }

    /**
     * A panel not yet inflated counts as hidden; any state other than GONE closes the panels and
     * returns to the keyboard.
     */
    private void toggleActionPanel() {
        if (actionsLayout == null || actionsLayout.getVisibility() == View.GONE) {
            showActionPanel();
        } else {
            hideInputPanels();
        }
    }

    private void toggleEmoticonPanel() {
        if (emoticonPicker == null || emoticonPicker.getVisibility() == View.GONE) {
            showEmoticonPanel();
        } else {
            hideInputPanels();
        }
    }

    /**
     * ADJUST_NOTHING is set before the keyboard hides, so the window does not resize while the
     * panel takes the keyboard's place.
     */
    private void showActionPanel() {
        Window window = chatContext.activity.getWindow();
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        ensureActionPanel();
        hideEmoticonPanel();
        hideKeyboard();
        actionsLayout.setVisibility(View.VISIBLE);
        chatContext.container.onInputPanelExpand();
    }

    /**
     * ******************** Expand ********************
     */
    private void ensureActionPanel() {
        // Inflates into bottomLayout on first use and clears actionsInitialized so initActions
        // binds the new layout; later calls only reapply a known keyboard height.
        if (actionsLayout == null) {
            View.inflate(chatContext.activity, R.layout.nim_message_activity_actions_layout, bottomLayout);
            actionsLayout = rootView.findViewById(R.id.actionsLayout);
            actionsInitialized = false;
        }
        initActions();
        Logger.debug("addActionPanelLayout keyboardHeight=%d", keyboardHeight);
        if (keyboardHeight != 0) {
            if (actionsLayout != null) {
                actionsLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, keyboardHeight));
            }
        }
    }

    /**
     * The weight change is posted on the list view itself and waits 100 ms.
     */
    private void scheduleListExpand() {
        messageListContainer.postDelayed(this::expandMessageList, 100);
    }

    private void expandMessageList() {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) messageListContainer.getLayoutParams();
        params.weight = 1.0f;
    }

    private void shrinkMessageList() {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) messageListContainer.getLayoutParams();
        params.height = messageListContainer.getHeight();
        params.weight = 0;
    }

    /**
     * Send shows only when the text is non-empty after removeBlanks and the field has focus;
     * otherwise the more button takes its place, for example after focus is lost.
     */
    private void updateSendButton(final EditText editText) {
        if (!TextUtils.isEmpty(StringUtil.removeBlanks(editText.getText().toString()))
                && editText.hasFocus()) {
            moreButton.setVisibility(View.GONE);
            sendButton.setVisibility(View.VISIBLE);
        }
        else {
            sendButton.setVisibility(View.GONE);
            moreButton.setVisibility(View.VISIBLE);
        }
    }

    private void hideActionPanel() {
        if (actionsLayout != null) {
            actionsLayout.setVisibility(View.GONE);
        }
    }

    private Runnable hideAllRunnable;

    /**
     * Returns whether a panel was visible at call time; the hiding runs later on the handler.
     */
    public boolean hideAllPanels(final boolean withAnim) {
        boolean isPanelShown = (emoticonPicker != null && emoticonPicker.getVisibility() == View.VISIBLE)
                || (actionsLayout != null && actionsLayout.getVisibility() == View.VISIBLE);

        scheduleHideAll(withAnim);

        return isPanelShown;
    }

    private void scheduleHideAll(boolean withAnim) {
        if (hideAllRunnable == null) {
            hideAllRunnable = () -> hideAll();

        }
        // With animation the hide runs on the next loop pass; without it, it waits the system
        // double-tap timeout.
        long delay = withAnim ? 0 : ViewConfiguration.getDoubleTapTimeout();
        handler.postDelayed(hideAllRunnable, delay);
    }


    private void hideAll() {
        hideKeyboard();
        hideActionPanel();
        hideEmoticonPanel();
    }

    private void hideEmoticonPanel() {
        if (emoticonPicker != null) {
            emoticonPicker.setVisibility(View.GONE);
        }
    }

    /**
     * Cancels a pending keyboard show and clears selectionPending, so the next showKeyboard moves
     * the cursor to the end. clearFocus fires the focus listener, which brings back the more
     * button.
     */
    private void hideKeyboard() {
        scheduleListExpand();

        selectionPending = false;
        handler.removeCallbacks(showKeyboardRunnable);
        InputMethodManager imm = (InputMethodManager) chatContext.activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
        editText.clearFocus();
    }

    private void showKeyboard(EditText editText) {
        // requestFocus
        editText.requestFocus();
        // selectionPending is false only after hideKeyboard, so the cursor jumps to the end once,
        // on the first show after a hide.
        if (!selectionPending) {
            editText.setSelection(editText.getText().length());
            selectionPending = true;
        }

        // show
        InputMethodManager imm = (InputMethodManager) chatContext.activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(editText, 0);
        }
        chatContext.container.onInputPanelExpand();
        scheduleListExpand();
    }

    /**
     * The picker is used without a null check here. requestFocus after hideKeyboard gives focus
     * back, so emoji insert at the cursor and the send button can still appear.
     */
    private void showEmoticonPanel() {
        Window window = chatContext.activity.getWindow();
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

        // hide other panel    
        hideActionPanel();

        // show emoji panel    
        emoticonPicker.setVisibility(View.VISIBLE);
        hideKeyboard();
        editText.requestFocus();

        emoticonPicker.show(this);
        chatContext.container.onInputPanelExpand();
    }
}
