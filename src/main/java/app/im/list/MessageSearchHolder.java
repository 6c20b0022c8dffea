/*
 * Renders one message-search result row and handles taps on it. convert sets the chat title and
 * avatar by session type. It then shows either a summary line, when a session has several matching
 * messages, or the single message's text, cut with a leading "..." so the first hit stays visible,
 * with every hit coloured. The cutting relies on contentView and contentWidth, which convert sets
 * before it calls ellipsizeAround. A tap opens a detail list for multi-match sessions, or jumps to
 * the message in its one-to-one or team chat.
 */
package app.im.list;

import android.annotation.SuppressLint;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cloud.aioc.defaultdialer.R;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.search.model.MsgIndexRecord;
import com.netease.nimlib.sdk.search.model.RecordHitInfo;
import com.netease.nimlib.sdk.team.model.Team;
import com.jaltalin.linkus.business.main.directory.im.ImContentDetailFragment;
import com.jaltalin.linkus.im.api.NimUIKit;
import com.jaltalin.linkus.im.business.session.activity.P2PImActivity;
import com.jaltalin.linkus.im.business.session.activity.TeamImActivity;
import com.jaltalin.linkus.im.business.uinfo.UserInfoHelper;
import com.jaltalin.linkus.im.common.ui.imageview.HeadImageView;
import com.jaltalin.linkus.im.common.util.sys.ScreenUtil;
import com.jaltalin.linkus.im.session.SessionHelper;
import com.jaltalin.linkus.libs.utils.ScreenUtils;
import com.jaltalin.linkus.libs.utils.fastclick.ChildClickAdapter;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;

import java.util.List;

public class MessageSearchHolder extends ChildClickAdapter<Object> {

    /**
     * When true, the first row of each group shows the chat section header.
     */
    private final boolean showCatalog;
    /**
     * The content view and its usable width come from the most recent convert, and ellipsizeAround
     * reads both of them.
     */
    private TextView contentView;
    private int contentWidth;


    public MessageSearchHolder(boolean show) {
        super();
        showCatalog = show;
    }

    /**
     * Hit ranges have an inclusive end, so each span runs to end + 1; with no hits the plain text
     * is set.
     */
    private void highlightText(TextView textView, String text, List<RecordHitInfo> hits) {
        if (hits == null || hits.isEmpty()) {
            textView.setText(text);
            return;
        }
        SpannableStringBuilder builder = new SpannableStringBuilder();
        SpannableString textString = new SpannableString(text);
        for (RecordHitInfo hitInfo : hits) {
            textString.setSpan(new ForegroundColorSpan(textView.getResources().getColor(R.color.blue)),
                    hitInfo.start, hitInfo.end + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        builder.append(textString);
        textView.setText(builder);
    }

    /**
     * Returns whether the text up to the first hit overflows the content width,
     * and how many characters before the hit can be kept after a leading "...".
     */
    private Object[] ellipsizeAround(String rawString, int hitStartIndex, int textLen) {
        String finalContent = rawString;
        boolean overflow = false;
        int withoutEllipsized = 0;

        // Width of everything up to the end of the first hit, and the average character width that
        // width implies.
        float w = contentView.getPaint().measureText(rawString.substring(0, hitStartIndex + textLen));
        float m = w / (hitStartIndex + textLen);

        // Overflow happens only when that prefix doesn't fit; otherwise the text is shown from its
        // start and the kept count stays 0.
        if (w >= contentWidth) {
            overflow = true;

            // Characters that fit, minus 3 for "..." and minus the hit itself, are kept before the
            // hit. For example, width 300 at 10 px per character fits 30, so a 4-character hit
            // keeps 30 - 3 - 4 = 23.
            int ellipsizedMax = (int) (contentWidth * 1.0f / m) - 3 - textLen;
            if (ellipsizedMax < 0) {
                ellipsizedMax = 0;
            }
            withoutEllipsized = ellipsizedMax;
            // finalContent is only measured, never returned; measuring it checks the average-width
            // estimate.
            finalContent = "..." + rawString.substring(hitStartIndex - withoutEllipsized, hitStartIndex + textLen);

            if (withoutEllipsized > 0) {
                float finalContentWidth = contentView.getPaint().measureText(finalContent);
                if (finalContentWidth > contentWidth) {
                    float wReduce = finalContentWidth - contentWidth;
                    // Excess width divided by this string's average character width, plus one. For
                    // example, 320 px against 300 with 30 characters gives 20 / 10.67 = 1, plus 1,
                    // so 2 characters are dropped.
                    int nCharReduce = (int) (wReduce / (finalContentWidth / finalContent.length())) + 1;
                    withoutEllipsized -= nCharReduce;
                }
                if (withoutEllipsized < 0) {
                    withoutEllipsized = 0;
                }
            }
        }
        return new Object[]{overflow, withoutEllipsized};
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_im_content_search;
    }

    @Override
    public int getItemViewType() {
        // Item type 10 routes search-result rows to this provider.
        return 10;
    }

    @Override
    protected void onNoDoubleChildClick(@NonNull BaseViewHolder helper, @NonNull View view, Object o, int position) {

    }

    @Override
    protected void onNoDoubleItemClick(@NonNull BaseViewHolder helper, @NonNull View view, Object o, int position) {
        AlphaListItem item = (AlphaListItem) o;
        MsgIndexRecord record = (MsgIndexRecord) item.getData();

        // Several matches in one session open a detail list for that query; contact type is 1 for
        // one-to-one chats and 2 for any other session type.
        if (record.getCount() > 1) {
            String name = UserInfoHelper.getUserTitleName(record.getSessionId(), record.getSessionType());
            int contactType = record.getSessionType() != SessionTypeEnum.P2P
                    ? 2 : 1;
            ImContentDetailFragment.start(getContext(), record.getQuery(), contactType, record.getSessionId(), name);
        } else {
            // A single match jumps straight to its message; session types other than P2P and Team
            // do nothing.
            IMMessage message = record.getMessage();
            if (record.getSessionType() == SessionTypeEnum.P2P) {
                P2PImActivity.jump2Message(getContext(), record.getSessionId(), SessionHelper.getMyP2pCustomization(),
                        message);
            } else if (record.getSessionType() == SessionTypeEnum.Team) {
                TeamImActivity.jump2Message(getContext(), record.getSessionId(), SessionHelper.getTeamCustomization(),
                        message);
            }
        }
    }

    @SuppressLint("StringFormatMatches")
    @Override
    public void convert(@NonNull BaseViewHolder helper, Object o) {
        AlphaListItem item = (AlphaListItem) o;
        MsgIndexRecord indexRecord = (MsgIndexRecord) item.getData();
        helper.setText(R.id.tv_name,
                UserInfoHelper.getUserTitleName(indexRecord.getSessionId(), indexRecord.getSessionType()));
        HeadImageView headImageView = ((HeadImageView) helper.getView(R.id.iv_photo));
        if (indexRecord.getSessionType() == SessionTypeEnum.P2P) {
            headImageView.loadBuddyAvatar(indexRecord.getSessionId());
        } else if (indexRecord.getSessionType() == SessionTypeEnum.Team) {
            Team team = NimUIKit.getTeamProvider().getTeamById(indexRecord.getSessionId());
            headImageView.loadTeamIconByTeam(team);
        }
        // The header appears only when showCatalog is on, and its title is a fixed string rather
        // than the item's catalog.
        if (item.isFirstOfGroup() && showCatalog) {
            helper.setGone(R.id.alpha_list_catalog_container, false);
            helper.setText(R.id.alphalist_catalog_tv, R.string.chat_im_title);
        } else {
            helper.setGone(R.id.alpha_list_catalog_container, true);
        }
        // The last row of a group hides the divider and shows the spacer below it, unless that row
        // ends the list.
        if (item.isLastOfGroup()) {
            helper.setVisible(R.id.line_divider, false);
            helper.setGone(R.id.space_empty, item.isListEnd());
        } else {
            helper.setVisible(R.id.line_divider, true);
            helper.setGone(R.id.space_empty, true);
        }
        contentView = helper.getView(R.id.tv_content);
        View contentContainer = (View) contentView.getParent();
        // A width of 0 means the container hasn't been laid out yet. It is then measured at the
        // display width less 78 dp, with a height spec of 0.
        if (contentContainer.getMeasuredWidth() == 0) {
            contentContainer.measure(
                    View.MeasureSpec.makeMeasureSpec(ScreenUtil.getDisplayWidth() - ScreenUtil.dip2px(78),
                            View.MeasureSpec.EXACTLY), 0);
        }
        // The "..." width is reserved up front so the cut text plus its prefix still fits.
        contentWidth = (int) (contentContainer.getMeasuredWidth() - contentView.getPaint().measureText("..."));
        if (indexRecord.getCount() > 1) {
            // For Turkish the summary's two format arguments are passed in reverse order.
            helper.setText(R.id.tv_content, ScreenUtils.isLanguage("tr")
                    ? getContext().getString(R.string.im_chat_search_union, indexRecord.getQuery(),
                    indexRecord.getCount())
                    : getContext().getString(R.string.im_chat_search_union, indexRecord.getCount(),
                            indexRecord.getQuery()));
        } else {
            String text = indexRecord.getText();
            List<RecordHitInfo> hitInfoList = indexRecord.cloneHitInfo();
            if (hitInfoList == null || hitInfoList.isEmpty()) {
                contentView.setText(text);
                return;
            }
            // Only the first hit decides where the text is cut; later hits are only highlighted.
            int index = hitInfoList.get(0).start;
            int hitLen = hitInfoList.get(0).end - hitInfoList.get(0).start + 1;

            Object[] result = ellipsizeAround(indexRecord.getText(), index, hitLen);
            boolean overflow = (Boolean) result[0];
            int withoutEllipsized = (Integer) result[1];

            if (overflow) {
                // After cutting, a character at old index i sits at i - (startIndex - 3). For
                // example, startIndex 10 puts text[10] at 3, right after "...", and a hit at 12
                // moves to 5.
                int startIndex = index - withoutEllipsized;
                text = "..." + text.substring(startIndex);
                int ellipsizeLength = startIndex - 3;
                for (RecordHitInfo hitInfo : hitInfoList) {
                    hitInfo.start -= ellipsizeLength;
                    hitInfo.end -= ellipsizeLength;
                }
            }

            highlightText(contentView, text, hitInfoList);
        }
    }
}
