/*
 * Binds a contact's phone-number list, where type 0 rows are editable numbers and type 1 rows are
 * an add button needing only its layout. Number rows follow a fixed cycle: remove the watcher
 * stored in the EditText's tag, show the model's number, set filtering, then store and, if
 * focused, attach a fresh watcher that writes edits back to the item. Clicks on the tag label, tag
 * icon, delete icon and add button reach the adapter's child-click listener.
 */
package com.jaltalin.linkus.business.main.directory.contacts.modify;

import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;

import cloud.aioc.defaultdialer.R;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.jaltalin.linkus.libs.utils.ColorTextUtils;
import com.jaltalin.linkus.libs.utils.InputFilterFactory;
import com.jaltalin.linkus.model.NumberItemModel;

import app.call.LoginManager;

import app.brand.SimpleTextWatcher;

import java.util.List;

public class ContactNumbersAdapter extends BaseMultiItemQuickAdapter<NumberItemModel, BaseViewHolder> {

    ContactNumbersAdapter(List<NumberItemModel> data) {
        super(data);

        // These type ids must match NumberItemModel.getItemType(): 0 for number rows, 1 for the
        // add row.
        this.addItemType(0, R.layout.item_contacts_mobile);
        this.addItemType(1, R.layout.item_contacts_add);
        this.addChildClickViewIds(R.id.tv_number_tag, R.id.iv_tag, R.id.iv_delete);
        this.addChildClickViewIds(R.id.btn_add_number);
    }

    // The watcher is only attached while the field has focus, so binding text does not write back into the model.
    private static void toggleTextWatcher(EditText editText, SimpleTextWatcher watcher, View view, boolean hasFocus) {
        if (hasFocus) {
            editText.addTextChangedListener(watcher);
        } else {
            editText.removeTextChangedListener(watcher);
        }
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, NumberItemModel item) {
        // Type 1 rows have nothing to bind, so only number rows are handled.
        if (item.getItemType() == 0) {

            helper.setText(R.id.tv_number_tag, item.getTag());
            EditText numberEdit = helper.getView(R.id.et_number);
            // The old watcher is removed before setText so the new number isn't written into the
            // item this recycled row showed before.
            Object previousWatcher = numberEdit.getTag(R.id.et_number);
            if (previousWatcher instanceof SimpleTextWatcher) {
                numberEdit.removeTextChangedListener((SimpleTextWatcher) previousWatcher);
            }
            helper.setText(R.id.et_number, item.getNumber());

            // Both branches pass 31; only the number pattern depends on server support.
            if (LoginManager.getInstance().isSupportedServer()) {
                ColorTextUtils.setInputFilter(numberEdit, 31, InputFilterFactory.getSupportedNumberPattern(), true);
            } else {
                ColorTextUtils.setInputFilter(numberEdit, 31, InputFilterFactory.getNumberPattern(), true);
            }

            SimpleTextWatcher numberTextWatcher = new SimpleTextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    String number = numberEdit.getText().toString();
                    item.setNumber(number);
                }
            };
            numberEdit.setOnFocusChangeListener((v, hasFocus) -> {
                toggleTextWatcher(numberEdit, numberTextWatcher, v, hasFocus);
            });
            numberEdit.setTag(R.id.et_number, numberTextWatcher);
            // An already-focused view gets no focus-change event, so the watcher is attached
            // directly.
            if (numberEdit.hasFocus()) {
                numberEdit.addTextChangedListener(numberTextWatcher);
            }
        }
    }
}
