/*
 * Binds each call record row on the manage screen: checkbox, avatar, name, presence icon and
 * number-type label. Each row is an AlphaListItem holding a CdrOnlineVo, and the load-more module
 * it supplies is the one the activity configures for paging.
 */
package com.jaltalin.linkus.business.calllog.online.dial.manage;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import cloud.aioc.defaultdialer.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.jaltalin.linkus.business.calllog.online.vo.CdrOnlineVo;
import com.jaltalin.linkus.business.matchnumber.RemoteMatchVo;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;
import com.jaltalin.linkus.model.ContactsModel;
import com.jaltalin.linkus.model.ExtensionModel;
import com.jaltalin.linkus.model.ExtensionStatusModel;
import com.jaltalin.linkus.widget.AvatarImageView;

import app.brand.CallTypeFormatter;
import app.callnumber.CallNumberHelper;
import app.extension.sync.ExtensionStatusManager;

import java.util.Objects;

import com.chad.library.adapter.base.module.BaseLoadMoreModule;
import com.chad.library.adapter.base.module.LoadMoreModule;

public class CdrOnlineManageAdapter extends BaseQuickAdapter<AlphaListItem, BaseViewHolder> implements LoadMoreModule {

    public CdrOnlineManageAdapter() {
        super(R.layout.item_cdr_online_manage);
    }

    @Override
    public BaseLoadMoreModule addLoadMoreModule(BaseQuickAdapter adapter) {
        return new BaseLoadMoreModule(adapter);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, AlphaListItem item) {
        ImageView iv_select = helper.getView(R.id.iv_select);
        AvatarImageView iv_head = helper.getView(R.id.civ_photo);
        ImageView iv_status = helper.getView(R.id.iv_status);
        TextView tv_name = helper.getView(R.id.tv_name);
        TextView tv_desc = helper.getView(R.id.tv_call_log_type);
        View line_divider = helper.getView(R.id.line_divider);

        CdrOnlineVo vo = (CdrOnlineVo) item.getValue();
        // Records that cannot be deleted show a disabled box whatever their checked flag is.
        if (vo.canDelete()) {
            if (item.isChecked()) {
                iv_select.setImageResource(R.drawable.icon_checkbox_checked);
            } else {
                iv_select.setImageResource(R.drawable.icon_checkbox_unchecked);
            }
        } else {
            iv_select.setImageResource(R.drawable.icon_checkbox_disable);
        }

        Object content = vo.getObject();

        String contactImg = CallNumberHelper.getInstance().getPhotoUrl2(content);

        // avatar
        iv_head.loadAvatar(contactImg);

        // name
        tv_name.setText(item.getName());
        // Status 1 gets gray_9 and every other status red_6.
        if (vo.getStatus() == 1) {
            tv_name.setTextColor(ContextCompat.getColor(getContext(), R.color.gray_9));
        } else {
            tv_name.setTextColor(ContextCompat.getColor(getContext(), R.color.red_6));
        }

        // ext Status
        if (content instanceof ExtensionModel) {
            ExtensionModel extension = (ExtensionModel) content;
            ExtensionStatusModel statusModel = ExtensionStatusManager.getInstance().buildStatusModel(extension);
            iv_status.setVisibility(View.VISIBLE);
            iv_status.setImageResource(statusModel.getPresenceSrc());
        } else {
            iv_status.setVisibility(View.GONE);
        }

        int type = item.getNumberType();
        //Type desHint
        if (content instanceof ContactsModel) {
            // The int overload of setText reads the number type as a string resource id.
            tv_desc.setText(type);
        } else if (content instanceof RemoteMatchVo) {
            // A remote match is labelled company only when number_type equals "company"; any other
            // value, null included, gives personal.
            tv_desc.setText(Objects.equals(vo.getNumber_type(), "company") ? R.string.contacts_phone_company : R.string.contacts_phone_personal);
        } else {
            if (type == -1) {
                tv_desc.setText(R.string.cdr_number_external);
            } else {
                tv_desc.setText(CallTypeFormatter.getLabel(type));
            }
        }

        if (item.isLastItem()) {
            // INVISIBLE keeps the divider's space, so the last row keeps the same height.
            line_divider.setVisibility(View.INVISIBLE);
        } else {
            line_divider.setVisibility(View.VISIBLE);
        }
    }
}
