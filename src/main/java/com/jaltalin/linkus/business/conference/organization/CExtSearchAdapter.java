/*
 * Binds each extension search result to a conference contact row with a photo, a presence icon, a
 * name and a "[type] number" line. The matched part of the name and of the number is painted blue,
 * using offsets carried on the AlphaListItem. The checkbox state comes from the shared
 * SelectionManager. Taps on the route icon reach whatever child-click listener the owning fragment
 * sets on this adapter.
 */
package com.jaltalin.linkus.business.conference.organization;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import app.brand.CallTypeFormatter;
import app.extension.sync.ExtensionStatusManager;
import app.manager.AppManager;

import cloud.aioc.defaultdialer.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;
import com.jaltalin.linkus.model.ExtensionModel;
import com.jaltalin.linkus.widget.AvatarImageView;

import selection.SelectionManager;

import java.util.List;

public class CExtSearchAdapter extends BaseQuickAdapter<AlphaListItem, BaseViewHolder> {

    public CExtSearchAdapter(@Nullable List<AlphaListItem> data) {
        super(R.layout.item_conference_ext, data);

        // Registers the route icon for child clicks, so taps on it go to the
        // OnItemChildClickListener rather than to the row's item click.
        addChildClickViewIds(R.id.iv_route);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, AlphaListItem alphaListItem) {
        ExtensionModel extensionModel = (ExtensionModel) alphaListItem.getModel();

        // Search results form a flat list, so every row hides the alphabet catalog header and
        // shows the selection checkbox.
        holder.setGone(R.id.alpha_list_catalog_container, true);
        holder.setGone(R.id.iv_select, false);

        AvatarImageView photoImage = holder.getView(R.id.iv_photo);
        photoImage.setPhoto(AppManager.extensionPhotoJson(extensionModel));

        holder.setImageResource(R.id.iv_status, ExtensionStatusManager.getInstance().buildStatusModel(extensionModel).getPresenceSrc());
        String name = alphaListItem.getName();
        String num = alphaListItem.getNumber();
        int typeRes = CallTypeFormatter.getTypeNameRes(alphaListItem.getType());


        ForegroundColorSpan keywordForegroundColorSpan = new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.blue));
        String typeStr = getContext().getString(typeRes);
        String typePrefix = "[" + typeStr + "] ";
        String matchStr = typePrefix + num;

        SpannableStringBuilder nameBuilder = new SpannableStringBuilder(name);
        // A start of -1 means the name did not match. The end must not precede the start, and
        // equal offsets give an empty span that colours nothing.
        if (alphaListItem.getNameMatchStart() > -1 && alphaListItem.getNameMatchEnd() >= alphaListItem.getNameMatchStart()) {
            nameBuilder.setSpan(keywordForegroundColorSpan, alphaListItem.getNameMatchStart(), alphaListItem.getNameMatchEnd(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // number match offsets are relative to the number, so shift them past the type prefix
        SpannableStringBuilder matchBuilder = new SpannableStringBuilder(matchStr);
        if (alphaListItem.getNumberMatchStart() > -1 && alphaListItem.getNumberMatchEnd() >= alphaListItem.getNumberMatchStart()) {
            // For example, if the type string is "Ext", the prefix "[Ext] " has length 6, so a
            // number match from 1 to 3 is coloured from 7 to 9.
            matchBuilder.setSpan(keywordForegroundColorSpan, typePrefix.length() + alphaListItem.getNumberMatchStart(), typePrefix.length() + alphaListItem.getNumberMatchEnd(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        holder.setText(R.id.tv_name, nameBuilder);
        holder.setText(R.id.tv_number, matchBuilder);

        // Whether the route icon shows depends only on the item's call type, as decided by
        // CallTypeFormatter.
        if (CallTypeFormatter.isRouteHidden(alphaListItem.getType())) {
            holder.setGone(R.id.iv_route, true);
        } else {
            holder.setGone(R.id.iv_route, false);
        }

        boolean isFixed = SelectionManager.getInstance().isFixed(alphaListItem);
        boolean isSelected = SelectionManager.getInstance().isSelected(alphaListItem);
        boolean isDisabled = SelectionManager.getInstance().isDisabled(alphaListItem);

        // Fixed wins over disabled, disabled over selected, and selected over unchecked. An item
        // that is both fixed and selected therefore shows the default icon, not the checked one.
        if (isFixed) {
            holder.setImageResource(R.id.iv_select, R.drawable.icon_checkbox_default);
        } else if (isDisabled) {
            holder.setImageResource(R.id.iv_select, R.drawable.icon_checkbox_disable);
        } else if (isSelected) {
            holder.setImageResource(R.id.iv_select, R.drawable.icon_checkbox_checked);
        } else {
            holder.setImageResource(R.id.iv_select, R.drawable.icon_checkbox_unchecked);
        }

        // Divider visibility is precomputed on the item, not derived from the row's position here.
        holder.setGone(R.id.line_divider, alphaListItem.isDividerGone());
    }
}
