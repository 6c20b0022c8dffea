package app.incall.button;

import android.widget.GridView;

import java.util.ArrayList;
import java.util.List;

import kale.adapter.CommonAdapter;
import kale.adapter.item.AdapterItem;

/**
 * The in-call button grid: shows one cell per CallButtonState (each bound by an
 * IncallButtonHolder) and reports the action of a tapped, enabled cell to the listener.
 */
public class IncallButtonGrid {

    /** Told the action of the button the user tapped. */
    public interface OnButtonClickListener {
        void onButtonClick(int action);
    }

    private final List<CallButtonState> buttons = new ArrayList<>();
    private final CommonAdapter<CallButtonState> adapter;

    public IncallButtonGrid(GridView gridView, OnButtonClickListener listener) {
        adapter = new CommonAdapter<CallButtonState>(buttons, 1) {
            @Override
            public AdapterItem<CallButtonState> createItem(Object type) {
                return new IncallButtonHolder(listener);
            }
        };
        gridView.setAdapter(adapter);
    }

    /** Replaces the buttons, in grid order, and redraws the grid. */
    public void setButtons(List<CallButtonState> states) {
        buttons.clear();
        buttons.addAll(states);
        adapter.notifyDataSetChanged();
    }
}
