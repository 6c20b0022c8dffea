/*
 * Checks that a prefix rule named Outside with prefix 9, added from the prefix list, shows up as
 * the list's last row. The add form opens inside InfoContainerActivity as a fragment, so its
 * fields and save control are found through the fragment's view, and the still-open list is then
 * resumed by hand and read through its adapter.
 */
package com.jaltalin.linkus.business.setting;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jaltalin.linkus.App;
import com.jaltalin.linkus.business.InfoContainerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cloud.aioc.defaultdialer.R;
import start.MeTab;
import start.Tries;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class PrefixRuleIsAddedTest {

    @Test
    public void anAddedPrefixRuleIsListed() throws Exception {
        SettingActivity settings = MeTab.settings(SettingActivity.class);
        SettingAdvanceOptionsActivity advanced = MeTab.click(settings,
                settings.findViewById(R.id.setting_AdvanceOptions_tv), SettingAdvanceOptionsActivity.class);
        SettingPrefixActivity prefixes = MeTab.click(advanced,
                advanced.findViewById(R.id.tv_setting_outbound), SettingPrefixActivity.class);
        // The toolbar's right button opens the add form.
        InfoContainerActivity add = MeTab.click(prefixes,
                prefixes.findViewById(R.id.base_toolbar_right), InfoContainerActivity.class);
        // The form lives in the container's first fragment, so lookups go through that fragment's
        // view, not the activity.
        View detail = add.getSupportFragmentManager().getFragments().get(0).getView();
        ((EditText) detail.findViewById(R.id.name_et)).setText("Outside");
        ((EditText) detail.findViewById(R.id.prefix_et)).setText("9");
        detail.findViewById(R.id.base_toolbar_right_text).performClick();
        Tries.settle();

        // onResume is called directly on the prefix screen, which stayed open underneath the form,
        // so it can pick up the new rule before it is read.
        prefixes.onResume();
        ListView list = prefixes.findViewById(R.id.prefix_listview);
        // The row is built through the adapter's getView at the last position, count - 1, where
        // the new rule is expected, so the check does not depend on the row having been laid out.
        View row = list.getAdapter().getView(list.getCount() - 1, null, list);
        assertEquals("Outside", ((TextView) row.findViewById(R.id.tv_prefix_name)).getText().toString());
        assertEquals("9", ((TextView) row.findViewById(R.id.tv_prefix_number)).getText().toString());
    }
}
