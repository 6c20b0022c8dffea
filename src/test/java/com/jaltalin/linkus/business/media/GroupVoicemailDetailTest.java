/*
 * Adds a voicemail left to a group to the PBX stub, opens the voicemail page of the main screen's
 * pager, and follows that row's info icon into GVDetailActivity. The detail must name the caller
 * with the group in brackets, count one listener, and list the group's members in order.
 */
package com.jaltalin.linkus.business.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.alibaba.fastjson.JSONObject;
import com.jaltalin.linkus.App;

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
public class GroupVoicemailDetailTest {

    /** A voicemail left to the Sales group opens its detail: who of the group has listened to it. */
    @Test
    public void aGroupVoicemailShowsWhoHasListened() throws Exception {
        // read_by holds one extension, so the detail's listener count is expected to read 1.
        Pbx.get().list("voicemails").add(JSONObject.parseObject("{id:9,group:'Sales',caller:'1003',caller_name:'Carol Chen',"
                + "time:1704200000,duration:5,file:'gv-9.wav',read_by:['1002']}"));
        // Page 1 of the pager holds the voicemail list, as the fragment looked up below shows.
        FragmentActivity main = Screens.mainAfterLogIn();
        ((ViewPager2) main.findViewById(R.id.view_pager)).setCurrentItem(1);
        Tries.settle();
        RecyclerView rv = Screens.find(main, VoiceMailListFragment.class).getView().findViewById(R.id.rv_voice);
        // The row text is passed as the failure message, so a mismatch shows what the row held.
        // The caller's name must be followed by the group in brackets.
        assertTrue(Screens.rowTexts(rv).get(0), Screens.rowTexts(rv).get(0).startsWith("Carol Chen(Sales)"));

        Screens.row(rv, 0).findViewById(R.id.iv_info).performClick();
        // The detail screen is the activity that the click on the info icon started.
        GVDetailActivity detail = Tries.next(main);
        assertEquals("Carol Chen(Sales)", ((TextView) detail.findViewById(R.id.tv_gv_name)).getText().toString());
        // The expected count text is built from the same string resource, with 1 as its argument.
        assertEquals(detail.getString(R.string.voicemail_gv_detail_read, 1), ((TextView) detail.findViewById(R.id.tv_gv_count)).getText().toString());
        List<String> members = Screens.rowTexts(detail.findViewById(R.id.vr_details));
        // Members are checked by position: the first row must hold the first name and the second
        // row the other, so a change of order fails.
        assertTrue(members.toString(), members.get(0).contains("Alice Allen") && members.get(1).contains("Bob Brown"));
    }
}
