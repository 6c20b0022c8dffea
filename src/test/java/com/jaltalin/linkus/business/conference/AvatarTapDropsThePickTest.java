/*
 * Checks that a pick in the conference member picker is undone by tapping its avatar in the bottom
 * bar, and that the OK button's count follows.
 */
package com.jaltalin.linkus.business.conference;

import static org.junit.Assert.assertEquals;

import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.jaltalin.linkus.App;
import com.jaltalin.linkus.business.InfoContainerActivity;
import com.jaltalin.linkus.business.main.MainActivity;
import com.jaltalin.linkus.business.main.directory.DirectoryTries;
import com.jaltalin.linkus.business.main.directory.ext.ExtensionFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import cloud.aioc.defaultdialer.R;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class AvatarTapDropsThePickTest {

    @Test
    public void aTappedAvatarDropsItsPick() throws Exception {
        MainActivity main = ConferenceTries.conferenceTab();
        InfoContainerActivity picker = ConferenceTries.picker(ConferenceTries.newDetail(main, "Plans"));
        RecyclerView list = DirectoryTries.fragment(picker, ExtensionFragment.class).requireView().findViewById(R.id.rv);
        // Row 3 is picked at once and row 1 only after 1003 is chosen in its number menu; the
        // avatar bar keeps that order.
        DirectoryTries.tapRow(list, 3, R.id.cl);
        DirectoryTries.tapRow(list, 1, R.id.cl);
        ConferenceTries.tapMenu(picker, main.getString(R.string.contacts_ext) + ": 1003");
        assertEquals(List.of("Erin Evans", "Carol Chen"), ConferenceTries.avatars(picker));

        // Tapping avatar 0 drops the first pick, leaving only the other one.
        DirectoryTries.tapRow(picker.findViewById(R.id.rv_select), 0, 0);
        assertEquals(List.of("Carol Chen"), ConferenceTries.avatars(picker));
        // The button reads OK followed by "(1/8)": one pick now counts against the maximum the
        // picker shows.
        assertEquals(main.getString(R.string.public_ok) + "(1/8)", ((Button) picker.findViewById(R.id.btn_ok)).getText().toString());
    }
}
