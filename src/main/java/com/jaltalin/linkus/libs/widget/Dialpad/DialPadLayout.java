package com.jaltalin.linkus.libs.widget.Dialpad;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltalin.linkus.libs.utils.SpUtils;

/**
 * The phone keypad: a number field with a delete key, an optional row showing the outgoing DOD
 * number, and the twelve keys 1-9, *, 0, #. A key press types its character at the cursor and
 * plays its DTMF tone (unless key tones are off in the audio settings: "dialpadtones" 101);
 * a long press on 0 types "+", a long press on delete empties the field.
 *
 * <p>Listeners: DialPadCallBack gets the whole number after each change, DialNumberCallBack gets
 * each typed key (for DTMF during a call), DodCallBack is called when the DOD row is tapped.
 */
public class DialPadLayout extends LinearLayout {

    /** Gets the whole number after every change. */
    public interface DialPadCallBack {
        void onInputChanged(String number);
    }

    /** Gets each key the user presses, as a one-character string. */
    public interface DialNumberCallBack {
        void onDialNumber(String number);
    }

    /** Called when the user taps the DOD row to choose another outgoing number. */
    public interface DodCallBack {
        void onDodClick();
    }

    private static final String[] KEYS = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "*", "0", "#"};
    private static final String[] LETTERS = {"", "ABC", "DEF", "GHI", "JKL", "MNO", "PQRS", "TUV", "WXYZ", "", "+", ""};
    private static final int[] TONES = {
            ToneGenerator.TONE_DTMF_1, ToneGenerator.TONE_DTMF_2, ToneGenerator.TONE_DTMF_3,
            ToneGenerator.TONE_DTMF_4, ToneGenerator.TONE_DTMF_5, ToneGenerator.TONE_DTMF_6,
            ToneGenerator.TONE_DTMF_7, ToneGenerator.TONE_DTMF_8, ToneGenerator.TONE_DTMF_9,
            ToneGenerator.TONE_DTMF_S, ToneGenerator.TONE_DTMF_0, ToneGenerator.TONE_DTMF_P
    };
    private static final int TONE_LENGTH_MS = 150;
    private static final int TONES_OFF = 101;

    private final EditText inputView;
    private final TextView dodView;
    private ToneGenerator toneGenerator;
    private DialPadCallBack dialPadCallBack;
    private DialNumberCallBack dialNumberCallBack;
    private DodCallBack dodCallBack;

    public DialPadLayout(Context context) {
        this(context, null);
    }

    public DialPadLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DialPadLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);

        LinearLayout inputRow = new LinearLayout(context);
        inputRow.setGravity(Gravity.CENTER_VERTICAL);
        inputView = new EditText(context);
        inputView.setBackground(null);
        inputView.setGravity(Gravity.CENTER);
        inputView.setSingleLine(true);
        inputView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
        inputView.setInputType(InputType.TYPE_CLASS_PHONE);
        // The keys type into the field; the soft keyboard never opens on it.
        inputView.setShowSoftInputOnFocus(false);
        inputView.setCursorVisible(false);
        inputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (dialPadCallBack != null) {
                    dialPadCallBack.onInputChanged(s.toString());
                }
            }
        });
        inputRow.addView(inputView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        ImageButton deleteButton = new ImageButton(context);
        deleteButton.setImageResource(android.R.drawable.ic_input_delete);
        deleteButton.setBackground(null);
        deleteButton.setContentDescription("delete");
        deleteButton.setOnClickListener(v -> deleteLast());
        deleteButton.setOnLongClickListener(v -> {
            setInputNumber("");
            return true;
        });
        inputRow.addView(deleteButton, new LayoutParams(dp(48), dp(48)));
        addView(inputRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        dodView = new TextView(context);
        dodView.setGravity(Gravity.CENTER);
        dodView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        dodView.setTextColor(Color.parseColor("#006EFF"));
        dodView.setPadding(0, dp(4), 0, dp(4));
        dodView.setVisibility(GONE);
        dodView.setOnClickListener(v -> {
            if (dodCallBack != null) {
                dodCallBack.onDodClick();
            }
        });
        addView(dodView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        for (int row = 0; row < 4; row++) {
            LinearLayout keyRow = new LinearLayout(context);
            for (int col = 0; col < 3; col++) {
                keyRow.addView(createKey(context, row * 3 + col), new LayoutParams(0, dp(64), 1));
            }
            addView(keyRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    /** The number typed so far. */
    public String getInputNumber() {
        Editable text = inputView.getText();
        return text == null ? "" : text.toString();
    }

    /** Replaces the number, with the cursor at its end; the DialPadCallBack hears of it. */
    public void setInputNumber(String number) {
        inputView.setText(number == null ? "" : number);
        inputView.setSelection(inputView.length());
    }

    /** The number field. */
    public EditText getTabDialInputTv() {
        return inputView;
    }

    public void setDialPadCallBack(DialPadCallBack callBack) {
        dialPadCallBack = callBack;
    }

    public void setDialNumberCallBack(DialNumberCallBack callBack) {
        dialNumberCallBack = callBack;
    }

    /** Shows the DOD row while a callback is set; null hides it. */
    public void setDodCallBack(DodCallBack callBack) {
        dodCallBack = callBack;
        dodView.setVisibility(callBack != null && !TextUtils.isEmpty(dodView.getText()) ? VISIBLE : GONE);
    }

    /** The outgoing (DOD) number shown in the DOD row. */
    public void setDodNumber(String dodNumber) {
        dodView.setText(dodNumber);
        dodView.setVisibility(dodCallBack != null && !TextUtils.isEmpty(dodNumber) ? VISIBLE : GONE);
    }

    /** Frees the tone player; call when the screen goes away. */
    public void release() {
        if (toneGenerator != null) {
            toneGenerator.release();
            toneGenerator = null;
        }
    }

    private View createKey(Context context, int index) {
        LinearLayout key = new LinearLayout(context);
        key.setOrientation(VERTICAL);
        key.setGravity(Gravity.CENTER);
        key.setClickable(true);
        TypedValue outValue = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, outValue, true);
        if (outValue.resourceId != 0) {
            key.setBackgroundResource(outValue.resourceId);
        }
        TextView digit = new TextView(context);
        digit.setText(KEYS[index]);
        digit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
        digit.setTypeface(Typeface.DEFAULT);
        digit.setGravity(Gravity.CENTER);
        key.addView(digit);
        TextView letters = new TextView(context);
        letters.setText(LETTERS[index]);
        letters.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        letters.setGravity(Gravity.CENTER);
        key.addView(letters);
        key.setContentDescription(KEYS[index]);
        key.setOnClickListener(v -> pressKey(index, KEYS[index]));
        if ("0".equals(KEYS[index])) {
            key.setOnLongClickListener(v -> {
                pressKey(index, "+");
                return true;
            });
        }
        return key;
    }

    private void pressKey(int index, String character) {
        performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        playTone(TONES[index]);
        Editable text = inputView.getText();
        if (text != null) {
            int start = Math.max(0, Math.min(inputView.getSelectionStart(), inputView.getSelectionEnd()));
            int end = Math.max(0, Math.max(inputView.getSelectionStart(), inputView.getSelectionEnd()));
            if (start == 0 && end == 0 && !inputView.hasFocus()) {
                start = end = text.length();
            }
            text.replace(start, end, character);
        }
        if (dialNumberCallBack != null) {
            dialNumberCallBack.onDialNumber(character);
        }
    }

    private void deleteLast() {
        Editable text = inputView.getText();
        if (text == null || text.length() == 0) {
            return;
        }
        int start = inputView.getSelectionStart();
        int end = inputView.getSelectionEnd();
        if (start >= 0 && end > start) {
            text.delete(start, end);
        } else if (start > 0) {
            text.delete(start - 1, start);
        } else {
            text.delete(text.length() - 1, text.length());
        }
    }

    private void playTone(int tone) {
        if (SpUtils.getInt(getContext(), "dialpadtones") == TONES_OFF) {
            return;
        }
        try {
            if (toneGenerator == null) {
                toneGenerator = new ToneGenerator(AudioManager.STREAM_DTMF, 80);
            }
            toneGenerator.startTone(tone, TONE_LENGTH_MS);
        } catch (RuntimeException e) {
            // No tone player on this device; the key still types.
            toneGenerator = null;
        }
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
