/*
 * Checks the voicemail page. Rows come in the stub's order with the unread one badged, and the
 * pager's voicemail tab shows an unread count of 1. Marking that row read through its long-press
 * menu must set read to yes in the PBX stub and clear the tab count. Deleting the first row must
 * remove it from the stub and move the other row to the top.
 */
package com.jaltalin.linkus.business.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.jaltalin.linkus.App;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import cloud.aioc.defaultdialer.R;
import start.Screens;
import start.Tries;
import stub.pbx.Pbx;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class, qualifiers = "w411dp-h891dp")
public class VoiceMailListTest {

    @Test
    public void theVoicemailsShowWithTheirReadState() throws Exception {
        FragmentActivity main = Screens.mainAfterLogIn();
        ((ViewPager2) main.findViewById(R.id.view_pager)).setCurrentItem(1);
        Tries.settle();
        RecyclerView rv = Screens.find(main, VoiceMailListFragment.class).getView().findViewById(R.id.rv_voice);
        List<String> rows = Screens.rowTexts(rv);
        assertTrue(rows.toString(), rows.get(0).startsWith("Grace Green") && rows.get(1).startsWith("Bob Brown"));
        // Row 1 is the unread voicemail, so its badge must be visible.
        assertTrue(Screens.row(rv, 1).findViewById(R.id.badge_tag).isShown());
        // The tab title views are reached through the MagicIndicator's CommonNavigator. Index 1
        // matches the pager page of the voicemail list.
        View voicemailTab = (View) ((CommonNavigator) ((MagicIndicator) main.findViewById(R.id.magic_indicator))
                .getNavigator()).getPagerTitleView(1);
        // withText gives null when no view under the tab shows the text, so a non-null result
        // means the count 1 is drawn.
        assertTrue(Screens.withText(voicemailTab, "1") != null);

        // The long press opens a menu, and its entry is found by its text and clicked.
        Screens.row(rv, 1).performLongClick();
        Screens.clickText(main, main.getString(R.string.voicemail_read));
        Tries.settle();
        // Row 1 maps to voicemail id 1 in the stub, so marking it read must show there.
        assertEquals("yes", Pbx.get().find("voicemails", "id", 1).getString("read"));
        // With no unread voicemail left, no view under the tab may show 1.
        assertTrue(Screens.withText(voicemailTab, "1") == null);

        Screens.row(rv, 0).performLongClick();
        Screens.clickText(main, main.getString(R.string.public_delete));
        Tries.settle();
        // The first row was voicemail id 2. find gives null once that voicemail is gone from the
        // stub.
        assertEquals(null, Pbx.get().find("voicemails", "id", 2));
        assertTrue(Screens.rowTexts(rv).toString(), Screens.rowTexts(rv).get(0).startsWith("Bob Brown"));
    }
}
