/*
 * Checks two TaskPoolManager pools. submitCall runs tasks one at a time in submission order. While
 * the filter pool's worker is busy, submitFilter keeps ten waiting tasks, and an eleventh never
 * runs.
 */
package app.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TaskPoolManagerTest {

    @Test
    public void tasksOfOneTypeRunOneAtATimeInSubmissionOrder() throws Exception {
        List<Integer> order = Collections.synchronizedList(new ArrayList<>());
        FutureTask<Void> last = null;
        for (int i = 0; i < 5; i++) {
            final int n = i;
            // Earlier tasks sleep longer, from 5 ms down to 1 ms, so if they ran in parallel later
            // ones would finish first and change the order.
            last = new FutureTask<>(() -> {
                Thread.sleep(5 - n);
                order.add(n);
                return null;
            });
            TaskPoolManager.getInstance().submitCall(last);
        }
        // Waiting for the last task is enough because the tasks run in order.
        last.get(5, TimeUnit.SECONDS);
        assertEquals(Arrays.asList(0, 1, 2, 3, 4), order);
    }

    @Test
    public void filterPoolDropsWhatItsQueueCannotHold() throws Exception {
        CountDownLatch started = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        TaskPoolManager pool = TaskPoolManager.getInstance();
        // The first filter task blocks until released, keeping the worker busy while the next
        // eleven are queued.
        pool.submitFilter(new FutureTask<>(() -> {
            started.countDown();
            release.await();
            return null;
        }));
        // Waits until the blocker is running, so it has left the queue and does not take one of
        // its slots.
        started.await(5, TimeUnit.SECONDS);
        List<FutureTask<Void>> waiting = new ArrayList<>();
        for (int i = 0; i < 11; i++) {
            FutureTask<Void> task = new FutureTask<>(() -> { }, null);
            waiting.add(task);
            pool.submitFilter(task);
        }
        release.countDown();
        // The first ten queued tasks finish, while the eleventh is given another 50 ms and still
        // must not have run.
        for (int i = 0; i < 10; i++) {
            waiting.get(i).get(5, TimeUnit.SECONDS);
        }
        Thread.sleep(50);
        assertTrue(!waiting.get(10).isDone());
    }
}
