/*
 * Checks that the chat's file action sends a picked file to the peer. Tapping the action must ask
 * the system for content; the test then writes a file, serves it through a FileProvider, and
 * returns its content Uri as the picker's result. The message that arrives for im1002 must carry
 * that file's name and size.
 */
package com.jaltalin.linkus.im.session.action;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.jaltalin.linkus.App;
import com.jaltalin.linkus.business.main.MainActivity;
import com.jaltalin.linkus.im.ImTries;
import com.netease.nimlib.ImStore;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import cloud.aioc.defaultdialer.R;
import start.Tries;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class FileActionSendsAFileTest {

    @Test
    public void aPickedFileIsSentToThePeer() throws Exception {
        MainActivity main = ImTries.logInWithIm();
        ImStore.sendText("im1002", "im1001", "Send me the agenda");
        ImTries.recentChats(main).getChildAt(0).performClick();
        Activity chat = Tries.next(main);
        // The action is found by its visible label, so it has to be shown on the chat screen.
        ImTries.tapText(chat, chat.getString(R.string.im_file_send));

        // The request is taken from the activity's started-for-result queue, which also proves the
        // action asked for a result and did not simply start an activity.
        ShadowActivity.IntentForResult asked = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, asked.intent.getAction());
        // The file sits in the app's cache dir so the FileProvider can map it to a content Uri.
        File agenda = new File(App.getInstance().getCacheDir(), "agenda.txt");
        // The content is 20 bytes: "1. budget" and "2. hiring", 9 characters each, each followed
        // by a newline.
        Files.write(agenda.toPath(), "1. budget\n2. hiring\n".getBytes());
        String authority = "cloud.aioc.defaultdialer.fileprovider";
        // FileProvider refuses to start unless grantUriPermissions is true, and getUriForFile only
        // works once a provider with this authority has been created.
        ProviderInfo provider = new ProviderInfo();
        provider.authority = authority;
        provider.grantUriPermissions = true;
        Robolectric.buildContentProvider(FileProvider.class).create(provider);
        Uri picked = FileProvider.getUriForFile(chat, authority, agenda);
        // RESULT_OK with the Uri as data is the shape a content picker returns, so the chat reads
        // the file through its content resolver.
        shadowOf(chat).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(picked));
        Tries.settle();

        List<IMMessage> got = ImStore.messagesOf("im1002");
        FileAttachment file = (FileAttachment) got.get(got.size() - 1).getAttachment();
        assertEquals("agenda.txt", file.getDisplayName());
        // The attachment's size must equal the file's length, here 20 bytes.
        assertEquals(agenda.length(), file.getSize());
    }
}
