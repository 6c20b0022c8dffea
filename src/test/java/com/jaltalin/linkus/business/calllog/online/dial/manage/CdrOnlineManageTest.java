/*
 * Selects and deletes queue records on the PBX with api_version 21: it seeds three unanswered
 * queue-6400 calls for 1001, shows all queue records, opens the manage screen, deletes one picked
 * row and then the rest by select-all, and checks which PBX records remain.
 */
package com.jaltalin.linkus.business.calllog.online.dial.manage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.jaltalin.linkus.App;
import com.jaltalin.linkus.business.calllog.online.dial.CdrOnlineFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import cloud.aioc.defaultdialer.R;
import start.Screens;
import start.Tries;
import stub.pbx.Pbx;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class, qualifiers = "w411dp-h891dp")
public class CdrOnlineManageTest {

    @Test
    public void queueRecordsAreSelectedAndDeletedOnThePbx() throws Exception {
        Pbx.get().putSetting("api_version", 21);
        for (int i = 0; i < 3; i++) {
            // Ids are 50, 51 and 52 with rising start times, and the asserts below expect the
            // newest, 52, as row 0.
            Pbx.get().list("cdr").add(JSONObject.parseObject("{id:" + (50 + i) + ",owner:'1001',caller:'1004',callee:'6400',"
                    + "start_time:" + (1704200000 + i) + ",status:'noanswer',linkedid:'1704200000." + i + "',fromqueue:'6400'}"));
        }
        FragmentActivity main = Screens.mainAfterLogIn();
        Pbx.get().fire("queue", "1001");
        Tries.settle();
        CdrOnlineFragment tab = Screens.find(main, CdrOnlineFragment.class);
        tab.getView().findViewById(R.id.tv_select_header).performClick();
        Tries.settle();
        Screens.clickText(main, main.getString(R.string.cdr_queue_all));
        Tries.settle();
        // The tab's delete link opens the manage screen rather than deleting anything; that screen
        // is read back as the next started activity.
        tab.getView().findViewById(R.id.tv_cdr_delete).performClick();
        CdrOnlineManageActivity manage = Tries.next(main);
        RecyclerView rv = manage.findViewById(R.id.rv);

        Screens.row(rv, 0).performClick();
        manage.findViewById(R.id.tv_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Tries.settle();
        // Row 0 was record 52; 51 stays, so only the picked row was removed on the PBX.
        assertNull(Pbx.get().find("cdr", "id", 52));
        assertNotNull(Pbx.get().find("cdr", "id", 51));
        assertEquals("two rows and the end footer", 3, rv.getAdapter().getItemCount());

        manage.findViewById(R.id.tv_cdr_select_all).performClick();
        manage.findViewById(R.id.tv_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Tries.settle();
        // Select-all followed by delete leaves no record with fromqueue 6400, while record 3,
        // which is not one of the seeded queue records, is still on the PBX.
        assertEquals(0, Pbx.get().select("cdr", r -> "6400".equals(r.getString("fromqueue"))).size());
        assertNotNull(Pbx.get().find("cdr", "id", 3));
    }
}
