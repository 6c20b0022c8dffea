/*
 * Renders ring timeout rows and reports the selected one. Preset rows show their tag as "Ns",
 * while the tag-0 custom row shows a custom label plus its stored value.
 */
package com.jaltalin.linkus.business.setting.presence;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import cloud.aioc.defaultdialer.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.jaltalin.linkus.model.TagModel;

import java.util.List;

public class RingTimeoutAdapter extends BaseQuickAdapter<TagModel, BaseViewHolder> {

    RingTimeoutAdapter() {
        super(R.layout.item_ring_timeout);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, TagModel item) {
        int tag = item.getTag();
        if (tag == 0) {
            holder.setText(R.id.tvTag, R.string.call_prefix_custom);
            holder.setVisible(R.id.tvValue, true);
        } else {
            holder.setText(R.id.tvTag, tag + "s");
            holder.setVisible(R.id.tvValue, false);
        }

        // The value gets an "s" suffix unless empty, so custom value "45" reads "45s". The divider
        // line is hidden on the first row.
        holder.setText(R.id.tvValue, TextUtils.isEmpty(item.getValue()) ? "" : item.getValue() + "s");
        holder.setVisible(R.id.ivSelect, item.isSelect());
        holder.setVisible(R.id.line, getItemPosition(item) != 0);
    }

    /**
     * Parses the selected row's value rather than its tag, and returns 30 when no row is selected.
     */
    int getSelectedTimeout() {
        List<TagModel> data = getData();
        for (TagModel datum : data) {
            if (datum.isSelect()) {
                return Integer.parseInt(datum.getValue());
            }
        }
        return 30;
    }
}
