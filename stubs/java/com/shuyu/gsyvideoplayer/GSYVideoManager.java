// Stand-in for GSYVideoPlayer (not served): the one media player shared by all player views; the view that started
// the current video receives its events.
package com.shuyu.gsyvideoplayer;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Message;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;

import com.shuyu.gsyvideoplayer.model.VideoOptionModel;
import com.shuyu.gsyvideoplayer.player.PlayerFactory;
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoViewBridge;

import java.util.ArrayList;

import tv.danmaku.ijk.media.exo2.Exo2PlayerManager;
import tv.danmaku.ijk.media.player.IMediaPlayer;

public class GSYVideoManager implements GSYVideoViewBridge {

    /** What the player view that owns the current video hears. */
    public interface Listener {
        void onPrepared();

        void onAutoCompletion();

        void onError(String message);

        void onBuffering(boolean buffering);

        void onVideoSizeChanged();

        /** The video was released or taken over by another view. */
        void onVideoReset();
    }

    private static GSYVideoManager instance;

    private Exo2PlayerManager playerManager;
    private IMediaPlayer mediaPlayer;
    private Listener listener;
    private Surface surface;
    private int videoWidth;
    private int videoHeight;

    public static synchronized GSYVideoManager instance() {
        if (instance == null) {
            instance = new GSYVideoManager();
        }
        return instance;
    }

    /** Releases the current video and resets the view that played it. */
    public static void releaseAllVideos() {
        GSYVideoManager manager = instance();
        Listener old = manager.listener;
        manager.listener = null;
        manager.releaseMediaPlayer();
        if (old != null) {
            old.onVideoReset();
        }
    }

    /** Leaves window fullscreen if the activity of context shows a fullscreen player; true when it did. */
    public static boolean backFromWindowFull(Context context) {
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (!(context instanceof Activity)) {
            return false;
        }
        ViewGroup content = ((Activity) context).findViewById(android.R.id.content);
        View full = content == null ? null : content.findViewWithTag(GSYBaseVideoPlayer.FULLSCREEN_TAG);
        if (full instanceof GSYBaseVideoPlayer) {
            ((GSYBaseVideoPlayer) full).clearFullscreen();
            return true;
        }
        return false;
    }

    /** Starts loading url for listener, dropping any earlier video. */
    public void prepare(Context context, String url, boolean looping, float speed, final Listener newListener) {
        Listener old = listener;
        listener = null;
        releaseMediaPlayer();
        if (old != null && old != newListener) {
            old.onVideoReset();
        }
        listener = newListener;
        playerManager = PlayerFactory.getPlayManager();
        Message msg = Message.obtain();
        msg.obj = url;
        msg.arg1 = looping ? 1 : 0;
        // This stub passes the player manager an empty option list and a null cache manager, so no
        // player options or caching apply here, whereas GSYVideoPlayer hands initVideoPlayer its
        // configured option list and cache manager.
        playerManager.initVideoPlayer(context.getApplicationContext(), msg, new ArrayList<VideoOptionModel>(), null);
        final IMediaPlayer player = playerManager.getMediaPlayer();
        mediaPlayer = player;
        player.setSpeed(speed);
        player.setListener(new IMediaPlayer.Listener() {
            @Override
            public void onPrepared() {
                if (mediaPlayer == player && listener != null) {
                    listener.onPrepared();
                }
            }

            @Override
            public void onCompletion() {
                if (mediaPlayer == player && listener != null) {
                    listener.onAutoCompletion();
                }
            }

            @Override
            public void onError(String message) {
                if (mediaPlayer == player && listener != null) {
                    listener.onError(message);
                }
            }

            @Override
            public void onBuffering(boolean buffering) {
                if (mediaPlayer == player && listener != null) {
                    listener.onBuffering(buffering);
                }
            }

            @Override
            public void onVideoSizeChanged(int width, int height) {
                videoWidth = width;
                videoHeight = height;
                if (mediaPlayer == player && listener != null) {
                    listener.onVideoSizeChanged();
                }
            }
        });
        player.setSurface(surface);
        player.prepareAsync();
    }

    public Listener getListener() {
        return listener;
    }

    /** Moves the current video's events to another view (window fullscreen and back). */
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setSurface(Surface surface) {
        this.surface = surface;
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
        }
    }

    public void start() {
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }
    }

    public void pause() {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
    }

    public void seekTo(long positionMs) {
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(positionMs);
        }
    }

    public void setSpeed(float speed) {
        if (mediaPlayer != null) {
            mediaPlayer.setSpeed(speed);
        }
    }

    public long getDuration() {
        return mediaPlayer == null ? 0 : mediaPlayer.getDuration();
    }

    @Override
    public long getCurrentPosition() {
        return mediaPlayer == null ? 0 : mediaPlayer.getCurrentPosition();
    }

    @Override
    public int getVideoWidth() {
        return videoWidth;
    }

    @Override
    public int getVideoHeight() {
        return videoHeight;
    }

    private void releaseMediaPlayer() {
        if (playerManager != null) {
            playerManager.release();
            playerManager = null;
        }
        mediaPlayer = null;
        videoWidth = 0;
        videoHeight = 0;
    }
}
