package com.jaltalin.linkus.im.business.forward;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import com.jaltalin.linkus.App;
import com.jaltalin.linkus.business.main.MainActivity;
import com.jaltalin.linkus.im.ImTries;
import com.netease.nimlib.ImStore;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

import cloud.aioc.defaultdialer.R;
import start.Tries;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class ForwardToARecentChatTest {

    @Test
    public void aLongPressedMessageGoesToTheChatPicked() throws Exception {
        MainActivity main = ImTries.logInWithIm();
        ImStore.sendText("im1003", "im1001", "Morning");
        ImStore.sendText("im1002", "im1001", "The room is 4B");
        ImTries.recentChats(main).getChildAt(0).performClick();
        Activity chat = Tries.next(main);
        ImTries.layOut((RecyclerView) chat.findViewById(R.id.rv_messages)).getChildAt(0).performLongClick();
        Tries.settle();
        ImTries.tapText(chat, chat.getString(R.string.im_forward));

        ShadowActivity.IntentForResult asked = shadowOf(chat).getNextStartedActivityForResult();
        ForwardImActivity picker = Robolectric.buildActivity(ForwardImActivity.class, asked.intent).setup().get();
        Tries.settle();
        ImTries.layOut((RecyclerView) picker.findViewById(R.id.rv)).getChildAt(1).performClick();
        Tries.settle();
        shadowOf(chat).receiveResult(asked.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        Tries.settle();

        List<IMMessage> got = ImStore.messagesOf("im1003");
        assertEquals("The room is 4B", got.get(got.size() - 1).getContent());
        assertEquals("im1001", got.get(got.size() - 1).getFromAccount());
    }
}
