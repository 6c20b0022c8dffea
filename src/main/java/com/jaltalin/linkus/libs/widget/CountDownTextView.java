package com.jaltalin.linkus.libs.widget;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A "send again" label with a countdown: startCountdown shows prefix + seconds left + suffix
 * (for example "Resend(59s)") each second, in the countdown color, and when the time is up it
 * shows the idle text in the idle color and calls the finish listener. While counting it does
 * not take taps unless setClickableWhileCounting(true). The setters return the view, so they
 * can be chained.
 */
public class CountDownTextView extends AppCompatTextView {

    /** Called when a countdown has run out. */
    public interface OnFinishListener {
        void onFinish();
    }

    private CharSequence idleText;
    private int idleTextColor;
    private int countdownTextColor;
    private String prefix = "";
    private String suffix = "s";
    private boolean clickableWhileCounting;
    private boolean underlineEnabled = true;
    private OnFinishListener onFinishListener;
    private CountDownTimer timer;
    private boolean counting;
    private long endTime;

    public CountDownTextView(Context context) {
        this(context, null);
    }

    public CountDownTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public CountDownTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        idleText = getText();
        idleTextColor = getCurrentTextColor();
        countdownTextColor = idleTextColor;
    }

    public CountDownTextView setIdleText(String text) {
        idleText = text;
        if (!counting) {
            showIdle();
        }
        return this;
    }

    public CountDownTextView setIdleTextColor(int color) {
        idleTextColor = color;
        if (!counting) {
            setTextColor(color);
        }
        return this;
    }

    /** The text around the seconds left while counting: prefix + seconds + suffix. */
    public CountDownTextView setCountdownFormat(String prefix, String suffix) {
        this.prefix = prefix == null ? "" : prefix;
        this.suffix = suffix == null ? "" : suffix;
        return this;
    }

    public CountDownTextView setCountdownTextColor(int color) {
        countdownTextColor = color;
        if (counting) {
            setTextColor(color);
        }
        return this;
    }

    public CountDownTextView setClickableWhileCounting(boolean clickable) {
        clickableWhileCounting = clickable;
        if (counting) {
            setEnabled(clickable);
        }
        return this;
    }

    /** Whether the idle text is underlined, like a link. */
    public CountDownTextView setUnderlineEnabled(boolean enabled) {
        underlineEnabled = enabled;
        if (!counting) {
            showIdle();
        }
        return this;
    }

    public CountDownTextView setOnFinishListener(OnFinishListener listener) {
        onFinishListener = listener;
        return this;
    }

    /** Starts counting down from the given number of seconds, restarting a running countdown. */
    public void startCountdown(long seconds) {
        cancelTimer();
        counting = true;
        setEnabled(clickableWhileCounting);
        setTextColor(countdownTextColor);
        showSeconds(seconds);
        endTime = SystemClock.elapsedRealtime() + seconds * 1000;
        runTimer(seconds * 1000);
    }

    private void runTimer(long millis) {
        timer = new CountDownTimer(millis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                showSeconds((millisUntilFinished + 999) / 1000);
            }

            @Override
            public void onFinish() {
                finishCountdown();
            }
        };
        timer.start();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (counting && timer == null) {
            long left = endTime - SystemClock.elapsedRealtime();
            if (left > 0) {
                showSeconds((left + 999) / 1000);
                runTimer(left);
            } else {
                finishCountdown();
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        cancelTimer();
        super.onDetachedFromWindow();
    }

    private void finishCountdown() {
        timer = null;
        counting = false;
        setEnabled(true);
        setTextColor(idleTextColor);
        showIdle();
        if (onFinishListener != null) {
            onFinishListener.onFinish();
        }
    }

    private void showSeconds(long seconds) {
        setText(prefix + seconds + suffix);
    }

    private void showIdle() {
        if (idleText == null) {
            return;
        }
        if (underlineEnabled) {
            SpannableString text = new SpannableString(idleText);
            text.setSpan(new UnderlineSpan(), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            setText(text);
        } else {
            setText(idleText.toString());
        }
    }

    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
