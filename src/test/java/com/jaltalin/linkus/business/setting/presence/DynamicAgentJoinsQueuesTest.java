package com.jaltalin.linkus.business.setting.presence;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import androidx.recyclerview.widget.RecyclerView;

import com.jaltalin.linkus.App;
import com.jaltalin.linkus.business.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cloud.aioc.defaultdialer.R;
import start.MeTab;
import start.Tries;
import stub.pbx.Pbx;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class DynamicAgentJoinsQueuesTest {

    @Test
    public void theAvailableStatusLogsTheDynamicAgentIn() throws Exception {
        MainActivity main = MeTab.open();
        PresenceActivity presence = MeTab.click(main, main.findViewById(R.id.tab_me_presence), PresenceActivity.class);
        ((RecyclerView) presence.findViewById(R.id.rv)).getChildAt(0).findViewById(R.id.ivOption).performClick();
        PresenceDetailActivity detail = Robolectric.buildActivity(PresenceDetailActivity.class,
                shadowOf(presence).getNextStartedActivity()).setup().get();
        detail.findViewById(R.id.rlAgent).performClick();
        PresenceDynamicAgentActivity agent = Robolectric.buildActivity(PresenceDynamicAgentActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        Tries.settle();
        ((RecyclerView) agent.findViewById(R.id.rv)).getChildAt(1).performClick();
        Tries.settle();

        assertEquals("login", Pbx.get().presenceOf(Pbx.get().extension("1001"), "available").getString("dynamic_agent_action"));
    }
}
