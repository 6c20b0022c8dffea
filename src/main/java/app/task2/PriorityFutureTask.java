/*
 * A FutureTask that carries an int priority and orders itself against other such tasks by it, so a
 * priority queue runs the smallest value first.
 */
package app.task2;

import androidx.annotation.NonNull;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public class PriorityFutureTask<Result, Integer> extends FutureTask<Result> implements Comparable<Integer> {
    private int priority;

    public PriorityFutureTask(@NonNull Callable<Result> callable, int priority) {
        super(callable);
        this.priority = priority;
    }

    @Override
    public int compareTo(@NonNull Integer o) {
        // The argument is cast to PriorityFutureTask. For example, priority 2 against 5 gives -3,
        // so 2 sorts first.
        return this.priority - ((PriorityFutureTask<?, ?>) o).priority;
    }
}
