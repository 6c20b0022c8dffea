package com.jaltalin.linkus.im;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jaltalin.linkus.business.login.LoginActivity;
import com.jaltalin.linkus.business.main.MainActivity;

import org.robolectric.Robolectric;

import cloud.aioc.defaultdialer.R;
import start.Tries;
import stub.pbx.Pbx;

/** What a person does in the team IM tries: log in as 1001 on a PBX with IM on, open the chats. */
public final class ImTries {

    private ImTries() {
    }

    /** Turns IM on in the stand-in PBX, logs in as 1001 and opens the main screen. */
    public static MainActivity logInWithIm() throws Exception {
        Pbx.get().putSetting("im_appkey", "team-im");
        Pbx.get().putSetting("im_status", "enable");
        LoginActivity login = Tries.logIn("1001", "Secret1001", "3631A0000001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        Tries.settle();
        Tries.settle();
        return main;
    }

    /** Taps the messages tab in the tab bar and gives the recent IM chats' list, laid out. */
    public static RecyclerView recentChats(MainActivity main) throws Exception {
        ViewGroup tabs = main.findViewById(R.id.ll_main_tabs);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            TextView title = tabs.getChildAt(i).findViewById(R.id.tv_tab_title);
            if (main.getString(R.string.main_tab_messages).contentEquals(title.getText())) {
                tabs.getChildAt(i).performClick();
            }
        }
        Tries.settle();
        View page = main.getSupportFragmentManager().findFragmentByTag("main_tab_" + MainActivity.TAB_MESSAGES).getView();
        return layOut(page.findViewById(R.id.recycler_view));
    }

    /**
     * 1001 makes a team of itself and the accounts on the IM service, whose second member sends
     * text to it; the team's chat is opened from the chats tab. Gives the team chat's screen.
     */
    public static Activity teamChat(MainActivity main, String text, String... members) throws Exception {
        String teamId = com.netease.nimlib.ImStore.createTeam("im1001", "Team", members);
        com.netease.nimlib.ImStore.sendTeamText(members[0], teamId, text);
        recentChats(main).getChildAt(0).performClick();
        return Tries.next(main);
    }

    /** The member list that the team chat's toolbar opens. */
    public static com.jaltalin.linkus.im.business.team.memberinfo.TeamMemberListActivity teamMembers(Activity chat) throws Exception {
        chat.findViewById(R.id.base_toolbar_right).performClick();
        com.jaltalin.linkus.im.business.team.memberinfo.TeamMemberListActivity members = Tries.next(chat);
        Tries.settle();
        return members;
    }

    /** Long-presses the chat's first message, taps forward and gives the picker the chat asked for. */
    public static com.jaltalin.linkus.im.business.forward.ForwardImActivity forwardFirstMessage(Activity chat) throws Exception {
        layOut((RecyclerView) chat.findViewById(R.id.rv_messages)).getChildAt(0).performLongClick();
        Tries.settle();
        tapText(chat, chat.getString(R.string.im_forward));
        Intent asked = shadowOf(chat).getNextStartedActivityForResult().intent;
        com.jaltalin.linkus.im.business.forward.ForwardImActivity picker = Robolectric.buildActivity(
                com.jaltalin.linkus.im.business.forward.ForwardImActivity.class, asked).setup().get();
        Tries.settle();
        return picker;
    }

    /** Taps the picker's row at position and hands the picker's answer back to the chat. */
    public static void pick(Activity chat, Activity picker, RecyclerView rows, int position) throws Exception {
        layOut(rows).getChildAt(position).performClick();
        Tries.settle();
        shadowOf(chat).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        Tries.settle();
    }

    /** Opens the picker's search and types the text; gives the results' list. */
    public static RecyclerView searchForward(com.jaltalin.linkus.im.business.forward.ForwardImActivity picker, String text) throws Exception {
        picker.findViewById(R.id.ll_search_tv).performClick();
        Tries.settle();
        ((android.widget.EditText) picker.findViewById(R.id.et_search)).setText(text);
        Tries.settle();
        return ((View) picker.findViewById(R.id.et_search).getParent()).findViewById(R.id.rv);
    }

    /** Measures and lays the list out on a phone's screen, so its rows are made. */
    public static <T extends View> T layOut(T list) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    /** Taps what shows the text on the activity's screen (a popup's row is the text's parent). */
    public static void tapText(Activity activity, String text) throws Exception {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        View view = found.get(found.size() - 1);
        if (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        Tries.settle();
    }
}
