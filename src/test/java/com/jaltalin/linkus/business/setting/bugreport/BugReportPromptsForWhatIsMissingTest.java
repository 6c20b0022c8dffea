/*
 * Checks that the bug report form refuses to send with no problem chosen and then with too short a
 * description, showing a toast each time and uploading nothing to the PBX. The form is opened
 * through BugReportTries for the server connection category.
 */
package com.jaltalin.linkus.business.setting.bugreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.jaltalin.linkus.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import cloud.aioc.defaultdialer.R;
import start.Tries;
import stub.pbx.Pbx;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class BugReportPromptsForWhatIsMissingTest {

    @Test
    public void noProblemChosenOrAShortDescriptionIsPromptedAndNotSent() throws Exception {
        SettingBugReportDetailActivity form = BugReportTries.form(R.id.bug_report_server_connection);
        View send = form.findViewById(R.id.btn_commit_bug_report);
        // With no option chosen and no description, the send shows the feedback_describe toast.
        send.performClick();
        assertEquals(form.getString(R.string.feedback_describe), ShadowToast.getTextOfLatestToast());

        ((ListView) form.findViewById(R.id.lv_option)).performItemClick(null, 0, 0);
        ((EditText) form.findViewById(R.id.et_problem_desc2)).setText("No login");
        Tries.settle(); // past the double-click guard
        // "No login" is eight characters and draws the describe-more toast, so it is still too
        // short for the form.
        send.performClick();
        assertEquals(form.getString(R.string.feedback_tip_describe_more), ShadowToast.getTextOfLatestToast());

        Tries.settle();
        // A final settle gives any upload time to arrive; the files table staying empty shows
        // neither attempt sent anything.
        assertTrue(Pbx.get().select("files", null).isEmpty());
    }
}
