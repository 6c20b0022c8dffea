/*
 * Shows a group's members as a vertical list and passes taps and long presses to an
 * ItemClickListener set from outside. findView builds the adapter over this fragment's own list
 * field, then fills that list from ImGroupManager's sorted members through notifyData. Later
 * notifyData calls clear and refill the same list. notifyData uses the adapter, so it must not run
 * before findView has created it.
 */
package com.jaltalin.linkus.im.business.team.memberinfo;

import android.view.View;

import cloud.aioc.defaultdialer.R;

import com.jaltalin.linkus.im.api.ItemClickListener;
import com.jaltalin.linkus.im.business.contact.ImGroupManager;
import com.jaltalin.linkus.libs.base.BaseFragment;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.libs.utils.IntentUtils;
import com.jaltalin.linkus.libs.widget.VerticalRecyclerView;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;
import com.jaltalin.linkus.model.ExtensionModel;

import java.util.ArrayList;
import java.util.List;

public class TeamMemberListFragment extends BaseFragment {
    private ItemClickListener itemClickListener;
    private TeamMemberListAdapter adapter;
    private final List<AlphaListItem> list = new ArrayList<>();

    public TeamMemberListFragment() {
        super(R.layout.fragment_vertical_rv);
    }

    @Override
    public void findView(View view) {
        setStateViewResId(R.drawable.default_page_contacts, R.string.contacts_defaultpage);
        VerticalRecyclerView rv = view.findViewById(R.id.rv);
        List<ExtensionModel> sortList = ImGroupManager.getInstance().getSortList();
        // getArguments() must be non-null here. The flag and the contact are passed unchanged to
        // the adapter.
        boolean from = getArguments().getBoolean("from", false);
        ExtensionModel contact = IntentUtils.getParcelable(getArguments(), "contact", ExtensionModel.class);
        // The adapter receives the same list field that notifyData clears and refills.
        rv.setAdapter(adapter = new TeamMemberListAdapter(list, from, contact));
        adapter.setOnItemClickListener((adapter, view1, position) -> {
            if (itemClickListener != null) {
                // The listener is read at click time, so one set after findView still gets clicks.
                // With no listener set, clicks are ignored.
                itemClickListener.onItemClick((AlphaListItem) adapter.getData().get(position));
            }
        });

        adapter.setOnItemLongClickListener((adapter, view12, position) -> {
            if (itemClickListener != null) {
                itemClickListener.onItemLongClick((AlphaListItem) adapter.getData().get(position));
            }
            // Returning true consumes the long press, so no normal click is delivered on release.
            return true;
        });
        notifyData(sortList);
    }

    /**
     * Builds one row per member, in input order. Null or empty input leaves the list empty.
     * Example: with three members, row 0 is marked first and row 2 is marked last. A single member
     * is both first and last.
     */
    public void notifyData(List<ExtensionModel> list) {
        this.list.clear();
        if (CollectionUtils.isNotEmpty(list)) {
            int size = list.size();
            for (int i = 0; i < size; i++) {
                ExtensionModel model = list.get(i);
                AlphaListItem item = new AlphaListItem();
                item.setName(model.getName());
                item.setPinyin(model.getPinyinModel());
                item.setSortLetters(model.getSortLetters());
                item.setNumber(model.getExtension());
                // The search fragment gives extension-number rows this same type value and gives
                // mobile rows 1001.
                item.setItemType(1000);
                item.setLevel(0);
                item.setModel(model);
                item.setFirst(i == 0);
                item.setLast(i + 1 == size);
                this.list.add(item);
            }
        }
        adapter.notifyDataSetChanged();
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

}
