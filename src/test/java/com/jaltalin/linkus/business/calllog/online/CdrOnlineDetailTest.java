/*
 * Drives the PBX call-record tab with api_version 16: it adds one unanswered call from 1004 that
 * came through queue 6400, filters the tab to missed queue calls, opens the record's detail and
 * switches its queue status from unprocessed to processed, checking both the PBX record and the
 * screen.
 */
package com.jaltalin.linkus.business.calllog.online;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.jaltalin.linkus.App;
import com.jaltalin.linkus.business.calllog.online.dial.CdrOnlineFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cloud.aioc.defaultdialer.R;
import start.Screens;
import start.Tries;
import stub.pbx.Pbx;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class, qualifiers = "w411dp-h891dp")
public class CdrOnlineDetailTest {

    @Test
    public void aMissedQueueCallIsDetailedAndMarkedProcessed() throws Exception {
        // The setting and the record go onto the PBX before log-in, so the tab's first load can
        // already include them.
        Pbx.get().putSetting("api_version", 16);
        JSONObject cdr = JSONObject.parseObject("{id:50,owner:'1001',caller:'1004',callee:'6400',start_time:1704200000,"
                + "billsec:0,status:'noanswer',linkedid:'1704200000.50',user_field:'Internal',read:'no',fromqueue:'6400'}");
        Pbx.get().list("cdr").add(cdr);
        FragmentActivity main = Screens.mainAfterLogIn();
        CdrOnlineFragment tab = Screens.find(main, CdrOnlineFragment.class);
        tab.getView().findViewById(R.id.tv_select_header).performClick();
        Tries.settle();
        Screens.clickText(main, main.getString(R.string.cdr_queue_miss));
        Tries.settle();
        RecyclerView rv = tab.getView().findViewById(R.id.rv);
        // The whole list is one row plus the end footer text; the row shows the date, the caller's
        // name and the call type.
        assertEquals("[2024-01-02 Dave Diaz Extension, No more]", Screens.rowTexts(rv).toString());

        Screens.row(rv, 0).findViewById(R.id.iv_call_log_edit).performClick();
        CdrOnlineDetailActivity detail = Tries.next(main);
        assertEquals("Queue : Support queue(6400)", ((TextView) detail.findViewById(R.id.tv_path_name)).getText().toString());
        TextView status = detail.findViewById(R.id.tv_queue_status);
        assertEquals(detail.getString(R.string.cdr_queue_unprocessed), status.getText().toString());

        detail.findViewById(R.id.ll_queue_status).performClick();
        Tries.settle();
        Screens.clickText(detail, detail.getString(R.string.cdr_queue_processed));
        Tries.settle();
        // Record 50's process_result is what the status menu writes back to the PBX, and the
        // status text on the still-open screen must follow without reopening it.
        assertEquals("processed", Pbx.get().find("cdr", "id", 50).getString("process_result"));
        assertEquals(detail.getString(R.string.cdr_queue_processed), status.getText().toString());
    }
}
