/*
 * Polls a player probe on the main thread every two seconds and, once buffering has lasted past
 * the timeout, asks the caller to recover, giving up after a set number of attempts. The check
 * runnable keeps the buffering start time and the attempt count as shared state: start() schedules
 * it, each run schedules the next one, and stop() removes it. The attempt count survives stop()
 * and start(), and only reset() clears it, so a caller that wants a fresh budget calls reset().
 * Once the count reaches the limit, the runnable stops scheduling itself, and only another start()
 * resumes polling.
 */
package com.fenvorix.spk.widget.video;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * BufferingWatchdog
 * <p>
 * 看门狗：监控播放器缓冲状态，缓冲超过阈值时自动重试。
 * <p>
 * 工作逻辑：
 * 1. 每隔固定周期(默认2秒)检查一次
 * 2. 如果处于缓冲中且持续时间 >= 阈值(默认15秒) -> 认为需要恢复
 * 3. 触发 onRecover 回调，由上层实现具体的恢复逻辑
 * 4. 如果累计尝试次数 >= 最大次数(默认3次) -> 停止看门狗，避免反复折腾
 * <p>
 * 使用方式：先 start() 开始检测，退出时 stop()。
 */
public class BufferingWatchdog {

    public static final int DEFAULT_TIMEOUT_MS = 15_000;
    public static final int DEFAULT_MAX_RECOVER = 3;
    private static final long CHECK_INTERVAL_MS = 2_000;
    private static final String TAG = "BufferingWatchdog";

    // ===== 回调：缓冲恢复动作（由调用方实现） =====
    public interface RecoverCallback {
        /**
         * @param attempt 第几次恢复尝试（从1开始）
         */
        void onRecover(int attempt);
    }

    // ===== 播放器状态探测器 =====
    public interface PlayerProbe {
        /**
         * 是否处于缓冲状态
         */
        boolean isBuffering();

    }

    private final PlayerProbe mProbe;
    private final RecoverCallback mCallback;

    // ===== 可配置参数 =====
    /**
     * 缓冲持续超过此时长(毫秒)触发恢复
     */
    private final int mTimeoutMs;
    /**
     * 最大恢复次数
     */
    private final int mMaxRecover;

    // ===== 状态 =====
    /**
     * 本轮缓冲开始时间戳(毫秒)，0=未处于缓冲
     */
    private long mBufferingStartTs = 0;
    /**
     * 已尝试恢复的次数
     */
    private int mRecoverCount = 0;
    /**
     * Bound to the main looper, so probe calls and onRecover always run on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private final Runnable mCheckRunnable = new Runnable() {
        @Override
        public void run() {
            if (mProbe.isBuffering()) {
                // The start time is taken at the first poll that sees buffering, so buffering that
                // began between polls is counted up to two seconds late. Example with the
                // defaults: buffering is first seen at 0 ms, the polls at about 2000 through 14000
                // ms stay below 15000, and recovery fires at the poll near 16000 ms.
                if (mBufferingStartTs == 0) {
                    // 刚进入缓冲，记录起始时间
                    mBufferingStartTs = System.currentTimeMillis();
                }
                final long duration = System.currentTimeMillis() - mBufferingStartTs;
                if (duration >= mTimeoutMs) {
                    if (mRecoverCount >= mMaxRecover) {
                        // 已达上限，停止看门狗，避免无限折腾
                        Log.w(TAG, "已达恢复次数上限，停止看门狗，需用户退出重进");
                        return;
                    }
                    mRecoverCount++;
                    Log.w(TAG, "缓冲超过 " + mTimeoutMs + "ms 未恢复，第 " + mRecoverCount + "/"
                            + mMaxRecover + " 次自动恢复");
                    // 重置计时器，准备下一轮
                    mBufferingStartTs = 0;
                    // 触发恢复
                    mCallback.onRecover(mRecoverCount);
                }
            } else {
                // 非缓冲状态：清除计时器
                mBufferingStartTs = 0;
            }
            // 继续下一轮检测
            mHandler.postDelayed(this, CHECK_INTERVAL_MS);
        }
    };

    public BufferingWatchdog(PlayerProbe probe, RecoverCallback callback) {
        this(probe, callback, DEFAULT_TIMEOUT_MS, DEFAULT_MAX_RECOVER);
    }

    public BufferingWatchdog(PlayerProbe probe, RecoverCallback callback, int timeoutMs, int maxRecover) {
        this.mProbe = probe;
        this.mCallback = callback;
        this.mTimeoutMs = timeoutMs;
        this.mMaxRecover = maxRecover;
    }

    public void reset() {
        this.mBufferingStartTs = 0;
        this.mRecoverCount = 0;
    }

    /**
     * 启动看门狗，开始循环检测
     */
    public void start() {
        mBufferingStartTs = 0;
        mHandler.removeCallbacks(mCheckRunnable);
        mHandler.postDelayed(mCheckRunnable, CHECK_INTERVAL_MS);
    }

    /**
     * 停止看门狗，释放资源
     */
    public void stop() {
        mHandler.removeCallbacks(mCheckRunnable);
        mBufferingStartTs = 0;
    }

}
