/*
 * Binds organization rows of an alphabetic list, where each AlphaListItem wraps an
 * OrganizationModel, setting header, divider, spacer, a blue highlight and a member count. Tapping
 * a row makes its id current in the OrganizationManager instance and then starts the organization
 * detail fragment.
 */
package app.contacts;

import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import cloud.aioc.defaultdialer.R;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.jaltalin.linkus.business.main.directory.ext.organization.OrganizationDetailFragment;
import com.jaltalin.linkus.libs.utils.fastclick.ChildClickAdapter;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;
import com.jaltalin.linkus.model.OrganizationModel;

import app.extension.sync.OrganizationManager;

public class OrganizationAdapter extends ChildClickAdapter<Object> {

    /**
     * When false, the department header stays hidden even on catalog-head items.
     */
    private boolean showCatalog;

    public OrganizationAdapter(boolean showCatalog) {
        this.showCatalog = showCatalog;
    }

    @Override
    protected void onChildViewClick(@NonNull BaseViewHolder baseViewHolder, @NonNull View view, Object obj, int i) {

    }

    @Override
    protected void onItemClick(@NonNull BaseViewHolder baseViewHolder, @NonNull View view, Object obj, int i) {
        // Items must be AlphaListItem holding an OrganizationModel; anything else throws
        // ClassCastException.
        OrganizationModel organizationModel = (OrganizationModel) ((AlphaListItem) obj).getData();
        // The current id is set before start, which receives only the context and a flag.
        OrganizationManager.getInstance().setCurrentId(organizationModel.getId());
        OrganizationDetailFragment.start(this.context, true);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_organization;
    }

    @Override
    public int getItemViewType() {
        return 11;
    }

    @Override
    public void convert(@NonNull BaseViewHolder helper, Object data) {
        AlphaListItem alphaListItem = (AlphaListItem) data;
        if (this.showCatalog && alphaListItem.isCatalogHead()) {
            helper.setText(R.id.alphalist_catalog_tv, R.string.contacts_extension_department);
            // setGone with false shows a view, and with true hides it.
            helper.setGone(R.id.alpha_list_catalog_container, false);
        } else {
            helper.setGone(R.id.alpha_list_catalog_container, true);
        }
        helper.setGone(R.id.iv_select_organization, true);
        // The last item of a catalog drops its divider and shows the spacer unless it is also the
        // last item of the list.
        if (alphaListItem.isLastOfCatalog()) {
            helper.setGone(R.id.line_divider, true);
            helper.setGone(R.id.space_empty, alphaListItem.isLastItem());
        } else {
            // Other rows keep the divider and hide the spacer.
            helper.setGone(R.id.line_divider, false);
            helper.setGone(R.id.space_empty, true);
        }
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(ContextCompat.getColor(this.context, R.color.blue));
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(alphaListItem.getName());
        // highlight the matched part of the name
        if (alphaListItem.getHighlightStart() > -1 && alphaListItem.getHighlightEnd() >= alphaListItem.getHighlightStart()) {
            // Flag 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE; start 2 and end 5 color characters 2 to
            // 4, while equal start and end color nothing.
            spannableStringBuilder.setSpan(foregroundColorSpan, alphaListItem.getHighlightStart(), alphaListItem.getHighlightEnd(), 33);
        }
        helper.setText(R.id.tv_name, spannableStringBuilder);
        // The count is fetched by organization id on every bind and shown like (12).
        helper.setText(R.id.tv_count, "(" + OrganizationManager.getInstance().getMemberCount(((OrganizationModel) alphaListItem.getData()).getId()) + ")");
    }
}
