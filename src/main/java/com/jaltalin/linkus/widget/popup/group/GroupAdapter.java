/*
 * Binds each GroupItem to one row of the group popup list: a check mark when selected, a star, a
 * bracketed count, a tag badge when the item's data is a PhoneBookModel with a tag, and the name.
 * Whether counts appear is fixed for the whole adapter by the constructor flag; every other visual
 * depends on the item alone. Because rows are recycled, the visibility of the selector, star,
 * count and badge is set in both branches of each check, so a reused view never keeps these from
 * an earlier item.
 */
package com.jaltalin.linkus.widget.popup.group;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cloud.aioc.defaultdialer.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.jaltalin.linkus.model.PhoneBookModel;

import java.util.List;

public class GroupAdapter extends BaseQuickAdapter<GroupItem, BaseViewHolder> {
    /**
     * Fixed at construction and applied to every row, so switching counts on or off needs a new
     * adapter.
     */
    private final boolean showCount;

    public GroupAdapter(@Nullable List<GroupItem> data,boolean showCount) {
        super(R.layout.item_popup_group, data);
        this.showCount=showCount;
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, GroupItem item) {
        ImageView selectIV = holder.getView(R.id.iv_group_selector);
        TextView nameTV = holder.getView(R.id.tv_group_name);
        TextView countTV = holder.getView(R.id.tv_group_count);
        TextView crmTagTv=holder.getView(R.id.tv_crm_tag);


        // setGone hides the view when its condition is true, so the star shows only for items
        // whose star value is exactly -1 and is hidden for any other value.
        holder.setGone(R.id.iv_star,item.getStarValue()!=-1);
        if (item.isSelected()) {
            selectIV.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the space the selector occupies in the row layout.
            selectIV.setVisibility(View.INVISIBLE);
        }
        if (showCount){
            countTV.setVisibility(View.VISIBLE);
            // Negative counts are shown as zero: -1 gives "(0)", while 5 gives "(5)".
            int count=item.getCount()>-1?item.getCount():0;
            countTV.setText("("+count+")");
        }else {
            countTV.setVisibility(View.INVISIBLE);
        }

        // The instanceof test alone already rejects null; data of any other type hides the badge.
        if (item.getData()!=null&&item.getData() instanceof PhoneBookModel){
            PhoneBookModel phoneBookModel=(PhoneBookModel)item.getData();
            if (!TextUtils.isEmpty(phoneBookModel.getTag())){
                crmTagTv.setVisibility(View.VISIBLE);
                // Only the exact tag "sql_mssql" gets its own label; any other non-empty tag is
                // labelled "CRM".
                if ("sql_mssql".equals(phoneBookModel.getTag())){
                    crmTagTv.setText("Microsoft SQL");
                }else {
                    crmTagTv.setText("CRM");
                }
                // Status 1 gets the active colour and background; every other value, including 0,
                // gets the disabled pair.
                if (phoneBookModel.getStatus()==1){
                    holder.setTextColorRes(R.id.tv_crm_tag, R.color.blue_6);
                    holder.setBackgroundResource(R.id.tv_crm_tag,R.drawable.admin_rect);
                }else {
                    holder.setTextColorRes(R.id.tv_crm_tag, R.color.crm_disable_tv_color);
                    holder.setBackgroundResource(R.id.tv_crm_tag,R.drawable.crm_disable_rect);
                }
            }else {
                crmTagTv.setVisibility(View.GONE);
            }
        }else {
            crmTagTv.setVisibility(View.GONE);
        }
        // A non-empty name wins over the resource id; with an empty name and id -1 the text is
        // left unchanged.
        if (!TextUtils.isEmpty(item.getName())) {
            nameTV.setText(item.getName());
        } else if (item.getNameResId() != -1) {
            nameTV.setText(item.getNameResId());
        }

    }

}
