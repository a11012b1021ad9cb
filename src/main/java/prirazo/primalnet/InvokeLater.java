/*
 * Queues Runnables on the main thread's message loop, at once or after a delay in milliseconds;
 * plain posts run in posting order.
 */
package prirazo.primalnet;

import android.os.Handler;
import android.os.Looper;

public class InvokeLater {
    private static Handler handler = new Handler(Looper.getMainLooper());

    public static void post(Runnable task) {
        handler.post(task);
    }

    public static void postDelayed(Runnable task, long delayMillis) {
        handler.postDelayed(task, delayMillis);
    }

}
