// Stand-in for a China Telecom SDK internal (cn.com.chinatelecom.account.api.b.a): runs work on its
// background thread pool.
package cn.com.chinatelecom.account.api.b;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class a {
    private static final ExecutorService POOL = Executors.newCachedThreadPool();

    protected static void a(Runnable runnable) {
        POOL.execute(runnable);
    }
}
