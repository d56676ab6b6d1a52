/*
 * Detects a stalled main thread from a background daemon thread. Each round sets ticked, posts
 * tickRunnable to the main looper to clear it, and sleeps 5000 ms; if the flag is still set, the
 * main thread has not run a message in that time. The thread then logs the main-thread and
 * all-thread stacks, reports them to Bugly as an AnrException, and waits 2000 ms before the next
 * round. The loop ends when quit is set or the thread is interrupted, and start() must be called
 * to begin it.
 */
package app.guard;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tencent.bugly.crashreport.CrashReport;

import java.util.Map;

public class AnrWatchdog extends Thread {

    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The watchdog thread sets this flag and the main thread clears it, so it is volatile to keep
     * each side's writes visible to the other.
     */
    public volatile boolean ticked = false;
    public volatile boolean quit = false;

    public final Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            ticked = false;
        }
    };

    public AnrWatchdog() {
        super("AnrWatchDog");
        setDaemon(true);
    }

    @Override
    public void run() {
        while (!quit) {
            ticked = true;
            mainHandler.post(tickRunnable);

            try {
                Thread.sleep(5000);
            } catch (InterruptedException e) {
                break;
            }

            if (ticked) {
                StackTraceElement[] mainStack = Looper.getMainLooper().getThread().getStackTrace();
                String trace = formatStackTraces(mainStack);
                Log.e("AnrWatchDog", "检测到 ANR（主线程卡顿 5000ms+）:\n" + trace);
                // 上报 Bugly
                try {
                    // The exception carries the main thread's stack as its own, so the report
                    // points at the blocked frames rather than at this watchdog thread.
                    CrashReport.postCatchedException(new AnrException(trace, mainStack));
                } catch (Exception re) {
                    Log.e("AnrWatchDog", "ANR 上报 Bugly 失败", re);
                }
            }

            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                break;
            }
        }
    }

    public final String formatStackTraces(StackTraceElement[] mainStack) {
        StringBuilder sb = new StringBuilder();
        sb.append("== Main thread ==\n");
        for (StackTraceElement el : mainStack) {
            sb.append("  at ").append(el).append('\n');
        }
        sb.append("\n== All threads ==\n");
        for (Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
            sb.append("-- Thread: ").append(entry.getKey().getName())
                    .append(" (").append(entry.getKey().getState()).append(") --\n");
            for (StackTraceElement el : entry.getValue()) {
                sb.append("  at ").append(el).append('\n');
            }
        }
        return sb.toString();
    }

    public static class AnrException extends RuntimeException {
        public AnrException(String message, StackTraceElement[] stack) {
            super(message);
            setStackTrace(stack);
        }
    }
}
