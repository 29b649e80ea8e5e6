// Stand-in for the company's thread-pool library: the executor for IO work.
package com.cytavel.thread.pool;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HelloIOThreadExecutor {
    public static final Holder b = new Holder();

    public static final class Holder {
        private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "hello-io");
            thread.setDaemon(true);
            return thread;
        });

        /** The IO executor. */
        public ExecutorService a() { return pool; }
    }
}
