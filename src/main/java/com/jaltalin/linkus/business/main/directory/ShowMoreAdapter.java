/*
 * Renders a "show more" row; a click passes the row's type, carried as an integer in the item's
 * data, to AllContactSearchActivity.showMore.
 */
package com.jaltalin.linkus.business.main.directory;

import android.view.View;

import androidx.annotation.NonNull;

import cloud.aioc.defaultdialer.R;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.jaltalin.linkus.libs.utils.fastclick.ChildClickAdapter;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;

public class ShowMoreAdapter extends ChildClickAdapter<Object> {
    /**
     * Stays null with the no-argument constructor, in which case clicks do nothing.
     */
    private AllContactSearchActivity activity;

    public ShowMoreAdapter(AllContactSearchActivity activity) {
        this.activity = activity;
    }

    public ShowMoreAdapter() {
    }

    @Override
    protected void onItemChildClick(@NonNull BaseViewHolder baseViewHolder, @NonNull View view, Object o, int i) {

    }

    @Override
    protected void onItemClick(@NonNull BaseViewHolder baseViewHolder, @NonNull View view, Object o, int i) {
        if (o instanceof AlphaListItem) {
            // The data must be an Integer: any other type throws ClassCastException, and null
            // throws on unboxing.
            int type = (int) ((AlphaListItem) o).getData();
            if (activity != null) {
                activity.showMore(type);
            }
        }
    }

    @Override
    public void convert(@NonNull BaseViewHolder baseViewHolder, Object o) {
        AlphaListItem alphaListItem = (AlphaListItem) o;
        // Only the trailing spacer changes per row; the rest of the layout stays as inflated.
        baseViewHolder.setGone(R.id.space_empty, alphaListItem.isSpaceHidden());
    }

    @Override
    public int getItemViewType() {
        return 8;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_show_more;
    }

}
