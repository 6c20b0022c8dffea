/*
 * Renders message search hits for one chat. Each row shows the sender's avatar and name, a
 * formatted time, and either a count summary for grouped hits or the matched text with hits in
 * blue. Before drawing the text, convert measures the room left beside the time. calculateEllipsis
 * then decides whether the first hit falls past that width. If it does, the text is cut to start a
 * few characters before the hit and prefixed with "...", and every hit offset is shifted to match.
 * contentView and textWidth are rewritten per row in convert and read by calculateEllipsis, so
 * that method holds only for the row being bound.
 */
package com.jaltalin.linkus.business.main.directory.im;

import android.annotation.SuppressLint;
import android.graphics.Paint;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cloud.aioc.defaultdialer.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.search.model.MsgIndexRecord;
import com.netease.nimlib.sdk.search.model.RecordHitInfo;
import com.jaltalin.linkus.im.ImCache;
import com.jaltalin.linkus.im.common.ui.imageview.HeadImageView;
import com.jaltalin.linkus.im.common.util.sys.ScreenUtil;
import com.jaltalin.linkus.im.common.util.sys.TimeUtil;
import com.jaltalin.linkus.libs.utils.ScreenUtils;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;
import com.jaltalin.linkus.model.ExtensionModel;

import app.manager.AppManager;

import java.util.List;

public class ImContentDetailAdapter extends BaseQuickAdapter<AlphaListItem, BaseViewHolder> {

    /**
     * Rewritten on every bind to pass the current row's text view and free width into
     * calculateEllipsis.
     */
    private TextView contentView;
    private int textWidth;

    public ImContentDetailAdapter() {
        super(R.layout.item_im_content_detail);
    }

    //高亮显示搜索到的关键字
    private static final void highlightText(TextView tvContent, String content, List<RecordHitInfo> recordHitInfoList) {
        if (recordHitInfoList != null && !recordHitInfoList.isEmpty()) {
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            SpannableString ss = new SpannableString(content);

            for (RecordHitInfo info : recordHitInfoList) {
                ForegroundColorSpan span = new ForegroundColorSpan(tvContent.getResources().getColor(R.color.blue));
                // Hit ends are inclusive, hence end + 1 for the span's end.
                ss.setSpan(span, info.start, info.end + 1, 17);
            }

            ssb.append(ss);
            tvContent.setText(ssb);
        } else {
            tvContent.setText(content);
        }
    }

    /**
     * Returns {Boolean over, int kept}. over is true when the text up to the end of the first hit
     * is at least textWidth wide. kept is how many characters before the hit fit after "...".
     * Character width is averaged over that prefix. For example, 200px free at 10px per character
     * with a 5-character hit keeps 20 - 3 - 5 = 12 characters.
     */
    private Object[] calculateEllipsis(String query, int start, int length) {
        boolean over = false;
        int preEllipsisWidth = 0;

        Paint paint = contentView.getPaint();
        float queryWidth = paint.measureText(query.substring(0, start + length));
        float charWidth = queryWidth / (start + length);
        if (textWidth <= queryWidth) {
            over = true;
            preEllipsisWidth = (int) (textWidth * 1f / charWidth) - 3 - length;
            preEllipsisWidth = preEllipsisWidth < 0 ? 0 : preEllipsisWidth;
            String subQuery = "..." + query.substring(start - preEllipsisWidth, start + length);
            if (preEllipsisWidth > 0) {
                float subQueryWidth = contentView.getPaint().measureText(subQuery);
                if (subQueryWidth > textWidth) {
                    // If the measured cut still overflows, drop the overflow's worth of characters
                    // at the cut's own average width, plus one more.
                    preEllipsisWidth = preEllipsisWidth - (int) ((subQueryWidth - textWidth) / (subQueryWidth / subQuery.length())) - 1;
                }
                preEllipsisWidth = preEllipsisWidth < 0 ? 0 : preEllipsisWidth;
            }
        }
        return new Object[]{over, preEllipsisWidth};
    }

    @SuppressLint("StringFormatMatches")
    @Override
    protected void convert(@NonNull BaseViewHolder holder, AlphaListItem item) {
        MsgIndexRecord indexRecord = (MsgIndexRecord) item.getData();
        String account = indexRecord.getMessage().getFromAccount();
        //设置头像、名字
        HeadImageView ivPhoto = holder.getView(R.id.iv_photo);

        ExtensionModel extensionModel;
        // P2P hits and all other session types resolve the sender's model through different
        // lookups.
        if (indexRecord.getSessionType() == SessionTypeEnum.P2P) {
            extensionModel = ImCache.getExtensionModelByP2P(account);
        } else {
            extensionModel = ImCache.getExtensionModelByTeam(account);
        }
        ivPhoto.loadPhotoPath(AppManager.extensionPhotoJson(extensionModel));
        holder.setText(R.id.tv_name, extensionModel.getName());

        //设置时间
        TextView tvTime = holder.getView(R.id.tv_date_time);
        String timeString = TimeUtil.getTimeShowString(getContext(), indexRecord.getTime(), false);
        tvTime.setText(timeString);

        holder.setVisible(R.id.line_divider, !item.isLast());

        //设置内容
        contentView = holder.getView(R.id.tv_content);

        String matchText = "";
        Boolean exceed = false;
        int subStart = 0;

        View parentView = (View) contentView.getParent();
        // A row not yet laid out has zero width; it is then measured at screen width minus 88dp so
        // textWidth gets a real value.
        if (parentView.getMeasuredWidth() == 0) {
            int parentWidthMeasureSpec = View.MeasureSpec.makeMeasureSpec(ScreenUtil.getDisplayWidth() - ScreenUtil.dip2px(88.0F), View.MeasureSpec.EXACTLY);
            int parentHeightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            parentView.measure(parentWidthMeasureSpec, parentHeightMeasureSpec);
        }
        int parentWidth = parentView.getMeasuredWidth();
        // Room for the leading "..." and the time text is subtracted to leave the width for the
        // content.
        float sideWidth = contentView.getPaint().measureText("...") + tvTime.getPaint().measureText(timeString);
        textWidth = (int) (parentWidth - sideWidth);

        // Grouped hits show a count summary instead; for Turkish the query goes before the count
        // in the format arguments.
        if (indexRecord.getCount() > 1) {
            matchText = ScreenUtils.isLanguage("tr") ?
                    getContext().getString(R.string.im_chat_search_union, indexRecord.getQuery(), indexRecord.getCount()) :
                    getContext().getString(R.string.im_chat_search_union, indexRecord.getCount(), indexRecord.getQuery());
            holder.setText(R.id.tv_content, matchText);
        } else {
            matchText = indexRecord.getText();
            List<RecordHitInfo> hitInfoList = indexRecord.cloneHitInfo();
            if (hitInfoList == null || hitInfoList.isEmpty()) {
                contentView.setText(matchText);
                // With no hit positions the raw text is shown and the ellipsis step is skipped.
                return;
            }
            int start = hitInfoList.get(0).start;
            // Hit ends are inclusive, so a hit at 4..6 has length 3.
            int length = hitInfoList.get(0).end - hitInfoList.get(0).start + 1;
            Object[] objects = calculateEllipsis(indexRecord.getText(), start, length);
            exceed = (Boolean) objects[0];
            subStart = (int) objects[1];

            if (exceed) {
                // Worked case: with a start of 30 and 12 kept characters, the text is cut at 18.
                // subStart then becomes 15, so after "..." is prepended the hit moves from 30 to
                // 30 - 15 = 15, which is 3 + 12.
                matchText = matchText.substring(start - subStart);
                subStart = (start - subStart) - 3;
                matchText = "..." + matchText;
                for (RecordHitInfo info : hitInfoList) {
                    info.start = info.start - subStart;
                    info.end = info.end - subStart;
                }
            }
            highlightText(contentView, matchText, hitInfoList);
        }
    }
}
