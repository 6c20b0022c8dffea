/*
 * Builds the conference call screen from the first call that carries a conference id, seeds the
 * member rows from the stored room, then applies states from a background PBX query. The states
 * map and the members list are handed to ConferenceMemberAdapter by reference, so updateMember
 * writes straight into what the rows show. New data arrives from that query, from
 * ConferenceStatusEvent and from picker results, and each path calls refresh() last. refresh()
 * rereads the call every time for the timer, mute, route and owner-only controls. Member actions
 * run as blocking SDK calls in a background task and end with a toast on failure.
 */
package com.jaltalin.linkus.business.conference;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.Chronometer;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import cloud.aioc.defaultdialer.R;

import com.jaltalin.linkus.business.conference.detail.ConferenceMemberAdapter;
import com.jaltalin.linkus.jni.AppSdk2;
import com.jaltalin.linkus.libs.base.BaseFragment;
import com.jaltalin.linkus.libs.utils.BackgroundTask;
import com.jaltalin.linkus.model.ConferenceMemberModel;
import com.jaltalin.linkus.model.ConferenceModel;
import com.jaltalin.linkus.model.InCallModel;
import com.jaltalin.linkus.model.ResultModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import app.brand.CallToneManager;
import app.call.CallManager;
import app.call.ConferenceManager;
import app.extension.sync.ExtensionManager;
import event.AgentEvent;
import events.AudioRouteEvent;
import events.ConferenceStatusEvent;
import log.Logger;
import popup.PopupMenuBuilder;

/**
 * The call screen of a conference (the call carries the conference id): the room's name, the
 * talking time and its members with their states as the PBX reports them, and mute, audio route,
 * add member and hang-up. The owner can mute, unmute, remove or call again a member by tapping it.
 * Members are added through ConferenceContactsMainFragment, which comes back with the numbers to
 * invite.
 */
public class ConferenceInCallFragment extends BaseFragment {
    /** Actions of the PBX on members. */
    private static final int ACTION_MUTE = 0;
    private static final int ACTION_UNMUTE = 1;
    private static final int ACTION_KICK = 2;
    private static final int ACTION_REINVITE = 3;
    /**
     * This action is never offered in the member menu and is used only for picker results.
     * runMemberAction reaches it through its default branch.
     */
    private static final int ACTION_INVITE = 4;


    /**
     * Maps a member number to its PBX state, using the codes of ConferenceMemberAdapter.stateText.
     * A number missing from the map shows no state text in its row.
     */
    private final Map<String, Integer> states = new HashMap<>();
    /**
     * These are the rows the adapter draws, built on this same list. It is cleared and refilled in
     * loadConference and otherwise only grows, through updateMember.
     */
    private final List<ConferenceMemberModel> members = new ArrayList<>();
    /**
     * Stays null until loadConference finds a conference call. isAdmin, addMembers and the event
     * handlers check for that before using it.
     */
    private ConferenceModel conference;
    private ConferenceMemberAdapter adapter;
    private TextView nameView;
    private Chronometer timeView;
    private TextView muteButton;
    private TextView audioButton;
    private TextView addButton;

    public ConferenceInCallFragment() {
        super(R.layout.fragment_conference_incall);
    }

    @Override
    public void findView(View view) {
        nameView = view.findViewById(R.id.tv_conference_name);
        timeView = view.findViewById(R.id.tv_conference_time);
        muteButton = view.findViewById(R.id.btn_mute);
        audioButton = view.findViewById(R.id.btn_audio);
        addButton = view.findViewById(R.id.btn_add_member);
        RecyclerView memberList = view.findViewById(R.id.rv_member);

        // A non-null states map puts the adapter in call mode, with state text shown and the
        // remove icon hidden. The rows then answer only to item clicks.
        adapter = new ConferenceMemberAdapter(members, states);
        memberList.setLayoutManager(new LinearLayoutManager(activity));
        memberList.setAdapter(adapter);
        adapter.setOnItemClickListener((a, v, position) -> showMemberActions(position));

        muteButton.setOnClickListener(v -> toggleMute());
        audioButton.setOnClickListener(v -> changeAudioRoute());
        addButton.setOnClickListener(v -> addMembers());
        view.findViewById(R.id.btn_hangup).setOnClickListener(v -> CallManager.getInstance().hangUpConference(activity));

        // Without this check, a second findView on the same instance would register it twice,
        // which EventBus rejects by throwing.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Must run after the adapter is built, because refresh returns early while adapter is
        // null.
        loadConference();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rereads the call on every return, so mute, route and timer match the SDK again.
        refresh();
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        // Stops the chronometer's ticking for a view that is going away.
        timeView.stop();
        super.onDestroyView();
    }

    private InCallModel conferenceCall() {
        // Iterates over a copy so the loop does not walk the manager's list while it changes. The
        // first call with a non-empty conference id wins; null means there is none.
        for (InCallModel call : new ArrayList<>(CallManager.getInstance().getCalls())) {
            if (!TextUtils.isEmpty(call.getConfId())) {
                return call;
            }
        }
        return null;
    }

    private boolean isAdmin() {
        // Owner means the room's admin number equals the logged-in extension number. With no room
        // this is false, which hides add member and blocks the member menu.
        return conference != null && Objects.equals(conference.getAdmin(), ExtensionManager.getInstance().getExtensionNumber());
    }

    /** The room of the call, then the members' states from the PBX. */
    private void loadConference() {
        // Without a conference call nothing is loaded, and conference stays null.
        InCallModel call = conferenceCall();
        if (call == null) {
            return;
        }
        ConferenceModel current = ConferenceManager.getInstance().getCurrentConference();
        // Prefers the conference ConferenceManager is running when its id matches the call;
        // otherwise it looks the id up among stored rooms.
        conference = current != null && Objects.equals(current.getConferenceId(), call.getConfId())
                ? current : ConferenceManager.getInstance().findByConfId(call.getConfId());
        // With no stored room, a bare one is built from the call's id, admin and name, so the
        // title and the owner check still work.
        if (conference == null) {
            conference = new ConferenceModel();
            conference.setConferenceId(call.getConfId());
            conference.setAdmin(call.getConfAdmin());
            conference.setName(call.getCallName());
        }
        members.clear();
        // Copies the stored members into a separate list. For that reason updateMember adds new
        // members to both lists.
        members.addAll(conference.getMemberList());
        refresh();

        // The id and uid are captured here so the background thread does not read the call or the
        // manager later.
        String confId = call.getConfId();
        String uid = ExtensionManager.getInstance().getExtensionNumber();
        new BackgroundTask<Void, Void, ResultModel>() {
            @Override
            protected ResultModel doInBackground(Void... voids) {
                return AppSdk2.getConferenceInfoBlock(confId, uid);
            }

            @Override
            protected void onPostExecute(ResultModel result) {
                // isAdded drops a result that arrives after the fragment left. A code of 0 with an
                // object is the only path that applies data; anything else is dropped without a
                // message.
                if (isAdded() && result != null && result.getCode() == 0 && result.getObject() != null) {
                    applyConferenceInfo(result.getObject().toString());
                }
            }
        }.executeParallel();
    }

    /** {"conf_id","name","admin","members":[{"number","name","status"}]}; errcode set on failure. */
    private void applyConferenceInfo(String json) {
        try {
            JSONObject info = JSON.parseObject(json);
            // getIntValue gives 0 for a missing key, so a reply without errcode counts as success.
            if (info.getIntValue("errcode") != 0) {
                Logger.info("ConferenceInCallFragment info %s", json);
                return;
            }
            // An empty name keeps the current one rather than blanking the title.
            if (!TextUtils.isEmpty(info.getString("name"))) {
                conference.setName(info.getString("name"));
            }
            JSONArray list = info.getJSONArray("members");
            if (list != null) {
                for (int i = 0; i < list.size(); i++) {
                    JSONObject member = list.getJSONObject(i);
                    // A missing status becomes 0 through getIntValue, which the adapter shows as
                    // ringing.
                    updateMember(member.getString("number"), member.getString("name"), member.getIntValue("status"));
                }
            }
        } catch (RuntimeException e) {
            // A malformed reply is logged. Members parsed before the failure stay applied, and the
            // refresh below still runs.
            Logger.error(e, "ConferenceInCallFragment info");
        }
        refresh();
    }

    private void updateMember(String number, String name, int state) {
        // An empty number cannot key the states map, so it is skipped.
        if (TextUtils.isEmpty(number)) {
            return;
        }
        // A linear search by number. A member already listed keeps its name; only its state is
        // replaced.
        boolean known = false;
        for (ConferenceMemberModel member : members) {
            if (number.equals(member.getNumber())) {
                known = true;
                break;
            }
        }
        if (!known) {
            // A new row gets type 2 when ExtensionManager knows the number and 3 otherwise. A
            // missing name falls back to the number.
            ConferenceMemberModel member = new ConferenceMemberModel(
                    ExtensionManager.getInstance().findByNumber(number) != null ? 2 : 3, number,
                    TextUtils.isEmpty(name) ? number : name);
            members.add(member);
            // Also added to the room, so saveConference and the picker copy in addMembers include
            // it.
            conference.getMemberList().add(member);
        }
        // Overwrites any earlier state, so the latest report wins.
        states.put(number, state);
    }

    private void refresh() {
        // Events or onResume can arrive before findView built the views; without the adapter there
        // is nothing to draw.
        if (adapter == null) {
            return;
        }
        InCallModel call = conferenceCall();
        nameView.setText(conference != null && !TextUtils.isEmpty(conference.getName())
                ? conference.getName() : getString(R.string.conference_conference));
        // Stopped first so a restart uses the new base, and a call in any other state does not
        // keep ticking over the calling text.
        timeView.stop();
        if (call != null && call.getCallState() == 5) {
            // Converts the call's wall-clock start into the chronometer's elapsedRealtime base.
            // For a call started 65,000 ms ago, base = elapsedRealtime - 65000, so the timer reads
            // 01:05 and counts on.
            timeView.setBase(SystemClock.elapsedRealtime() - (System.currentTimeMillis() - call.getStartTime()));
            timeView.start();
        } else {
            // Any other state, or no call at all, shows the calling text in place of a time.
            timeView.setText(R.string.call_calling);
        }
        // With no call, mute shows as off.
        boolean muted = call != null && call.isMute();
        muteButton.setText(muted ? R.string.conference_unmute : R.string.conference_mute);
        muteButton.setSelected(muted);
        audioButton.setSelected(CallManager.getInstance().isSpeakerRoute());
        // Only the owner sees add member.
        addButton.setVisibility(isAdmin() ? View.VISIBLE : View.GONE);
        // Rebinds every row, since states may have changed for any of them.
        adapter.notifyDataSetChanged();
    }

    private void toggleMute() {
        InCallModel call = conferenceCall();
        if (call == null) {
            return;
        }
        // Decides from the call's own mute flag rather than the button label, so a tap always
        // flips the real state.
        if (call.isMute()) {
            CallManager.getInstance().unMuteCall(call);
        } else {
            CallManager.getInstance().muteCall(call);
        }
        refresh();
    }

    private void changeAudioRoute() {
        InCallModel call = conferenceCall();
        // When CallToneManager reports route options, the user picks from a selector. Otherwise
        // the speaker is toggled, with an empty number if there is no conference call.
        if (CallToneManager.getInstance().hasAudioRouteOptions()) {
            CallManager.getInstance().showAudioRouteSelector(activity);
        } else {
            CallManager.getInstance().toggleSpeaker((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE),
                    activity, call != null ? call.getCallNumber() : "");
        }
        // Later route changes are redrawn through handlerAudioRoute.
        refresh();
    }

    private void addMembers() {
        if (conference == null) {
            return;
        }
        // Uses the same cap of 9 members as the room editor; at 9 rows the picker does not open.
        if (members.size() >= 9) {
            showToast(R.string.conference_tip_reach_limit);
            return;
        }
        // The picker gets its own room object and member list, so its edits leave conference and
        // members alone. Only the numbers it hands back in onAgentEvent are applied.
        ConferenceModel picking = new ConferenceModel();
        picking.setConferenceId(conference.getConferenceId());
        picking.setName(conference.getName());
        picking.setAdmin(conference.getAdmin());
        picking.getMemberList().addAll(members);
        ConferenceContactsMainFragment.showInFragment(activity, picking, this);
    }

    /** The owner's actions on a member: mute or unmute, remove, or call again once it left. */
    private void showMemberActions(int position) {
        // Non-owners and out-of-range positions get no menu.
        if (!isAdmin() || position < 0 || position >= members.size()) {
            return;
        }
        String number = members.get(position).getNumber();
        // The owner's own row has no actions.
        if (Objects.equals(number, ExtensionManager.getInstance().getExtensionNumber())) {
            return;
        }
        Integer state = states.get(number);
        // States 1, 3 and 4 count as in the room. Any other state, or none, offers only call
        // again.
        boolean inRoom = state != null && (state == 1 || state == 3 || state == 4);
        PopupMenuBuilder builder = new PopupMenuBuilder(activity).useDefaults()
                .setCancelable(true).setCanceledOnTouchOutside(true);
        if (inRoom) {
            // State 3 is muted, so its first item unmutes; states 1 and 4 offer mute.
            boolean muted = state == 3;
            builder.addItem(muted ? R.string.conference_unmute : R.string.conference_mute, PopupMenuBuilder.MenuColor.Blue,
                    which -> runMemberAction(number, muted ? ACTION_UNMUTE : ACTION_MUTE));
            builder.addItem(R.string.conference_remove_member, PopupMenuBuilder.MenuColor.Black,
                    which -> runMemberAction(number, ACTION_KICK));
        } else {
            builder.addItem(R.string.conference_call_again, PopupMenuBuilder.MenuColor.Blue,
                    which -> runMemberAction(number, ACTION_REINVITE));
        }
        builder.show();
    }

    /** Runs an action of the PBX on members (numbers separated by ","); a failure shows a hint. */
    private void runMemberAction(String numbers, int action) {
        // conference is non-null here, because both callers check it, showMemberActions through
        // isAdmin.
        String confId = conference.getConferenceId();
        new BackgroundTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... voids) {
                // Each SDK call blocks and returns an Integer code. ACTION_INVITE and any unknown
                // action go to invite.
                switch (action) {
                    case ACTION_MUTE:
                        return AppSdk2.muteConferenceMemberBlock(confId, numbers, true);
                    case ACTION_UNMUTE:
                        return AppSdk2.muteConferenceMemberBlock(confId, numbers, false);
                    case ACTION_KICK:
                        return AppSdk2.kickConferenceMemberBlock(confId, numbers);
                    case ACTION_REINVITE:
                        return AppSdk2.reinviteConferenceMemberBlock(confId, numbers);
                    default:
                        return AppSdk2.inviteConferenceMemberBlock(confId, numbers);
                }
            }

            @Override
            protected void onPostExecute(Integer code) {
                // Zero is success. Null or any other code is logged and, if the fragment is still
                // added, shown as a failure; the rows are left as they are.
                if (code == null || code != 0) {
                    Logger.info("ConferenceInCallFragment action %d on %s failed: %s", action, numbers, code);
                    if (isAdded()) {
                        showToast(R.string.public_failed);
                    }
                }
            }
        }.executeParallel();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleConferenceStatus(ConferenceStatusEvent event) {
        // Events for other conference ids are ignored, so they cannot add rows to this room.
        if (conference == null || !Objects.equals(event.getConferenceId(), conference.getConferenceId())) {
            return;
        }
        // A null name lets an unknown number be listed by its number.
        updateMember(event.getNumber(), null, event.getStatus());
        refresh();
    }

    /** The member picker closed: with RESULT_OK it hands back the numbers to invite. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAgentEvent(AgentEvent event) {
        Intent data = event.getIntent();
        // Only type 0 with RESULT_OK, intent data and a loaded room is handled; everything else is
        // ignored.
        if (event.getType() != 0 || event.getCode() != android.app.Activity.RESULT_OK || data == null || conference == null) {
            return;
        }
        ArrayList<String> numbers = data.getStringArrayListExtra("number");
        if (numbers == null || numbers.isEmpty()) {
            return;
        }
        for (String number : numbers) {
            // Each picked number is listed at once with state 0, ringing, before the PBX confirms.
            // A number already listed just has its state reset to 0.
            updateMember(number, null, 0);
        }
        // The room is saved with the new members before the invite runs, so they are kept even if
        // the invite fails.
        ConferenceManager.getInstance().saveConference(conference);
        // One invite carries every number joined by commas; for example, ["201","305"] becomes
        // "201,305".
        runMemberAction(TextUtils.join(",", numbers), ACTION_INVITE);
        refresh();
    }

    /** A system call rang meanwhile: the call's state may have changed through the system. */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void handleCallKitAction(String action) {
        // The event is sticky, so it is removed once handled. Otherwise it would be delivered
        // again at the next registration and trigger another refresh.
        if ("系统来电".equals(action)) {
            EventBus.getDefault().removeStickyEvent(action);
            refresh();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlerAudioRoute(AudioRouteEvent event) {
        // Only the route button depends on this event, but refresh redraws the whole screen.
        refresh();
    }
}
