/*
 * Renders SwitchAndFlipItems in two layouts chosen by item type. Type 0 rows show only the
 * extension name, and type 1 rows also show a type name and a CTI tag. Both kinds then get an icon
 * picked from the item's device type string.
 */
package com.jaltalin.linkus.widget.popup.call.switch_flip;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cloud.aioc.defaultdialer.R;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public class SwitchAndFlipAdapter extends BaseMultiItemQuickAdapter<SwitchAndFlipItem, BaseViewHolder> {
    public SwitchAndFlipAdapter(@Nullable List<SwitchAndFlipItem> data) {
        super(data);
        // These view-type keys must match what SwitchAndFlipItem.getItemType returns: 0 when
        // typeName is empty and 1 otherwise.
        addItemType(0, R.layout.item_popup_call_device_single);
        addItemType(1, R.layout.item_popup_call_device_double);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, SwitchAndFlipItem item) {
        if (item.getItemType() == 1) {
            helper.setText(R.id.tv_ext_name, item.getExtName());
            helper.setText(R.id.tv_type_name, item.getTypeName());
            // The CTI tag is hidden when getCtiTag is false and shown when it is true.
            helper.setGone(R.id.tv_cti_tag, !item.getCtiTag());
        } else {
            helper.setText(R.id.tv_ext_name, item.getExtName());
        }
        // Matching uses exact lowercase strings such as "linkusweb", so a value in another case
        // matches none of the four branches.
        switch (item.getType()) {
            case "linkusweb":
                helper.setImageResource(R.id.iv_type, R.drawable.icon_call_device_web);
                break;
            case "linkusdesktop":
                helper.setImageResource(R.id.iv_type, R.drawable.icon_call_device_desktop);
                break;
            case "fxs":
                helper.setImageResource(R.id.iv_type, R.drawable.icon_call_device_fxs);
                break;
            case "sip":
                helper.setImageResource(R.id.iv_type, R.drawable.icon_call_device_sip);
                break;
        }
    }
}
