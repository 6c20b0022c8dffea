/*
 * Renders phone address-book contacts in an alphabet-indexed list and routes taps by mode. Each
 * row is an AlphaListItem wrapping a MobileContactModel. convert highlights the matched part of
 * the name and of the typed number, shows a catalog header on a group's first row, and picks which
 * row buttons appear. A row tap dials, opens details or saves the contact according to mode, while
 * the info and route buttons, registered as child click views, open details or the dial options
 * dialog.
 */
package app.contacts.mobile;

import android.app.Activity;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import org.greenrobot.eventbus.EventBus;

import cloud.aioc.defaultdialer.R;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.jaltalin.linkus.business.main.directory.mobile.MobileDetailFragment;
import com.jaltalin.linkus.libs.utils.ViewUtils;
import com.jaltalin.linkus.libs.utils.fastclick.ChildClickAdapter;
import com.jaltalin.linkus.libs.utils.ScreenUtils;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;
import com.jaltalin.linkus.model.MobileContactModel;
import com.jaltalin.linkus.widget.AvatarImageView;

import app.call.CallManager;

import app.brand.CallDialogs;
import app.brand.CallTypeFormatter;

import app.manager.AppManager;

public class MobileContactAdapter extends ChildClickAdapter<Object> {

    //0：点击拨号，1：点击查看详情，2：点击保存联系人
    private final int mode;
    /**
     * When false the catalog header is hidden on every row, including group-first rows.
     */
    private boolean showCatalog = true;
    /**
     * Set only by the save-path constructor; it is passed to ScreenUtils.saveContact in mode 2.
     */
    private String saveTarget;

    public MobileContactAdapter(int mode) {
        this.mode = mode;
        // Registering both ids is what sends taps on those buttons to onChildViewClick instead of
        // onItemClick.
        addChildClickViewIds(R.id.iv_info);
        addChildClickViewIds(R.id.iv_route);
    }

    public MobileContactAdapter(int mode, boolean showCatalog) {
        this.mode = mode;
        this.showCatalog = showCatalog;
        addChildClickViewIds(R.id.iv_info);
        addChildClickViewIds(R.id.iv_route);
    }

    public MobileContactAdapter(String savePath) {
        this.mode = 2;
        this.saveTarget = savePath;
        addChildClickViewIds(R.id.iv_info);
        addChildClickViewIds(R.id.iv_route);
    }

    @Override
    protected void onChildViewClick(@NonNull BaseViewHolder helper, @NonNull View view, Object data, int position) {
        AlphaListItem item = (AlphaListItem) data;
        MobileContactModel contactModel = (MobileContactModel) item.getData();
        if (view.getId() == R.id.iv_info) {
            MobileDetailFragment.startContactDetail(context, contactModel);
        } else if (view.getId() == R.id.iv_route) {
            // The adapter context is cast to Activity here and in onItemClick, so the adapter must
            // run with an Activity context.
            CallDialogs.showDialOptions((Activity) context, item.getNumber(), item.getName());
        }
    }

    @Override
    protected void onItemClick(@NonNull BaseViewHolder helper, @NonNull View view, Object data, int position) {
        AlphaListItem item = (AlphaListItem) data;
        MobileContactModel contactModel = (MobileContactModel) item.getData();
        // Any mode other than 0, 1 or 2 makes a row tap do nothing.
        if (mode == 0) {
            CallManager.getInstance().callNumber((Activity) context, item.getNumber(), item.getName());
        } else if (mode == 1) {
            MobileDetailFragment.startContactDetail(context, contactModel);
        } else if (mode == 2) {
            long id = contactModel.getId();
            ScreenUtils.saveContact(context, id, saveTarget);
            // Posted right after the save call; any String subscriber on the default EventBus
            // receives it.
            EventBus.getDefault().post("保存Contacts成功");
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_mobile_combine;
    }

    @Override
    public void convert(@NonNull BaseViewHolder helper, Object data1) {
        LinearLayout groupView = helper.getView(R.id.alpha_list_catalog_container);
        TextView catalogView = helper.getView(R.id.alphalist_catalog_tv);
        ViewUtils.halveCatalogPadding(catalogView);
        AvatarImageView ivPhoto = helper.getView(R.id.iv_photo);
        TextView tvName = helper.getView(R.id.tv_name);
        TextView tvNumber = helper.getView(R.id.tv_number);
        ImageButton ibtnRoute = helper.getView(R.id.iv_route);
        ImageButton ibtnInfo = helper.getView(R.id.iv_info);
        View lineDivider = helper.getView(R.id.line_divider);

        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(ContextCompat.getColor(context, R.color.blue));
        AlphaListItem data = (AlphaListItem) data1;
        SpannableStringBuilder nameSpanm = new SpannableStringBuilder(data.getName());
        // A match needs a non-negative start and an end not before it; equal start and end add an
        // empty span.
        if (data.getNameMatchStart() > -1 && data.getNameMatchEnd() >= data.getNameMatchStart()) {
            nameSpanm.setSpan(foregroundColorSpan, data.getNameMatchStart(), data.getNameMatchEnd(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        int typeRes = CallTypeFormatter.getTypeLabelRes(data.getType());
        String preNumberStr = "[" + context.getString(typeRes) + "] ";
        // The number line starts with a bracketed type label, so match offsets from the raw number
        // are shifted by its length. Example: if the label reads "Mobile", the prefix "[Mobile] "
        // is 9 characters and a match at 0–3 is colored at 9–12.
        int preLength = preNumberStr.length();
        SpannableStringBuilder numberSpanm = new SpannableStringBuilder(preNumberStr + data.getNumber());
        if (data.getNumberMatchStart() > -1 && data.getNumberMatchEnd() >= data.getNumberMatchStart()) {
            numberSpanm.setSpan(foregroundColorSpan, data.getNumberMatchStart() + preLength, data.getNumberMatchEnd() + preLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        MobileContactModel contactModel = (MobileContactModel) data.getData();
        // The header text is one fixed resource, not the group letter.
        if (showCatalog && data.isGroupFirst()) {
            groupView.setVisibility(View.VISIBLE);
            catalogView.setText(R.string.contacts_phone_android);
        } else {
            groupView.setVisibility(View.GONE);
        }
        // The last item of a group hides its divider. The space after the group is left out after
        // the last item of the whole list.
        if (data.isGroupLast()) {
            lineDivider.setVisibility(View.INVISIBLE);
            helper.setGone(R.id.space_empty, data.isListLast());
        } else {
            lineDivider.setVisibility(View.VISIBLE);
            helper.setGone(R.id.space_empty, true);
        }
        // Mode 0 shows both buttons, modes 1 and 2 hide both, and any other mode shows only the
        // route button.
        if (mode == 0) {
            ibtnRoute.setVisibility(View.VISIBLE);
            ibtnInfo.setVisibility(View.VISIBLE);
        } else if (mode == 1 || mode == 2) {
            ibtnRoute.setVisibility(View.GONE);
            ibtnInfo.setVisibility(View.GONE);
        } else {
            ibtnRoute.setVisibility(View.VISIBLE);
            ibtnInfo.setVisibility(View.GONE);
        }

        ivPhoto.setPhoto(AppManager.mobileContactPhotoJson(contactModel));
        tvName.setText(nameSpanm);
        tvNumber.setText(numberSpanm);
    }

    @Override
    public int getItemViewType() {
        return 1;
    }
}
