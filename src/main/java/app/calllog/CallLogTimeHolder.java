/*
 * Binds one call record in a call-log detail list: its start time, its status and duration text, a
 * divider, and a call-quality button. bindViews stores the child views and the context, and
 * handleData depends on both to format the date and status text. The quality button appears only
 * in a restricted region when the record's quality data has a duration that is neither empty nor
 * "0". Tapping the button opens a popup built around CallQualityPopupView.
 */
package app.calllog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cloud.aioc.defaultdialer.R;

import com.jaltalin.linkus.libs.utils.DateUtils;
import com.jaltalin.linkus.libs.widget.ClickImageView;
import com.jaltalin.linkus.model.CallLogModel;
import com.jaltalin.linkus.vo.CallQualityVo;
import com.jaltalin.linkus.widget.popup.call.quality.CallQualityPopupView;

import app.brand.RegionBrandInfo;

import java.util.Date;

import kale.adapter.item.AdapterItem;

import log.Logger;

public class CallLogTimeHolder implements AdapterItem<CallLogModel> {
    private final int itemCount;

    private TextView startTimeText = null;
    private TextView durationText = null;

    private Context context;


    private ClickImageView qualityButton = null;
    private View divider = null;


    public CallLogTimeHolder(int itemCount) {
        this.itemCount = itemCount;
    }

    @Override
    public void handleData(CallLogModel entity, int position) {
        // INVISIBLE hides the last divider but keeps its space. For example, with itemCount 4,
        // only position 3 hides it.
        if (position == (itemCount - 1)) {
            divider.setVisibility(View.INVISIBLE);
        } else {
            divider.setVisibility(View.VISIBLE);
        }
        //设置呼叫开始时间
        Date startTime = DateUtils.parseDate(entity.getDatetimeStr(), "yyyy-MM-dd HH:mm:ss");
        String startTimeStr = DateUtils.formatDate(context, startTime);
        startTimeText.setText(startTimeStr);


        //设置通话状态与通话时长
        String status = entity.getStatusDetailStr(context);
        durationText.setText(status);

        CallQualityVo qualityVo = entity.getCallQualityVo();

        // A null quality object, an empty duration, or a duration of "0" all hide the button.
        if (RegionBrandInfo.isRestrictedRegion() &&
                qualityVo != null && !TextUtils.isEmpty(qualityVo.getDuration()) && !"0".equals(qualityVo.getDuration())
        ) {
            Logger.info("gtd======" + entity.getCallQualityVo());
            qualityButton.setVisibility(View.VISIBLE);

            // The listener is replaced on every bind, so a reused view opens the record bound
            // last.
            qualityButton.setOnClickListener(v -> {
                showQualityPopup(entity, v);
            });

        } else {
            qualityButton.setVisibility(View.GONE);
        }
    }

    private void showQualityPopup(CallLogModel calllogModel, View view) {
        new popup.Popup.PopupBuilder(view.getContext())
                .s(Boolean.FALSE)
                .m(true)
                .q(true)
                .i(new CallQualityPopupView(context, calllogModel.getCallQualityVo()))
                .H();
    }

    @Override
    public void bindViews(@NonNull View itemView) {
        startTimeText = itemView.findViewById(R.id.tv_calllog_starttime);
        durationText = itemView.findViewById(R.id.tv_calllog_duration);
        divider = itemView.findViewById(R.id.divider);
        qualityButton = itemView.findViewById(R.id.iv_call_log_info);
        // Kept for the date and status formatting in handleData and for the popup's content view.
        context = itemView.getContext();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.item_calllog_detail_time;
    }

    /**
     * Left empty because the quality listener is attached in handleData.
     */
    @Override
    public void setViews() {

    }

}
