/*
 * Hosts the favorite-extensions list in a toolbar screen. findView places a FavoriteFragment in
 * the fl_container view and then wires two navigations: tapping a row unwraps the row's
 * ExtensionModel and opens its detail page, and tapping the search bar opens extension search.
 */
package com.jaltalin.linkus.business.main.directory.ext.favorite;

import android.content.Context;
import android.content.Intent;

import cloud.aioc.defaultdialer.R;

import com.jaltalin.linkus.business.main.directory.ext.detail.ExtensionDetailFragment;
import com.jaltalin.linkus.business.main.directory.ext.search.ExtSearchFragment;
import com.jaltalin.linkus.libs.base.ToolBarActivity;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;
import com.jaltalin.linkus.model.ExtensionModel;

public class FavoriteActivity extends ToolBarActivity {

    public FavoriteActivity() {
        super(R.layout.activity_favorite);
    }

    @Override
    public void findView() {
        FavoriteFragment fragment = new FavoriteFragment();
        fragment.setContainerId(R.id.fl_container);
        switchContent(fragment);

        fragment.setOnItemClickListener((adapter, view, position) -> {
            AlphaListItem alphaListItem = (AlphaListItem) adapter.getItem(position);
            ExtensionModel extensionModel = (ExtensionModel) alphaListItem.getData();
            // A row whose AlphaListItem carries no data opens nothing.
            if (extensionModel != null) {
                ExtensionDetailFragment.start(activity, extensionModel);
            }
        });

        findViewById(R.id.ll_search_tv).setOnClickListener(v -> {
            // 跳转到扩展搜索页面
            ExtSearchFragment.start(activity);
        });
    }

    /**
     * The fragment built in findView never gets arguments, so a screen started here always runs
     * FavoriteFragment with selectType 0.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, FavoriteActivity.class);
        context.startActivity(intent);
    }

}
