/*
 * Checks that with no active network the main screen's first tip opens the connection error screen
 * showing the network error and hiding the server error. The main screen is built from the intent
 * that logging in starts, the network is then removed, and a pause and resume bring the screen
 * back before the tip is tapped.
 */
package com.jaltalin.linkus.business.setting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.jaltalin.linkus.App;
import com.jaltalin.linkus.business.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import cloud.aioc.defaultdialer.R;
import start.MeTab;
import start.Tries;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class ConnectErrorFromTheTipTest {

    @Test
    public void theNoNetworkTipOpensTheConnectionErrorScreen() throws Exception {
        // Tries.logIn returns an activity whose next started intent builds MainActivity, so the
        // main screen opens as it would after that login.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class,
                shadowOf(Tries.logIn("1001", "Secret1001", "3631A0000001")).getNextStartedActivity()).setup();
        MainActivity main = screen.get();
        Tries.settle();
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means no connectivity; the pause and resume that follow let the
        // resumed screen see it.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        screen.pause().resume();
        Tries.settle();

        RecyclerView tips = main.findViewById(R.id.content_list);
        // The first child of the content list is taken to be the no-network tip.
        ConnectErrorActivity error = MeTab.click(main, tips.getChildAt(0), ConnectErrorActivity.class);
        assertEquals(View.VISIBLE, error.findViewById(R.id.item_network_error).getVisibility());
        // With the network item shown and the server item gone, the screen tells the no-network
        // cause apart from a server failure.
        assertEquals(View.GONE, error.findViewById(R.id.item_connect_server_error).getVisibility());
    }
}
