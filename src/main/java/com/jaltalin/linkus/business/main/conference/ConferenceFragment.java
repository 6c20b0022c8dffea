/*
 * Lists saved conference rooms. A tap opens the room's details and a long press offers deletion.
 * When PBX permission 7 is missing, the list is hidden behind a no-permission view. The
 * conferences field and the adapter data are reloaded together from ConferenceManager on resume,
 * on permission events and after a delete. This keeps the positions passed to list callbacks
 * pointing into the same list the adapter shows. The EventBus subscription exists only between
 * onResume and onPause.
 */
package com.jaltalin.linkus.business.main.conference;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import app.call.ConferenceManager;
import app.conference.adapter.ConferenceItem;

import org.greenrobot.eventbus.EventBus;

import cloud.aioc.defaultdialer.R;

import com.jaltalin.linkus.business.conference.detail.ConferenceDetailActivity;
import com.jaltalin.linkus.libs.base.BaseFragment;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.model.ConferenceModel;

import java.util.ArrayList;
import java.util.List;

import log.Logger;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import permission.PbxPermissionEvent;
import permission.PermissionManager;

public class ConferenceFragment extends BaseFragment {
    /**
     * Replaced rather than changed on each reload. Each replacement is followed by
     * adapter.setData, so click positions stay in step with the rows shown.
     */
    private List<ConferenceModel> conferences = new ArrayList<>();
    private View noPermissionView;

    private ListView conferenceList = null;
    private kale.adapter.CommonAdapter adapter;  // 会议室列表数据适配器

    public ConferenceFragment() {
        super(R.layout.fragment_conference);
    }

    /**
     * 当点击列表项时，进入会议室详情页面
     *
     * @param parent   父级列表
     * @param view     被点击的视图
     * @param position 点击项的位置
     * @param id       点击项的ID
     */
    private void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position is used directly as an index into conferences, which matches the adapter
        // data.
        ConferenceModel conferenceModel = conferences.get(position);
        Intent intent = new Intent(activity, ConferenceDetailActivity.class);
        intent.putExtra("conference", conferenceModel);
        startActivity(intent);
    }

    /**
     * 列表项长按监听器：触发删除操作
     *
     * @param parent   父级列表
     * @param view     被长按的视图
     * @param position 长按项的位置
     * @param id       长按项的ID
     * @return 返回true表示事件已消费
     */
    private boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        showActionDialog(position);
        return true;
    }

    /**
     * 确认删除会议室：从列表中移除并刷新界面
     *
     * @param position 要删除的会议室位置
     * @param dialog   对话框接口
     * @param which    选择的选项
     */
    private void onDeleteConfirmed(int position, DialogInterface dialog, int which) {
        String conferenceId = conferences.get(position).getConferenceId();
        // A conference with an empty ID is neither deleted nor reloaded.
        if (TextUtils.isEmpty(conferenceId)) return;

        // 删除会议室
        ConferenceManager.getInstance().delete(conferenceId);

        // 更新列表数据
        conferences = ConferenceManager.getInstance().getConferences(activity);
        // The list is read again after the delete, so the adapter shows what ConferenceManager now
        // holds.
        adapter.setData(conferences);
        adapter.notifyDataSetChanged();

        // 检查是否需要显示空状态
        updateEmptyState();
    }

    private void onCreateClick(View v) {
        ConferenceDetailActivity.start(activity);
    }

    /**
     * 显示操作菜单对话框：提供删除选项
     *
     * @param position 长按项的位置
     */
    private void showActionDialog(int position) {
        // The dialog has one option, so onDeleteConfirmed ignores which.
        String[] options = {getString(R.string.public_delete)};
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        dialogBuilder.setItems(options, (dialog, which) -> onDeleteConfirmed(position, dialog, which));
        dialogBuilder.show();
    }

    /**
     * 更新空状态显示：根据是否有会议室数据来显示适当的视图
     */
    private void updateEmptyState() {
        // When the list is empty, the child at index 3 of the state view is styled as a create
        // button that opens a new conference detail page. This depends on that child being a
        // TextView at that position.
        if (CollectionUtils.isNotEmpty(conferences)) {
            showDataView();
        } else {
            // 获取并配置"创建会议室"按钮
            TextView createButton = (TextView) ((ViewGroup) stateView.o()).getChildAt(3);
            createButton.setText(R.string.conference_defaultpage_create);
            createButton.setBackgroundResource(R.drawable.selector_button_blue);
            createButton.setOnClickListener(this::onCreateClick);
        }
    }

    /**
     * 根据权限状态刷新界面：显示或隐藏会议室列表和无权限提示
     */
    private void refreshPermissionState() {
        // Without permission 7 the list is hidden and the no-permission view shown, and the
        // conference data is not reloaded.
        if (!PermissionManager.getInstance().hasPermission(7)) {
            showDataView();
            conferenceList.setVisibility(View.GONE);
            noPermissionView.setVisibility(View.VISIBLE);
            return;
        }
        conferenceList.setVisibility(View.VISIBLE);
        noPermissionView.setVisibility(View.GONE);

        conferences = ConferenceManager.getInstance().getConferences(activity);
        // 更新列表数据
        adapter.setData(conferences);
        adapter.notifyDataSetChanged();
        // 更新空状态
        updateEmptyState();
    }

    @Override
    public void findView(View v) {
        conferenceList = v.findViewById(R.id.conference_list);
        noPermissionView = v.findViewById(R.id.view_no_permission);

        // First load. onResume reloads through refreshPermissionState, which also sets the empty
        // state.
        conferences = ConferenceManager.getInstance().getConferences(activity);

        // 初始化会议室列表适配器
        adapter = new kale.adapter.CommonAdapter<ConferenceModel>(conferences, 1) {
            @NonNull
            @Override
            public kale.adapter.item.AdapterItem createItem(Object item) {
                return new ConferenceItem();
            }
        };

        conferenceList.setAdapter(adapter);
        bindListeners();

        // Sets the image and text of the empty page that updateEmptyState later adds a create
        // button to.
        setStateViewResId(R.drawable.default_page_conference, R.string.conference_defaultpage);
    }

    /**
     * 绑定监听器：设置列表项点击和长按事件监听器
     */
    public void bindListeners() {
        conferenceList.setOnItemClickListener(this::onItemClick);
        conferenceList.setOnItemLongClickListener(this::onItemLongClick);

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlePbxPermissionEvent(PbxPermissionEvent event) {
        Logger.info("handlePbxPermissionEvent ConferenceFragment");
        // Permission events of type 4 are ignored; every other type reloads the screen.
        if (event.getType() == 4) return;
        refreshPermissionState();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering on pause means permission events that arrive while paused are missed.
        // onResume reloads anyway.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // 根据权限状态刷新界面
        refreshPermissionState();
        // Registration happens after the refresh, and the guard stops a second registration if the
        // fragment is already registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }
}
