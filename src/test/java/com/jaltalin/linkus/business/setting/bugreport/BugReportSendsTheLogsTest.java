/*
 * Checks that choosing a voice problem and describing it uploads a bug report file to the PBX with
 * the issue code, description, account email, PBX serial and a zipped report, then thanks the user
 * and closes the form. The upload is found in the PBX's files table and its fields and zip are
 * read back.
 */
package com.jaltalin.linkus.business.setting.bugreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.jaltalin.linkus.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.util.zip.ZipInputStream;

import cloud.aioc.defaultdialer.R;
import start.Tries;
import stub.pbx.Pbx;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class BugReportSendsTheLogsTest {

    @Test
    public void aChosenProblemWithItsDescriptionReachesThePbxWithTheLogs() throws Exception {
        SettingBugReportDetailActivity detail = BugReportTries.form(R.id.bug_report_voice_communication);
        ((ListView) detail.findViewById(R.id.lv_option)).performItemClick(null, 2, 2); // choppy voice
        ((EditText) detail.findViewById(R.id.et_problem_desc2)).setText("The other side breaks up");
        detail.findViewById(R.id.btn_commit_bug_report).performClick();
        // settleUntil keeps going until the form is finishing, which the test treats as the send
        // being done.
        Tries.settleUntil(detail::isFinishing);

        // The upload is found by its dir field being bugreport.
        JSONObject file = Pbx.get().find("files", "dir", "bugreport");
        JSONObject fields = file.getJSONObject("fields");
        // The third option of the voice category is sent as issue code I0203.
        assertEquals("I0203", fields.getString("issue_code"));
        assertEquals("The other side breaks up", fields.getString("description"));
        assertEquals("alice@example.com", fields.getString("email"));
        assertEquals("3631A0000001", fields.getString("pbx_identify"));
        // The stored file carries the same name the form sent in file_name.
        assertEquals(fields.getString("file_name"), file.getString("name"));
        // The data bytes are read as a zip whose first entry must be report.json;
        // try-with-resources closes the stream.
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream((byte[]) file.get("data")))) {
            assertEquals("report.json", zip.getNextEntry().getName());
        }
        assertEquals(detail.getString(R.string.feedback_thanks), ShadowToast.getTextOfLatestToast());
        // The form closes itself after a successful send.
        assertTrue(detail.isFinishing());
    }
}
