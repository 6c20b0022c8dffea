/*
 * Binds one conference row in a mixed, grouped list and opens that conference's detail screen when
 * the row is tapped. Each row's data is an AlphaListItem, and its getData() holds a
 * ConferenceModel. convert() reads both: it highlights the search match in the name, picks an icon
 * by whether the current extension is the admin, and formats the update time and member count. The
 * group flags on the item drive the optional section header, the divider and the spacer after a
 * group. The showCatalog flag, fixed in the constructor, decides whether a header can ever appear.
 */
package app.conference.adapter;

import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import cloud.aioc.defaultdialer.R;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.jaltalin.linkus.business.conference.detail.ConferenceDetailActivity;
import com.jaltalin.linkus.libs.utils.ViewUtils;
import com.jaltalin.linkus.libs.utils.fastclick.ChildClickAdapter;
import com.jaltalin.linkus.libs.utils.DateUtils;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;
import com.jaltalin.linkus.model.ConferenceModel;

import app.extension.sync.ExtensionManager;

import java.util.Objects;

public class ConferenceCombineItem extends ChildClickAdapter<Object> {
    private boolean showCatalog;

    public ConferenceCombineItem(boolean showCatalog) {
        this.showCatalog = showCatalog;
    }

    @Override
    public int getItemViewType() {
        // The adapter routes items to this binder by this view type, so the value has to be
        // distinct among the binders sharing one adapter.
        return 6;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_conference_combine;
    }

    @Override protected void onSingleChildClick(@NonNull BaseViewHolder baseViewHolder, @NonNull View view, Object o, int i) {

    }

    @Override
    protected void onSingleClick(@NonNull BaseViewHolder baseViewHolder, @NonNull View view, Object o, int i) {
        // The base click handling runs first, then the detail screen is launched with the row's
        // model.
        super.onClick(baseViewHolder, view, o, i);

        AlphaListItem alphaListItem = (AlphaListItem) o;
        ConferenceModel model = (ConferenceModel) alphaListItem.getData();

        // The model is passed under the key "conference", and the detail screen must read it with
        // that key. putExtra accepts it, so ConferenceModel is Parcelable or Serializable.
        Intent intent = new Intent(context, ConferenceDetailActivity.class);
        intent.putExtra("conference", model);
        context.startActivity(intent);
    }

    @Override
    public void convert(@NonNull BaseViewHolder holder, Object o) {
        LinearLayout catalogView = holder.getView(R.id.alpha_list_catalog_container);
        TextView catalogTextView = holder.getView(R.id.alphalist_catalog_tv);
        // Halves the layout's original left padding, kept in a tag so a reused holder does not
        // shrink it again, e.g. 32 to 16.
        ViewUtils.halveCatalogPadding(catalogTextView);

        TextView nameView = holder.getView(R.id.conference_name_tv);
        TextView countView = holder.getView(R.id.conference_count_tv);
        TextView timeView = holder.getView(R.id.conference_time_tv);
        ImageView statusView = holder.getView(R.id.conference_status_iv);
        View bottomLine = holder.getView(R.id.bottom_line);

        ForegroundColorSpan blueSpan = new ForegroundColorSpan(ContextCompat.getColor(context, R.color.blue));

        AlphaListItem alphaListItem = (AlphaListItem) o;
        ConferenceModel model = (ConferenceModel) alphaListItem.getData();

        SpannableStringBuilder nameSsb = new SpannableStringBuilder(alphaListItem.getName());
        // Start -1 means no match. The end is clamped to the name length.
        int itemNameEnd = Math.min(alphaListItem.getHighlightedNameEnd(), nameSsb.length());
        // The span is set only when a match exists and the end is not before the start. For
        // example, a name "Weekly" with start 2 and end 10 is clamped to 6, so "ekly" turns blue.
        if (alphaListItem.getHighlightedNameStart() > -1 && alphaListItem.getHighlightedNameEnd() >= alphaListItem.getHighlightedNameStart()) {
            nameSsb.setSpan(blueSpan, alphaListItem.getHighlightedNameStart(), itemNameEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // Objects.equals counts two nulls as equal, so a null admin with a null current extension
        // also selects the outgoing icon.
        boolean master = Objects.equals(model.getAdmin(), ExtensionManager.getInstance().getCurrentExtension());
        if (master) {
            statusView.setImageResource(R.drawable.ic_callout);
        } else {
            statusView.setImageResource(R.drawable.ic_callin);
        }

        String updateTime = model.getUpdateTime();

        // A value beginning with "1" is parsed as a long timestamp and formatted; the rest of it
        // must be digits or parseLong throws NumberFormatException. Any other value is shown
        // unchanged.
        timeView.setText(updateTime.startsWith("1") ? DateUtils.formatTimestamp(Long.parseLong(model.getUpdateTime())) : updateTime);
        nameView.setText(nameSsb);
        // The member count fills the resource's format argument, and the result is wrapped in
        // parentheses, e.g. 3 members gives "(" + that text + ")".
        countView.setText(String.format("(%s)", context.getString(R.string.conference_list_member, model.getMemberList().size())));

        // The header shows only above the first item of the group, and only when this binder was
        // built with showCatalog true.
        if (showCatalog && alphaListItem.isFirstInGroup()) {
            catalogView.setVisibility(View.VISIBLE);
            catalogTextView.setText(R.string.conference_conference);
        } else {
            catalogView.setVisibility(View.GONE);
        }

        // The last row of a group hides its divider as INVISIBLE, which keeps its height. The
        // spacer is shown after a group's last row except when that row ends the whole list. Rows
        // inside a group always hide the spacer.
        if (alphaListItem.isLastInGroup()) {
            bottomLine.setVisibility(View.INVISIBLE);
            holder.setGone(R.id.space_empty, alphaListItem.isLast());
        } else {
            bottomLine.setVisibility(View.VISIBLE);
            holder.setGone(R.id.space_empty,true);
        }
    }
}
