/*
 * Checks the agent options on the agent screen opened from the Me tab. Logging in, pausing with a
 * reason and unpausing each change 1001's agent entry in the PBX stub's first queue. Options are
 * tapped by status value, found through the adapter's data, and each tap is settled before the PBX
 * state is read.
 */
package com.jaltalin.linkus.business.agent;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.jaltalin.linkus.App;
import com.jaltalin.linkus.business.agent.vo.AgentOptionVo;
import com.jaltalin.linkus.business.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import cloud.aioc.defaultdialer.R;
import start.MeTab;
import start.Tries;
import stub.pbx.Pbx;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class AgentLogsInToItsQueueTest {

    @Test
    public void theAgentLogsInPausesWithAReasonAndResumes() throws Exception {
        MainActivity main = MeTab.open();
        AgentStatusActivity status = MeTab.click(main, main.findViewById(R.id.tab_me_agent), AgentStatusActivity.class);
        RecyclerView options = status.findViewById(R.id.vrv_agent_option);
        tap(options, "login");
        // The third agent of the first queue is 1001's entry, and the later checks read this same
        // object again.
        JSONObject agent = (JSONObject) Pbx.get().list("queues").getJSONObject(0).getJSONArray("agents").get(2);
        assertEquals("1001", agent.getString("ext_num"));
        assertEquals("logged_in", agent.getString("status"));

        // Pausing opens a list of reasons, and its second row is chosen and must be stored as the
        // pause reason Meeting.
        tap(options, "pause");
        ((RecyclerView) status.findViewById(R.id.vrv_pause_reason)).getChildAt(1).performClick();
        Tries.settle();
        assertEquals(true, agent.getBoolean("paused"));
        assertEquals("Meeting", agent.getString("pause_reason"));

        tap(options, "unpause");
        assertEquals(false, agent.getBoolean("paused"));
    }

    /** Taps the agent option with the given status value. */
    private static void tap(RecyclerView options, String value) throws InterruptedException {
        // Child i is clicked for data item i, which assumes every option row is laid out in the
        // same order as the adapter data.
        List<AgentOptionVo> data = ((AgentOptionAdapter) options.getAdapter()).getData();
        for (int i = 0; i < data.size(); i++) {
            if (value.equals(data.get(i).getStatusValue())) {
                options.getChildAt(i).performClick();
                Tries.settle();
                return;
            }
        }
        throw new AssertionError("no option " + value + " in " + data);
    }
}
