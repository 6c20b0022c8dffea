/*
 * Displays a snapshot of call statistics from a CallQualityVo in a bottom sheet capped at 70% of
 * the screen height. B looks up each value TextView and fills it once. The network type gets its
 * first letter capitalized, and the codec, rx and tx fields appear as given. Loss rates are scaled
 * to percentages, and jitter values are shown with two decimals in milliseconds. Nothing here
 * updates the text after B has run.
 */
package com.jaltalin.linkus.widget.popup.call.quality;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cloud.aioc.defaultdialer.R;

import com.lxj.xpopup.core.BottomPopupView;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.libs.utils.ScreenUtils2;
import com.jaltalin.linkus.vo.CallQualityVo;

/**
 * 通话质量弹窗
 */
public class CallQualityPopupView extends BottomPopupView {
    private Context context;
    private CallQualityVo callQualityVo;
    private TextView titleView;
    private TextView networkVal;
    private TextView codecVal;
    private TextView rxVal;
    private TextView rxLostVal;
    private TextView rxMaxJitterVal;
    private TextView rxAvgJitterVal;
    private TextView txVal;
    private TextView txLostVal;
    private TextView txMaxJitterVal;
    private TextView txAvgJitterVal;

    public CallQualityPopupView(@NonNull Context context, CallQualityVo callQualityVo) {
        super(context);
        this.context = context;
        this.callQualityVo = callQualityVo;
    }

    /**
     * Keeps the value's scale and only fixes two decimals, so "7.5" becomes "7.50".
     */
    private String formatDefault(String value) {
        return formatWithFactor(value, 1);
    }

    /**
     * value must be a numeric string, since Double.parseDouble throws NumberFormatException on
     * other text and NullPointerException on null. String.format without a Locale uses the default
     * locale, so the decimal separator may be a comma. For example, "0.0125" with factor 100 gives
     * 1.25, shown as "1.25".
     */
    private String formatWithFactor(String value, int factor) {
        return String.format("%.2f", Double.parseDouble(value) * factor);
    }

    /**
     * Only ASCII a to z is changed: "wifi" becomes "Wifi", while a string starting with a digit,
     * an uppercase letter or a non-ASCII letter comes back unchanged.
     */
    private String capitalizeFirst(String s) {
        // 如果字符串为null或长度为0，返回空字符串；
        if (TextUtils.isEmpty(s))
            return "";
        // 将字符串转换为字符数组，便于操作及使用
        char[] chars = s.toCharArray();
        // 获取第一个字符的ASCII码
        int firstCharAscii = (int) chars[0];
        // 如果第一个字符是小写字母
        if (firstCharAscii >= 'a' && firstCharAscii <= 'z') {
            // 将第一个字符转换为大写字母
            chars[0] = (char) (firstCharAscii - 32);
        }
        // 将字符数组转换回字符串并返回
        return new String(chars);
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.layout_popup_callquality;
    }

    @Override
    protected void B() {
        super.B();
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setTypeface(CollectionUtils.getTitleTypeface());
        networkVal = findViewById(R.id.tv_network_val);
        codecVal = findViewById(R.id.tv_codec_val);
        rxVal = findViewById(R.id.tv_rx_val);
        rxLostVal = findViewById(R.id.tv_rx_lost_val);
        rxMaxJitterVal = findViewById(R.id.tv_rx_max_jitter_val);
        rxAvgJitterVal = findViewById(R.id.tv_rx_avg_jitter_val);
        txVal = findViewById(R.id.tv_tx_val);
        txLostVal = findViewById(R.id.tv_tx_lost_val);
        txMaxJitterVal = findViewById(R.id.tv_tx_max_jitter_val);
        txAvgJitterVal = findViewById(R.id.tv_tx_avg_jitter_val);
        // A null or empty network type shows as an empty string rather than failing.
        networkVal.setText(capitalizeFirst(callQualityVo.getNetwork_type()));
        codecVal.setText(callQualityVo.getCodec());
        rxVal.setText(callQualityVo.getRx());
        // Loss fields are read as fractions and scaled by 100, so "0.034" shows as "3.40%". Jitter
        // fields keep their scale and get the "ms" suffix.
        rxLostVal.setText(formatWithFactor(callQualityVo.getRx_lost(), 100) + "%");
        rxAvgJitterVal.setText(formatDefault(callQualityVo.getRx_avg_jitter()) + "ms");
        rxMaxJitterVal.setText(formatDefault(callQualityVo.getRx_max_jitter()) + "ms");
        txVal.setText(callQualityVo.getTx());
        txLostVal.setText(formatWithFactor(callQualityVo.getTx_lost(), 100) + "%");
        txAvgJitterVal.setText(formatDefault(callQualityVo.getTx_avg_jitter()) + "ms");
        txMaxJitterVal.setText(formatDefault(callQualityVo.getTx_max_jitter()) + "ms");
    }

    @Override
    protected int getMaxHeight() {
        return (int) (ScreenUtils2.getScreenHeight(context) * .7f);
    }
}
