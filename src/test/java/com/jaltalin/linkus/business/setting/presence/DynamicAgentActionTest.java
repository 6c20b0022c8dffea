/*
 * Checks that setting the first presence's dynamic agent action to login stores login on extension
 * 1001's available presence, and that choosing another status and then the first again logs 1001
 * into queue 6400. PresenceTries opens the presence list and the status detail; the agent screen
 * is taken from the detail's next started activity.
 */
package com.jaltalin.linkus.business.setting.presence;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.jaltalin.linkus.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cloud.aioc.defaultdialer.R;
import start.Screens;
import start.Tries;
import stub.pbx.Pbx;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class DynamicAgentActionTest {

    @Test
    public void theAvailableStatusLogsTheDynamicAgentIntoItsQueue() throws Exception {
        PresenceActivity presence = PresenceTries.presences();
        PresenceDetailActivity detail = PresenceTries.detail(presence, 0);
        detail.findViewById(R.id.rlAgent).performClick();
        PresenceDynamicAgentActivity agent = Tries.next(detail);
        RecyclerView actions = agent.findViewById(R.id.rv);
        // The agent screen offers two actions; row 1 is the one stored as login.
        assertEquals(2, actions.getAdapter().getItemCount());
        Screens.row(actions, 1).performClick();
        Tries.settle();
        assertEquals("login", Pbx.get().presenceOf(Pbx.get().extension("1001"), "available").getString("dynamic_agent_action"));

        RecyclerView statuses = presence.findViewById(R.id.rv);
        // Selecting another status and then the first again makes the available status apply anew,
        // which is when its agent action takes effect.
        Screens.row(statuses, 1).performClick();
        Tries.settle();
        Screens.row(statuses, 0).performClick();
        Tries.settle();
        // The agent at index 2 of queue 6400 is taken to be extension 1001.
        JSONObject me = (JSONObject) Pbx.get().find("queues", "number", "6400").getJSONArray("agents").get(2);
        assertEquals("logged_in", me.getString("status"));
    }
}
