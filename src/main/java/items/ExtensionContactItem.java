package items;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import org.greenrobot.eventbus.EventBus;

import cloud.aioc.defaultdialer.R;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.jaltalin.linkus.libs.utils.fastclick.ChildClickAdapter;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;
import com.jaltalin.linkus.model.ExtensionModel;
import com.jaltalin.linkus.widget.AvatarImageView;

import app.brand.CallTypeFormatter;
import app.extension.sync.ExtensionStatusManager;
import app.manager.AppManager;

import event.RouteEvent;

import selection.SelectionManager;

/**
 * Search-result row for an extension (row type 0) in the conference member picker and the
 * in-call contact search. The data is an AlphaListItem wrapping an ExtensionModel. A tap on the
 * route icon posts a RouteEvent with the row position and routeType.
 */
public class ExtensionContactItem extends ChildClickAdapter<Object> {
    private final int routeType;
    private final boolean selectable;
    private final boolean showCatalog;

    public ExtensionContactItem(int routeType, boolean selectable, boolean showCatalog) {
        this.routeType = routeType;
        this.selectable = selectable;
        this.showCatalog = showCatalog;
        addChildClickViewIds(R.id.iv_route);
    }

    @Override
    public int getItemViewType() {
        return 0;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_conference_ext;
    }

    @Override
    protected void onSingleChildClick(@NonNull BaseViewHolder holder, @NonNull View view, Object o, int position) {
        if (view.getId() == R.id.iv_route) {
            AlphaListItem item = (AlphaListItem) o;
            if (SelectionManager.getInstance().isDefault(item) || SelectionManager.getInstance().isDisabled(item)) return;
            EventBus.getDefault().post(new RouteEvent(position, routeType));
        }
    }

    @Override
    public void convert(@NonNull BaseViewHolder holder, Object data) {
        AlphaListItem item = (AlphaListItem) data;
        ExtensionModel extension = (ExtensionModel) item.getData();

        if (showCatalog && item.isFirstInGroup()) {
            holder.setGone(R.id.alpha_list_catalog_container, false);
            holder.setText(R.id.alphalist_catalog_tv, R.string.contacts_exts);
        } else {
            holder.setGone(R.id.alpha_list_catalog_container, true);
        }

        AvatarImageView photo = holder.getView(R.id.iv_photo);
        photo.setPhoto(AppManager.extensionPhotoJson(extension));
        holder.setImageResource(R.id.iv_status, ExtensionStatusManager.getInstance().buildStatusModel(extension).getPresenceSrc());

        ForegroundColorSpan blue = new ForegroundColorSpan(ContextCompat.getColor(context, R.color.blue));
        String name = item.getName() == null ? "" : item.getName();
        SpannableStringBuilder nameText = new SpannableStringBuilder(name);
        if (item.getHighlightedNameStart() > -1 && item.getHighlightedNameEnd() >= item.getHighlightedNameStart()) {
            nameText.setSpan(blue, item.getHighlightedNameStart(), Math.min(item.getHighlightedNameEnd(), name.length()), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // "[type] number": the number's match offsets are moved past the type label.
        String typePrefix = "[" + context.getString(CallTypeFormatter.getTypeNameRes(item.getType())) + "] ";
        String number = item.getNumber() == null ? "" : item.getNumber();
        SpannableStringBuilder numberText = new SpannableStringBuilder(typePrefix + number);
        if (item.getHighlightedNumberStart() > -1 && item.getHighlightedNumberEnd() >= item.getHighlightedNumberStart()) {
            numberText.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.blue)),
                    typePrefix.length() + item.getHighlightedNumberStart(),
                    typePrefix.length() + Math.min(item.getHighlightedNumberEnd(), number.length()), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        holder.setText(R.id.tv_name, nameText);
        holder.setText(R.id.tv_number, numberText);

        holder.setGone(R.id.iv_route, CallTypeFormatter.isRouteHidden(item.getType()));

        if (SelectionManager.getInstance().isDefault(item)) {
            holder.setImageResource(R.id.iv_select, R.drawable.icon_checkbox_default);
        } else if (SelectionManager.getInstance().isDisabled(item)) {
            holder.setImageResource(R.id.iv_select, R.drawable.icon_checkbox_disable);
        } else if (SelectionManager.getInstance().isSelected(item)) {
            holder.setImageResource(R.id.iv_select, R.drawable.icon_checkbox_checked);
        } else {
            holder.setImageResource(R.id.iv_select, R.drawable.icon_checkbox_unchecked);
        }
        holder.setGone(R.id.iv_select, !selectable);

        if (item.isLastInGroup()) {
            holder.setVisible(R.id.line_divider, false);
            holder.setGone(R.id.space_empty, item.isLast());
        } else {
            holder.setVisible(R.id.line_divider, true);
            holder.setGone(R.id.space_empty, true);
        }
    }
}
