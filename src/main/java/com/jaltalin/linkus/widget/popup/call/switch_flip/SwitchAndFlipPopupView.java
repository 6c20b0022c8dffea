/*
 * Shows a bottom sheet of call devices in one of two modes: with isSwitch set it uses the switch
 * layout and a subtitle, otherwise the flip layout. B registers with EventBus and builds the list
 * through SwitchAndFlipAdapter. Each CallDeviceEvent reloads the items from CallManager and
 * refreshes the list, and C unregisters. A row tap hands that row's CallDeviceVo to the
 * DeviceSelectListener, and a null or empty list ends in a call to J.
 */
package com.jaltalin.linkus.widget.popup.call.switch_flip;

import android.content.Context;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cloud.aioc.defaultdialer.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lxj.xpopup.core.BottomPopupView;
import com.lxj.xpopup.widget.VerticalRecyclerView;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.libs.utils.ScreenUtils2;
import com.jaltalin.linkus.vo.CallDeviceVo;

import app.call.CallManager;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.EventBus;
import event.CallDeviceEvent;
import listener.DeviceSelectListener;

public class SwitchAndFlipPopupView extends BottomPopupView {
    private boolean isSwitch;
    private Context context;
    private TextView subtitleView;
    private SwitchAndFlipAdapter adapter;
    private List<SwitchAndFlipItem> items;
    private DeviceSelectListener listener;

    public SwitchAndFlipPopupView(@NonNull Context context, List<SwitchAndFlipItem> items, boolean isSwitch, DeviceSelectListener listener) {
        super(context);
        this.isSwitch = isSwitch;
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @Override
    protected int getImplLayoutId() {
        return isSwitch ? R.layout.layout_popup_call_switch : R.layout.layout_popup_call_flip;
    }

    /**
     * The device is read from the adapter's current data, so the position indexes the rows the
     * list actually shows.
     */
    private void notifyDeviceSelected(BaseQuickAdapter adapter, int position) {
        if (listener != null) {
            CallDeviceVo callDeviceVo = ((SwitchAndFlipItem) adapter.getData().get(position)).getDevice();
            listener.onDeviceSelected(callDeviceVo);
        }
    }

    @Override
    protected void B() {
        super.B();
        // This registration is paired with the unregister in C. Registering the same instance
        // twice without C in between makes EventBus throw.
        EventBus.getDefault().register(this);
        ((TextView) findViewById(R.id.tv_title)).setTypeface(CollectionUtils.getTitleTypeface());
        subtitleView = (TextView) findViewById(R.id.tv_call_switch_subtitle);
        VerticalRecyclerView recyclerView = findViewById(R.id.rv);
        adapter = new SwitchAndFlipAdapter(items);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener((adapter1, view, position) -> p(() -> notifyDeviceSelected(adapter1, position)));
        // Must run after subtitleView and adapter are assigned, because updateList uses both.
        updateList();
    }

    @Override
    protected void C() {
        super.C();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected int getMaxHeight() {
        return (int) (ScreenUtils2.getScreenHeight(context) * .7f);
    }

    /**
     * Runs on the main thread. In switch mode the list is replaced with CallManager's transfer
     * targets, otherwise with its switch and flip devices.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleCallDeviceNotify(CallDeviceEvent callDeviceEvent) {
        if (isSwitch) {
            items = CallManager.getInstance().getTransferTargets();
        } else {
            items = CallManager.getInstance().getSwitchFlipDevices();
        }

        updateList();
    }

    private void updateList(){
        if (CollectionUtils.isNotEmpty(items)) {
            if (isSwitch) {
                // With two or more devices the subtitle is a fixed string; with exactly one it is
                // formatted with that device's extension name. In flip mode the subtitle is left
                // unchanged.
                if (items.size() > 1) {
                    subtitleView.setText(R.string.call_switch_detail_title1);
                } else {
                    SwitchAndFlipItem item = items.get(0);
                    subtitleView.setText(context.getString(R.string.call_switch_detail_title2, item.getExtName()));
                }
            }
            // setList hands the adapter the freshly loaded list, replacing whatever it showed
            // before.
            adapter.setList(items);
            adapter.notifyDataSetChanged();
            return;
        }
        // Reached only when items is null or empty.
        J();
    }
}
