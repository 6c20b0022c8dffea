/*
 * Binds grouped call-log rows into the item_calllog_combine layout and turns taps on them into
 * calls, detail screens or delete dialogs. Each row's data is an AlphaListItem holding an
 * ArrayList of CallLogModel, and the first entry of that list supplies everything shown and
 * dialled. A tap dials that entry, the edit icon opens the detail activity with the whole group,
 * and a long press opens a dialog. When confirmed, that dialog deletes every log in the group on a
 * TaskPoolManager thread. The showConfirm flag decides whether long-press dialogs offer deletion
 * or only dial options.
 */
package app.calllog2;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import cloud.aioc.defaultdialer.R;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.jaltalin.linkus.business.calllog.offline.CallLogDetailActivity;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.libs.utils.DateUtils;
import com.jaltalin.linkus.libs.utils.ViewUtils;
import com.jaltalin.linkus.libs.utils.fastclick.ChildClickAdapter;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;
import com.jaltalin.linkus.model.CallLogModel;
import com.jaltalin.linkus.model.ExtensionModel;
import com.jaltalin.linkus.model.ExtensionStatusModel;
import com.jaltalin.linkus.widget.AvatarImageView;

import app.brand.CallDialogs;
import app.brand.CallTypeFormatter;
import app.call.CallManager;
import app.calllog.CallLogManager;
import app.extension.sync.ExtensionStatusManager;
import app.manager.AppManager;
import app.manager.ErrorReporter;
import app.task.TaskPoolManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.FutureTask;

/**
 * 说明: 通话记录合并列表展示
 */
public class CallLogCombineAdapter extends ChildClickAdapter<Object> {
    /**
     * Host activity, used both to start activities and as the owner of every dialog shown here.
     */
    protected Activity activity;
    /**
     * Defaults to true; only the two-argument constructor can turn delete dialogs off.
     */
    private boolean showConfirm = true;

    public CallLogCombineAdapter(Activity activity) {
        this.activity = activity;
        // Registers the edit icon as a child-click target so its taps reach onItemChildClick
        // instead of onItemClick.
        addChildClickViewIds(R.id.iv_call_log_edit);
    }

    public CallLogCombineAdapter(Activity activity, boolean showConfirm) {
        this(activity);
        this.showConfirm = showConfirm;
    }

    /**
     * Wraps the delete in a FutureTask and submits it to the shared task pool, so the dialog
     * callback returns at once; an empty list submits nothing.
     */
    private void scheduleDelete(List<CallLogModel> list) {
        if (CollectionUtils.isNotEmpty(list)) {
            var call = new FutureTask<>(() -> deleteCallLogs(list));
            TaskPoolManager.getInstance().submitCall(call);
        }
    }

    /**
     * Puts a comma before every id and then removes the first one, e.g. ids 3, 7, 9 give ",3,7,9"
     * and then "3,7,9"; an empty list gives an empty string.
     */
    private String buildIdList(List<CallLogModel> logList) {
        var builder = new StringBuilder();
        for (CallLogModel model : logList) {
            builder.append(",");
            builder.append(model.getId());
        }
        return builder.toString().replaceFirst(",", "");
    }

    /**
     * Runs on the pool thread; failures are reported rather than rethrown, and removeCallTask runs
     * in every case, so the pool's task bookkeeping is released even when deletion fails.
     */
    private Void deleteCallLogs(List<CallLogModel> list) throws Exception {
        try {
            var idList = buildIdList(list);
            CallLogManager.getInstance().deleteCallLogs(idList);
        } catch (Exception e) {
            ErrorReporter.report(e, "deleteCallLog");
        } finally {
            TaskPoolManager.getInstance().removeCallTask();
        }
        return null;
    }

    /**
     * The menu index is ignored; any confirmed choice deletes the whole group.
     */
    private void onDeleteAllConfirmed(List<CallLogModel> list, int which) {
        scheduleDelete(list);
    }

    private void onDeleteSelectedConfirmed(List<CallLogModel> list, int which) {
        scheduleDelete(list);
    }

    /**
     * With showConfirm false this shows nothing, so no deletion can start from it.
     */
    private void confirmDelete(Activity activity, List<CallLogModel> list) {
        if (showConfirm) {
            CallDialogs.showDeleteMenu(activity, which -> onDeleteAllConfirmed(list, which));
        }
    }

    /**
     * Only the showConfirm branch can lead to deletion; the other branch offers dial options for
     * the number alone.
     */
    private void showDeleteDialog(Activity activity, String number, String name, List<CallLogModel> list) {
        if (showConfirm) {
            CallDialogs.showCallOptions(activity, number, name, which -> onDeleteSelectedConfirmed(list, which));
        } else {
            CallDialogs.showDialOptions(activity, number, name);
        }
    }

    @Override
    protected void onItemChildClick(@NonNull BaseViewHolder helper, @NonNull View view, Object data, int position) {
        int id = view.getId();
        if (id == R.id.iv_call_log_edit) {
            // The cast assumes every row's data is an AlphaListItem carrying an ArrayList of
            // CallLogModel; the whole group goes to the detail screen under the "callLog" extra.
            var tmp = (ArrayList<CallLogModel>) ((AlphaListItem) data).getData();
            var intent = new Intent(activity, CallLogDetailActivity.class);
            intent.putExtra("callLog", tmp);
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onItemClick(@NonNull BaseViewHolder helper, @NonNull View view, Object data, int position) {
        // An empty group does nothing; otherwise the first entry's number is dialled under the
        // row's display name.
        var temp = (AlphaListItem) data;
        var tmp = (ArrayList<CallLogModel>) temp.getData();
        if (CollectionUtils.isNotEmpty(tmp)) {
            String number = tmp.get(0).getNumber();
            var name = temp.getName();
            CallManager.getInstance().callNumber(activity, number, name);
        }
    }

    @Override
    public void convert(@NonNull BaseViewHolder helper, Object data) {
        var alphalistCatalogLayout = (LinearLayout) helper.getView(R.id.alpha_list_catalog_container);
        var alphalistCatalogTV = (TextView) helper.getView(R.id.alphalist_catalog_tv);
        // Halves the layout's original left padding, kept in a tag so a reused holder does not
        // shrink it again.
        ViewUtils.halveCatalogPadding(alphalistCatalogTV);
        var listItem = (AlphaListItem) data;

        var avatarIV = (AvatarImageView) helper.getView(R.id.iv_photo);
        var contactStatusIV = (ImageView) helper.getView(R.id.iv_status);
        var nameTV = (TextView) helper.getView(R.id.tv_name);
        var dateTV = (TextView) helper.getView(R.id.tv_call_log_datetime);
        var countTV = (TextView) helper.getView(R.id.tv_call_log_count);
        var numberTV = (TextView) helper.getView(R.id.tv_call_log_type);
        var typeIV = (ImageView) helper.getView(R.id.iv_type_icon);
        var lineView = helper.getView(R.id.line_divider);

        // A null group leaves the row's views unbound.
        var list = (ArrayList<CallLogModel>) listItem.getData();
        if (list != null) {
            // The first entry represents the group for name, time, call status and avatar.
            var item = list.get(0);
            // Rows flagged to show a catalog get the call-history header above them.
            if (listItem.isShowCatalog()) {
                alphalistCatalogLayout.setVisibility(View.VISIBLE);
                alphalistCatalogTV.setText(R.string.cdr_history);
            } else {
                alphalistCatalogLayout.setVisibility(View.GONE);
            }
            if (listItem.isLastItem()) {
                // INVISIBLE rather than GONE hides the last row's divider but keeps its space.
                lineView.setVisibility(View.INVISIBLE);
            } else {
                lineView.setVisibility(View.VISIBLE);
            }
            // Falls back to the number when the entry has no name.
            nameTV.setText(TextUtils.isEmpty(item.getName()) ? item.getNumber() : item.getName());
            dateTV.setText(DateUtils.formatDateTime(context, item.getStartTime()));

            // The count appears only for groups of more than one call, e.g. three entries show
            // "(3)"; a single call shows a space.
            if (list.size() > 1) {
                countTV.setText(String.format(Locale.getDefault(), "(%d)", list.size()));
            } else {
                countTV.setText(" ");
            }

            var status = item.getStatusStr();
            // Outgoing is checked before boss, so an outgoing call shows the outgoing icon in gray
            // even when isBoss is true. Other statuses hide the icon and are gray only when
            // "answer"; anything else is shown in red.
            if (status.equals("callout")) {
                typeIV.setVisibility(View.VISIBLE);
                typeIV.setImageResource(R.drawable.ic_callout_cdr);
                nameTV.setTextColor(ContextCompat.getColor(context, R.color.gray_9));
                countTV.setTextColor(ContextCompat.getColor(context, R.color.gray_9));
            } else if (item.isBoss()) {
                typeIV.setVisibility(View.VISIBLE);
                typeIV.setImageResource(R.mipmap.icon_boss_cdr);
                nameTV.setTextColor(ContextCompat.getColor(context, R.color.red_6));
                countTV.setTextColor(ContextCompat.getColor(context, R.color.red_6));
            } else {
                typeIV.setVisibility(View.GONE);
                if (status.equals("answer")) {
                    nameTV.setTextColor(ContextCompat.getColor(context, R.color.gray_9));
                    countTV.setTextColor(ContextCompat.getColor(context, R.color.gray_9));
                } else {
                    nameTV.setTextColor(ContextCompat.getColor(context, R.color.red_6));
                    countTV.setTextColor(ContextCompat.getColor(context, R.color.red_6));
                }
            }

            // This holds the sort model's type value, not a phone number.
            int number = item.getSortModel().getType();
            Object sortModel = item.getSortModel().getData();
            avatarIV.loadAvatar(AppManager.photoJson(sortModel));
            // A presence icon is shown only when the contact behind the entry is an extension.
            if (sortModel instanceof ExtensionModel) {
                ExtensionStatusModel statusModel = ExtensionStatusManager.getInstance().buildStatusModel((ExtensionModel) sortModel);
                contactStatusIV.setVisibility(View.VISIBLE); //显示状态UI
                int imgId = statusModel.getPresenceSrc();    //获取内部号状态图
                contactStatusIV.setImageResource(imgId);
            } else {
                contactStatusIV.setVisibility(View.GONE); //隐藏状态UI
            }

            if (item.getSortModel().getSourceType() == 4) {
                numberTV.setText(number);
            } else {
                // A type of -1 shows the external-number label; any other type is turned into text
                // by CallTypeFormatter.
                if (number == -1) {
                    numberTV.setText(R.string.cdr_number_external);
                } else {
                    numberTV.setText(CallTypeFormatter.getTypeText(number));
                }

            }

        }


    }

    @Override
    public int getItemViewType() {
        return 2;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_calllog_combine;
    }

    @Override
    public boolean onLongClick(@NonNull BaseViewHolder helper, @NonNull View view, Object data, int position) {
        var temp = (AlphaListItem) data;
        var tmp = (ArrayList<CallLogModel>) temp.getData();
        if (CollectionUtils.isNotEmpty(tmp)) {
            var number = tmp.get(0).getNumber();
            var name = temp.getName();
            if (AppManager.hasCallRecord(number)) {
                confirmDelete(activity, tmp);
                return true;
            }
            showDeleteDialog(activity, number, name, tmp);
        }
        return true;
    }
}
