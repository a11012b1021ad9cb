/*
 * Runs background work on a shared fixed-size pool of ten threads by default, created when the
 * class loads; after shutdown the next execute builds a new pool.
 */
package prirazo.primalnet;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadUtil {
    private static final int THREAD_DEFAUT_SIZE = 10;  // 默认的线程数量

    // 固定数量线程池
    private static volatile ExecutorService eService;

    static {
        initExecutorService(THREAD_DEFAUT_SIZE);

    }

    /**
     * 初始化线程池大小
     */
    public static void initExecutorService(int threadSize) {
        eService = Executors.newFixedThreadPool(threadSize);
    }

    /**
     * 线程池处理
     */
    public static void execute(Runnable runnable) {
        // Checks twice, once under the class lock, with eService volatile, so callers racing here
        // after a shutdown do not each build a pool.
        if (eService == null || eService.isShutdown()) {
            synchronized (ThreadUtil.class){
                if (eService == null || eService.isShutdown())
                    initExecutorService(THREAD_DEFAUT_SIZE);
            }
        }

        eService.execute(runnable);

    }

    public static void shutdown() {
        if (eService != null) {
            eService.shutdown();

        }
    }
}
