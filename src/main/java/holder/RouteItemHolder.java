/*
 * Binds one RouteModel per row. bindViews looks up the two text views of an inflated row once, and
 * handleData fills them for each position it is given. setViews has nothing to prepare.
 */
package holder;

import android.view.View;
import android.widget.TextView;

import cloud.aioc.defaultdialer.R;

import com.jaltalin.linkus.model.RouteModel;

import kale.adapter.item.AdapterItem;

/**
 * A row of the outbound prefix list (SettingPrefixActivity): the route's name and its prefix.
 */
public class RouteItemHolder implements AdapterItem<RouteModel> {

    private TextView nameView;
    private TextView prefixView;

    @Override
    public int getLayoutResId() {
        return R.layout.item_setting_prefix;
    }

    @Override
    public void bindViews(View root) {
        nameView = root.findViewById(R.id.tv_prefix_name);
        prefixView = root.findViewById(R.id.tv_prefix_number);
    }

    @Override
    public void setViews() {
    }

    @Override
    public void handleData(RouteModel route, int position) {
        // nameView and prefixView are null until bindViews has run, so this relies on the adapter
        // binding views before handling data.
        nameView.setText(route.getName());
        prefixView.setText(route.getPrefix());
    }
}
