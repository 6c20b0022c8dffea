/*
 * Settings screen that offers two network tip modes and saves the chosen one in NetworkTipManager.
 * findView builds the adapter and list, fills two rows marked selected from the current mode, and
 * hooks up clicks. A click saves the row index as the new mode and moves the selection mark, so
 * row 0 stands for mode 0 and row 1 for mode 1.
 */
package com.jaltalin.linkus.business.setting.quality;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.viewbinding.ViewBinding;

import app.codec.CodecItem;

import cloud.aioc.defaultdialer.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.jaltalin.linkus.business.setting.codec.SettingCodecAdapter;
import com.jaltalin.linkus.databinding.ActivityNetworkTipsBinding;
import com.jaltalin.linkus.libs.base.ToolBarBindingActivity;

import java.util.ArrayList;
import java.util.List;

public class NetworkTipsActivity extends ToolBarBindingActivity<ActivityNetworkTipsBinding> {
    private SettingCodecAdapter toneQualityAdapter;

    public NetworkTipsActivity() {
        super(R.string.setting_tone_quality);
    }

    private void loadOptions() {
        List<CodecItem> toneQualitys = new ArrayList<>();
        // The row order must match the mode values, because selectOption saves the clicked index
        // directly.
        toneQualitys.add(new CodecItem(getString(R.string.setting_quality_toast), null, NetworkTipManager.getInstance().getTipMode() == 0));
        toneQualitys.add(new CodecItem(getString(R.string.setting_quality_toastsound), null, NetworkTipManager.getInstance().getTipMode() == 1));
        toneQualityAdapter.setList(toneQualitys);
    }

    private void onOptionClicked(BaseQuickAdapter adapter, View view, int position) {
        selectOption(position);
    }

    private void selectOption(int position) {
        // The clicked index is saved as the mode, so tapping the second row saves 1.
        NetworkTipManager.getInstance().setTipMode(position);

        for (int i = 0; i < toneQualityAdapter.getData().size(); i++) {
            CodecItem item = toneQualityAdapter.getData().get(i);
            item.setSelected(position == i);
        }
        // The whole list is redrawn because the row that was selected before must also change.
        toneQualityAdapter.notifyDataSetChanged();
    }

    public static void launch(Context context) {
        context.startActivity(new Intent(context, NetworkTipsActivity.class));
    }

    @Override
    public ViewBinding createViewBinding() {
        return ActivityNetworkTipsBinding.inflate(getLayoutInflater());
    }

    @Override
    public void findView() {
        toneQualityAdapter = new SettingCodecAdapter(null);
        getBinding().rvNetworkTip.setLayoutManager(new LinearLayoutManager(this));
        getBinding().rvNetworkTip.setAdapter(toneQualityAdapter);
        // This must come after the adapter is created, since loadOptions calls setList on it.
        loadOptions();

        toneQualityAdapter.setOnItemClickListener(this::onOptionClicked);
    }
}
