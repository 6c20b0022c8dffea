/*
 * Bottom popup for picking a processing state for one call record. It lists three fixed states
 * and, when the record has a process time, shows who last processed it and when. The list is
 * filled in the constructor, the views are bound in the B override, and a tap passes the chosen
 * state's string value to the listener.
 */
package com.jaltalin.linkus.business.calllog.online.process;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import listener.DeviceSelectListener;

import cloud.aioc.defaultdialer.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lxj.xpopup.core.BottomPopupView;
import com.lxj.xpopup.widget.VerticalRecyclerView;
import com.jaltalin.linkus.business.calllog.online.vo.CdrOnlineVo;
import com.jaltalin.linkus.libs.utils.ScreenUtils2;

import java.util.ArrayList;
import java.util.List;

public class ProcessPopupView extends BottomPopupView {

    private final DeviceSelectListener listener;
    private final List<ProcessVo> processList = new ArrayList<>();
    private final CdrOnlineVo cdrOnlineVo;
    private final Context context;

    public ProcessPopupView(@NonNull Context context, CdrOnlineVo cdrOnlineVo, DeviceSelectListener listener) {
        super(context);
        // The call runs before the fields are assigned, which works because it only touches
        // processList, already created by its field initializer.
        initProcessItems();
        this.context = context;
        this.cdrOnlineVo = cdrOnlineVo;
        this.listener = listener;
    }

    /**
     * Insertion order is the row order, and onProcessSelected indexes this list by the clicked
     * position.
     */
    private void initProcessItems() {
        processList.add(new ProcessVo(R.mipmap.icon_queue_unprocessed, R.string.cdr_queue_unprocessed, "unprocessed"));
        processList.add(new ProcessVo(R.mipmap.icon_queue_processing, R.string.cdr_queue_processing, "processing"));
        processList.add(new ProcessVo(R.mipmap.icon_queue_processed, R.string.cdr_queue_processed, "processed"));
    }

    private void onProcessSelected(int position) {
        // With a null listener the selection is dropped.
        if (listener != null) {
            listener.onSelected(processList.get(position).getValue());
        }
    }

    private void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        p(() -> onProcessSelected(position));
    }

    @Override
    protected void B() {
        super.B();
        TextView tvLastOperator = findViewById(R.id.tv_last_operator);
        TextView tvOperationTime = findViewById(R.id.tv_operation_time);
        // Both lines appear only when process_time is non-empty, and the operator line is shown
        // then even if process_ext is empty.
        if (!TextUtils.isEmpty(cdrOnlineVo.getProcess_time())) {
            tvLastOperator.setVisibility(VISIBLE);
            tvOperationTime.setVisibility(VISIBLE);
            tvLastOperator.setText(getResources().getString(R.string.process_operator, cdrOnlineVo.getProcess_ext()));
            tvOperationTime.setText(getResources().getString(R.string.process_operation_time, cdrOnlineVo.getProcess_time()));
        } else {
            tvLastOperator.setVisibility(GONE);
            tvOperationTime.setVisibility(GONE);
        }

        VerticalRecyclerView groupRv = findViewById(R.id.rv_group);
        BaseQuickAdapter<ProcessVo, ?> adapter = new ProcessAdapter(processList);
        groupRv.setAdapter(adapter);
        adapter.setOnItemClickListener(this::onItemClick);
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.layout_process_result;
    }

    @Override
    protected int getMaxHeight() {
        // Caps the popup at 70% of screen height; a 1600 px screen gives 1120 px.
        return (int) (ScreenUtils2.getScreenHeight(context) * 0.7f);
    }

}
