/*
 * Walks the organization tree. The top list holds an unnamed first row and Head office. Tapping
 * Head office opens a detail with sub-departments Sales and Support, then member Erin Evans.
 * Tapping Sales shows Alice Allen and Bob Brown, with a header path of Head office then Sales.
 * names reads the AlphaListItem names from any BaseQuickAdapter list.
 */
package com.jaltalin.linkus.business.main.directory.ext.organization;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import com.jaltalin.linkus.App;
import com.jaltalin.linkus.business.InfoContainerActivity;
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
import start.Tries;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class OrganizationTreeTest {

    @Test
    public void aDepartmentOpensWithItsSubDepartmentsAndMembers() throws Exception {
        MainActivity main = DirectoryTries.mainOn(MainActivity.TAB_CONTACTS);
        OrganizationFragment tree = DirectoryTries.fragment(main, OrganizationFragment.class);
        RecyclerView top = tree.requireView().findViewById(R.id.rv);
        // Row 0 has no name, which names turns into an empty string.
        assertEquals(List.of("", "Head office"), names(top));

        DirectoryTries.tapRow(top, 1, 0);
        InfoContainerActivity info = Tries.next(main);
        RecyclerView office = DirectoryTries.fragment(info, OrganizationDetailFragment.class)
                .requireView().findViewById(R.id.rv);
        assertEquals(List.of("Sales", "Support", "Erin Evans"), names(office));

        DirectoryTries.tapRow(office, 0, 0);
        // The tap on Sales changes fragments within the same activity, so pending transactions run
        // before the new page is looked up.
        info.getSupportFragmentManager().executePendingTransactions();
        Tries.settle();
        // fragment returns the first OrganizationDetailFragment it meets, searching child
        // fragments too. The names asserted below show the match is the Sales page.
        OrganizationDetailFragment sales = DirectoryTries.fragment(info, OrganizationDetailFragment.class);
        assertEquals(List.of("Alice Allen", "Bob Brown"), names(sales.requireView().findViewById(R.id.rv)));
        RecyclerView path = sales.requireView().findViewById(R.id.rv_header);
        assertEquals(List.of("Head office", "Sales"), names(path));
    }

    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (Object row : ((com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) list.getAdapter()).getData()) {
            // A null name becomes an empty string, because List.of, used in the expected lists,
            // accepts no nulls.
            names.add(((AlphaListItem) row).getName() == null ? "" : ((AlphaListItem) row).getName());
        }
        return names;
    }
}
