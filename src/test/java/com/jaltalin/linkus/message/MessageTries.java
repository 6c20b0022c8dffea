package com.jaltalin.linkus.message;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import androidx.recyclerview.widget.RecyclerView;

import cloud.aioc.defaultdialer.R;
import start.Screens;
import start.Tries;

/**
 * The messages screens past the licence check (the stand-in PBX never grants message_license_status):
 * the page ChatTabFragment would put on the messages tab, on the main screen after the login.
 */
public final class MessageTries {

    private MessageTries() {
    }

    /** Logs in, opens the main screen and shows on it the conversation list that the messages tab holds. */
    public static RecentMessageFragment conversationList() throws InterruptedException {
        FragmentActivity main = Screens.mainAfterLogIn();
        RecentMessageFragment list = RecentMessageFragment.newInstance();
        show(main, list);
        return list;
    }

    /** The conversation list's row at this position, tapped: the conversation's screen it opens. */
    public static MessageActivity openConversation(int row) throws Exception {
        RecentMessageFragment page = conversationList();
        RecyclerView list = page.requireView().findViewById(R.id.recycler_view);
        Screens.row(list, row).performClick();
        return Tries.next(page.requireActivity());
    }

    public static void show(FragmentActivity activity, Fragment fragment) throws InterruptedException {
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        Tries.settle();
    }
}
