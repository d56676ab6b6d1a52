/*
 * Flags two signs that an app's pages may be covered or swapped by another app, and shows a
 * throttled toast when either appears. Lifecycle hooks feed per-Activity state kept in weak maps:
 * the pause time of sensitive pages, a resumed flag and a pending check. A resume posts a task
 * check to the main looper 300 ms later, and a pause or destroy cancels it. The check reads the
 * top activity of the Activity's own task and reports when that activity belongs to another
 * package not treated as system. Separately, a sensitive page that resumes after at least 15000 ms
 * in the background is reported.
 */
package app.guard;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import toast.ToastUtils;

public final class AntiHijacking {

    private static final String TAG = "AntiHijacking";
    private static final long CHECK_INTERVAL_MS = 300;
    private static final long BACKGROUND_REPORT_THRESHOLD_MS = 15000;
    private static final long TOAST_COOLDOWN_MS = 5 * 60 * 1000; // 5 分钟内只提示一次

    public static final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Weak keys let a discarded Activity drop out of these maps without an explicit remove, though
     * onActivityDestroyed still clears them.
     */
    public static final Map<Activity, Long> pausedAt = new WeakHashMap<>();
    public static final Map<Activity, Boolean> resumed = new WeakHashMap<>();
    public static final Map<Activity, Runnable> pendingChecks = new WeakHashMap<>();
    /**
     * Starting at zero means the first report always passes the cooldown, since the current time
     * minus zero far exceeds 300000 ms.
     */
    public static long lastToastTime = 0;

    public static final Set<String> systemPackages = new HashSet<>(Arrays.asList(
            // 权限控制器
            "com.android.permissioncontroller",
            "com.google.android.permissioncontroller",
            "com.android.packageinstaller",
            "com.android.permission",
            // 系统服务
            "com.android.systemui",
            "com.android.settings",
            "com.android.providers.settings",
            "com.android.shell",
            "com.android.vending",
            "com.android.documentsui",
            "com.android.launcher",
            "com.android.launcher3",
            // Google
            "com.google.android.gms",
            "com.google.android.gsf",
            "com.google.android.packageinstaller",
            // MIUI
            "com.miui.securitycenter",
            "com.miui.system",
            "com.lbe.security.miui",
            // ColorOS / OPPO
            "com.coloros.safecenter",
            "com.color.safecenter",
            "com.oppo.safe",
            // vivo
            "com.vivo.permissionmanager",
            "com.vivo.abe",
            // 华为
            "com.huawei.systemmanager",
            "com.huawei.android.launcher",
            // 荣耀
            "com.hihonor.systemmanager",
            // Samsung
            "com.samsung.android.permissioncontroller"
    ));

    // -------------------------------------------------------------------------
    // 公开 API
    // -------------------------------------------------------------------------

    public static void onActivityResumed(Activity activity) {
        if (activity == null) return;
        resumed.put(activity, true);
        // The check is posted rather than run now, so the task has 300 ms to settle after the
        // resume before its top activity is read.
        scheduleCheck(activity);

        // The remove consumes the timestamp, so one stay in the background is reported at most
        // once. A timestamp exists only if the last pause was sensitive. For example, a pause at
        // 10000 and a resume at 27000 give 17000 ms, which is at least 15000, so a report is
        // attempted.
        Long pausedTime = pausedAt.remove(activity);
        if (pausedTime != null && !activity.isFinishing() && !isActivityDestroyed(activity)) {
            long elapsed = System.currentTimeMillis() - pausedTime;
            if (elapsed >= BACKGROUND_REPORT_THRESHOLD_MS) {
                Log.w(TAG, "sensitive page backgrounded " + elapsed + "ms: " + activity.getClass().getSimpleName());
                reportHijack("页面曾在后台运行，请确认当前为官方页面，不要向他人透露验证码");
            }
        }
    }

    /**
     * 标记当前 Activity 是否属于敏感页面，仅敏感页面进入后台才判为可疑。
     */
    public static void onActivityPaused(Activity activity, boolean sensitive) {
        if (activity == null) return;
        resumed.remove(activity);
        cancelCheck(activity);
        // Non-sensitive pages still lose their resumed flag and pending check above, but they get
        // no timestamp, so their return is never reported.
        if (!sensitive) return;
        pausedAt.put(activity, System.currentTimeMillis());
    }

    public static void onActivityDestroyed(Activity activity) {
        if (activity == null) return;
        pausedAt.remove(activity);
        resumed.remove(activity);
        cancelCheck(activity);
    }

    // -------------------------------------------------------------------------
    // 内部实现
    // -------------------------------------------------------------------------

    public static void cancelCheck(Activity activity) {
        Runnable prev = pendingChecks.remove(activity);
        if (prev != null) {
            handler.removeCallbacks(prev);
        }
    }

    public static void scheduleCheck(Activity activity) {
        // Cancelling first keeps at most one pending check per Activity when resume fires
        // repeatedly.
        cancelCheck(activity);
        Runnable check = () -> checkTaskHijack(activity);
        pendingChecks.put(activity, check);
        handler.postDelayed(check, CHECK_INTERVAL_MS);
    }

    public static void checkTaskHijack(Activity activity) {
        // The check drops its own entry, so a later cancelCheck does not try to remove a callback
        // that has already run.
        pendingChecks.remove(activity);

        if (activity == null || activity.isFinishing() || isActivityDestroyed(activity)) {
            return;
        }
        // A pause between posting and running clears this flag, so a check left over from an
        // earlier resume cannot report while the page is in the background.
        if (!Boolean.TRUE.equals(resumed.get(activity))) {
            return;
        }

        // A null result ends the check without a report; this covers a missing ActivityManager, no
        // matching task, or any error.
        ComponentName topActivity = getTopActivityInTask(activity);
        if (topActivity == null) return;

        String topPackage = topActivity.getPackageName();
        if (topPackage == null) return;

        String myPackage = activity.getPackageName();
        if (myPackage.equals(topPackage)) {
            return;
        }

        // 栈顶为系统/UI 包时跳过
        if (isSystemPackage(activity, topPackage)) {
            return;
        }

        Log.w(TAG, "task hijack detected, top=" + topActivity.flattenToString());
        reportHijack("检测到异常页面覆盖，请返回桌面重新打开应用");
    }

    public static boolean isActivityDestroyed(Activity activity) {
        return activity.isDestroyed();
    }

    public static ComponentName getTopActivityInTask(Activity activity) {
        try {
            ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
            if (am == null) return null;

            List<ActivityManager.AppTask> tasks = am.getAppTasks();
            if (tasks == null) return null;

            int taskId = activity.getTaskId();
            // getAppTasks lists only this app's tasks, so the match is made on the Activity's own
            // task id.
            for (ActivityManager.AppTask task : tasks) {
                ActivityManager.RecentTaskInfo info = task.getTaskInfo();
                if (info != null && info.id == taskId) {
                    return info.topActivity;
                }
            }
        } catch (Throwable e) {
            Log.w(TAG, "getTopActivityInTask failed: " + e.getMessage());
        }
        return null;
    }

    public static boolean isSystemPackage(Activity activity, String packageName) {
        // Null or empty package names are treated as system, so an unreadable top package never
        // produces a report.
        if (packageName == null || packageName.isEmpty()) return true;
        if (systemPackages.contains(packageName)) return true;
        // 系统自带应用（FLAG_SYSTEM 或 FLAG_UPDATED_SYSTEM_APP）直接放行
        try {
            int flags = activity.getPackageManager()
                    .getApplicationInfo(packageName, 0).flags;
            if ((flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) != 0) {
                return true;
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return false;
    }

    public static void reportHijack(String message) {
        long now = System.currentTimeMillis();
        // For example, a toast at 1000000 blocks further toasts until 1300000. Messages inside
        // that window are dropped, not queued.
        if (now - lastToastTime < TOAST_COOLDOWN_MS) return;
        lastToastTime = now;
        ToastUtils.show(message);
    }
}
