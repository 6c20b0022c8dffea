/*
 * Checks the extension list on the contacts tab when the Pbx setting organization is no. The rows
 * come in name order, the index strip has one letter per name, and Dave's row has a presence line.
 * Names are read from the adapter's AlphaListItem rows, and the index is the ll_index layout's
 * children.
 */
package com.jaltalin.linkus.business.main.directory.ext;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jaltalin.linkus.App;
import com.jaltalin.linkus.business.main.MainActivity;
import com.jaltalin.linkus.business.main.directory.DirectoryTries;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import cloud.aioc.defaultdialer.R;
import stub.pbx.Pbx;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class ExtensionListTest {

    @Test
    public void theDirectoryTabListsTheExtensionsByLetterWithTheirPresence() throws Exception {
        // Set before mainOn, so the setting is in place when the main screen and its tab are
        // built.
        Pbx.get().putSetting("organization", "no");
        MainActivity main = DirectoryTries.mainOn(MainActivity.TAB_CONTACTS);
        ExtensionFragment page = DirectoryTries.fragment(main, ExtensionFragment.class);

        RecyclerView list = page.requireView().findViewById(R.id.rv);
        List<String> names = new ArrayList<>();
        for (Object row : ((ExtensionAdapter) list.getAdapter()).getData()) {
            names.add(((AlphaListItem) row).getName());
        }
        assertEquals(List.of("Alice Allen", "Bob Brown", "Carol Chen", "Dave Diaz", "Erin Evans"), names);
        LinearLayout index = page.requireView().findViewById(R.id.ll_index);
        // Five names with five distinct first letters give five index children, A to E, so child 3
        // is D.
        assertEquals(5, index.getChildCount());
        assertEquals("D", ((TextView) index.getChildAt(3)).getText().toString());

        // Laying out gives each row a view holder, so position 3 has one to read.
        DirectoryTries.layOut(list);
        View dave = list.findViewHolderForAdapterPosition(3).itemView;
        // The presence text is the presence label in brackets followed by the status note, here
        // DND with "In a meeting".
        assertEquals("[" + main.getString(R.string.presence_dnd) + "] In a meeting",
                ((TextView) dave.findViewById(R.id.alphalist_presence_tv)).getText().toString());
    }
}
