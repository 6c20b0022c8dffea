/*
 * Draws one phone-contact match in the search for a contact to add a number to. convert() shows
 * the name and the labeled number, with the matched ranges highlighted in blue. A tap opens the
 * contact editor with the number fixed at construction and then posts ACTION_SAVED on EventBus.
 */
package app.contacts.mobile;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.jaltalin.linkus.libs.utils.ScreenUtils;
import com.jaltalin.linkus.libs.utils.fastclick.ChildClickAdapter;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;
import com.jaltalin.linkus.model.MobileContactModel;
import com.jaltalin.linkus.widget.AvatarImageView;

import org.greenrobot.eventbus.EventBus;

import app.brand.CallTypeFormatter;
import app.manager.AppManager;
import cloud.aioc.defaultdialer.R;

/**
 * A phone contact found while adding a number to a phone contact: its name and the matched number,
 * with the matched part highlighted. A tap opens the contacts app's editor on that contact with the
 * number added, and closes the add-to and search pages.
 */
public class MobileSearchItemProvider extends ChildClickAdapter<AlphaListItem> {
    /** Posted when the number went to a contact; the add-to pages close on it. */
    public static final String ACTION_SAVED = "保存Contacts成功";

    /**
     * The number every tap adds, whichever contact row is tapped.
     */
    private final String number;

    public MobileSearchItemProvider(String number) {
        this.number = number;
    }

    @Override
    public int getItemViewType() {
        // The multi-type adapter picks this provider for rows whose item type is 1.
        return 1;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_mobile_combine;
    }

    @Override
    protected void onItemClick(@NonNull BaseViewHolder helper, @NonNull View view, AlphaListItem item, int position) {
        // A row without a contact model ignores the tap.
        MobileContactModel contact = (MobileContactModel) item.getData();
        if (contact == null) {
            return;
        }
        ScreenUtils.addToMobileContact(context, contact.getId(), number);
        // Posted right after the editor is opened; it does not wait for the edit to be saved.
        EventBus.getDefault().post(ACTION_SAVED);
    }

    @Override
    public void convert(@NonNull BaseViewHolder helper, AlphaListItem item) {
        ForegroundColorSpan span = new ForegroundColorSpan(ContextCompat.getColor(context, R.color.blue));
        String name = item.getName() == null ? "" : item.getName();
        SpannableStringBuilder nameText = new SpannableStringBuilder(name);
        // The highlight is applied only when the match lies inside the name. For example, "Anna"
        // with range 1..3 highlights "nn"; a start of -1 means no match.
        if (item.getNameStart() > -1 && item.getNameEnd() >= item.getNameStart() && item.getNameEnd() <= name.length()) {
            nameText.setSpan(span, item.getNameStart(), item.getNameEnd(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        String prefix = "[" + context.getString(CallTypeFormatter.getTypeLabel(item.getNumberType())) + "] ";
        String value = item.getNumber() == null ? "" : item.getNumber();
        SpannableStringBuilder numberText = new SpannableStringBuilder(prefix + value);
        // The range is checked against the bare number but shifted by the prefix length: with a
        // prefix of "[Mobile] " (9 chars), a match at 2..5 becomes span 11..14.
        if (item.getNumberStart() > -1 && item.getNumberEnd() >= item.getNumberStart() && item.getNumberEnd() <= value.length()) {
            numberText.setSpan(span, prefix.length() + item.getNumberStart(), prefix.length() + item.getNumberEnd(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        helper.setText(R.id.tv_name, nameText);
        helper.setText(R.id.tv_number, numberText);
        // These rows hide the catalog header, route and info icons and the spacer.
        helper.setGone(R.id.alpha_list_catalog_container, true);
        helper.setGone(R.id.iv_route, true);
        helper.setGone(R.id.iv_info, true);
        helper.setGone(R.id.space_empty, true);
        // The last row drops its divider.
        helper.setGone(R.id.line_divider, item.isLast());
        AvatarImageView photo = helper.getView(R.id.iv_photo);
        photo.setPhoto(AppManager.mobileContactPhotoJson((MobileContactModel) item.getData()));
    }
}
