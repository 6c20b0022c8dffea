/*
 * Checks paging and unread counting on the PBX call-record tab: it seeds twenty answered records
 * for 1001, checks the first page and its loading footer, scrolls to load more, then adds a missed
 * call and checks the unread total, the tab badge and the top rows.
 */
package com.jaltalin.linkus.business.calllog.online.dial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.jaltalin.linkus.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import calllog.online.CdrOnlineManager;
import cloud.aioc.defaultdialer.R;
import start.Screens;
import start.Tries;
import stub.pbx.Pbx;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class, qualifiers = "w411dp-h891dp")
public class CdrOnlineTabTest {

    @Test
    public void thePbxRecordsAreListedPagedAndCounted() throws Exception {
        Pbx.get().putSetting("api_version", 16);
        // Ids run from 100 to 119, and each record gets its own start_time and linkedid.
        for (int i = 0; i < 20; i++) {
            JSONObject cdr = new JSONObject();
            cdr.put("id", 100 + i);
            cdr.put("owner", "1001");
            cdr.put("caller", "1004");
            cdr.put("callee", "1001");
            cdr.put("start_time", 1700000000 + i);
            cdr.put("status", "answer");
            cdr.put("user_field", "Internal");
            cdr.put("linkedid", "1700000000." + i);
            Pbx.get().list("cdr").add(cdr);
        }
        FragmentActivity main = Screens.mainAfterLogIn();
        RecyclerView rv = Screens.find(main, CdrOnlineFragment.class).getView().findViewById(R.id.rv);
        List<String> rows = Screens.rowTexts(rv);
        // Sixteen rows are fifteen records plus the loading footer at index 15.
        assertEquals(16, rows.size());
        assertTrue(rows.get(0), rows.get(0).contains("Carol Chen"));
        assertEquals(main.getString(R.string.cdr_load_more_loading), rows.get(15));

        // Bringing the footer into view asks for the next page; 24 rows after the settle show more
        // records were appended.
        rv.scrollToPosition(15);
        Tries.settle();
        rows = Screens.rowTexts(rv);
        assertEquals(24, rows.size());

        Pbx.get().ringFrom("1003", "1001");
        Tries.settle();
        Pbx.get().phone("1003").hangup();
        Tries.settle();
        // After the missed call from 1003 the unread total must be 2, and the tab strip must show
        // that same number.
        assertEquals(2, CdrOnlineManager.getInstance().getUnreadTotal());
        assertTrue(Screens.withText(main.findViewById(R.id.magic_indicator), "2") != null);
        rows = Screens.rowTexts(rv);
        // The new record shows at the top without a manual refresh, next to the earlier one from
        // the same caller.
        assertTrue(rows.get(0).contains("Carol Chen") && rows.get(1).contains("Carol Chen"));
    }
}
