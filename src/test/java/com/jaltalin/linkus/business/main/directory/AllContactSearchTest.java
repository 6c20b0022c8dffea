/*
 * Drives the all-contacts search screen from the contacts tab and checks which extensions its
 * result list holds after a name query and after a number query. The test logs in as 1001, taps
 * the search bar, takes the started search screen, and reads the list's adapter data through
 * extensions.
 */
package com.jaltalin.linkus.business.main.directory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.jaltalin.linkus.App;
import com.jaltalin.linkus.business.main.MainActivity;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;
import com.jaltalin.linkus.model.ExtensionModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import cloud.aioc.defaultdialer.R;
import start.Tries;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class AllContactSearchTest {

    @Test
    public void typingANameOrANumberFindsTheExtension() throws Exception {
        MainActivity main = DirectoryTries.mainOn(MainActivity.TAB_CONTACTS);
        main.findViewById(R.id.ll_search_tv).performClick();
        // The search activity is the one the tap above started from the main screen.
        AllContactSearchActivity search = Tries.next(main);
        EditText field = search.findViewById(R.id.base_toolbar_search);
        RecyclerView list = search.findViewById(R.id.rv);

        field.setText("carol");
        // The list is read only after settling, so it reflects the search for the text just set.
        Tries.settle();
        assertEquals(List.of("1003"), extensions(list));

        field.setText("1004");
        Tries.settle();
        assertEquals(List.of("1004"), extensions(list));
    }

    private static List<String> extensions(RecyclerView list) {
        List<String> found = new ArrayList<>();
        for (Object row : ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData()) {
            Object data = ((AlphaListItem) row).getData();
            // Rows carrying other kinds of data are left out, so the assertions compare extension
            // numbers only. No matching row gives an empty list.
            if (data instanceof ExtensionModel) {
                found.add(((ExtensionModel) data).getExtension());
            }
        }
        return found;
    }
}
