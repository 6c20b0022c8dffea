package com.jaltalin.linkus.business.main.directory;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.provider.BaseItemProvider;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;

import cloud.aioc.defaultdialer.R;

/**
 * The "show more" row that closes a section of a search page's "all" tab
 * (BaseContactDirectory.getShowMoreFilterResult): its tag names the tab a tap opens, which the
 * list's item click handles.
 */
public class DirectoryItemProvider extends BaseItemProvider<AlphaListItem> {

    @Override
    public int getItemViewType() {
        return BaseContactDirectory.TYPE_SHOW_MORE;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_show_more;
    }

    @Override
    public void convert(@NonNull BaseViewHolder holder, AlphaListItem item) {
        holder.setGone(R.id.space_empty, item.isSpaceHidden());
    }
}
