/*
 * Downloads a paper through the system DownloadManager into Downloads/中小学同步课堂/<title>, then offers
 * it through a share chooser. If a complete copy is already on disk, it is shared without
 * downloading. Otherwise the request is enqueued and progress is tracked in two ways: a completion
 * broadcast receiver, and, for an Activity caller, a 100 ms polling loop that updates
 * LoadingDialogUtil. Both paths go through scheduleSuccess or scheduleFailure, where the shared
 * volatile busy flag lets only the first outcome be posted to the main-thread handler. Only one
 * download is tracked at a time. resetDownloadState clears the static id, receiver, lifecycle
 * callbacks, activity reference and pending handler work.
 */
package com.fenvorix.spk.utils;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.fenvorix.spk.App;
import com.fenvorix.spk.base.ApiClients;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Locale;

/**
 * 试卷下载工具类（使用 DownloadManager）
 */
public class PaperDownloadUtils {

    private static final String TAG = "PaperDownloadUtils";

    /** 当前活跃的下载 ID，-1 表示无下载 */
    public static long downloadId = -1;

    /** 下载完成广播接收器 */
    public static BroadcastReceiver receiver;

    /** true = onDownloadSuccess / onDownloadFailed 已被调度，防止重复触发 */
    public static volatile boolean busy = false;

    /** 当前 Activity 的弱引用，用于分享 */
    public static volatile WeakReference<Activity> activityRef;

    // ========================================
    // 主线程 Handler
    // ========================================
    public static final Handler handler = new Handler(Looper.getMainLooper());

    // ========================================
    // 公开 API
    // ========================================

    /**
     * 发起下载
     */
    public static void downloadPaper(Context context, String url, String title, long expectedSize) {
        if (TextUtils.isEmpty(url)) {
            showMessage(context, "下载地址无效");
            return;
        }

        // 本地文件完整，直接分享
        Uri local = findLocalPaperUri(context, title, expectedSize);
        // A local copy counts as complete when its size is within 1 MiB of expectedSize, or has
        // any positive size when expectedSize is 0 or less. In that case the Activity is recorded
        // so shareOnUiThread can reach it, and no download is started.
        if (local != null) {
            if (context instanceof Activity) activityRef = new WeakReference<>((Activity) context);
            shareOnUiThread(context, local, title);
            return;
        }

        // 文件不完整 → 删旧文件重下
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            // Before Android 10 the target path is fixed, so an incomplete file there is deleted.
            // A complete one would already have been shared above.
            File old = getDownloadFile(title);
            if (old != null && old.exists() && !isFileComplete(old, expectedSize)) {
                old.delete();
            }
        } else {
            // From Android 10 the file is looked up in MediaStore by name, so a leftover row with
            // that name is removed there first; otherwise the download is saved under a new name.
            try {
                // The LIKE pattern matches any relative path that contains the subfolder name. A
                // failure is only logged, so the download still proceeds.
                context.getContentResolver().delete(MediaStore.Downloads.EXTERNAL_CONTENT_URI,
                        MediaStore.Downloads.DISPLAY_NAME + "=? AND "
                                + MediaStore.Downloads.RELATIVE_PATH + " LIKE ?",
                        new String[]{title, "%中小学同步课堂%"});
            } catch (Exception e) {
                Log.w(TAG, "删除旧文件失败: " + e.getMessage());
            }
        }

        // On Android 10 and later hasStoragePermission always returns true, so this check only
        // blocks older devices.
        if (!hasStoragePermission(context)) {
            showMessage(context, "请先授予存储权限");
            return;
        }

        DownloadManager dm = (DownloadManager)
                context.getSystemService(Context.DOWNLOAD_SERVICE);
        if (dm == null) {
            showMessage(context, "下载服务不可用");
            return;
        }

        try {
            // The URL goes through normalizeUrl first. The notification stays visible after
            // completion, and both mobile and Wi-Fi networks are allowed.
            DownloadManager.Request request = new DownloadManager.Request(
                    Uri.parse(normalizeUrl(url)))
                    .setTitle(title)
                    .setDescription("正在下载试卷…")
                    .setNotificationVisibility(
                            DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                    .setDestinationInExternalPublicDir(
                            Environment.DIRECTORY_DOWNLOADS,
                            "中小学同步课堂/" + title)
                    .setAllowedOverRoaming(true)
                    .setAllowedNetworkTypes(
                            DownloadManager.Request.NETWORK_MOBILE
                                    | DownloadManager.Request.NETWORK_WIFI);

            // registerDownloadReceiver calls resetDownloadState, which sets downloadId to -1. The
            // id must therefore be stored after registering, or the receiver's id check would
            // never match.
            final long currentId = dm.enqueue(request);
            registerDownloadReceiver(context);
            downloadId = currentId;
            busy = false;

            // The progress dialog and polling only run for an Activity context; otherwise only the
            // broadcast reports the result. The dialog's cancel action removes this specific
            // download id.
            if (context instanceof Activity) {
                LoadingDialogUtil.show((Activity) context, title, () -> cancelDownload(currentId, context));
                schedulePolling(context, currentId, title, expectedSize);
            }
        } catch (Exception e) {
            Log.e(TAG, "下载失败: " + e.getMessage(), e);
            showMessage(context, "下载启动失败");
        }
    }

    /**
     * Returns true only when a complete local copy exists and the context is an Activity. Unlike
     * downloadPaper, a non-Activity context gets false and nothing is shared.
     */
    public static boolean tryOpenLocalPaper(Context context, String title, long expectedSize) {
        Uri local = findLocalPaperUri(context, title, expectedSize);
        if (local == null) return false;
        if (!(context instanceof Activity)) return false;
        activityRef = new WeakReference<>((Activity) context);
        shareOnUiThread(context, local, title);
        return true;
    }

    /**
     * Starting with a reset drops any earlier receiver and pending outcome. The new receiver is
     * registered on the application context so it is not tied to the calling Activity.
     */
    public static void registerDownloadReceiver(Context context) {
        resetDownloadState();  // 新下载开始，清掉上次残留的 busy=true

        final Context appContext = context.getApplicationContext();
        if (context instanceof Activity) activityRef = new WeakReference<>((Activity) context);

        // The lifecycle callbacks keep activityRef pointing at the resumed Activity, so the share
        // chooser opens on whatever screen is in front when the download finishes.
        registerLifecycleCallbacks(appContext);

        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                // Broadcasts for any other download id are ignored. Once an outcome has been
                // scheduled, later broadcasts for this id are dropped.
                long completedId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                if (completedId != downloadId) return;
                if (busy) return;
                checkDownloadStatus(appContext, completedId);
            }
        };

        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // From Android 13, registerReceiver needs an export flag. The exported flag is used
        // because the completion broadcast comes from the system, outside this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            appContext.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            appContext.registerReceiver(receiver, filter);
        }
    }

    /**
     * DownloadManager.remove cancels the download and removes its file. Errors are only logged, so
     * cancelling never throws.
     */
    public static void removeDownload(long id) {
        try {
            DownloadManager dm = App.instance
                    .getSystemService(DownloadManager.class);
            if (dm != null) dm.remove(id);
        } catch (Exception e) {
            Log.w(TAG, "removeDownload 失败: " + e.getMessage());
        }
    }

    // ========================================
    // 内部方法
    // ========================================

    public static void schedulePolling(final Context context,
                                       final long currentId,
                                       final String title,
                                       final long expectedSize) {
        // 首次启动前清掉上次残留的定时
        handler.removeCallbacksAndMessages(null);
        // Resets the speed baseline so the first tick of a new download shows no speed, instead of
        // a rate measured against the previous download.
        lastBytes = 0;
        lastTime = 0;
        // Every 100 ms a poll thread is started. The runnable re-posts itself only while the
        // dialog is showing and no outcome has been scheduled. Because each poll runs
        // asynchronously, the busy check here reflects earlier polls, and the handler clear in
        // resetDownloadState stops the loop.
        handler.postDelayed(new Runnable() {
            @Override public void run() {
                startPolling(context, currentId, title, expectedSize);
                if (LoadingDialogUtil.isShowing() && !busy) {
                    handler.postDelayed(this, 100);
                }
            }
        }, 100);
    }

    public static void startPolling(final Context context,
                                    final long currentId,
                                    final String title,
                                    final long expectedSize) {
        pollInBackground(context, currentId, title, expectedSize);
    }

    /**
     * Called from the completion receiver. It queries the status once, without updating progress.
     */
    public static void checkDownloadStatus(Context context, long completedId) {
        queryDownloadStatus(context, completedId);
    }

    /**
     * Runs on the main handler after the 600 ms delay. Sharing reads activityRef synchronously, so
     * it has to happen before resetDownloadState, which clears that reference through
     * unregisterLifecycleCallbacks.
     */
    public static void onDownloadSuccess(Context context,
                                         final long downloadId,
                                         final String localUri,
                                         final String title) {
        LoadingDialogUtil.dismissOnMainThread();
        showMessage(context, "下载完成！");

        // 三级分享 uri 兜底：
        //   1) localUri → FileProvider
        final Uri shareUri = resolveShareUri(context, downloadId, localUri, title);
        // shareUri may be null. shareFile then sends an intent with text only and no stream.
        shareOnUiThread(context, shareUri, title);
        resetDownloadState();
    }

    /**
     * Dismisses the dialog, shows a retry message and clears all download state, including the
     * receiver.
     */
    public static void onDownloadFailed(Context context) {
        LoadingDialogUtil.dismissOnMainThread();
        showMessage(context, "下载失败，请重试");
        resetDownloadState();
    }

    /** 标记已调度，主线程回调失败处理 */
    public static void scheduleFailure(Context context, long downloadId) {
        // The first caller sets busy and posts the failure. Later calls return early until
        // resetDownloadState clears the flag.
        if (busy) return;
        busy = true;
        handler.post(() -> onDownloadFailed(context));
    }

    /** 标记已调度，延迟 600ms 回调成功处理；title 为空时用 fallbackTitle */
    public static void scheduleSuccess(Context context, long downloadId, String localUri,
                                       String title, String fallbackTitle) {
        if (busy) return;
        busy = true;
        // The title read from DownloadManager wins. When it is empty, the caller's title is used;
        // for example, a null cursor title with fallback "a.pdf" gives "a.pdf".
        final String name = TextUtils.isEmpty(title) ? fallbackTitle : title;
        handler.postDelayed(() -> onDownloadSuccess(context, downloadId, localUri, name), 600);
    }

    /**
     * Removing the download, then resetting, dismisses the dialog and unregisters the receiver, so
     * no success or failure follows a cancel.
     */
    public static void cancelDownload(long currentId, Context context) {
        removeDownload(currentId);
        downloadId = -1;
        resetDownloadState();
        showMessage(context, "已取消下载");
    }

    public static void resetDownloadState() {
        // This clears every pending runnable on the shared handler: the polling loop and any
        // scheduled success or failure. A new download therefore cancels an outcome still pending
        // from the previous one.
        handler.removeCallbacksAndMessages(null);  // 清除所有定时
        LoadingDialogUtil.dismissOnMainThread();
        busy = false;
        if (receiver != null) {
            // Unregistering a receiver that was never registered throws, so the exception is
            // ignored and the field is cleared either way.
            try { App.instance.unregisterReceiver(receiver); } catch (Exception ignored) {}
            receiver = null;
        }
        downloadId = -1;
        unregisterLifecycleCallbacks();
    }

    /**
     * Three fallbacks in order: the local path converted through FileProvider, then
     * DownloadManager's own content Uri, then a lookup by file name. The last step passes
     * expectedSize 0, so any file with a positive size matches.
     */
    public static Uri resolveShareUri(Context context, long downloadId, String localUri, String title) {
        // 1) localUri → FileProvider
        if (!TextUtils.isEmpty(localUri)) {
            // A failed FileProvider conversion returns null here, which moves on to the
            // DownloadManager query.
            Uri uri = toProviderUri(context, localUri);
            if (uri != null) return uri;
        }
        // 2) DM 官方查询
        try {
            DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            if (dm != null) {
                Uri dmUri = dm.getUriForDownloadedFile(downloadId);
                if (dmUri != null) return dmUri;
            }
        } catch (Exception ignored) {}
        // 3) 按文件名查本地
        if (!TextUtils.isEmpty(title)) {
            Uri fileUri = findLocalPaperUri(context, title, 0);
            if (fileUri != null) return fileUri;
        }
        Log.w(TAG, "分享 uri 三级兜底均失败");
        return null;
    }

    public static void registerLifecycleCallbacks(Context appContext) {
        // Registration happens once. Later calls keep the existing callbacks until
        // unregisterLifecycleCallbacks clears them.
        if (lifecycleCallbacks != null) return;
        lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityPaused(Activity activity) {
                // Pausing or destroying clears the reference only when it belongs to the tracked
                // Activity, while resuming always replaces it. As a result activityRef is null
                // while the app is in the background.
                if (getCurrentActivity() == activity) setActivityRef(null);
            }
            @Override public void onActivityResumed(Activity activity) {
                setActivityRef(new WeakReference<>(activity));
            }
            @Override public void onActivityDestroyed(Activity activity) {
                if (getCurrentActivity() == activity) setActivityRef(null);
            }
            @Override public void onActivityCreated(Activity activity, Bundle bundle) {}
            @Override public void onActivityStarted(Activity activity) {}
            @Override public void onActivityStopped(Activity activity) {}
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {}
        };
        App.instance.registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    public static Application.ActivityLifecycleCallbacks lifecycleCallbacks;

    /**
     * Also clears activityRef. After a reset, sharing can only reach an Activity through
     * LoadingDialogUtil's context.
     */
    public static void unregisterLifecycleCallbacks() {
        if (lifecycleCallbacks != null) {
            try { App.instance.unregisterActivityLifecycleCallbacks(lifecycleCallbacks); }
            catch (Exception ignored) {}
            lifecycleCallbacks = null;
        }
        activityRef = null;
    }

    public static Activity getCurrentActivity() { return getActivityFromRef(); }
    public static void setActivityRef(WeakReference<Activity> ref) { activityRef = ref; }
    public static long getDownloadId() { return downloadId; }
    public static boolean isBusy() { return busy; }
    public static Handler getHandler() { return handler; }

    // ========================================
    // 查询 MediaStore / 本地文件
    // ========================================

    public static Uri findLocalPaperUri(Context context, String title, long expectedSize) {
        // On Android 10 and later the file is found through MediaStore; on older versions it is
        // found by its fixed path and exposed through FileProvider.
        if (TextUtils.isEmpty(title)) return null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return queryMediaStoreUri(context, title, expectedSize);
        } else {
            File file = getDownloadFile(title);
            if (isFileComplete(file, expectedSize)) {
                try {
                    // The authority is the package name plus ".fileprovider", which has to match
                    // the provider declared for the app.
                    return FileProvider.getUriForFile(context,
                            context.getPackageName() + ".fileprovider", file);
                } catch (Exception e) {
                    Log.w(TAG, "queryLocalPaperUri FileProvider 失败: " + e.getMessage());
                    return null;
                }
            }
            return null;
        }
    }

    /**
     * The first pass requires the exact relative path. The second matches the name only, but still
     * skips rows whose path lacks the subfolder.
     */
    public static Uri queryMediaStoreUri(Context context, String title, long expectedSize) {
        ContentResolver resolver = context.getContentResolver();
        Uri collection = MediaStore.Downloads.EXTERNAL_CONTENT_URI;
        String[] proj = new String[]{
                MediaStore.Downloads._ID,
                MediaStore.Downloads.SIZE,
                MediaStore.Downloads.RELATIVE_PATH
        };

        // 1st 尝试：精确匹配文件名 + 相对路径（在子目录下）
        String sel1 = MediaStore.Downloads.DISPLAY_NAME + "=? AND "
                + MediaStore.Downloads.RELATIVE_PATH + "=?";
        String[] args1 = new String[]{title, Environment.DIRECTORY_DOWNLOADS
                + "/中小学同步课堂"};
        Uri r1 = queryMediaStoreUriInternal(resolver, collection, proj, sel1, args1, expectedSize);
        if (r1 != null) return r1;

        // 2nd 尝试：宽松匹配（仅文件名）
        String sel2 = MediaStore.Downloads.DISPLAY_NAME + "=?";
        String[] args2 = new String[]{title};
        return queryMediaStoreUriInternal(resolver, collection, proj, sel2, args2, expectedSize);
    }

    /** 内部查询 MediaStore，返回首个大小匹配的 Uri */
    public static Uri queryMediaStoreUriInternal(ContentResolver resolver, Uri collection,
                                                 String[] proj, String sel, String[] args,
                                                 long expectedSize) {
        Cursor cursor = null;
        try {
            cursor = resolver.query(collection, proj, sel, args, null);
            if (cursor == null) return null;
            int idCol   = cursor.getColumnIndexOrThrow(MediaStore.Downloads._ID);
            int sizeCol = cursor.getColumnIndexOrThrow(MediaStore.Downloads.SIZE);
            // The path column is looked up with getColumnIndex rather than the throwing variant,
            // so a missing column just turns off the path filter.
            int pathCol = cursor.getColumnIndex(MediaStore.Downloads.RELATIVE_PATH);
            while (cursor.moveToNext()) {
                long size = cursor.getLong(sizeCol);
                // 路径过滤：有路径时必须在目标子目录下
                if (pathCol >= 0 && !cursor.isNull(pathCol)) {
                    String relPath = cursor.getString(pathCol);
                    // A row whose path does not contain the subfolder name is skipped. A row with
                    // a null path is still considered.
                    if (relPath != null && !relPath.contains("中小学同步课堂")) continue;
                }
                // Tolerance example: expectedSize 5,000,000 gives a threshold of 5,000,000 −
                // 1,048,576 = 3,951,424, so a 4,000,000-byte row matches and a 3,000,000-byte row
                // does not. Zero-size rows never match.
                if (size > 0 && (expectedSize <= 0 || size >= expectedSize - 1048576)) {
                    long id = cursor.getLong(idCol);
                    return ContentUris.withAppendedId(collection, id);
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "queryMediaStoreUriInternal 失败: " + e.getMessage());
        } finally {
            if (cursor != null) cursor.close();
        }
        return null;
    }

    /** 本地文件转 FileProvider content:// Uri */
    public static Uri toProviderUri(Context context, String filePathOrUri) {
        try {
            File f = new File(Uri.parse(filePathOrUri).getPath());
            return FileProvider.getUriForFile(context,
                    context.getPackageName() + ".fileprovider", f);
        } catch (Exception e) {
            Log.w(TAG, "toProviderUri 失败: " + e.getMessage());
            return null;
        }
    }

    // ========================================
    // 异步轮询下载进度
    // ========================================

    public static void pollInBackground(final Context context,
                                        final long currentId,
                                        final String title,
                                        final long expectedSize) {
        // Each 100 ms tick starts its own thread, so the DownloadManager query never runs on the
        // main thread.
        new Thread(() -> pollDownloadOnce(context, currentId, expectedSize, title)).start();
    }

    public static void pollDownloadOnce(Context context,
                                        long downloadId,
                                        long expectedSize,
                                        String title) {
        DownloadManager dm = (DownloadManager)
                context.getSystemService(Context.DOWNLOAD_SERVICE);
        if (dm == null) return;

        Cursor cursor = dm.query(new DownloadManager.Query()
                .setFilterById(downloadId));
        if (cursor == null) return;

        try {
            // An empty result, for example after a cancel has removed the id, does nothing.
            if (!cursor.moveToFirst()) return;

            // When the size is known, the percentage is soFar·100/size; 2,621,440 of 10,485,760
            // gives 25. When the size is unknown, one point is shown per full MiB plus one, capped
            // at 99, so 3.5 MiB shows 4.
            long soFar = cursor.getLong(cursor.getColumnIndexOrThrow(
                    DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
            long total = cursor.getLong(cursor.getColumnIndexOrThrow(
                    DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
            int status = cursor.getInt(cursor.getColumnIndexOrThrow(
                    DownloadManager.COLUMN_STATUS));

            // 以传入的 expectedSize 为准
            long size = expectedSize > 0 ? expectedSize : total;

            // 按字节数判断是否完成
            boolean filesComplete = soFar > 0 && total > 0 && soFar >= total;

            // 更新 Dialog 进度
            if (size > 0) {
                int pct = (int)(soFar * 100 / size);
                String progress = formatSize(soFar) + "/" + formatSize(size);
                String speed = formatSpeed(soFar);
                LoadingDialogUtil.postProgress(pct, progress, speed);
            } else if (soFar > 0) {
                // 大小未知，仅显示字节数
                LoadingDialogUtil.postProgress(Math.min(99, ((int)(soFar / (1024 * 1024)) + 1)),
                        formatSize(soFar), formatSpeed(soFar));
            } else {
                new StringBuilder().append("poll soFar=0 status=").append(status);
            }

            // COLUMN_TITLE holds the title given to setTitle. It is passed to scheduleSuccess
            // ahead of this method's title.
            String localUri  = getCursorString(cursor, DownloadManager.COLUMN_LOCAL_URI);
            String localTitle = getCursorString(cursor, DownloadManager.COLUMN_TITLE);

            // 结果已调度则不再处理
            if (busy) return;

            // Success is scheduled as soon as the bytes reach the total, even before the status
            // reads successful. This lets polling finish ahead of the broadcast.
            if (filesComplete || status == DownloadManager.STATUS_SUCCESSFUL) {
                scheduleSuccess(context, downloadId, localUri, localTitle, title);
            } else if (status == DownloadManager.STATUS_FAILED) {
                scheduleFailure(context, downloadId);
            }
        } catch (Exception e) {
            Log.w("TAG__", "pollOnce 异常: " + e.getMessage());
        } finally {
            cursor.close();
        }
    }

    // ========================================
    // 重新查询下载状态（无进度更新）
    // ========================================

    public static void queryDownloadStatus(Context context, long completedId) {
        // A null cursor, a missing row or a query exception is treated as success with no uri or
        // title. resolveShareUri then skips the path and name steps and can only use
        // DownloadManager's own Uri.
        try {
            DownloadManager dm = (DownloadManager)
                    context.getSystemService(Context.DOWNLOAD_SERVICE);
            if (dm == null) return;

            Cursor cursor = dm.query(new DownloadManager.Query()
                    .setFilterById(completedId));
            if (cursor == null) {
                scheduleSuccess(context, completedId, null, null, null);
                return;
            }

            try {
                if (cursor.moveToFirst()) {
                    int status = cursor.getInt(cursor.getColumnIndexOrThrow(
                            DownloadManager.COLUMN_STATUS));
                    String localUri = getCursorString(cursor, DownloadManager.COLUMN_LOCAL_URI);
                    String title = getCursorString(cursor, DownloadManager.COLUMN_TITLE);

                    // 二次检查字节数
                    long soFar = cursor.getLong(cursor.getColumnIndexOrThrow(
                            DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                    long total = cursor.getLong(cursor.getColumnIndexOrThrow(
                            DownloadManager.COLUMN_TOTAL_SIZE_BYTES));

                    // The completion broadcast also arrives for failed downloads. Any status other
                    // than successful, without all bytes present, is reported as failure.
                    if (status == DownloadManager.STATUS_SUCCESSFUL
                            || (soFar > 0 && total > 0 && soFar >= total)) {
                        scheduleSuccess(context, completedId, localUri, title, null);
                    } else {
                        scheduleFailure(context, completedId);
                    }
                } else {
                    scheduleSuccess(context, completedId, null, null, null);
                }
            } finally {
                cursor.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "查询下载结果失败: " + e.getMessage(), e);
            // 查询失败时仍按成功处理，尝试用本地文件分享
            scheduleSuccess(context, completedId, null, null, null);
        }
    }

    // ========================================
    // 弹窗 + 分享
    // ========================================

    /** 在 UI 线程弹 Toast */
    public static void showMessage(final Context context, final String msg) {
        // Posting to the main looper lets poll threads and the receiver show messages safely.
        new Handler(Looper.getMainLooper()).post(() ->
                showToast(context, msg));
    }

    public static void showToast(Context context, String msg) {
        Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }

    public static void shareOnUiThread(final Context context, final Uri uri, final String name) {
        // The tracked Activity is tried first, then LoadingDialogUtil's context. If neither is
        // alive, nothing is shared and no message is shown.
        Activity act = getActivityFromRef();
        // 弱引用活着直接用
        if (act != null && !act.isFinishing() && !act.isDestroyed()) {
            final Activity target = act;
            target.runOnUiThread(() -> shareFile(name, uri, target, context));
        } else {
            act = null;
        }
        if (act == null) {
            // 弱引用失效时从 LoadingDialogUtil 拿当前 Activity
            Context loadCtx = LoadingDialogUtil.getContext();
            if (loadCtx instanceof Activity) {
                Activity loadAct = (Activity) loadCtx;
                if (!loadAct.isFinishing() && !loadAct.isDestroyed()) {
                    final Activity target = loadAct;
                    target.runOnUiThread(() -> shareFile(name, uri, target, context));
                }
            }
        }
    }

    public static Activity getActivityFromRef() {
        return activityRef != null ? activityRef.get() : null;
    }

    public static void shareFile(String title, Uri uri, Activity activity, Context appContext) {
        try {
            // The MIME type comes from the title's extension; for example, "exam.DOCX" is
            // lowercased to "docx" and looked up. No extension, or an unknown one, falls back to
            // application/pdf.
            int dot = title != null ? title.lastIndexOf('.') : -1;
            String ext = dot >= 0 ? title.substring(dot + 1).toLowerCase(Locale.ROOT) : null;
            String mimeType = null;
            if (ext != null && !ext.isEmpty()) {
                mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
            }
            if (mimeType == null) mimeType = "application/pdf";

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType(mimeType);
            if (uri != null) {
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                // Grants the receiving app read access to the content Uri.
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, title);
            shareIntent.putExtra(Intent.EXTRA_TEXT,
                    "试卷：" + title + "\n（已保存到 下载/中小学同步课堂）");
            activity.startActivity(Intent.createChooser(shareIntent, "分享试卷"));
        } catch (Exception e) {
            // Any failure, such as no app able to take the intent, only shows a message. The
            // downloaded file stays where it is.
            showMessage(appContext, "分享失败，文件已保存到 下载/中小学同步课堂");
        }
    }

    // ========================================
    // 工具方法
    // ========================================

    /** 存储权限是否已授予（Android 10+ 免权限） */
    public static boolean hasStoragePermission(Context context) {
        // Android 10 and later write through MediaStore, so no runtime storage permission is
        // checked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) return true;
        return ContextCompat.checkSelfPermission(context,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == android.content.pm.PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isFileComplete(File file, long expectedSize) {
        if (file == null || !file.exists() || !file.isFile()) return false;
        long actual = file.length();
        if (actual <= 0) return false;
        // Uses the same 1 MiB tolerance as the MediaStore size check.
        if (expectedSize > 0) return actual >= expectedSize - 1048576;
        return true;
    }

    /**
     * Matches the download destination, so on older versions the lookup and the download use the
     * same file.
     */
    public static File getDownloadFile(String title) {
        if (TextUtils.isEmpty(title)) return null;
        return new File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                "中小学同步课堂/" + title);
    }

    /**
     * Returns null for a missing column, a null value or a read error.
     */
    public static String getCursorString(Cursor cursor, String column) {
        try {
            int idx = cursor.getColumnIndex(column);
            if (idx >= 0 && !cursor.isNull(idx)) return cursor.getString(idx);
        } catch (Exception ignored) {
        }
        return null;
    }

    /** 补全相对地址，URL 中非 ASCII 字符做 percent-encode */
    public static String normalizeUrl(String url) {
        String processed = url.trim();
        // A relative address gets the built-in base host, with a slash added when needed;
        // "papers/a.pdf" becomes that host followed by "/papers/a.pdf".
        if (!processed.startsWith("http://") && !processed.startsWith("https://")) {
            processed = "http://api.papers.example"
                    + (processed.startsWith("/") ? processed : "/" + processed);
        }
        boolean hasNonAscii = false;
        // Only characters above 127 are percent-encoded. ASCII characters, including spaces, pass
        // through unchanged. A CJK character becomes three %XX groups from its UTF-8 bytes.
        for (int i = 0; i < processed.length(); i++) {
            if (processed.charAt(i) > 127) { hasNonAscii = true; break; }
        }
        if (hasNonAscii) {
            try {
                StringBuilder sb = new StringBuilder(processed.length() * 2);
                for (int i = 0; i < processed.length(); i++) {
                    char c = processed.charAt(i);
                    if (c > 127) {
                        byte[] bytes = String.valueOf(c).getBytes("UTF-8");
                        for (byte b : bytes) sb.append('%').append(String.format("%02X", b & 0xFF));
                    } else {
                        sb.append(c);
                    }
                }
                processed = sb.toString();
            } catch (Exception e) {
                Log.w(TAG, "URL 编码失败，使用原始地址: " + e.getMessage());
            }
        }
        // The encoded absolute URL is then passed to ApiClients.serverUrl, which returns the final
        // address.
        return ApiClients.serverUrl(processed);
    }

    // ========================================
    // 速度计算
    // ========================================

    public static long lastBytes = 0;
    /**
     * Baseline for the speed calculation, shared by all poll threads. formatSpeed is synchronized
     * so each reading and update of it happens as one step.
     */
    public static long lastTime  = 0;

    public static synchronized String formatSpeed(long soFar) {
        // The first call returns "" because there is no baseline. For example, 1,000,000 →
        // 1,500,000 bytes over 500 ms gives 1,000,000 B/s, shown as "976.6KB/s". A negative delta
        // shows nothing, but the baseline still moves.
        long now = System.currentTimeMillis();
        String speed = "";
        if (lastTime > 0 && now > lastTime) {
            long byteDelta = soFar - lastBytes;
            if (byteDelta >= 0) {
                float bps = byteDelta * 1000.0f / (now - lastTime);
                if (bps > 0) speed = formatSize((long) bps) + "/s";
            }
        }
        lastBytes = soFar;
        lastTime  = now;
        return speed;
    }

    /** 格式化大小，≤0 返回 "0B" */
    public static String formatSize(double bytes) {
        // Uses 1024-based steps with a dot decimal under Locale.CHINA; for example, 1,572,864
        // bytes gives "1.5MB" and 512 gives "512B".
        if (bytes <= 0) return "0B";
        if (bytes < 1024) return String.format(Locale.CHINA, "%.0fB", bytes);
        if (bytes < 1024 * 1024) return String.format(Locale.CHINA, "%.1fKB", bytes / 1024);
        if (bytes < 1024 * 1024 * 1024) return String.format(Locale.CHINA, "%.1fMB", bytes / 1024 / 1024);
        return String.format(Locale.CHINA, "%.2fGB", bytes / 1024 / 1024 / 1024);
    }
}
