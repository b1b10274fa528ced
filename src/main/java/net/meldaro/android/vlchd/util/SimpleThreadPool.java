/*
 * Runs tasks on a ThreadPoolExecutor with up to 20 threads and a 20-slot queue, logging instead of
 * throwing when the executor rejects work. execute returns at once, while submit blocks the caller
 * until the task ends and returns null on rejection, interruption or task failure.
 */
package net.meldaro.android.vlchd.util;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class SimpleThreadPool {

    private static final int SIZE = 20;
    private ThreadPoolExecutor tpe;

    public SimpleThreadPool() {
        BlockingQueue<Runnable> q = new ArrayBlockingQueue<Runnable>(SIZE);
        // With a core size of 0, tasks are queued and one worker drains them. Extra threads, up to
        // 20, start only when the queue is full and end as soon as they are idle. Rejection
        // happens once 20 threads are busy and 20 tasks wait.
        tpe = new ThreadPoolExecutor(0, SIZE, 0L, TimeUnit.MILLISECONDS, q);
    }

    public void execute(Runnable task) {
        try {
            tpe.execute(task);
        } catch (RejectedExecutionException e) {
            Util.w("Thread pool execution rejected");
        }
    }

    /**
     * A null return cannot be told apart from a task that itself returned null.
     */
    public <T> T submit(Callable<T> task) {
        try {
            Future<T> future = tpe.submit(task);
            return future.get();
        } catch (RejectedExecutionException e) {
            Util.w("Thread pool execution rejected");
        } catch (InterruptedException e) {
            Util.w("Thread pool execution interrupted");
        } catch (ExecutionException e) {
            Util.w("Thread pool execution failed");
        }
        return null;
    }

}
