/*
 * Drives the main screen through a network loss and return under Robolectric and checks the tip
 * bar. It logs in, builds MainActivity from the intent the login screen started, then changes the
 * shadow ConnectivityManager's active network and calls every registered NetworkCallback by hand.
 * The tip bar must show the no-network text while the network is gone and be hidden once it is
 * back.
 */
package com.jaltalin.linkus.business.main.tip;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import com.jaltalin.linkus.App;
import com.jaltalin.linkus.business.login.LoginActivity;
import com.jaltalin.linkus.business.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetwork;

import cloud.aioc.defaultdialer.R;
import start.Tries;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class TipBarShowsNoNetworkTest {

    @Test
    public void theNoNetworkTipShowsWhileTheNetworkIsOffAndCloses() throws Exception {
        LoginActivity login = Tries.logIn("1001", "Secret1001", "3631A0000001");
        Activity main = Robolectric.buildActivity(MainActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        Tries.settle();
        View tips = main.findViewById(R.id.content_list);

        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so that the same active network can be put back for the second half of the test.
        NetworkInfo wifi = cm.getActiveNetworkInfo();
        // Cleared before the callbacks run, so any code that reads the active network from inside
        // onLost finds none.
        shadowOf(cm).setActiveNetworkInfo(null);
        // Changing the shadow's network info does not fire callbacks, so each registered callback
        // is called directly. Network id 1 is used for both the loss and the return.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            callback.onLost(ShadowNetwork.newInstance(1));
        }
        Tries.settle();
        assertEquals(View.VISIBLE, tips.getVisibility());
        TextView tip = main.findViewById(R.id.tv_tip_content);
        assertEquals(main.getString(R.string.nonetworktip_error), tip.getText().toString());

        shadowOf(cm).setActiveNetworkInfo(wifi);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            callback.onAvailable(ShadowNetwork.newInstance(1));
        }
        Tries.settle();
        assertEquals(View.GONE, tips.getVisibility());
    }
}
