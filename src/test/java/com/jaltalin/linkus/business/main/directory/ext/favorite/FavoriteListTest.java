/*
 * Opens favorites from the first row of the organization tree and checks that the favorites list
 * holds Bob Brown and Carol Chen in that order. It then taps Carol and checks that the extension
 * detail screen shows her name. Each screen is taken with Tries.next from the one it was opened
 * from, and lists are read as AlphaListItem names.
 */
package com.jaltalin.linkus.business.main.directory.ext.favorite;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import com.jaltalin.linkus.App;
import com.jaltalin.linkus.business.InfoContainerActivity;
import com.jaltalin.linkus.business.main.MainActivity;
import com.jaltalin.linkus.business.main.directory.DirectoryTries;
import com.jaltalin.linkus.business.main.directory.SortAdapter;
import com.jaltalin.linkus.business.main.directory.ext.detail.ExtensionDetailFragment;
import com.jaltalin.linkus.business.main.directory.ext.organization.OrganizationFragment;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;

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
public class FavoriteListTest {

    @Test
    public void theFavoritesRowListsTheFavoriteExtensionsAndOpensOne() throws Exception {
        MainActivity main = DirectoryTries.mainOn(MainActivity.TAB_CONTACTS);
        OrganizationFragment tree = DirectoryTries.fragment(main, OrganizationFragment.class);
        // A view id of 0 makes tapRow click row 0's whole view, and this row opens
        // FavoriteActivity.
        DirectoryTries.tapRow(tree.requireView().findViewById(R.id.rv), 0, 0);

        FavoriteActivity favorites = Tries.next(main);
        RecyclerView list = DirectoryTries.fragment(favorites, FavoriteFragment.class)
                .requireView().findViewById(R.id.rv);
        List<String> names = new ArrayList<>();
        for (Object row : ((SortAdapter) list.getAdapter()).getData()) {
            names.add(((AlphaListItem) row).getName());
        }
        assertEquals(List.of("Bob Brown", "Carol Chen"), names);

        // Position 1 is Carol Chen in the list asserted above.
        DirectoryTries.tapRow(list, 1, R.id.cl);
        InfoContainerActivity detail = Tries.next(favorites);
        // fragment throws an AssertionError when no ExtensionDetailFragment is found, so this line
        // checks which kind of detail opened.
        DirectoryTries.fragment(detail, ExtensionDetailFragment.class);
        assertEquals("Carol Chen", ((android.widget.TextView) detail.findViewById(R.id.tv_name)).getText().toString());
    }
}
