/*
 * Downloads an update APK through the system DownloadManager, waits for its completion broadcast,
 * and offers to install it once its first signing certificate matches the running app's.
 * startApkDownload enqueues the request and saves the download id and file path in preferences,
 * then registerDownloadReceiver listens for ACTION_DOWNLOAD_COMPLETE and starts activity tracking.
 * For a matching successful download, a worker thread shows a confirm dialog on the tracked
 * foreground activity, or stores the path in pendingInstallPath so that the next resumed activity
 * prompts instead. The receiver, lifecycle callbacks, activity reference and pending path are
 * shared static state, and tracking is not torn down while a prompt is still pending.
 */
package com.fenvorix.spk.utils;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.fenvorix.spk.App;
import com.fenvorix.spk.R;
import com.fenvorix.spk.base.ApiClients;

import java.io.File;
import java.lang.ref.WeakReference;

public class ApkUpdateUtils {

    /**
     * Only one receiver is kept at a time: registerDownloadReceiver unregisters any previous one
     * first, and the receiver clears this field after handling its own download.
     */
    private static BroadcastReceiver downloadReceiver;
    /** 由 Application.ActivityLifecycleCallbacks 维护的当前前台 Activity 弱引用 */
    private static volatile WeakReference<Activity> currentActivityRef;
    /** 防止重复注册 ActivityLifecycleCallbacks */
    private static Application.ActivityLifecycleCallbacks lifecycleCallbacks;
    /** 下载完成时无前台 Activity，待下次 Activity 恢复时再提示安装的文件路径 */
    private static volatile String pendingInstallPath;

    /**
     * 开始下载 APK
     */
    public static void startApkDownload(Context context, String downloadUrl) {
        // Any failure here is only logged; if it happens before registerDownloadReceiver, no
        // completion listener is set up.
        try {
            // The fixed file name means every download reuses one path, so a leftover file is
            // deleted first to let DownloadManager write a fresh copy there.
            File apkFile = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "spk_update.apk");
            if (apkFile.exists()) {
                apkFile.delete();
            }

            // The given URL goes through ApiClients.serverUrl before parsing.
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(ApiClients.serverUrl(downloadUrl)));
            request.setTitle(context.getString(R.string.app_name));
            request.setDescription(context.getString(R.string.downloading));
            // The system notification stays visible while downloading and after completion.
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            // 下载到应用专属的外部下载目录
            request.setDestinationUri(Uri.fromFile(apkFile));
            // 允许漫游网络等
            request.setAllowedOverRoaming(true);
            // Downloads are limited to mobile and Wi-Fi networks.
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);

            DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            // The returned id is what the completion broadcast carries, and it is the only way to
            // tell this download apart from others.
            long downloadId = downloadManager.enqueue(request);

            // The id is stored as a string, and the receiver parses it back with Long.parseLong.
            PrefsUtils.putString2(context, "APK_DOWNLOAD_ID", String.valueOf(downloadId));
            PrefsUtils.putString2(context, "APK_FILE_PATH", apkFile.getAbsolutePath());

            // 注册广播接收器
            registerDownloadReceiver(context);
        } catch (Exception e) {
            Log.e("ApkUpdateUtils", "下载失败: " + e.getMessage());
        }
    }

    /**
     * 注册下载完成监听
     */
    public static void registerDownloadReceiver(Context context) {
        // 若已注册，先注销
        unregisterDownloadReceiver();

        // 启动 Activity 生命周期跟踪，实时维护 currentActivityRef
        registerActivityTracking(context);

        Context appContext = context.getApplicationContext();
        // The receiver captures the application context, so it does not hold the Activity that
        // started the download.
        downloadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context innerContext, Intent intent) {
                // 使用 goAsync()，在后台线程中完成查询与安装
                final PendingResult pendingResult = goAsync();
                // goAsync lets the DownloadManager query run off the main thread;
                // pendingResult.finish in the outer finally must run on every path, or the
                // broadcast is never marked done.
                new Thread(() -> processDownloadComplete(appContext, intent, innerContext, pendingResult)).start();
            }

            private void processDownloadComplete(Context appContext, Intent intent, Context innerContext, PendingResult pendingResult) {
                try {
                    long localId;
                    try {
                        // A missing or non-numeric stored id becomes -1.
                        localId = Long.parseLong(PrefsUtils.getString2(appContext, "APK_DOWNLOAD_ID"));
                    } catch (Exception e) {
                        // 保存的下载ID无效
                        localId = -1;
                    }
                    
                    // Broadcasts for other downloads skip this block, leaving the preferences and
                    // the receiver in place to wait for the right one.
                    long systemDownloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                    
                    // 仅处理本应用保存的下载ID
                    if (systemDownloadId == localId) {
                        DownloadManager downloadManager = (DownloadManager) innerContext.getSystemService(Context.DOWNLOAD_SERVICE);
                        DownloadManager.Query query = new DownloadManager.Query().setFilterById(systemDownloadId);

                        // The cursor is closed in finally even when moveToFirst finds no row.
                        Cursor cursor = downloadManager.query(query);
                        if (cursor != null) {
                            try {
                                if (cursor.moveToFirst()) {
                                    int statusIndex = cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS);
                                    int status = cursor.getInt(statusIndex);

                                    // Only a successful status leads to a prompt; a failed
                                    // download still falls through to the cleanup below.
                                    if (status == DownloadManager.STATUS_SUCCESSFUL) {
                                        String filePath = PrefsUtils.getString2(appContext, "APK_FILE_PATH");

                                        // The dialog is shown only for a live foreground activity.
                                        // Otherwise the prompt waits until an activity next
                                        // resumes.
                                        Activity activity = getCurrentActivity();
                                        // The activity may have been finished or destroyed after
                                        // it was tracked, so it is checked before being used for a
                                        // dialog.
                                        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                                            promptInstall(activity, filePath);
                                        } else {
                                            // Keeping the path here also keeps
                                            // unregisterActivityTracking from removing the
                                            // callbacks, so onActivityResumed can still deliver
                                            // the prompt.
                                            pendingInstallPath = filePath;
                                        }
                                    }
                                }
                            } finally {
                                cursor.close();
                            }
                        }

                        // 清除保存的下载ID与文件路径
                        PrefsUtils.remove2(appContext, "APK_DOWNLOAD_ID");
                        // Cleanup runs for every matching broadcast, whatever the status, so a
                        // later broadcast with the same id is ignored.
                        PrefsUtils.remove2(appContext, "APK_FILE_PATH");
                        // 下载结束后注销自身
                        unregisterDownloadReceiver();
                    }
                } finally {
                    // 通知系统：本 Receiver 的异步操作已结束
                    pendingResult.finish();
                }
            }
        };

        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // From API 33 an export flag is passed at registration; RECEIVER_EXPORTED lets the
        // broadcast sent by the system download service reach this receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            appContext.registerReceiver(downloadReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            appContext.registerReceiver(downloadReceiver, filter);
        }
    }

    /**
     * 在有可用 Activity 时弹出安装确认对话框，保证主线程执行
     */
    private static void promptInstall(Activity activity, String filePath) {
        // The caller is the receiver's worker thread, and dialogs must be built on the UI thread.
        activity.runOnUiThread(() -> showInstallConfirm(activity, filePath));
    }

    /**
     * 安装前验证 APK 签名与当前应用一致
     * 若签名不一致或无法校验，返回 false
     */
    private static boolean verifySignature(Context context, File apkFile) {
        // Any exception while reading package info returns false, so installation is refused
        // rather than attempted unchecked.
        try {
            PackageManager pm = context.getPackageManager();
            // 使用 GET_SIGNATURES 获取签名信息
            PackageInfo apkInfo = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            if (apkInfo != null && apkInfo.applicationInfo != null) {
                // The archive's application info is pointed at the file on disk; only the
                // signatures are read afterwards.
                apkInfo.applicationInfo.sourceDir = apkFile.getAbsolutePath();
                apkInfo.applicationInfo.publicSourceDir = apkFile.getAbsolutePath();
            }

            // The running app's own signatures are the reference the downloaded file must match.
            PackageInfo curInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);

            @SuppressWarnings("deprecation")
            Signature[] apkSigs = apkInfo != null ? apkInfo.signatures : null;
            @SuppressWarnings("deprecation")
            Signature[] curSigs = curInfo.signatures;

            int apkSigCount = (apkSigs != null) ? apkSigs.length : 0;
            int curSigCount = (curSigs != null) ? curSigs.length : 0;
            LogUtils.logDebug("ApkUpdateUtils", "签名校验: APK签名数=" + apkSigCount
                    + ", 当前应用签名数=" + curSigCount);
            // An unsigned or unreadable archive gives a null or empty array and is rejected.
            if (apkSigs == null || apkSigs.length == 0 || curSigs == null || curSigs.length == 0) {
                Log.w("ApkUpdateUtils", "签名数组为空，拒绝安装（APK 文件损坏或无签名）");
                return false;
            }
            // Only the first signer of each package is compared, using the hex text of its
            // certificate; an APK signed with the same certificate gives equal strings and returns
            // true.
            boolean match = apkSigs[0].toCharsString().equals(curSigs[0].toCharsString());
            LogUtils.logDebug("ApkUpdateUtils", "签名比对结果=" + match
                    + " (apkHash=" + apkSigs[0].hashCode()
                    + ", curHash=" + curSigs[0].hashCode() + ")");
            return match;
        } catch (Exception e) {
            Log.e("ApkUpdateUtils", "签名校验异常: " + e.getClass().getName() + ": " + e.getMessage(), e);
            return false;
        }
    }

    /**
     * 获取当前前台 Activity（由生命周期回调维护）
     */
    private static Activity getCurrentActivity() {
        // The volatile field is read once into a local so the null check and get() see the same
        // reference.
        WeakReference<Activity> ref = currentActivityRef;
        return ref != null ? ref.get() : null;
    }

    /**
     * 显示安装确认对话框
     */
    private static void showInstallConfirm(Activity activity, String filePath) {
        // If the activity is already gone, installation starts without a dialog through the
        // application context; installApk adds FLAG_ACTIVITY_NEW_TASK, which that context needs.
        if (activity.isFinishing() || activity.isDestroyed()) {
            // Activity 无效时回退到 App Context 安装
            installApk(activity.getApplicationContext(), new File(filePath));
            return;
        }
        try {
            // The dialog cannot be dismissed by tapping outside; choosing cancel just closes it,
            // and because the pending path was already cleared, no prompt comes back later.
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.update_ready)
                    .setMessage(R.string.update_install_message)
                    .setPositiveButton(R.string.update_install_confirm, (dialog, which) -> {
                        installApk(activity, new File(filePath));
                    })
                    .setNegativeButton(R.string.update_install_cancel, null)
                    .setCancelable(false)
                    .show();
        } catch (Exception e) {
            Log.e("ApkUpdateUtils", "showInstallConfirm: " + e.getMessage());
            // If the dialog cannot be shown, installation goes ahead without confirmation.
            installApk(activity, new File(filePath));
        }
    }

    /**
     * 安装 APK
     */
    private static void installApk(Context context, File apkFile) {
        // A missing file makes this return silently, with no toast.
        if (!apkFile.exists()) return;

        // 安装前验证 APK 签名与当前应用一致，不一致则拒绝安装并删除临时文件
        if (!verifySignature(context, apkFile)) {
            Log.w("ApkUpdateUtils", "APK 签名与当前应用不一致或校验异常，拒绝安装（疑似下载劫持）");
            // The toast is posted through a main-looper Handler, so it is shown on the UI thread
            // whichever thread calls this.
            showToastOnMainThread(context, "安装包签名校验失败，已拒绝安装");
            // A rejected file is deleted so it cannot be installed later from the same path.
            apkFile.delete();
            return;
        }

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // NEW_TASK is needed because the context may be an application context rather than an
            // Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // FileProvider authority 为 包名 + ".fileprovider"
            Uri uri = FileProvider.getUriForFile(context,
                    context.getPackageName() + ".fileprovider",
                    apkFile);
            // The installer gets temporary read access to the content URI only through this grant.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            context.startActivity(intent);
            // 安装启动后尝试删除旧 APK 文件
            deleteOldApks(context, apkFile);
        } catch (Exception e) {
            Log.e("ApkUpdateUtils", "installApk: " + e.getMessage());
        }
    }

    private static void showToast(Context context, String message) {
        Toast.makeText(context.getApplicationContext(), message,
                Toast.LENGTH_LONG).show();
    }

    private static void showToastOnMainThread(Context context, String message) {
        new Handler(Looper.getMainLooper())
                .post(() -> showToast(context, message));
    }

    /**
     * 注册 Activity 生命周期回调，维护当前前台 Activity 的弱引用。
     */
    private static void registerActivityTracking(Context context) {
        // Seeding the reference from a calling Activity lets a download that finishes before any
        // later resume still find an activity.
        if (context instanceof Activity) {
            currentActivityRef = new WeakReference<>((Activity) context);
        }
        // The callbacks are registered once; later calls only update the current activity above.
        if (lifecycleCallbacks != null) return; // 已注册

        lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                // Lifecycle callbacks run on the main thread, so showInstallConfirm can be called
                // directly; the pending path is cleared before prompting so it is used only once.
                currentActivityRef = new WeakReference<>(activity);
                String pendingPath = pendingInstallPath;
                if (pendingPath != null) {
                    pendingInstallPath = null;
                    showInstallConfirm(activity, pendingPath);
                    // By now the path is null, so unregisterActivityTracking can remove the
                    // callbacks if the receiver has already been torn down.
                    if (downloadReceiver == null) unregisterActivityTracking();
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                // Only the tracked activity is cleared, so a pause of some other activity does not
                // drop a newer reference.
                if (currentActivityRef != null && currentActivityRef.get() == activity) {
                    currentActivityRef = null;
                }
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (currentActivityRef != null && currentActivityRef.get() == activity) {
                    currentActivityRef = null;
                }
            }

            @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}
            @Override public void onActivityStarted(Activity activity) {}
            @Override public void onActivityStopped(Activity activity) {}
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
        };
        // Registration goes through App.instance, not the context passed in.
        App.instance.registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    private static void unregisterActivityTracking() {
        // Tracking is kept while an install prompt is still pending; onActivityResumed calls this
        // again after it uses the path.
        if (lifecycleCallbacks != null && pendingInstallPath == null) {
            try {
                App.instance.unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
            } catch (Exception ignored) {
            }
            lifecycleCallbacks = null;
            currentActivityRef = null;
        }
    }

    private static void unregisterDownloadReceiver() {
        if (downloadReceiver != null) {
            try {
                // Exceptions such as an already-unregistered receiver are ignored so that the
                // field is still cleared.
                App.instance.unregisterReceiver(downloadReceiver);
            } catch (Exception ignored) {
            }
            downloadReceiver = null;
        }
        // Tracking teardown is attempted even when no receiver was registered, and it is skipped
        // while a prompt is pending.
        unregisterActivityTracking();
    }

    /**
     * 删除下载目录中除当前安装包以外的 APK 文件
     */
    private static void deleteOldApks(Context context, File keepFile) {
        // A null directory, for example when shared storage is unavailable, means nothing to
        // delete.
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) return;
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File file : files) {
            // Only names ending in .apk are deleted, and the kept file is recognised by comparing
            // absolute paths.
            if (file.getName().endsWith(".apk") && !file.getAbsolutePath().equals(keepFile.getAbsolutePath())) {
                file.delete();
            }
        }
    }
}
