/*
 * Binds each ConfigItem to an item_nfc_write row with a label, a required marker and either an
 * editable field or, for the WAN mode row, a section header plus a tappable read-only text. Edits
 * flow back into the bound item through a SimpleTextWatcher created on each bind. The watcher is
 * stored as a tag on the EditText and attached only while the field has focus. The next bind
 * removes it, so a recycled row never writes into its previous item.
 */
package com.jaltalin.linkus.business.nfc;

import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;

import cloud.aioc.defaultdialer.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import app.brand.SimpleTextWatcher;

import java.util.List;

import config.ConfigItem;

public class NFCWriteWANItemAdapter extends BaseQuickAdapter<ConfigItem, BaseViewHolder> {

    /**
     * Registering tvValue for child clicks sends taps on the WAN mode text to the adapter's child
     * click callback rather than handling them here.
     */
    public NFCWriteWANItemAdapter(List<ConfigItem> list) {
        super(R.layout.item_nfc_write, list);
        addChildClickViewIds(R.id.tvValue);
    }

    /**
     * 辅助方法：切换TextWatcher的添加/移除状态
     */
    private static void toggleTextWatcher(EditText editText, SimpleTextWatcher textWatcher, View v, boolean hasFocus) {
        // Keeping the watcher attached only while the field is focused means only user editing in
        // that field updates the item.
        if (hasFocus) {
            editText.addTextChangedListener(textWatcher);
        } else {
            editText.removeTextChangedListener(textWatcher);
        }
    }

    /**
     * 设置EditText获取焦点
     */
    private static void focusOnClick(EditText editText, View v) {
        editText.requestFocus();
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, ConfigItem item) {
        holder.setText(R.id.tvTag, item.getLabel());
        EditText boundField = holder.getView(R.id.etValue);
        // The watcher from an earlier bind of this recycled view must be removed before setText,
        // otherwise the new value would be written into the previous row's item.
        Object previousWatcher = boundField.getTag(R.id.etValue);
        if (previousWatcher instanceof SimpleTextWatcher) {
            boundField.removeTextChangedListener((SimpleTextWatcher) previousWatcher);
        }
        holder.setText(R.id.etValue, item.getValue());

        holder.setVisible(R.id.ivRequired, item.isRequired());
        holder.setEnabled(R.id.tvValue, item.isEnabled());
        // For the WAN mode key, visible is false, so setGone(false) shows the section header and
        // tvValue while setGone(!visible) hides the EditText. The tvValue label maps WAN_STATIC
        // and WAN_PPPOE to their texts and any other value to DHCP.
        if (NFCConstants.KEY_WAN_MODE.equals(item.getKey())) {
            final boolean visible = false;
            holder.setGone(R.id.tvSection, visible);
            holder.setText(R.id.tvSection, R.string.nfc_tag_wan);

            holder.setGone(R.id.tvValue, visible);
            holder.setGone(R.id.etValue, !visible);
            holder.setText(R.id.tvValue, NFCConstants.WAN_STATIC.equals(item.getValue()) ? R.string.nfc_wan_static_ip_address : NFCConstants.WAN_PPPOE.equals(item.getValue()) ? R.string.nfc_wan_pppoe : R.string.nfc_wan_dhcp);
        } else {
            holder.setGone(R.id.tvSection, true);

            holder.setGone(R.id.tvValue, true);
            holder.setGone(R.id.etValue, false);
        }

        EditText editText = holder.getView(R.id.etValue);
        if (NFCConstants.KEY_PPPOE_USERNAME.equals(item.getKey()) || NFCConstants.KEY_PPPOE_PASSWORD.equals(item.getKey())) {
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(255)});
            editText.setInputType(InputType.TYPE_CLASS_TEXT);
        } else {
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
            editText.setKeyListener(DigitsKeyListener.getInstance("0123456789."));
        }

        // 设置是否必填
        holder.setVisible(R.id.ivRequired, item.isRequired());

        // 1. 为每个Item创建TextWatcher实例
        SimpleTextWatcher textWatcher = new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                String newText = editText.getText().toString();
                // 更新数据
                item.setValue(newText);
            }
        };

        // 2. 设置焦点变化监听器
        editText.setTag(R.id.etValue, textWatcher);
        // The listener is replaced on every bind, so it always refers to this bind's watcher and
        // item.
        editText.setOnFocusChangeListener((v, hasFocus) -> toggleTextWatcher(editText, textWatcher, v, hasFocus));
        // A view that already holds focus gets no focus-change event, so its watcher is attached
        // directly.
        if (editText.hasFocus()) {
            editText.addTextChangedListener(textWatcher);
        }

        // Tapping the label moves focus to the field, and that focus change attaches the watcher.
        holder.getView(R.id.tvTag).setOnClickListener(v -> focusOnClick(editText, v));
    }
}
