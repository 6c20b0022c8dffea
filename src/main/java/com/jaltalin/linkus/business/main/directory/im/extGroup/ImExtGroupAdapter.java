/*
 * Binds each ExtGroupModel row to its name, a "(count)" label and a checkbox icon chosen from the
 * group's count and its ImGroupManager default or cached state. The checkbox is registered as a
 * child-click view, so taps on it reach the hosting fragment's child-click listener rather than
 * only the row click.
 */
package com.jaltalin.linkus.business.main.directory.im.extGroup;

import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cloud.aioc.defaultdialer.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.jaltalin.linkus.im.business.contact.ImGroupManager;
import com.jaltalin.linkus.model.ExtGroupModel;

import java.util.List;

public class ImExtGroupAdapter extends BaseQuickAdapter<ExtGroupModel, BaseViewHolder> {

    public ImExtGroupAdapter(@Nullable List<ExtGroupModel> data) {
        super(R.layout.item_im_ext_group, data);
        addChildClickViewIds(R.id.iv_select);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, ExtGroupModel item) {
        TextView tvName = helper.getView(R.id.tv_group_name);
        TextView tvCount = helper.getView(R.id.tv_group_count);

        // 是否可以点击
        if (item.getCount() == 0) {
            helper.setImageResource(R.id.iv_select, R.drawable.icon_checkbox_disable);
        } else if (ImGroupManager.getInstance().isExtGroupDefault(item)) {
            helper.setImageResource(R.id.iv_select, R.drawable.icon_checkbox_default);
        } else if (ImGroupManager.getInstance().isExtGroupCache(item)) {
            helper.setImageResource(R.id.iv_select, R.drawable.icon_checkbox_checked);
        } else {
            helper.setImageResource(R.id.iv_select, R.drawable.icon_checkbox_unchecked);
        }

        // A negative count is displayed as zero, so a count of -1 shows "(0)".
        int num = item.getCount() > -1 ? item.getCount() : 0;
        tvCount.setText("(" + num + ")");
        tvName.setText(item.getName());
    }
}
