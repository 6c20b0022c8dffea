package com.jaltalin.linkus.im.business.forward;

import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.github.nukc.stateview.StateView;
import com.jaltalin.linkus.libs.base.BaseFragment;
import com.jaltalin.linkus.libs.widget.VerticalRecyclerView;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;
import com.netease.nimlib.sdk.NIMSDK;
import com.netease.nimlib.sdk.team.model.Team;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.brand.SimpleTextWatcher;
import app.extension.sync.ExtensionManager;
import cloud.aioc.defaultdialer.R;
import event.ExtensionChangeEvent;
import log.Logger;

/**
 * Searches the forward targets: the extensions whose name or number holds the typed text (rows of
 * type 0 with the extension) and the user's teams whose name holds it (rows of type 1 with the
 * team's id). A tap on a row goes to the listener set with setOnItemClickListener.
 */
public class ForwardSearchFragment extends BaseFragment {

    private final ArrayList<AlphaListItem> items = new ArrayList<>();
    private ForwardSearchAdapter adapter;
    private OnItemClickListener onItemClickListener;
    private String keyword = "";

    public ForwardSearchFragment() {
        super(R.layout.fragment_im_forward_search);
    }

    /** Takes effect when set before the fragment's view is made. */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public void findView(View view) {
        VerticalRecyclerView rv = view.findViewById(R.id.rv);
        // The empty page covers the results only, not the search field.
        stateView = StateView.inject(rv);
        setStateViewResId(R.drawable.default_page_not_found, R.string.public_search_result);
        adapter = new ForwardSearchAdapter();
        rv.setAdapter(adapter);
        if (onItemClickListener != null) {
            adapter.setOnItemClickListener(onItemClickListener);
        }
        EditText searchEdit = view.findViewById(R.id.et_search);
        searchEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                super.afterTextChanged(editable);
                keyword = editable.toString().trim();
                search();
            }
        });
        searchEdit.requestFocus();
        search();
        registerWhileShown(false);
    }

    /** Names and numbers of the extensions changed: the results are made again. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleExtensionChange(ExtensionChangeEvent event) {
        Logger.info("ForwardSearchFragment handleExtensionChange %d", event.getType());
        search();
    }

    private void search() {
        if (adapter == null) {
            return;
        }
        items.clear();
        if (!TextUtils.isEmpty(keyword)) {
            List<AlphaListItem> extensions = ExtensionManager.getInstance().searchExtensions(keyword);
            for (int i = 0; i < extensions.size(); i++) {
                AlphaListItem item = extensions.get(i);
                item.setItemType(0);
                item.setHeader(i == 0);
                item.setLast(i == extensions.size() - 1);
                items.add(item);
            }
            List<AlphaListItem> teams = searchTeams(keyword);
            for (int i = 0; i < teams.size(); i++) {
                AlphaListItem item = teams.get(i);
                item.setHeader(i == 0);
                item.setLast(i == teams.size() - 1);
                items.add(item);
            }
        }
        adapter.setData(new ArrayList<>(items));
        if (items.isEmpty() && !TextUtils.isEmpty(keyword)) {
            showEmptyView();
        } else {
            showDataView();
        }
    }

    private static List<AlphaListItem> searchTeams(String keyword) {
        List<AlphaListItem> result = new ArrayList<>();
        String lower = keyword.toLowerCase(Locale.ROOT);
        for (Team team : NIMSDK.getTeamService().queryTeamListBlock()) {
            String name = team.getName() == null ? "" : team.getName();
            if (name.toLowerCase(Locale.ROOT).contains(lower)) {
                AlphaListItem<String> item = new AlphaListItem<>();
                item.setItemType(1);
                item.setName(name);
                // The id, not the team: the row travels back to the caller in an intent.
                item.setData(team.getId());
                result.add(item);
            }
        }
        return result;
    }
}
