/*
 * Detects screen casting by scanning the device's non-default displays and keeps the result in
 * static state. init registers a display listener on a main-thread handler and seeds the cached
 * value. Each later add, change or remove event rescans through updateCastingState, which notifies
 * registered listeners only when the boolean flips. isCasting returns that cached value, and false
 * until init has registered. A display counts as casting if it has the presentation flag or its
 * lowercased name contains any keyword.
 */
package com.fenvorix.spk.utils;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Display;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 投屏检测工具
 */
public class ScreenCastHelper {

    private static final String TAG = "ScreenCastHelper";


    public interface CastListener {
        /**
         * 投屏状态发生变化
         *
         * @param casting true 表示当前正在投屏，false 表示没有投屏
         */
        void onCastingChanged(boolean casting);
    }

    // ================= Display 投屏特征 =================
    /**
     * 常见投屏/投影相关关键字（小写）
     */
    public static final String[] CAST_KEYWORDS = {
            "miracast", "wireless", "cast", "dongle",
            "hdmi", "projector", "virtual", "presentation",
            "msc", "screencast", "screensharing", "airplay",
            "smartview", "hdc", "screenmirror", "androiddisplay",
            "samsung", "sony", "hisense", "tcl", "skyworth",
            "midea", "changhong", "konka", "letv", "boe",
            "iphone", "ipad"
    };

    // ================= 状态缓存与监听 =================
    public static DisplayManager displayManager;
    public static boolean registered = false;
    /**
     * Written from init and from display callbacks delivered on the main-thread handler, and read
     * without locking by isCasting.
     */
    public static volatile boolean casting = false;

    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Guarded by its own monitor; add and remove lock it, and updateCastingState copies it under
     * that lock before calling out.
     */
    public static final List<CastListener> listeners = new ArrayList<>();

    public static final DisplayManager.DisplayListener displayListener = new DisplayManager.DisplayListener() {
        @Override
        public void onDisplayAdded(int displayId) {
            onDisplayEvent();
        }

        @Override
        public void onDisplayChanged(int displayId) {
            onDisplayEvent();
        }

        @Override
        public void onDisplayRemoved(int displayId) {
            onDisplayEvent();
        }
    };

    /**
     * 初始化：注册 Display 监听，计算并缓存当前投屏状态。 可以重复调用，内部会避免重复注册。
     */
    public static synchronized void init(Context context) {
        // registered becomes true only after a successful registration, so an init that hit a null
        // DisplayManager or threw can be retried.
        if (registered) {
            return;
        }
        try {
            DisplayManager dm = (DisplayManager) context.getApplicationContext()
                    .getSystemService(Context.DISPLAY_SERVICE);
            // Stored before the null check, so when it is null computeCasting returns false.
            displayManager = dm;
            if (dm == null) {
                Log.w(TAG, "init: DisplayManager 为空，投屏检测不可用");
                return;
            }
            dm.registerDisplayListener(displayListener, mainHandler);
            registered = true;
            // Seeds the cache directly, so listeners get no callback for the initial value.
            casting = computeCasting();
        } catch (Throwable t) {
            Log.w(TAG, "init 失败", t);
        }
    }

    /**
     * 返回当前是否处于投屏状态（使用缓存值，不会重新扫描系统）
     */
    public static boolean isCasting() {
        if (!registered) {
            return false;
        }
        return casting;
    }

    /**
     * 注册投屏状态监听器
     */
    public static void addListener(CastListener listener) {
        if (listener == null) return;
        synchronized (listeners) {
            // Duplicates are ignored, so each listener receives one callback per change.
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    /**
     * 移除投屏状态监听器
     */
    public static void removeListener(CastListener listener) {
        if (listener == null) return;
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    public static void onDisplayEvent() {
        updateCastingState();
    }

    /**
     * 更新缓存的投屏状态，并在发生变化时通知监听器。
     */
    public static void updateCastingState() {
        boolean newState = computeCasting();
        boolean old = casting;
        // For example, if a display named "Wireless Display" appears while casting is false,
        // newState is true and every listener gets onCastingChanged(true); a later event with the
        // same result returns here.
        if (newState == old) {
            return;
        }
        casting = newState;
        // 拷贝一份 listeners，避免回调中修改导致并发问题
        final List<CastListener> snapshot;
        synchronized (listeners) {
            snapshot = new ArrayList<>(listeners);
        }
        for (CastListener l : snapshot) {
            // Each callback is caught separately, so one failing listener does not stop the rest
            // from being called.
            try {
                l.onCastingChanged(newState);
            } catch (Throwable t) {
                Log.w(TAG, "投屏回调异常", t);
            }
        }
    }

    /**
     * 扫描当前所有 Display，判断是否存在“投屏/投影 Display”。
     *
     * @return true 表示当前认为处于投屏状态
     */
    public static boolean computeCasting() {
        DisplayManager dm = displayManager;
        if (dm == null) {
            return false;
        }
        try {
            // Returns at the first matching display; a Throwable during the scan is logged and
            // treated as not casting.
            for (Display d : dm.getDisplays()) {
                if (d == null) {
                    continue;
                }
                int id = d.getDisplayId();
                // 默认屏一般是 DEFAULT_DISPLAY，这里排除
                if (id == Display.DEFAULT_DISPLAY) {
                    continue;
                }
                // 先根据 flags 做一次结构特征判断
                int flags = d.getFlags();
                boolean isPresentationFlag = (flags & Display.FLAG_PRESENTATION) != 0;
                if (isPresentationFlag) {
                    return true;
                }
                // 再根据名称做一次关键字匹配
                String name = d.getName();
                if (name != null && containsCastKeyword(name)) {
                    return true;
                }
            }
        } catch (Throwable t) {
            Log.w(TAG, "computeCasting 失败", t);
        }
        return false;
    }


    public static boolean containsCastKeyword(String name) {
        // Locale.ROOT keeps lowercasing independent of the device locale, so in a Turkish locale
        // "MIRACAST" still becomes "miracast" rather than getting a dotless i.
        String lower = name.toLowerCase(Locale.ROOT);
        for (String k : CAST_KEYWORDS) {
            if (lower.contains(k)) {
                return true;
            }
        }
        return false;
    }
}
