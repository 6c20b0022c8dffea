/*
 * Renders one extension search hit per row. The avatar and presence icon come from the row's
 * ExtensionModel. The name and number are drawn with the matched part in blue. The number line is
 * prefixed with a bracketed type label, so match offsets on the number are shifted by that label's
 * length. The catalog header, route and info icons of the shared row layout are hidden.
 */
package com.jaltalin.linkus.business.main.directory.ext.search;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import cloud.aioc.defaultdialer.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;
import com.jaltalin.linkus.model.ExtensionModel;
import com.jaltalin.linkus.widget.AvatarImageView;

import app.brand.CallTypeFormatter;

import app.extension.sync.ExtensionStatusManager;

import app.manager.AppManager;

import java.util.List;

public class ExtSearchAdapter extends BaseQuickAdapter<AlphaListItem, BaseViewHolder> {

    public ExtSearchAdapter(@Nullable List<AlphaListItem> data) {
        super(R.layout.item_extension_combine, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, AlphaListItem item) {
        // Rows are expected to carry an ExtensionModel as their data; any other payload fails this
        // cast.
        ExtensionModel extensionModel = (ExtensionModel) item.getData();
        holder.setGone(R.id.alpha_list_catalog_container, true);
        holder.setGone(R.id.iv_route, true);
        holder.setGone(R.id.iv_info, true);

        AvatarImageView ivPhoto = holder.getView(R.id.iv_photo);
        ivPhoto.loadPhotoPath(AppManager.extensionPhotoJson(extensionModel));
        //设置在线状态图片
        holder.setImageResource(
                R.id.iv_status,
                ExtensionStatusManager.getInstance().buildStatusModel(extensionModel).getPresenceSrc()
        );

        String name = item.getName();
        ForegroundColorSpan span = new ForegroundColorSpan(
                ContextCompat.getColor(getContext(), R.color.blue)
        );
        SpannableStringBuilder nameSsb = new SpannableStringBuilder(name);
        // A highlight is applied only when a start was recorded (not -1) and the end is not before
        // it; the end index is exclusive.
        if (item.getNameStart() > -1 && item.getNameEnd() >= item.getNameStart()) {
            nameSsb.setSpan(span, item.getNameStart(), item.getNameEnd(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        String type = "[" + getContext().getString(CallTypeFormatter.getTypeNameRes(item.getType())) + "] ";
        int length = type.length();
        SpannableStringBuilder numberSsb = new SpannableStringBuilder(type + item.getNumber());
        if (item.getNumberStart() > -1 && item.getNameEnd() >= item.getNameStart()) {
            // Offsets were found on the bare number, so they move right by the prefix length. For
            // example, a 4-character prefix "[X] " turns a match at 0..3 into 4..7.
            numberSsb.setSpan(span, item.getNumberStart() + length, item.getNumberEnd() + length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        holder.setText(R.id.tv_name, nameSsb);
        holder.setText(R.id.tv_number, numberSsb);

        // The last row drops its divider line.
        holder.setGone(R.id.line_divider, item.isLast());
    }
}
