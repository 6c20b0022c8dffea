/*
 * Shows a centered popup that lists audio routes. The constructor turns parallel title, icon and
 * route arrays into AudioItems, and B attaches them to a recycler through AudioAdapter. A row tap
 * passes that row's index to the ItemSelectListener inside p.
 */
package com.jaltalin.linkus.widget.popup.audio;

import android.content.Context;

import androidx.annotation.NonNull;

import cloud.aioc.defaultdialer.R;

import com.lxj.xpopup.core.CenterPopupView;
import com.jaltalin.linkus.libs.widget.VerticalRecyclerView;

import app.call.CallManager;

import java.util.ArrayList;
import java.util.List;

import listener.ItemSelectListener;

public class AudioPopupView extends CenterPopupView {
    private ItemSelectListener listener;
    private List<AudioItem> items;

    /**
     * icons and audioRoutes must each have at least titles.size() entries, since every index i
     * reads all three.
     */
    public AudioPopupView(@NonNull Context context, List<String> titles, int[] icons, int[] audioRoutes, ItemSelectListener listener) {
        super(context);
        this.listener = listener;
        items = new ArrayList<>();
        int size = titles.size();
        for (int i = 0; i < size; i++) {
            // The selected flag is fixed here by comparing each route with the CallManager's
            // current route, and isLast marks only the final index. With three titles, only index
            // 2 gets isLast true.
            items.add(new AudioItem(
                    titles.get(i),
                    icons[i],
                    audioRoutes[i] == CallManager.getInstance().getAudioRoute(),
                    i == size - 1,
                    audioRoutes[i]));
        }

    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.layout_popup_sound;
    }

    @Override
    protected void B() {
        super.B();
        VerticalRecyclerView recyclerView = findViewById(R.id.rv_sound);
        AudioAdapter adapter = new AudioAdapter(items);
        recyclerView.setAdapter(adapter);
        // The position reported is the row index, which is also the index into the constructor's
        // titles list.
        adapter.setOnItemClickListener((adapter1, view, position) -> p(() -> {
            if (listener != null) {
                listener.onItemSelected(position);
            }
        }));
    }
}
