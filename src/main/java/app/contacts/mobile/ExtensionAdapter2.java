/*
 * Binds extension search results to list rows and routes taps on them, with an ExtensionModel as
 * each AlphaListItem's payload. convert highlights matched characters in the name and in the
 * labelled number, sets the section header, divider and spacer, and adds a presence icon from
 * ExtensionStatusManager. The mode chosen at construction controls which buttons appear and
 * whether a row tap dials the number or opens the extension's details. Both constructors register
 * the info and route buttons so that onChildViewClick receives their taps.
 */
package app.contacts.mobile;

import android.app.Activity;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import cloud.aioc.defaultdialer.R;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.jaltalin.linkus.business.main.directory.ext.detail.ExtensionDetailFragment;
import com.jaltalin.linkus.libs.utils.ViewUtils;
import com.jaltalin.linkus.libs.utils.fastclick.ChildClickAdapter;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;
import com.jaltalin.linkus.model.ExtensionModel;
import com.jaltalin.linkus.widget.AvatarImageView;

import app.call.CallManager;

import app.brand.CallDialogs;
import app.brand.CallTypeFormatter;

import app.extension.sync.ExtensionStatusManager;

import app.manager.AppManager;

public class ExtensionAdapter2 extends ChildClickAdapter<Object> {
    // 0: 拨号, 1: 查看详情
    private final int mode;

    /**
     * When false, the extensions header never appears. The single-argument constructor leaves it
     * true.
     */
    private boolean showHeader = true;

    public ExtensionAdapter2(int mode, boolean showHeader) {
        this.mode = mode;
        this.showHeader = showHeader;

        addChildClickViewIds(R.id.iv_info);
        addChildClickViewIds(R.id.iv_route);
    }

    public ExtensionAdapter2(int mode) {
        this.mode = mode;
        addChildClickViewIds(R.id.iv_info);
        addChildClickViewIds(R.id.iv_route);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_extension_combine;
    }

    @Override
    public int getItemViewType() {
        // All rows from this adapter share one fixed view type.
        return 0;
    }


    /**
     * The info button opens the detail screen with the whole model. The route button opens dial
     * options, which needs the context to be an Activity.
     */
    @Override
    protected void onChildViewClick(@NonNull BaseViewHolder holder, @NonNull View view, Object data, int position) {
        AlphaListItem<ExtensionModel> item = (AlphaListItem) data;
        ExtensionModel model = item.getData();
        if (view.getId() == R.id.iv_info) {
            ExtensionDetailFragment.start(context, model);
        } else if (view.getId() == R.id.iv_route) {
            CallDialogs.showDialOptions((Activity) context, item.getNumber(), item.getName());
        }
    }

    /**
     * Mode 0 dials the row's number and mode 1 opens details. Other mode values ignore row taps.
     */
    @Override
    protected void onItemClick(@NonNull BaseViewHolder holder, @NonNull View view, Object data, int position) {
        AlphaListItem<ExtensionModel> item = (AlphaListItem) data;
        ExtensionModel model = item.getData();
        if (mode == 0) {
            CallManager.getInstance().callNumber((Activity) context, item.getNumber(), item.getName());
        } else if (mode == 1) {
            ExtensionDetailFragment.start(context, model);
        }
    }

    @Override
    public void convert(@NonNull BaseViewHolder holder, Object data) {
        LinearLayout llCatalogContainer = (LinearLayout) holder.getView(R.id.alpha_list_catalog_container);
        TextView tvCatalog = (TextView) holder.getView(R.id.alphalist_catalog_tv);
        ViewUtils.halveCatalogPadding(tvCatalog);
        AvatarImageView ivPhoto = (AvatarImageView) holder.getView(R.id.iv_photo);
        ImageView ivStatus = (ImageView) holder.getView(R.id.iv_status);
        TextView tvName = (TextView) holder.getView(R.id.tv_name);
        TextView tv_number = (TextView) holder.getView(R.id.tv_number);
        ImageButton ivRoute = (ImageButton) holder.getView(R.id.iv_route);
        ImageButton ivInfo = (ImageButton) holder.getView(R.id.iv_info);
        View viewDivider = (View) holder.getView(R.id.line_divider);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(ContextCompat.getColor(context, R.color.blue));
        AlphaListItem<ExtensionModel> item = (AlphaListItem) data;
        SpannableStringBuilder ssb_name = new SpannableStringBuilder(item.getName());
        if (item.getNameMatchStart() > -1 && item.getNameMatchEnd() >= item.getNameMatchStart()) {
            ssb_name.setSpan(foregroundColorSpan, item.getNameMatchStart(), item.getNameMatchEnd(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // CallTypeFormatter maps the item's type to the string resource used as the label.
        int extType = CallTypeFormatter.getTypeLabel(item.getType());
        String prefix = "[" + context.getString(extType) + "] ";
        // The number match offsets index the bare number, so they are shifted by this prefix
        // length. Unlike contacts, there is no remark fallback.
        int start = prefix.length();
        SpannableStringBuilder ssb_number = new SpannableStringBuilder(prefix + item.getNumber());
        if (item.getNumberMatchStart() > -1 && item.getNumberMatchEnd() >= item.getNumberMatchStart()) {
            ssb_number.setSpan(foregroundColorSpan, item.getNumberMatchStart() + start, start + item.getNumberMatchEnd(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        ExtensionModel model = (ExtensionModel) item.getData();
        // The header text is always the extensions label.
        if (showHeader && item.isFirstInSection()) {
            llCatalogContainer.setVisibility(View.VISIBLE);
            tvCatalog.setText(R.string.contacts_exts);
        } else {
            llCatalogContainer.setVisibility(View.GONE);
        }
        // The last row keeps its divider's space but hides it, and the item decides whether the
        // spacer is gone. Other rows always drop the spacer.
        if (item.isLastInSection()) {
            holder.setGone(R.id.space_empty, item.shouldHideSpace());
            viewDivider.setVisibility(View.INVISIBLE);
        } else {
            holder.setGone(R.id.space_empty, true);
            viewDivider.setVisibility(View.VISIBLE);
        }
        if (mode == 0) {
            // In dial mode, the route button is hidden for types CallTypeFormatter marks as
            // route-disabled, while the info button stays visible.
            if (CallTypeFormatter.isRouteDisabled(item.getType())) {
                ivRoute.setVisibility(View.GONE);
            } else {
                ivRoute.setVisibility(View.VISIBLE);
            }
            ivInfo.setVisibility(View.VISIBLE);
        } else if (mode == 1) {
            ivInfo.setVisibility(View.GONE);
            ivRoute.setVisibility(View.GONE);
        }
        ivPhoto.loadAvatar(AppManager.extensionPhotoJson(model));
        // The presence icon resource comes from a status model built for this extension.
        ivStatus.setImageResource(ExtensionStatusManager.getInstance().buildStatusModel(model).getPresenceSrc());
        // Both texts are set only after all of their spans have been applied.
        tvName.setText(ssb_name);
        tv_number.setText(ssb_number);

    }
}
