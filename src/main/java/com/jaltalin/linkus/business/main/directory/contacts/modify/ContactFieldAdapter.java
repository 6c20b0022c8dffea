/*
 * Binds the editable first-name, last-name, company and email rows of a contact form, one
 * NumberItemModel per row, and writes each row's edits back into its model. On every bind, convert
 * first detaches the watcher left on the recycled EditText. It then shows the model's text and
 * sets filtering, input type and a size-scaled hint from the row's tag. Last, it installs a new
 * watcher that updates the model. That watcher is kept in the EditText's view tag so the next bind
 * of the same view can find and remove it.
 */
package com.jaltalin.linkus.business.main.directory.contacts.modify;

import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;

import cloud.aioc.defaultdialer.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.jaltalin.linkus.App;
import com.jaltalin.linkus.libs.utils.ColorTextUtils;
import com.jaltalin.linkus.libs.utils.InputFilterFactory;
import com.jaltalin.linkus.model.NumberItemModel;

import app.call.LoginManager;

import app.brand.SimpleTextWatcher;

import java.util.List;

/**
 * Rows are told apart by their tag, a string resource id, not by item type; a tag outside the four
 * handled cases gets its text and watcher but skips the per-field setup.
 */
public class ContactFieldAdapter extends BaseQuickAdapter<NumberItemModel, BaseViewHolder> {

    ContactFieldAdapter(List<NumberItemModel> data) {
        super(R.layout.item_contact_field, data);
    }

    // The watcher is only attached while the field has focus, so binding text does not write back into the model.
    private static void toggleTextWatcher(EditText editText, SimpleTextWatcher watcher, View view, boolean hasFocus) {
        if (hasFocus) {
            editText.addTextChangedListener(watcher);
        } else {
            editText.removeTextChangedListener(watcher);
        }
    }

    /**
     * Picks the hint font size in dip, since the span's second argument is true, from the hint's
     * length: under 8 characters gives 14, 8 to 17 gives 12, 18 or more gives 11. A 10-character
     * hint therefore gets 12. The span covers the whole string.
     */
    private void setSizedHint(EditText editText, String hintText) {
        SpannableString spannableString = new SpannableString(hintText);
        int fontSize = 14;

        if (hintText.length() < 8) {
            fontSize = 14;
        } else if (hintText.length() < 18) {
            fontSize = 12;
        } else {
            fontSize = 11;
        }

        AbsoluteSizeSpan textSize = new AbsoluteSizeSpan(fontSize, true);
        spannableString.setSpan(textSize, 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        editText.setHint(new SpannableString(spannableString));
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, NumberItemModel item) {

        // The tag serves both as the label resource shown in tv_tag and as the switch key below.
        int tag = item.getTag();

        helper.setText(R.id.tv_tag, tag);
        // This must run before setText: the previous bind's watcher still writes into the previous
        // item, so leaving it attached would copy this item's text into that item.
        Object oldWatcher = helper.getView(R.id.tv_value).getTag(R.id.tv_value);
        if (oldWatcher instanceof SimpleTextWatcher) {
            helper.<EditText>getView(R.id.tv_value).removeTextChangedListener((SimpleTextWatcher) oldWatcher);
        }
        helper.setText(R.id.tv_value, item.getNumber());

        EditText valueEdit = helper.getView(R.id.tv_value);
        switch (tag) {
            case R.string.contacts_firstname:
                // The option icon shows only on the first-name row, and only when the server is
                // not supported.
                helper.setVisible(R.id.iv_option, !LoginManager.getInstance().isSupportedServer());

                // A supported server gets 63 and no pattern; otherwise 127 with the name pattern.
                // The last-name row repeats this choice.
                if (LoginManager.getInstance().isSupportedServer()) {
                    ColorTextUtils.setInputFilter(valueEdit, 63, null, true);
                } else {
                    ColorTextUtils.setInputFilter(valueEdit, 127, InputFilterFactory.getNamePattern(), true);
                }

                valueEdit.setInputType(InputType.TYPE_CLASS_TEXT);
                setSizedHint(valueEdit, App.getInstance().getAppContext().getString(R.string.contacts_input_firstname));
                break;
            case R.string.contacts_lastname:
                helper.setVisible(R.id.iv_option, false);

                if (LoginManager.getInstance().isSupportedServer()) {
                    ColorTextUtils.setInputFilter(valueEdit, 63, null, true);
                } else {
                    ColorTextUtils.setInputFilter(valueEdit, 127, InputFilterFactory.getNamePattern(), true);
                }

                valueEdit.setInputType(InputType.TYPE_CLASS_TEXT);
                setSizedHint(valueEdit, App.getInstance().getAppContext().getString(R.string.contacts_input_lastname));
                break;
            case R.string.contacts_company:
                helper.setVisible(R.id.iv_option, false);

                // Company always passes 127; only whether the name pattern applies depends on
                // server support.
                ColorTextUtils.setInputFilter(valueEdit, 127, !LoginManager.getInstance().isSupportedServer() ? InputFilterFactory.getNamePattern() : null, true);
                valueEdit.setInputType(InputType.TYPE_CLASS_TEXT);
                setSizedHint(valueEdit, App.getInstance().getAppContext().getString(R.string.contacts_input_company));
                break;
            case R.string.feedback_email:
                helper.setVisible(R.id.iv_option, false);

                // Email never gets a pattern; only the number passed, 255 or 127, depends on
                // server support.
                ColorTextUtils.setInputFilter(valueEdit, LoginManager.getInstance().isSupportedServer() ? 255 : 127, null, true);

                valueEdit.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT);
                setSizedHint(valueEdit, App.getInstance().getAppContext().getString(R.string.contacts_input_eamil));
                break;
        }

        // The watcher reads the EditText's current text and writes it into this bind's item,
        // captured by the closure.
        SimpleTextWatcher valueTextWatcher = new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                String value = valueEdit.getText().toString();
                item.setNumber(value);
            }
        };
        // The watcher is stored whether or not it gets attached, so the next convert on this view
        // can always remove it.
        valueEdit.setTag(R.id.tv_value, valueTextWatcher);
        // A view that already has focus gets no focus-change event, so the watcher is attached
        // directly here.
        if (valueEdit.hasFocus()) {
            valueEdit.addTextChangedListener(valueTextWatcher);
        }
        // Each bind replaces the previous focus listener, so focus changes only toggle the current
        // watcher.
        valueEdit.setOnFocusChangeListener((v, hasFocus) -> {
            toggleTextWatcher(valueEdit, valueTextWatcher, v, hasFocus);
        });
    }
}
