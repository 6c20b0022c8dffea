/*
 * Binds one contact search-result row. viewType and layoutId tell the list which row type and
 * layout this item serves. convert fills the views all rows share and hands the contact-specific
 * ones to bindContact. A tap on the route icon becomes a RouteEvent. Selection state is read from
 * the SelectionManager singleton on every bind, so a row shows a change only when it is bound
 * again.
 */
package items;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import org.greenrobot.eventbus.EventBus;

import cloud.aioc.defaultdialer.R;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.jaltalin.linkus.libs.utils.fastclick.ChildClickAdapter;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;

import app.brand.CallTypeFormatter;

import event.RouteEvent;

import selection.SelectionManager;

/**
 * A search-result row of the conference member picker and the in-call contact search: the data is
 * an AlphaListItem; the row shows its section's catalog title, the highlighted name and
 * "[type] number", the selection box and the divider. A tap on the route icon posts a RouteEvent
 * with the row position and routeType. Subclasses give the row type, layout, catalog title and
 * bind the contact's own views (photo, status) in {@link #bindContact}.
 */
public abstract class ContactSearchItem extends ChildClickAdapter<Object> {
    private final int viewType;
    @LayoutRes
    private final int layoutId;
    private final int routeType;
    private final boolean selectable;
    private final boolean showCatalog;
    @StringRes
    private final int catalogRes;

    protected ContactSearchItem(int viewType, @LayoutRes int layoutId, int routeType, boolean selectable,
                                boolean showCatalog, @StringRes int catalogRes) {
        this.viewType = viewType;
        this.layoutId = layoutId;
        this.routeType = routeType;
        this.selectable = selectable;
        this.showCatalog = showCatalog;
        this.catalogRes = catalogRes;
        // Only registered child views reach onSingleChildClick, so without this the route icon's
        // tap would be dropped.
        addChildClickViewIds(R.id.iv_route);
    }

    @Override
    public int getItemViewType() {
        return viewType;
    }

    @Override
    public int getLayoutId() {
        return layoutId;
    }

    /** Binds the views that depend on the kind of contact (photo, status, route icon). */
    protected abstract void bindContact(@NonNull BaseViewHolder holder, AlphaListItem item);

    @Override
    protected void onSingleChildClick(@NonNull BaseViewHolder holder, @NonNull View view, Object o, int position) {
        if (view.getId() == R.id.iv_route) {
            AlphaListItem item = (AlphaListItem) o;
            // Default and disabled entries cannot be rerouted, so their tap is ignored. The
            // adapter position goes into the event for its receiver to find the row.
            if (SelectionManager.getInstance().isDefault(item) || SelectionManager.getInstance().isDisabled(item)) return;
            EventBus.getDefault().post(new RouteEvent(position, routeType));
        }
    }

    @Override
    public void convert(@NonNull BaseViewHolder holder, Object data) {
        AlphaListItem item = (AlphaListItem) data;

        // The catalog header appears only on the first row of a group, and only for items built
        // with showCatalog.
        if (showCatalog && item.isFirstInGroup()) {
            holder.setGone(R.id.alpha_list_catalog_container, false);
            holder.setText(R.id.alphalist_catalog_tv, catalogRes);
        } else {
            holder.setGone(R.id.alpha_list_catalog_container, true);
        }

        bindContact(holder, item);

        String name = item.getName() == null ? "" : item.getName();
        SpannableStringBuilder nameText = new SpannableStringBuilder(name);
        // A start of -1 means no match. The end is capped at the name's length, so an end past it
        // colours up to the last character instead of overrunning the text.
        if (item.getHighlightedNameStart() > -1 && item.getHighlightedNameEnd() >= item.getHighlightedNameStart()) {
            nameText.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.blue)),
                    item.getHighlightedNameStart(), Math.min(item.getHighlightedNameEnd(), name.length()), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // "[type] number": the number's match offsets are moved past the type label.
        String typePrefix = "[" + context.getString(CallTypeFormatter.getTypeLabel(item.getType())) + "] ";
        String number = item.getNumber() == null ? "" : item.getNumber();
        SpannableStringBuilder numberText = new SpannableStringBuilder(typePrefix + number);
        // The span is shifted by the prefix length. For example, with a 9-character prefix and a
        // match at 2..5 in the number, offsets 11..14 of the combined text are coloured. The end
        // is capped at the number's length.
        if (item.getHighlightedNumberStart() > -1 && item.getHighlightedNumberEnd() >= item.getHighlightedNumberStart()) {
            numberText.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.blue)),
                    typePrefix.length() + item.getHighlightedNumberStart(),
                    typePrefix.length() + Math.min(item.getHighlightedNumberEnd(), number.length()), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        holder.setText(R.id.tv_name, nameText);
        holder.setText(R.id.tv_number, numberText);

        // The first check that holds picks the icon, in the order default, disabled, selected,
        // then unselected. An entry that is both default and selected therefore shows the default
        // box.
        if (SelectionManager.getInstance().isDefault(item)) {
            holder.setImageResource(R.id.iv_select, R.drawable.icon_checkbox_default);
        } else if (SelectionManager.getInstance().isDisabled(item)) {
            holder.setImageResource(R.id.iv_select, R.drawable.icon_checkbox_disable);
        } else if (SelectionManager.getInstance().isSelected(item)) {
            holder.setImageResource(R.id.iv_select, R.drawable.icon_checkbox_checked);
        } else {
            holder.setImageResource(R.id.iv_select, R.drawable.icon_checkbox_unchecked);
        }
        // The icon is set even when rows are not selectable; it is only hidden.
        holder.setGone(R.id.iv_select, !selectable);

        // The divider is hidden under a group's last row. The spacer shows only after a group's
        // last row that is not also the list's last row, so it separates groups.
        if (item.isLastInGroup()) {
            holder.setVisible(R.id.line_divider, false);
            holder.setGone(R.id.space_empty, item.isLast());
        } else {
            holder.setVisible(R.id.line_divider, true);
            holder.setGone(R.id.space_empty, true);
        }
    }
}
