/*
 * Round-trips one missed-call record through the call log. It is inserted and found in the SDK's
 * stored records, survives a cleared cache once reloaded, and is gone from storage after it is
 * deleted by its ID.
 */
package app.calllog;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.jaltalin.linkus.App;
import com.jaltalin.linkus.jni.AppSdk;
import com.jaltalin.linkus.model.CdrModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import start.Tries;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class CallLogRoundTripTest {

    @Test
    public void aMissedCallLogIsReadBackThenGoneAfterItsDelete() throws Exception {
        Tries.logIn("1001", "Secret1001", "3631A0000001");
        String now = String.valueOf(System.currentTimeMillis() / 1000);

        // A CDR with status noanswer, stamped with the current time in seconds; its first argument
        // is the marker later searched for in AppSdk.getCdr.
        CdrModel cdr = CallLogManager.getInstance().insertCdr("1700000000.77", "1001", "1002", "0",
                "noanswer", now, "local", "no", "Bob");

        assertNotNull(cdr);
        assertTrue(AppSdk.getCdr(100).contains("1700000000.77"));
        // A cleared cache (a time zone change) is loaded again when next read.
        CallLogManager.getInstance().clearAll();
        // This first read after clearAll starts the reload and may come back empty, so the list is
        // checked only by the read made after settling.
        CallLogManager.getInstance().getCallLogs();
        Tries.settle();
        assertFalse(CallLogManager.getInstance().getCallLogs().isEmpty());
        CallLogManager.getInstance().deleteCallLogs(String.valueOf(cdr.getId()));
        assertFalse(AppSdk.getCdr(100).contains("1700000000.77"));
    }
}
