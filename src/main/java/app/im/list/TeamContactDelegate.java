/*
 * Renders one team row in a list and opens that team's chat on tap. When enabled, convert shows a
 * fixed group-chat header above a group's first row. It also manages the divider and trailing
 * spacer, always uses the group avatar drawable, and colours the name's highlighted range blue.
 */
package app.im.list;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import cloud.aioc.defaultdialer.R;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.netease.nimlib.sdk.team.model.Team;
import com.jaltalin.linkus.im.business.session.activity.TeamImActivity;
import com.jaltalin.linkus.im.session.SessionHelper;
import com.jaltalin.linkus.libs.utils.fastclick.ChildClickAdapter;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;
import com.jaltalin.linkus.widget.AvatarImageView;

public class TeamContactDelegate extends ChildClickAdapter<Object> {

    /**
     * Set once from the constructor; when false, no row shows the header.
     */
    private boolean showHeader;

    public TeamContactDelegate(boolean ac) {
        super();
        showHeader = ac;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_im_forward;
    }

    @Override
    public int getItemViewType() {
        // Item type 9 routes team rows to this provider.
        return 9;
    }

    @Override
    protected void onNoDoubleItemClick(@NonNull BaseViewHolder helper, @NonNull View view, Object o, int position) {
        // The item's data must be a Team; its id opens the team chat with the last two arguments
        // null.
        Team team = (Team) ((AlphaListItem) o).getData();
        TeamImActivity.start(context, team.getId(), SessionHelper.getTeamCustomization(), null, null);
    }

    @Override
    protected void onNoDoubleChildClick(@NonNull BaseViewHolder helper, @NonNull View view, Object o, int position) {

    }

    @Override
    public void convert(@NonNull BaseViewHolder helper, Object o) {
        TextView catalogView = helper.getView(R.id.alphalist_catalog_tv);
        AppCompatImageView photo = (AvatarImageView) helper.getView(R.id.alphalist_photo_civ);
        TextView name = (TextView) helper.getView(R.id.alphalist_name_tv);
        View lineDivider = helper.getView(R.id.line_divider);

        AlphaListItem item = (AlphaListItem) o;
        // The header text is the fixed group-chat string, not the item's catalog letter.
        if (showHeader && item.isFirstOfGroup()) {
            helper.setGone(R.id.head_layout, false);
            catalogView.setText(R.string.im_group_chat);
        } else {
            helper.setGone(R.id.head_layout, true);
        }
        // The last row of a group hides its divider and shows the space after the group, unless
        // that row also ends the list.
        if (item.isLastOfGroup()) {
            lineDivider.setVisibility(View.GONE);
            helper.setGone(R.id.space_empty, item.isListEnd());
        } else {
            lineDivider.setVisibility(View.VISIBLE);
            helper.setGone(R.id.space_empty, true);
        }
        ForegroundColorSpan span = new ForegroundColorSpan(
                ContextCompat.getColor(context, R.color.blue));

        // Only a valid range is coloured: start must be 0 or more and end no less than start. End
        // is exclusive, so start 0 and end 3 on "Sales" colours "Sal", and equal ends colour
        // nothing.
        SpannableStringBuilder mSpannableStringBuilder = new SpannableStringBuilder(item.getName());
        if (item.getHighlightStart() > -1 && item.getHighlightEnd() >= item.getHighlightStart()) {
            mSpannableStringBuilder.setSpan(span, item.getHighlightStart(), item.getHighlightEnd(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        name.setText(mSpannableStringBuilder);
        // Every row shows the same group avatar rather than a per-team image.
        photo.setImageResource(R.drawable.nim_avatar_group);

    }


}
