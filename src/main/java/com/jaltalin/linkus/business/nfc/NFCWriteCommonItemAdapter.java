/*
 * Binds each ConfigItem of the NFC write form to one row: a section heading where a group starts,
 * a label, and either a read-only choice text or an editable field whose typed text is written
 * back into the item. Choice rows (ethernet mode, port type) show tvValue, the only child click
 * view, so the host screen opens a menu for them; every other row edits etValue. Because rows are
 * recycled, each bind first detaches the watcher left by the previous bind and then attaches a new
 * one only while the field has focus.
 */
package com.jaltalin.linkus.business.nfc;

import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.widget.EditText;

import androidx.annotation.NonNull;

import cloud.aioc.defaultdialer.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import app.brand.SimpleTextWatcher;

import java.util.List;

import config.ConfigItem;

public class NFCWriteCommonItemAdapter extends BaseQuickAdapter<ConfigItem, BaseViewHolder> {


    public NFCWriteCommonItemAdapter(List<ConfigItem> data) {
        super(R.layout.item_nfc_write, data);
        // Child clicks can only come from tvValue, which is visible only on the mode and port
        // rows, so the host receives clicks for those rows alone.
        addChildClickViewIds(R.id.tvValue);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder baseViewHolder, ConfigItem configItem) {
        EditText boundField = baseViewHolder.getView(R.id.etValue);
        // The watcher from the last bind of this recycled view is kept as a tag; removing it stops
        // the text set below for the new item from being written into the item the view showed
        // before.
        Object previousWatcher = boundField.getTag(R.id.etValue);
        if (previousWatcher instanceof SimpleTextWatcher) {
            boundField.removeTextChangedListener((SimpleTextWatcher) previousWatcher);
        }
        // The ethernet-mode row opens the basic group and the LAN IP row opens the LAN group;
        // every other row hides the heading.
        if (R.string.nfc_tag_ethernet_mode == configItem.getTitleRes()) {
            baseViewHolder.setText(R.id.tvSection, R.string.nfc_tag_basic);
            baseViewHolder.setGone(R.id.tvSection, false);
        } else if (R.string.nfc_tag_ip_addtess == configItem.getTitleRes()) {
            baseViewHolder.setText(R.id.tvSection, R.string.nfc_tag_lan);
            baseViewHolder.setGone(R.id.tvSection, false);
        } else {
            baseViewHolder.setGone(R.id.tvSection, true);
        }
        baseViewHolder.setText(R.id.tvTag, configItem.getTitleRes());
        if (NFCConstants.KEY_ETHERNET_MODE.equals(configItem.getKey())) {
            // Any mode value other than dual or bridge, including an empty one, is shown as
            // single.
            if (NFCConstants.MODE_DUAL.equals(configItem.getValue())) {
                baseViewHolder.setGone(R.id.etValue, true);
                baseViewHolder.setGone(R.id.tvValue, false);
                baseViewHolder.setText(R.id.tvValue, R.string.nfc_ethernet_mode_dual);
            } else if (NFCConstants.MODE_BRIDGE.equals(configItem.getValue())) {
                baseViewHolder.setGone(R.id.etValue, true);
                baseViewHolder.setGone(R.id.tvValue, false);
                baseViewHolder.setText(R.id.tvValue, R.string.nfc_ethernet_mode_bridge);
            } else {
                baseViewHolder.setGone(R.id.etValue, true);
                baseViewHolder.setGone(R.id.tvValue, false);
                baseViewHolder.setText(R.id.tvValue, R.string.nfc_ethernet_mode_single);
            }
        } else if (NFCConstants.KEY_PORT_TYPE.equals(configItem.getKey())) {
            baseViewHolder.setGone(R.id.etValue, true);
            baseViewHolder.setGone(R.id.tvValue, false);
            if (NFCConstants.PORT_WAN.equals(configItem.getValue())) {
                baseViewHolder.setText(R.id.tvValue, R.string.nfc_tag_wan);
            } else {
                baseViewHolder.setText(R.id.tvValue, R.string.nfc_tag_lan);
            }
        } else {
            baseViewHolder.setGone(R.id.etValue, false);
            baseViewHolder.setGone(R.id.tvValue, true);
            baseViewHolder.setText(R.id.etValue, configItem.getValue());
        }
        baseViewHolder.setEnabled(R.id.tvValue, configItem.isEnabled());
        EditText editText = baseViewHolder.getView(R.id.etValue);
        if (NFCConstants.KEY_USERNAME.equals(configItem.getKey()) || NFCConstants.KEY_PASSWORD.equals(configItem.getKey())) {
            editText.setInputType(InputType.TYPE_CLASS_TEXT);
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(255)});
        } else {
            // Other fields accept only digits and dots; a dotted IPv4 address needs at most 15
            // characters, which fits under the limit of 16.
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
            editText.setKeyListener(DigitsKeyListener.getInstance("0123456789."));
        }
        baseViewHolder.setVisible(R.id.ivRequired, configItem.isRequired());


        // Copies the whole field text into the item after each change, so the item holds what was
        // last typed.
        SimpleTextWatcher watcher = new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                String value = editText.getText().toString();
                configItem.setValue(value);
            }
        };
        editText.setTag(R.id.etValue, watcher);
        // Listening only while focused means setText calls made during binding are never taken as
        // user input.
        editText.setOnFocusChangeListener((v, hasFocus) -> {
            // 只在获得焦点时监听输入
            if (hasFocus) {
                editText.addTextChangedListener(watcher);
            } else {
                editText.removeTextChangedListener(watcher);
            }
        });
        // A view that is bound while it already has focus gets no focus change event, so the
        // watcher is attached here directly.
        if (editText.hasFocus()) {
            editText.addTextChangedListener(watcher);
        }
        baseViewHolder.getView(R.id.tvTag).setOnClickListener(v -> {
            editText.requestFocus();
        });
    }
}
