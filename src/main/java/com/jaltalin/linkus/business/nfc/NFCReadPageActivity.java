/*
 * Detail screen for a configured NFC tag, with two tabs, information and network. Each tab is an
 * NFCReadListFragment built from the same NFCData, taken from the launch intent. IndicatorBinder
 * links the MagicIndicator titles to the ViewPager, and tapping a title moves the pager to that
 * page.
 */
package com.jaltalin.linkus.business.nfc;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cloud.aioc.defaultdialer.R;

import com.jaltalin.linkus.libs.base.ToolBarActivity;
import com.jaltalin.linkus.libs.utils.IndicatorBinder;
import com.jaltalin.linkus.libs.utils.IntentUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;

import nfc.NFCData;

/*
 * @Description: nfc 读取信息页
 */
public class NFCReadPageActivity extends ToolBarActivity {
    public static void start(Context context, NFCData nfcData) {
        Intent intent = new Intent(context, NFCReadPageActivity.class);
        // Callers may pass a context that is not an activity, as the bottom sheet does with the
        // application context, so the activity must start in a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("data", nfcData);
        context.startActivity(intent);
    }

    public NFCReadPageActivity() {
        super(R.layout.activity_nfc_read_page);
    }

    @Override
    public void findView() {
        setActionBarTitle(R.string.nfc_pbx_detail);
        setDividerLineVisibility(false);

        Integer[] titles = {R.string.nfc_page_information, R.string.nfc_page_network};
        ViewPager viewPager = findViewById(R.id.viewPager);
        MagicIndicator magicIndicator = findViewById(R.id.magic_indicator);
        // Binding happens before the data check, so when no data is present the tab titles still
        // show over a pager that has no adapter.
        IndicatorBinder.bind(activity, magicIndicator, Arrays.asList(titles), viewPager::setCurrentItem,viewPager);

        List<Fragment> fragments = new ArrayList<>();
        NFCData nfcData = IntentUtils.getSerializableExtra(getIntent(), "data", NFCData.class);
        if (nfcData == null) return;
        // The fragment order must match the titles array: information at position 0, network at
        // position 1.
        fragments.add(NFCReadListFragment.newInstance(NFCReadListFragment.TYPE_INFORMATION, nfcData));
        fragments.add(NFCReadListFragment.newInstance(NFCReadListFragment.TYPE_NETWORK, nfcData));
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT) {
            @Override
            public int getCount() {
                return fragments.size();
            }

            @NonNull
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }
        });
    }
}
