/*
 * Binds one phone-contact row in a grouped selection list and reports taps on its route icon.
 * convert() highlights the search match in both the name and the number. The number line is
 * prefixed with a bracketed call-type label, so the number's match offsets are shifted by the
 * prefix length. The checkbox icon comes from SelectionManager, and the selectable flag only
 * controls whether the checkbox shows. A route tap posts a RouteEvent with the position and the
 * constructor's route type, unless SelectionManager marks the item default or disabled.
 */
package app.conference.adapter;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import org.greenrobot.eventbus.EventBus;

import cloud.aioc.defaultdialer.R;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.jaltalin.linkus.libs.utils.ViewUtils;
import com.jaltalin.linkus.libs.utils.fastclick.ChildClickAdapter;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;
import com.jaltalin.linkus.model.MobileContactModel;
import com.jaltalin.linkus.widget.AvatarImageView;

import app.brand.CallTypeFormatter;

import app.manager.AppManager;

import event.RouteEvent;

import selection.SelectionManager;

import log.Logger;

public class MobileContactItem extends ChildClickAdapter<Object> {
    private boolean showCatalog;
    private int routeType;
    private boolean selectable;

    public MobileContactItem(int routeType, boolean selectable, boolean showCatalog) {
        this.showCatalog = showCatalog;
        this.routeType = routeType;
        this.selectable = selectable;
        // Registering the route icon is what makes its clicks reach onSingleChildClick.
        addChildClickViewIds(R.id.iv_route);
    }

    @Override
    public int getItemViewType() {
        // The adapter routes phone-contact items to this binder by this view type, so the value
        // has to be unique among the binders in the same adapter.
        return 1;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_conference_mob;
    }

    @Override
    protected void onSingleChildClick(@NonNull BaseViewHolder baseViewHolder, @NonNull View view, Object o, int i) {
        if (view.getId() == R.id.iv_route) {
            AlphaListItem item = (AlphaListItem) o;
            // Default and disabled contacts ignore route taps, so no event is posted for them.
            if (SelectionManager.getInstance().isDefault(item) || SelectionManager.getInstance().isDisabled(item)) return;
            EventBus.getDefault().post(new RouteEvent(i, routeType));
        }
    }

    @Override
    protected void onSingleClick(@NonNull BaseViewHolder baseViewHolder, @NonNull View view, Object o, int i) {

    }

    @Override
    public void convert(@NonNull BaseViewHolder holder, Object data) {
        LinearLayout catalogView = holder.getView(R.id.alpha_list_catalog_container);
        TextView catalogTextView = holder.getView(R.id.alphalist_catalog_tv);
        // Halves the layout's original left padding and zeroes the rest. The original is kept in a
        // tag, so a reused holder keeps the same indent.
        ViewUtils.halveCatalogPadding(catalogTextView);
        AvatarImageView avatarImageView = holder.getView(R.id.iv_photo);
        TextView nameTextView = holder.getView(R.id.tv_name);
        TextView numberTextView = holder.getView(R.id.tv_number);
        View dividerView = holder.getView(R.id.line_divider);
        ImageView selectImg = holder.getView(R.id.iv_select);

        ForegroundColorSpan blueSpan = new ForegroundColorSpan(ContextCompat.getColor(context, R.color.blue));


        AlphaListItem alphaListItem = (AlphaListItem) data;
        String name = alphaListItem.getName();
        String number = alphaListItem.getNumber();
        // The prefix is "[" + label + "] ", so a 6-character type label gives 9 characters before
        // the number.
        String typeText = "[" + context.getString(CallTypeFormatter.getTypeResId(alphaListItem.getType())) + "] ";

        SpannableStringBuilder nameSsb = new SpannableStringBuilder(name);
        // Start -1 means no name match. The end is clamped to the name length.
        int itemNameEnd = Math.min(alphaListItem.getHighlightedNameEnd(), name.length());
        if (alphaListItem.getHighlightedNameStart() > -1 && alphaListItem.getHighlightedNameEnd() >= alphaListItem.getHighlightedNameStart()) {
            nameSsb.setSpan(blueSpan, alphaListItem.getHighlightedNameStart(), itemNameEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        SpannableStringBuilder numberSsb = new SpannableStringBuilder(typeText + number);
        if (alphaListItem.getHighlightedNumberStart() > -1 && alphaListItem.getHighlightedNameEnd() >= alphaListItem.getHighlightedNameStart()) {
            // Both offsets are moved past the prefix. With a 9-character prefix, a number match
            // from 0 to 3 is coloured from 9 to 12 in the combined text.
            numberSsb.setSpan(blueSpan, alphaListItem.getHighlightedNumberStart() + typeText.length(), alphaListItem.getHighlightedNumberEnd() + typeText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        Logger.log("当前手机号码项1:"+alphaListItem.getNumber()+";"+alphaListItem.isFirstInGroup());
        MobileContactModel model = (MobileContactModel) alphaListItem.getData();
        //显示分组标题
        if (showCatalog&&alphaListItem.isFirstInGroup()) {
            catalogView.setVisibility(View.VISIBLE);
            catalogTextView.setText(R.string.contacts_phone_android);
        } else {
            catalogView.setVisibility(View.GONE);
        }
        // A group's last row hides its divider as INVISIBLE. The spacer shows after it unless this
        // row ends the whole list, and rows inside a group never show the spacer.
        if (alphaListItem.isLastInGroup()) {
            dividerView.setVisibility(View.INVISIBLE);
            holder.setGone(R.id.space_empty, alphaListItem.isLast());
        } else {
            dividerView.setVisibility(View.VISIBLE);
            holder.setGone(R.id.space_empty,true);
        }
        avatarImageView.setAvatar(AppManager.mobileContactPhotoJson(model));
        nameTextView.setText(nameSsb);
        numberTextView.setText(numberSsb);
        boolean isDefault=SelectionManager.getInstance().isDefault(alphaListItem);
        boolean isDisable=SelectionManager.getInstance().isDisabled(alphaListItem);
        boolean check=SelectionManager.getInstance().isSelected(alphaListItem);
        // Default wins over disabled, and disabled wins over selected, so only one icon is chosen
        // even when SelectionManager reports several states.
        if(isDefault){
            selectImg.setImageResource(R.drawable.icon_checkbox_default);
        }else if(isDisable){
            selectImg.setImageResource(R.drawable.icon_checkbox_disable);
        }else if (check){
            selectImg.setImageResource(R.drawable.icon_checkbox_checked);
        }else {
            selectImg.setImageResource(R.drawable.icon_checkbox_unchecked);
        }

        // A non-selectable row hides the checkbox with GONE, so it takes no space; the icon set
        // above is kept for when it is shown.
        if(!selectable){
            selectImg.setVisibility(View.GONE);
        }else{
            selectImg.setVisibility(View.VISIBLE);
        }
    }

}
