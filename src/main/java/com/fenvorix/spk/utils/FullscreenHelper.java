/*
 * Switches a host activity between landscape and portrait for a video player and records the
 * requested mode in the fullscreen flag. toggleFullscreen and exitFullscreen set the orientation,
 * update the player's fullscreen button icon and then the flag; the orientation-named methods
 * further down delegate to them. The activity is held weakly, so after release, or once the
 * activity is collected, toggling and exiting return early.
 */
package com.fenvorix.spk.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;

import java.lang.ref.WeakReference;

/**
 * 视频播放器全屏/竖屏切换辅助类
 */
public class FullscreenHelper {
    /** 用弱引用持有 Activity，避免泄漏。 */
    public final WeakReference<Activity> activityRef;
    public final GSYBaseVideoPlayer player;
    /**
     * Picks the branch in toggleFullscreen; in this class it is written only through
     * setFullscreen, which setLandscape also uses without touching orientation or icons.
     */
    public boolean fullscreen = false;


    public FullscreenHelper(Activity activity, GSYBaseVideoPlayer player) {
        this.activityRef = new WeakReference<>(activity);
        this.player = player;
    }

    public void onInfoChanged(boolean ignore) {
    }

    public void onStart() {

    }

    public void onPlayStateChanged(boolean playing) {

    }

    /** 切换全屏/竖屏：设屏幕方向、更新播放器按钮图标及内部 fullscreen 状态。 */
    public void toggleFullscreen() {
        Activity activity = activityRef.get();
        if (activity == null) return;
        // A player that reports vertical fullscreen from its video size is left in its current
        // orientation, and the flag is not changed.
        if (player != null && player.isVerticalFullByVideoSize()) {
            return;
        }

        if (!fullscreen) {
            // 由竖屏切换到横屏
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

            if (player != null && player.getFullscreenButton() != null) {
                player.getFullscreenButton().setImageResource(player.getShrinkImageRes());
            }

            setFullscreen(true);
        } else {
            // 由横屏切换到竖屏
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            if (player != null && player.getFullscreenButton() != null) {
                // The icon follows the player's own fullscreen state rather than this helper's
                // flag, so a player still in its fullscreen window keeps the shrink icon.
                if (player.isIfCurrentIsFullscreen()) {
                    player.getFullscreenButton().setImageResource(player.getShrinkImageRes());
                } else {
                    player.getFullscreenButton().setImageResource(player.getEnlargeImageRes());
                }
            }

            setFullscreen(false);
        }
    }

    /** 强制退出全屏并切回竖屏；仅当当前为全屏时生效。 */
    public void exitFullscreen() {
        Activity activity = activityRef.get();
        // Does nothing unless the flag says fullscreen; it skips the vertical-video check and sets
        // the enlarge icon whatever the player's own state.
        if (activity == null || !fullscreen) return;
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        if (player != null && player.getFullscreenButton() != null) {
            player.getFullscreenButton().setImageResource(player.getEnlargeImageRes());
        }

        setFullscreen(false);
    }

    public int getFullscreenState() {
        return fullscreen ? 1 : 0;
    }

    public void setFullscreen(boolean fullscreen) {
        this.fullscreen = fullscreen;
    }

    // ---- orientation calls of ui.video_play.VideoModeActivity ----

    /** false while the screen is locked or the player is inline: no automatic turning. */
    public boolean enabled = true;
    public boolean paused = false;

    public void setEnable(boolean enabled) {
        this.enabled = enabled;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    /** 1 in landscape (fullscreen), 0 otherwise. */
    public int getLandscapeState() {
        return getFullscreenState();
    }

    public void toggleOrientation() {
        toggleFullscreen();
    }

    public void backToPortrait() {
        exitFullscreen();
    }

    /** The activity's orientation changed to landscape (true) or portrait. */
    public void setLandscape(boolean landscape) {
        // Only syncs the flag with an orientation change that has already happened; the next
        // toggle then takes the opposite branch.
        setFullscreen(landscape);
    }

    public void release() {
        activityRef.clear();
    }
}
