/*
 * Shows a bottom popup with an hour wheel (0 to 23) and a minute wheel (0 to 59), positioned from
 * an "hour:minute" string, and passes the chosen values to an OnTimeSelectListener as strings. The
 * B override binds the wheels and buttons. Confirm hands notifyTimeSelected to p as a callback,
 * while cancel calls n. Height is capped at 70% of the screen.
 */
package com.jaltalin.linkus.business.setting.presence;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cloud.aioc.defaultdialer.R;

import com.lxj.xpopup.core.BottomPopupView;
import com.jaltalin.linkus.libs.utils.ScreenUtils2;
import com.jaltalin.linkus.widget.loopview.LoopView;

import java.util.ArrayList;
import java.util.List;

import com.jaltalin.linkus.widget.loopview.OnItemScrollListener;

public class TimeTempSelectorPopupView extends BottomPopupView {

    private Context context;
    private OnTimeSelectListener listener;
    /**
     * Must contain a colon, otherwise reading split[1] throws.
     */
    private String time;

    public TimeTempSelectorPopupView(@NonNull Context context, String time, OnTimeSelectListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
        this.time = time;

    }

    private void onCancelClick(View view) {
        n();
    }

    /**
     * The wheels' current values are read only at this point; with no listener nothing is
     * reported.
     */
    private void notifyTimeSelected(LoopView hourLoop, LoopView minuteLoop) {
        if (listener != null) {
            String hour = hourLoop.getSelectedItemValue();
            String min = minuteLoop.getSelectedItemValue();
            listener.onTimeSelected(hour, min);
        }
    }

    private void onConfirmClick(LoopView hourLoop, LoopView minuteLoop, View view) {
        p(() -> notifyTimeSelected(hourLoop, minuteLoop));
    }

    @Override
    protected void B() {
        super.B();
        TextView tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        TextView tv_confirm = (TextView) findViewById(R.id.tv_confirm);
        LoopView hourLoop = (LoopView) findViewById(R.id.lvHour);
        TextView tvHourDesc = (TextView) findViewById(R.id.tvHourDesc);
        LoopView minuteLoop = (LoopView) findViewById(R.id.lvMinute);
        TextView tvMinuteDesc = (TextView) findViewById(R.id.tvMinuteDesc);

        // For "9:30", hourStr is "9" and minStr is "30", found at indexes 9 and 30.
        String[] split = time.split(":");
        String hourStr = split[0];
        String minStr = split[1];

        List<String> hours = new ArrayList<>();
        List<String> mins = new ArrayList<>();
        // One loop fills both lists with unpadded strings: values 0 to 23 go to hours and 0 to 59
        // go to mins.
        for (int i = 0; i < 60; i++) {
            if (i < 24) {
                hours.add(String.valueOf(i));
            }
            mins.add(String.valueOf(i));
        }
        int hourIndex = hours.indexOf(hourStr);
        int minIndex = mins.indexOf(minStr);

        hourLoop.setItems(hours);
        // A value not in the list, such as "05" for minutes, is not found. In that case the hour
        // wheel falls back to index 1 and the minute wheel to index 0.
        hourLoop.setInitPosition(hourIndex != -1 ? hourIndex : 1);
        minuteLoop.setItems(mins);
        minuteLoop.setInitPosition(minIndex != -1 ? minIndex : 0);

        hourLoop.setOnItemScrollListener(new OnItemScrollListener() {
            @Override
            public void onItemSelected(LoopView loopView, int position, int oldPosition, int length) {

            }

            @Override
            public void onItemScrolled(LoopView loopView, int firstVisibleItemPosition, int firstItemTop, int itemHeight, int length) {
                // The hour label uses its plural string when the first visible item position
                // exceeds 1, and the singular string otherwise.
                tvHourDesc.setText(firstVisibleItemPosition > 1 ? R.string.public_hours : R.string.public_hour2);
            }
        });
        minuteLoop.setOnItemScrollListener(new OnItemScrollListener() {
            @Override
            public void onItemSelected(LoopView loopView, int position, int oldPosition, int length) {

            }

            @Override
            public void onItemScrolled(LoopView loopView, int firstVisibleItemPosition, int firstItemTop, int itemHeight, int length) {
                // Follows the same label rule as the hour wheel, using the minute strings.
                tvMinuteDesc.setText(firstVisibleItemPosition > 1 ? R.string.public_mins : R.string.public_min);
            }
        });

        tv_cancel.setOnClickListener(v -> onCancelClick(v));
        tv_confirm.setOnClickListener(v -> onConfirmClick(hourLoop, minuteLoop, v));

    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.dialog_temporary_time;
    }

    @Override
    protected int getMaxHeight() {
        // On a 2000-pixel-tall screen the popup is at most 1400 pixels high.
        return (int) (ScreenUtils2.getScreenHeight(context) * 0.7f);
    }

    /**
     * 时长选择回调接口
     */
    public interface OnTimeSelectListener {
        /**
         * hour and min are the wheels' unpadded strings, such as "9" and "30".
         */
        void onTimeSelected(String hour, String min);
    }
}
