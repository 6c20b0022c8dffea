/*
 * Binds call log entries into list rows, dials when a row is tapped, opens the detail page from
 * the edit icon, and offers delete or dial options on long press. Each row item is an
 * AlphaListItem whose data is a CdrOnlineVo, and the record's matched object decides the avatar,
 * the presence icon and the number-type label. A delete always runs through submitDelete on the
 * task pool's data sync queue, and deleteCallLog releases that queue slot in its finally block, so
 * each submitted delete frees its slot whether it succeeds or fails.
 */
package app.calllog3;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import cloud.aioc.defaultdialer.R;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.jaltalin.linkus.business.calllog.online.CdrOnlineDetailActivity;
import com.jaltalin.linkus.business.calllog.online.vo.CdrOnlineVo;
import com.jaltalin.linkus.business.matchnumber.RemoteMatchVo;
import com.jaltalin.linkus.libs.utils.TimeFormatter;
import com.jaltalin.linkus.libs.utils.ViewUtils;
import com.jaltalin.linkus.libs.utils.fastclick.ChildClickAdapter;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;
import com.jaltalin.linkus.model.ContactsModel;
import com.jaltalin.linkus.model.ExtensionModel;
import com.jaltalin.linkus.model.ExtensionStatusModel;
import com.jaltalin.linkus.widget.AvatarImageView;

import app.call.CallManager;

import app.brand.CallDialogs;
import app.brand.CallTypeFormatter;

import app.callnumber.CallNumberHelper;

import app.extension.sync.ExtensionStatusManager;

import app.manager.AppManager;
import app.manager.ErrorReporter;

import app.task.TaskPoolManager;

import calllog.online.CdrOnlineManager;

import java.util.Objects;
import java.util.concurrent.FutureTask;

/**
 * @Description The adapter of the calling log list, call Combine item ，display photo ,name and callnumber.
 */
public class CallLogAdapter extends ChildClickAdapter<Object> {
    /**
     * Checked together with CdrOnlineVo.canDelete() on long press: when either is false,
     * confirmDelete shows nothing and showDeleteDialog falls back to dial-only options.
     */
    private boolean deletable = true; //单个通话记录是否支持删除

    /**
     * Used to start the detail page, to place calls and to host the delete and dial dialogs.
     */
    protected Activity activity;

    public CallLogAdapter(Activity activity) {
        super();
        this.activity = activity;
        // Only the edit icon is registered, so it is the only child view whose taps reach
        // onChildViewClick.
        addChildClickViewIds(R.id.iv_call_log_edit);
    }

    public CallLogAdapter(Activity activity, boolean deletable) {
        // Chains to the first constructor so the edit icon is still registered before the flag is
        // overridden.
        this(activity);
        this.deletable = deletable;
    }

    private void submitDelete(CdrOnlineVo cdrOnlineVo) {
        // The delete is wrapped in a FutureTask and handed to the data sync queue, so the network
        // delete does not run on the thread that handled the long press.
        FutureTask<Void> future = new FutureTask<>(() -> deleteCallLog(cdrOnlineVo));
        TaskPoolManager.getInstance().submitDataSync(future);
    }

    /**
     * Exceptions are reported rather than rethrown, so the future always completes normally, and
     * the finally block releases the data sync slot on both success and failure. The adapter's own
     * list is not changed here.
     */
    private static Void deleteCallLog(CdrOnlineVo cdrOnlineVo) throws Exception {
        try {
            CdrOnlineManager.getInstance().deleteCdr(cdrOnlineVo.getId());
        } catch (Exception e) {
            ErrorReporter.report(e, "deleteCallLog");
        } finally {
            TaskPoolManager.getInstance().removeDataSyncTask();
        }
        return null;
    }

    private void deleteAfterConfirm(CdrOnlineVo cdrOnlineVo, int position) {
        // Called from the delete menu callback; the record goes straight to submitDelete.
        submitDelete(cdrOnlineVo);
    }

    private void deleteAfterPrompt(CdrOnlineVo cdrOnlineVo, int position) {
        // Called from the delete entry of the call options dialog; the record goes straight to
        // submitDelete.
        submitDelete(cdrOnlineVo);
    }

    private void confirmDelete(Activity activity, CdrOnlineVo cdrOnlineVo) {
        // Without both permissions this long press does nothing visible.
        if (deletable && cdrOnlineVo.canDelete()) {
            CallDialogs.showDeleteMenu(activity, position -> deleteAfterConfirm(cdrOnlineVo, position));
        }
    }

    private void showDeleteDialog(Activity activity, String number, String name, CdrOnlineVo cdrOnlineVo) {
        // With delete allowed, the call options include a delete entry; otherwise only dial
        // options are offered for the same number and name.
        if (deletable && cdrOnlineVo.canDelete()) {
            CallDialogs.showCallOptions(activity, number, name, position -> deleteAfterPrompt(cdrOnlineVo, position));
        } else {
            CallDialogs.showDialOptions(activity, number, name);
        }
    }

    @Override
    protected void onChildViewClick(@NonNull BaseViewHolder helper, @NonNull View view, Object modelT, int position) {
        if (view.getId() == R.id.iv_call_log_edit) {
            // Open the call log detail page
            AlphaListItem alphaListItem = (AlphaListItem) modelT;
            Intent intent = new Intent(activity, CdrOnlineDetailActivity.class);
            // The whole list item, not just the CdrOnlineVo, is passed under the "callLog" key.
            intent.putExtra("callLog", alphaListItem);
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onItemClick(@NonNull BaseViewHolder helper, @NonNull View view, Object modelT, int position) {
        // A tap anywhere else on the row places a call to the item's number, passing its name
        // along.
        AlphaListItem callLog = (AlphaListItem) modelT;
        String number = callLog.getNumber();
        String name = callLog.getName();
        CallManager.getInstance().callNumber(activity, number, name);
    }

    @Override
    public void convert(@NonNull BaseViewHolder baseViewHolder, Object modelT) {
        LinearLayout alpha_list_catalog_container = baseViewHolder.getView(R.id.alpha_list_catalog_container);
        TextView alphalist_catalog_tv = baseViewHolder.getView(R.id.alphalist_catalog_tv);
        ViewUtils.halveCatalogPadding(alphalist_catalog_tv);
        AvatarImageView iv_photo = baseViewHolder.getView(R.id.iv_photo);
        ImageView ivStatus = baseViewHolder.getView(R.id.iv_status);
        TextView tv_name = baseViewHolder.getView(R.id.tv_name);
        TextView tv_call_log_datetime = baseViewHolder.getView(R.id.tv_call_log_datetime);
        // The count view in this layout is always hidden.
        baseViewHolder.setGone(R.id.tv_call_log_count, true);
        TextView tv_call_log_type = baseViewHolder.getView(R.id.tv_call_log_type);
        ImageView iv_type_icon = baseViewHolder.getView(R.id.iv_type_icon);
        View lineDivider = baseViewHolder.getView(R.id.line_divider);
        AlphaListItem alphaListItem = (AlphaListItem) modelT;
        CdrOnlineVo callLog = (CdrOnlineVo) alphaListItem.getData();
        Object object = callLog.getObject();
        if (alphaListItem.isShowCatalog()) {
            alpha_list_catalog_container.setVisibility(View.VISIBLE);
            alphalist_catalog_tv.setText(R.string.cdr_history);
        } else {
            alpha_list_catalog_container.setVisibility(View.GONE);
        }
        if (alphaListItem.isLast()) {
            // INVISIBLE rather than GONE keeps the divider's space on the last row.
            lineDivider.setVisibility(View.INVISIBLE);
        } else {
            lineDivider.setVisibility(View.VISIBLE);
        }
        tv_name.setText(alphaListItem.getName());
        tv_call_log_datetime.setText(TimeFormatter.formatTime(context, callLog.getTimestamp()));
        // Status 3 shows the outgoing icon with a gray name and skips the type-icon chain. Other
        // statuses pick an icon in the order boss/secretary, queue, ring group, and colour the
        // name gray for status 1 and red otherwise; for example status 2 on a queue call gives the
        // queue icon and a red name.
        if (callLog.getStatus() == 3) {
            iv_type_icon.setVisibility(View.VISIBLE);
            iv_type_icon.setImageResource(R.drawable.ic_callout_cdr);
            tv_name.setTextColor(ContextCompat.getColor(context, R.color.gray_9));
        } else {
            if (callLog.isBossSecretary()) {
                iv_type_icon.setVisibility(View.VISIBLE);
                iv_type_icon.setImageResource(R.mipmap.icon_boss_cdr);
            } else if (callLog.isQueue()) {
                iv_type_icon.setVisibility(View.VISIBLE);
                iv_type_icon.setImageResource(R.mipmap.icon_queue_cdr);
            } else if (callLog.isRingGroup()) {
                iv_type_icon.setVisibility(View.VISIBLE);
                iv_type_icon.setImageResource(R.mipmap.icon_ring_group_cdr);
            } else {
                iv_type_icon.setVisibility(View.GONE);
            }
            if (callLog.getStatus() == 1) {
                tv_name.setTextColor(ContextCompat.getColor(context, R.color.gray_9));
            } else {
                tv_name.setTextColor(ContextCompat.getColor(context, R.color.red_6));
            }
        }
        // Used below either as a string resource id or as a code, where -1 selects the external
        // label.
        int type = alphaListItem.getNumberType();
        // For a RemoteMatchVo this is its own photo URL; any other object goes through
        // AppManager.photoJson.
        iv_photo.setAvatarUrl(CallNumberHelper.getInstance().getPhotoUrl2(object));
        // Only extensions show a presence icon, built from the status manager's current state.
        if (object instanceof ExtensionModel) {
            ExtensionModel extensionModel = (ExtensionModel) object;
            ExtensionStatusModel extensionStatusModel = ExtensionStatusManager.getInstance().buildStatusModel(extensionModel);
            ivStatus.setVisibility(View.VISIBLE);
            ivStatus.setImageResource(extensionStatusModel.getPresenceSrc());
        } else {
            ivStatus.setVisibility(View.GONE);
        }
        if (object instanceof ContactsModel) {
            // For contacts the number type is passed directly as a string resource id.
            tv_call_log_type.setText(type);
        } else if (object instanceof RemoteMatchVo) {
            // A remote match shows the company label only when the record's number type is exactly
            // "company"; any other value, including null, shows the personal label.
            if (Objects.equals(callLog.getNumber_type(), "company")) {
                tv_call_log_type.setText(R.string.contacts_phone_company);
            } else {
                tv_call_log_type.setText(R.string.contacts_phone_personal);
            }
        } else {
            if (type == -1) {
                tv_call_log_type.setText(R.string.cdr_number_external);
            } else {
                tv_call_log_type.setText(CallTypeFormatter.getTypeText(type));
            }
        }
    }


    /**
     * Every row from this adapter reports the same constant view type and uses the
     * item_calllog_combine layout.
     */
    @Override
    public int getItemViewType() {
        return 19;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_calllog_combine;
    }

    @Override
    public boolean onLongClick(@NonNull BaseViewHolder helper, @NonNull View view, Object t, int position) {
        AlphaListItem recentItems = (AlphaListItem) t;
        CdrOnlineVo callLog = (CdrOnlineVo) recentItems.getData();
        String number = recentItems.getNumber();
        String name = recentItems.getName();
        if (AppManager.hasCallRecord(number)) {
            confirmDelete(activity, callLog);
        } else {
            showDeleteDialog(activity, number, name, callLog);
        }
        return true;
    }
}
