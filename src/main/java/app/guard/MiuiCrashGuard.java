package app.guard;

import android.os.Build;
import android.os.Looper;
import android.util.Log;

import com.tencent.bugly.crashreport.CrashReport;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Guards the app process against MIUI contentcatcher framework crashes.
 *
 * <p>Installs a default uncaught-exception handler that swallows crashes on non-main threads
 * whose stack traces contain {@code miui.contentcatcher.} / {@code com.miui.contentcatcher.}
 * frames and no app frames; the first such crash is reported to Bugly. Other crashes are
 * forwarded to the previously installed handler, or the process is killed if there is none.
 */
public final class MiuiCrashGuard {

    private static final String TAG = "MiuiContentCatcherGuard";

    public static final String[] CONTENT_CATCHER_PREFIXES = {
            "miui.contentcatcher.",
            "com.miui.contentcatcher.",
    };

    public static volatile Thread.UncaughtExceptionHandler sPreviousHandler;
    public static final AtomicInteger sReportCount = new AtomicInteger();

    public static final Thread.UncaughtExceptionHandler sGuardHandler = new Thread.UncaughtExceptionHandler() {
        @Override
        public void uncaughtException(Thread t, Throwable e) {
            if (matchesContentCatcher(t, e)) {
                Log.w(TAG, "swallow MIUI contentcatcher framework crash on thread["
                        + threadName(t) + "], rom="
                        + Build.MANUFACTURER + "/" + Build.MODEL + "/" + Build.VERSION.INCREMENTAL
                        + ": " + e);
                postToBugly(t, e);
                return;
            }
            Thread.UncaughtExceptionHandler previous = sPreviousHandler;
            if (previous != null && previous != sGuardHandler) {
                try {
                    previous.uncaughtException(t, e);
                    return;
                } catch (Throwable inner) {
                    Log.e(TAG, "delegate handler failed", inner);
                }
            }
            // No usable previous handler: kill the process.
            try {
                android.os.Process.killProcess(android.os.Process.myPid());
            } catch (Throwable ignored) {
            }
            System.exit(10);
        }
    };

    /**
     * Installs the guard handler as the default uncaught-exception handler and remembers
     * the previous one.
     *
     * <p>Idempotent: calling twice is a no-op.
     */
    public static synchronized void installHandler() {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        Thread.UncaughtExceptionHandler guard = sGuardHandler;
        if (current == guard) {
            return;
        }
        if (current != null) {
            sPreviousHandler = current;
        }
        Thread.setDefaultUncaughtExceptionHandler(guard);
    }

    /**
     * Re-installs the guard handler if another handler has replaced it; same as
     * {@link #installHandler()}.
     */
    public static void reinstallHandler() {
        installHandler();
    }

    /**
     * Same as {@link #installHandler()}.
     */
    public static void ensureInstalled() {
        installHandler();
    }

    public static void postToBugly(Thread t, Throwable e) {
        if (e == null) {
            return;
        }
        int n = sReportCount.incrementAndGet();
        if (n > 1) {
            // Only the first one per process is reported.
            return;
        }
        try {
            CrashReport.postCatchedException(e, t);
        } catch (Throwable re) {
            Log.w(TAG, "postCatchedException failed", re);
        }
    }

    public static boolean matchesContentCatcher(Thread t, Throwable e) {
        if (e == null) {
            return false;
        }
        // Crashes on the main thread are never swallowed.
        if (t == Looper.getMainLooper().getThread()) {
            return false;
        }
        int depth = 0;
        Throwable cur = e;
        while (cur != null && depth < 8) {
            StackTraceElement[] ste = cur.getStackTrace();
            if (ste != null) {
                boolean ccHit = false;
                for (StackTraceElement el : ste) {
                    String cn = el.getClassName();
                    if (cn == null) {
                        continue;
                    }
                    if (cn.startsWith("com.fenvorix.")) {
                        return false; // our own code on an affected thread — keep the crash
                    }
                    if (!ccHit) {
                        for (String prefix : CONTENT_CATCHER_PREFIXES) {
                            if (cn.startsWith(prefix)) {
                                ccHit = true;
                                break;
                            }
                        }
                    }
                }
                if (ccHit) {
                    return true;
                }
            }
            cur = cur.getCause();
            depth++;
        }
        return false;
    }

    public static String threadName(Thread t) {
        return t == null ? "null" : t.getName();
    }
}
