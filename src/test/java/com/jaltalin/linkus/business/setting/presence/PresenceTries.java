package com.jaltalin.linkus.business.setting.presence;

import androidx.recyclerview.widget.RecyclerView;

import com.jaltalin.linkus.business.main.MainActivity;

import cloud.aioc.defaultdialer.R;
import start.MeTab;
import start.Tries;
import stub.pbx.Pbx;

/** What a person does to reach a presence's settings: the Me tab's presence, a status's detail. */
final class PresenceTries {

    private PresenceTries() {
    }

    /** Logs in, opens the presences from the Me tab and the detail of the status in this row. */
    static PresenceDetailActivity detail(int row) throws Exception {
        return detail(presences(), row);
    }

    /** Logs in and opens the presences from the Me tab. */
    static PresenceActivity presences() throws Exception {
        MainActivity main = MeTab.open();
        return MeTab.click(main, main.findViewById(R.id.tab_me_presence), PresenceActivity.class);
    }

    /** Opens the detail of the status in this row of the presences. */
    static PresenceDetailActivity detail(PresenceActivity presence, int row) throws Exception {
        ((RecyclerView) presence.findViewById(R.id.rv)).getChildAt(row).findViewById(R.id.ivOption).performClick();
        return Tries.next(presence);
    }

    /** Logs in to an S-series PBX and opens the overview of the first status (available). */
    static PresenceOverviewSSeriesActivity sSeriesAvailable() throws Exception {
        Pbx.get().putSetting("server_type", "s_series");
        return sSeriesAvailable(presences());
    }

    /** Opens, from the S-series presences, the overview of the first status (available). */
    static PresenceOverviewSSeriesActivity sSeriesAvailable(PresenceActivity presence) throws Exception {
        ((RecyclerView) presence.findViewById(R.id.rv)).getChildAt(0).findViewById(R.id.ivOption).performClick();
        return Tries.next(presence);
    }

    /** The internal calls' forwards of the first status (available). */
    static PresenceOverviewPSeriesActivity internalCalls() throws Exception {
        PresenceDetailActivity detail = detail(0);
        detail.findViewById(R.id.tv_internal_calls).performClick();
        return Tries.next(detail);
    }
}
