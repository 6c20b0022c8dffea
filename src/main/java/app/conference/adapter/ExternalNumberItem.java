/*
 * Binds one external-number row in a grouped selection list and reports taps on its route icon.
 * The constructor stores the route type, the selectable flag and the header flag, and registers
 * the route icon for child clicks. convert() highlights the name match, shows the avatar and a
 * fixed label in place of the number, and draws the checkbox state from SelectionManager. A route
 * tap posts a RouteEvent carrying the position and route type on the default EventBus, unless the
 * item is default or disabled in SelectionManager.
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
import com.jaltalin.linkus.model.ExternalModel;
import com.jaltalin.linkus.widget.AvatarImageView;

import app.manager.AppManager;

import event.RouteEvent;

import selection.SelectionManager;

import log.Logger;

public class ExternalNumberItem extends ChildClickAdapter<Object> {
    private boolean showExternalTag;
    private int routeType;
    private boolean selectable;

    public ExternalNumberItem(int routeType, boolean selectable, boolean showExternalTag) {
        this.showExternalTag = showExternalTag;
        this.routeType = routeType;
        this.selectable = selectable;
        // Only views registered here reach onSingleChildClick, so the route icon is the only child
        // whose clicks arrive there.
        addChildClickViewIds(R.id.iv_route);
    }

    @Override
    public int getItemViewType() {
        // The adapter uses this value to route external-number items to this binder, so it has to
        // stay distinct from the other binders in the same adapter.
        return 3;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_conference_mob;
    }
    @Override protected void onSingleChildClick(@NonNull BaseViewHolder baseViewHolder, @NonNull View view, Object o, int i) {
        if (view.getId() == R.id.iv_route) {
            AlphaListItem item = (AlphaListItem) o;
            // Default and disabled items cannot be re-routed, so for them the tap is dropped
            // before any event is posted.
            if (SelectionManager.getInstance().isDefault(item) || SelectionManager.getInstance().isDisabled(item)) return;
            // Listeners receive the adapter position and the route type given to the constructor.
            EventBus.getDefault().post(new RouteEvent(i, routeType));
        }
    }
    @Override
    protected void onSingleClick(@NonNull BaseViewHolder helper, @NonNull View view, Object o, int position) {

    }
    

    @Override
    public void convert(@NonNull BaseViewHolder holder, Object data) {
        LinearLayout catalogView = holder.getView(R.id.alpha_list_catalog_container);
        TextView catalogTextView = holder.getView(R.id.alphalist_catalog_tv);
        // Halves the view's original left padding and zeroes the other sides. The original value
        // is kept on the view, so rebinding the same holder gives the same padding, e.g. 32 to 16.
        ViewUtils.halveCatalogPadding(catalogTextView);
        AvatarImageView avatarImageView = holder.getView(R.id.iv_photo);
        TextView nameTextView = holder.getView(R.id.tv_name);
        TextView numberTextView = holder.getView(R.id.tv_number);
        View dividerView = holder.getView(R.id.line_divider);
        ImageView selectImg = holder.getView(R.id.iv_select);

        ForegroundColorSpan blueSpan = new ForegroundColorSpan(ContextCompat.getColor(context, R.color.blue));


        AlphaListItem alphaListItem = (AlphaListItem) data;
        String name = alphaListItem.getName();
        SpannableStringBuilder nameSsb = new SpannableStringBuilder(name);
        // Clamps the end to the name length. For example, a 4-character name with end 7 gets the
        // span from start to 4.
        int itemNameEnd = alphaListItem.getHighlightedNameEnd() > name.length() ? name.length() : alphaListItem.getHighlightedNameEnd();
        if (alphaListItem.getHighlightedNameStart() > -1 && alphaListItem.getHighlightedNameEnd() >= alphaListItem.getHighlightedNameStart()) {
            nameSsb.setSpan(blueSpan, alphaListItem.getHighlightedNameStart(), itemNameEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        ExternalModel model= (ExternalModel) alphaListItem.getData();
        //显示分组标题
        if (showExternalTag&&alphaListItem.isFirstInGroup()) {
            catalogView.setVisibility(View.VISIBLE);
            catalogTextView.setText(R.string.cdr_number_external);
        } else {
            catalogView.setVisibility(View.GONE);
        }
        // The last row of a group hides its divider but keeps its height. The spacer follows the
        // group's last row unless that row is the last in the whole list.
        if (alphaListItem.isLastInGroup()) {
            holder.setGone(R.id.space_empty, alphaListItem.isLast());
            dividerView.setVisibility(View.INVISIBLE);
        } else {
            holder.setGone(R.id.space_empty,true);
            dividerView.setVisibility(View.VISIBLE);
        }
        avatarImageView.setAvatar(AppManager.externalPhotoJson(model));
        Logger.log("当前外部号码项1:"+alphaListItem.getNumber());
        Logger.log("当前外部号码项2:"+model);
        nameTextView.setText(nameSsb);
        // The second line always shows the same string resource, whatever the item's number is.
        numberTextView.setText(R.string.conference_externalnumber_add);
        boolean isDefault=SelectionManager.getInstance().isDefault(alphaListItem);
        boolean isDisable=SelectionManager.getInstance().isDisabled(alphaListItem);
        boolean check=SelectionManager.getInstance().isSelected(alphaListItem);
        // The checks run in order default, disabled, selected, so an item that is both default and
        // selected shows the default icon.
        if(isDefault){
            selectImg.setImageResource(R.drawable.icon_checkbox_default);
        }else if(isDisable){
            selectImg.setImageResource(R.drawable.icon_checkbox_disable);
        }else if (check){
            selectImg.setImageResource(R.drawable.icon_checkbox_checked);
        }else {
            selectImg.setImageResource(R.drawable.icon_checkbox_unchecked);
        }

        // The checkbox state is still computed when the item is not selectable; only its
        // visibility changes.
        if(!selectable){
            selectImg.setVisibility(View.GONE);
        }else{
            selectImg.setVisibility(View.VISIBLE);
        }
    }


}
