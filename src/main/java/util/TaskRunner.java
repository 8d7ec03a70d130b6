/*
 * Hands tasks to one shared cached thread pool, which reuses idle threads and adds threads without
 * limit.
 */
package util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs tasks on background threads. */
public class TaskRunner {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    public static void execute(Runnable task) {
        EXECUTOR.execute(task);
    }
}
