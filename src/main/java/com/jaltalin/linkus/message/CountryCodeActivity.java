/*
 * The caller opens the picker with start and the label of its current choice. findView loads the
 * table, binds it and scrolls to the ticked row. A row tap hands the chosen entry back as the
 * activity result and closes the screen. The label sits in one field that both the scroll and the
 * row binding read through isSelected.
 */
package com.jaltalin.linkus.message;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import cloud.aioc.defaultdialer.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.jaltalin.linkus.databinding.ActivityCountryCodeBinding;
import com.jaltalin.linkus.libs.base.ToolBarBindingActivity;
import com.jaltalin.linkus.message.vo.CountryCodeVo;

import java.util.ArrayList;
import java.util.List;

import app.call.ConversationManager;

/**
 * Picks the recipient's country code for a new message. The list is the country code table
 * ConversationManager loads; the row whose "code-country" label matches the current choice is
 * ticked. A tap returns the chosen CountryCodeVo under "country_code" (request 100013).
 */
public class CountryCodeActivity extends ToolBarBindingActivity<ActivityCountryCodeBinding> {
    static final int REQUEST_CODE = 100013;

    private String selectedLabel;

    /**
     * The label travels as an extra so the tick and the first scroll can find the matching row;
     * the answer reaches the caller's onActivityResult under REQUEST_CODE.
     */
    public static void start(Activity activity, String countryCodeLabel) {
        Intent intent = new Intent(activity, CountryCodeActivity.class);
        intent.putExtra("country_code_label", countryCodeLabel);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    public ViewBinding createViewBinding() {
        return ActivityCountryCodeBinding.inflate(getLayoutInflater());
    }

    @Override
    public void findView() {
        setActionBarTitle(R.string.message_country_code);
        // Null when the caller passed no label; then no row is ticked and the list stays at its
        // top.
        selectedLabel = getIntent().getStringExtra("country_code_label");
        List<CountryCodeVo> codes = ConversationManager.getInstance().loadCountryCodes(this);
        // A null table becomes an empty list, so the adapter and the scroll loop still work and
        // the screen shows no rows.
        if (codes == null) {
            codes = new ArrayList<>();
        }
        CountryCodeAdapter adapter = new CountryCodeAdapter(codes);
        getBinding().rvCountryCodeList.setAdapter(adapter);
        adapter.setOnItemClickListener((a, view, position) -> onCodeClick(adapter.getItem(position)));
        // The current choice is brought into view.
        for (int i = 0; i < codes.size(); i++) {
            if (isSelected(codes.get(i))) {
                getBinding().rvCountryCodeList.scrollToPosition(i);
                break;
            }
        }
    }

    private boolean isSelected(CountryCodeVo vo) {
        // The match joins code and country with a hyphen, e.g. code 44 and country GB give 44-GB;
        // the name is not compared. Rows sharing code and country would all be ticked, and the
        // scroll stops at the first.
        return selectedLabel != null && selectedLabel.equals(vo.getCode() + "-" + vo.getCountry());
    }

    private void onCodeClick(CountryCodeVo vo) {
        Intent data = new Intent();
        data.putExtra("country_code", vo);
        // Only a tap sets RESULT_OK; leaving by back returns no code.
        setResult(RESULT_OK, data);
        finish();
    }

    private class CountryCodeAdapter extends BaseQuickAdapter<CountryCodeVo, BaseViewHolder> {
        CountryCodeAdapter(List<CountryCodeVo> data) {
            super(R.layout.item_country_code, data);
        }

        @Override
        protected void convert(@NonNull BaseViewHolder holder, CountryCodeVo item) {
            holder.setText(R.id.tv_country_name, item.getName());
            holder.setText(R.id.tv_country_code, "+" + item.getCode());
            // INVISIBLE rather than GONE keeps the tick's space, so rows with and without it line
            // up.
            holder.getView(R.id.iv_selected).setVisibility(isSelected(item) ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
