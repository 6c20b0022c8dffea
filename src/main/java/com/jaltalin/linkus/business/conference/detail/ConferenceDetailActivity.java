package com.jaltalin.linkus.business.conference.detail;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import cloud.aioc.defaultdialer.R;

import com.jaltalin.linkus.business.conference.ConferenceContactsMainFragment;
import com.jaltalin.linkus.business.conference.ConferenceLoadingFragment;
import com.jaltalin.linkus.libs.base.ToolBarActivity;
import com.jaltalin.linkus.libs.utils.IntentUtils;
import com.jaltalin.linkus.model.ConferenceMemberModel;
import com.jaltalin.linkus.model.ConferenceModel;
import com.jaltalin.linkus.model.ExtensionModel;

import java.util.HashMap;
import java.util.Objects;

import app.call.CallManager;
import app.call.ConferenceManager;
import app.extension.sync.ExtensionManager;
import event.AgentEvent;
import event.ExtensionChangeEvent;
import log.Logger;
import permission.PermissionManager;

/**
 * A conference room: its name and members, which the owner edits (members are picked in
 * ConferenceContactsMainFragment, at most 9 with the owner), and the start of its conference.
 * Starting asks the PBX to call everyone in, this phone first; ConferenceLoadingFragment covers
 * the screen until that call comes. Opened with the room in the "conference" extra, or by start()
 * for a new room owned by the logged-in extension.
 */
public class ConferenceDetailActivity extends ToolBarActivity {
    /** Members of a room, its owner included. */
    private static final int MAX_MEMBERS = 9;

    private ConferenceModel conference;
    private boolean isAdmin;
    private EditText nameEdit;
    private TextView memberCountView;
    private TextView startButton;
    private ConferenceMemberAdapter memberAdapter;

    public ConferenceDetailActivity() {
        super(R.layout.activity_conference_detail, R.string.conference_conference);
    }

    /** Opens the editor of a new room, with the logged-in extension as owner and first member. */
    public static void start(Activity activity) {
        ConferenceModel conference = new ConferenceModel();
        ExtensionModel own = ExtensionManager.getInstance().getCurrentExtension();
        String number = ExtensionManager.getInstance().getExtensionNumber();
        conference.setAdmin(number);
        conference.getMemberList().add(new ConferenceMemberModel(2, number, own != null ? own.getName() : number));
        Intent intent = new Intent(activity, ConferenceDetailActivity.class);
        intent.putExtra("conference", conference);
        activity.startActivity(intent);
    }

    @Override
    public void findView() {
        conference = IntentUtils.getSerializableExtra(getIntent(), "conference", ConferenceModel.class);
        if (conference == null) {
            finish();
            return;
        }
        isAdmin = TextUtils.isEmpty(conference.getAdmin())
                || Objects.equals(conference.getAdmin(), ExtensionManager.getInstance().getExtensionNumber());

        nameEdit = findViewById(R.id.et_conference_name);
        memberCountView = findViewById(R.id.tv_member_count);
        startButton = findViewById(R.id.btn_start);
        View addButton = findViewById(R.id.btn_add_member);
        RecyclerView memberList = findViewById(R.id.rv_member);

        nameEdit.setText(conference.getName());
        nameEdit.setEnabled(isAdmin);
        if (!TextUtils.isEmpty(conference.getName())) {
            setActionBarTitle(conference.getName());
        }

        // Only the owner edits the members; others see them without the remove icon (no states).
        memberAdapter = new ConferenceMemberAdapter(conference.getMemberList(), isAdmin ? null : new HashMap<>());
        memberList.setLayoutManager(new LinearLayoutManager(this));
        memberList.setAdapter(memberAdapter);
        memberAdapter.setOnItemChildClickListener((adapter, view, position) -> removeMember(position));

        addButton.setVisibility(isAdmin ? View.VISIBLE : View.GONE);
        addButton.setOnClickListener(v -> addMembers());
        startButton.setOnClickListener(v -> startConference());
        refreshMembers();

        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    private void refreshMembers() {
        memberAdapter.notifyDataSetChanged();
        memberCountView.setText(getString(R.string.conference_list_member, conference.getMemberList().size()));
        startButton.setEnabled(conference.getMemberList().size() > 1);
    }

    private void removeMember(int position) {
        if (!isAdmin || position < 0 || position >= conference.getMemberList().size()) {
            return;
        }
        conference.getMemberList().remove(position);
        refreshMembers();
    }

    private void addMembers() {
        if (conference.getMemberList().size() >= MAX_MEMBERS) {
            showToast(R.string.conference_tip_reach_limit);
            return;
        }
        conference.setName(nameEdit.getText().toString().trim());
        ConferenceContactsMainFragment.launchInfoContainer(activity, conference);
    }

    private void startConference() {
        if (!PermissionManager.getInstance().hasPermission(7)) {
            showToast(R.string.login_forgetpassword_error_ras);
            return;
        }
        if (!isNetworkConnected()) {
            showToast(R.string.nonetworktip_error);
            return;
        }
        if (CallManager.getInstance().hasCalls()) {
            showToast(R.string.conference_tip_in_call);
            return;
        }
        String name = nameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            showToast(R.string.conference_tip_name_empty);
            return;
        }
        conference.setName(name);
        setActionBarTitle(name);
        Logger.info("ConferenceDetailActivity start %s", conference);
        ConferenceManager.getInstance().startConference(this, conference);
        ConferenceLoadingFragment loading = new ConferenceLoadingFragment();
        loading.setContainerId(R.id.fl_container);
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fl_container, loading)
                .commitAllowingStateLoss();
    }

    /** The member picker closed: with RESULT_OK it hands back the room with the members added. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAgentEvent(AgentEvent event) {
        Intent data = event.getIntent();
        if (event.getType() != 0 || event.getCode() != RESULT_OK || data == null || !data.hasExtra("conference")) {
            return;
        }
        ConferenceModel picked = IntentUtils.getSerializableExtra(data, "conference", ConferenceModel.class);
        if (picked == null) {
            return;
        }
        // The picker may hand back this very room: its members are copied before the list is cleared.
        java.util.List<ConferenceMemberModel> members = new java.util.ArrayList<>(picked.getMemberList());
        conference.getMemberList().clear();
        conference.getMemberList().addAll(members);
        refreshMembers();
    }

    /** Names and photos of extensions changed. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleExtensionChange(ExtensionChangeEvent event) {
        memberAdapter.notifyDataSetChanged();
    }
}
