/*
 * Draws the organization stack as a horizontal breadcrumb row, with tv_name registered as the
 * child click that OrganizationDetailFragment uses to jump to a level. Each crumb shows the name
 * OrganizationManager holds for its id, falling back to the item's own name when the manager has
 * no match. Styling follows the item's flags: the last crumb is gray, disabled and has no arrow;
 * others are blue and clickable.
 */
package com.jaltalin.linkus.business.main.directory.ext.organization;

import androidx.annotation.NonNull;

import cloud.aioc.defaultdialer.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;
import com.jaltalin.linkus.model.OrganizationModel;

import app.extension.sync.OrganizationManager;

public class OrganizationHorizontalAdapter extends BaseQuickAdapter<AlphaListItem, BaseViewHolder> {

    public OrganizationHorizontalAdapter() {
        super(R.layout.item_organization_horizontal);

        addChildClickViewIds(R.id.tv_name);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, AlphaListItem item) {
        OrganizationModel organization = (OrganizationModel) item.getData();
        // Looking the id up again lets a renamed organization show its current name.
        OrganizationModel model = OrganizationManager.getInstance().findById(organization.getId());
        helper.setText(R.id.tv_name, model!=null? model.getName() :item.getName());
        if (item.isLastItem()) {
            helper.setTextColorRes(R.id.tv_name, R.color.gray_5);
            helper.setGone(R.id.tv_name, false);
            helper.setGone(R.id.iv_arrow,true);
            helper.setEnabled(R.id.tv_name, false);
        } else if (item.isCurrentItem()) {
            helper.setTextColorRes(R.id.tv_name, R.color.gray_5);
            // The current crumb is hidden with its arrow when the manager is not selectable;
            // otherwise it stays visible, gray and disabled, with its arrow.
            if (!OrganizationManager.getInstance().isSelectable()){
                helper.setGone(R.id.tv_name, true);
                helper.setGone(R.id.iv_arrow,true);
            }else {
                helper.setGone(R.id.tv_name, false);
                helper.setEnabled(R.id.tv_name, false);
                helper.setGone(R.id.iv_arrow,false);
            }

        } else {
            helper.setTextColorRes(R.id.tv_name, R.color.blue_6);
            helper.setGone(R.id.tv_name, false);
            helper.setGone(R.id.iv_arrow,false);
            helper.setEnabled(R.id.tv_name, true);
        }
    }
}
