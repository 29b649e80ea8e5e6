// Stand-in for the company's executor library: the shared pool for background work.
package app.cytavel.executor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DispatcherExecutor {
    private static final ExecutorService POOL = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "dispatcher-executor");
        thread.setDaemon(true);
        return thread;
    });

    /** The background pool. */
    public static ExecutorService b() { return POOL; }
}
