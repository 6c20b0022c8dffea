/*
 * Checks BackgroundTask's two endings with a summing task: a result is computed off the main
 * thread and delivered on it, and an exception in the work ends the task as cancelled. Callbacks
 * append to a shared list, and awaitCalls spins the main looper until one arrives.
 */
package com.jaltalin.linkus.libs.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BackgroundTaskTest {

    /**
     * Written by onPostExecute and onCancelled on the main thread and read by the test once
     * awaitCalls returns.
     */
    private final List<String> calls = new ArrayList<>();
    /**
     * Set by doInBackground so the test can prove the work ran on another thread.
     */
    private Thread workThread;

    private class Sum extends BackgroundTask<Integer, Void, Integer> {
        @Override
        protected Integer doInBackground(Integer... values) {
            // Recorded before the empty-input check so it is set even on the failing path.
            workThread = Thread.currentThread();
            // No values means nothing to add; the exception is how the second test makes the work
            // fail.
            if (values.length == 0) {
                throw new IllegalArgumentException("nothing to add");
            }
            int sum = 0;
            for (int value : values) {
                sum += value;
            }
            return sum;
        }

        @Override
        protected void onPostExecute(Integer sum) {
            // Fails the run if the result is delivered on any thread other than the main one.
            assertSame(Looper.getMainLooper().getThread(), Thread.currentThread());
            calls.add("result " + sum);
        }

        @Override
        protected void onCancelled() {
            calls.add("cancelled");
        }
    }

    /**
     * Polls up to 500 times, sleeping 10 ms and then idling the main looper, so about five seconds
     * at most; the idle is needed because results are posted to the main looper and would not run
     * otherwise.
     */
    private void awaitCalls() throws InterruptedException {
        for (int i = 0; i < 500 && calls.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void workRunsOffTheMainThreadAndItsResultComesBackOnIt() throws Exception {
        new Sum().execute(1, 2, 3);
        awaitCalls();
        // 1 + 2 + 3 gives 6, delivered as "result 6".
        assertEquals("result 6", calls.get(0));
        assertNotSame(Looper.getMainLooper().getThread(), workThread);
    }

    @Test
    public void failedWorkEndsAsCancelled() throws Exception {
        Sum task = new Sum();
        // With no arguments doInBackground throws, so the task is expected to end through
        // onCancelled, not onPostExecute.
        task.executeParallel();
        awaitCalls();
        assertEquals("cancelled", calls.get(0));
        assertTrue(task.isCancelled());
    }
}
