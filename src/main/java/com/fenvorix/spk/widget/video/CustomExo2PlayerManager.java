/*
 * Builds the player through the parent manager and then, when the created player is the
 * ExoPlayer-backed one, replaces its load control with one tuned for longer buffering.
 */
package com.fenvorix.spk.widget.video;

import android.content.Context;
import android.os.Message;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.shuyu.gsyvideoplayer.cache.ICacheManager;
import com.shuyu.gsyvideoplayer.model.VideoOptionModel;

import java.util.List;

import tv.danmaku.ijk.media.exo2.Exo2PlayerManager;
import tv.danmaku.ijk.media.exo2.IjkExo2MediaPlayer;
import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 自定义Exo2内核管理器
 */
public class CustomExo2PlayerManager extends Exo2PlayerManager {
    /*
      播放器的缓冲时长策略
     */
    /**
     * 最小缓冲时长
     */
    private static final int MIN_BUFFER_MS = 20_000;
    /**
     * 最大缓冲时长
     */
    private static final int MAX_BUFFER_MS = 50_000;
    /*
      默认缓冲时长
     */
    private static final int BUFFER_FOR_PLAYBACK_MS = 1_000;
    private static final int BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_MS = 2_500;

    public CustomExo2PlayerManager() {
    }

    @Override
    public void initVideoPlayer(Context context, Message msg, List<VideoOptionModel> optionModelList, ICacheManager cacheManager) {
        super.initVideoPlayer(context, msg, optionModelList, cacheManager);
        // This must follow the super call, which creates the player; any other player type keeps
        // the parent's default load control.
        IMediaPlayer mediaPlayer = this.getMediaPlayer();
        // 单独设置 Exo2 的 LoadControl
        if (mediaPlayer instanceof IjkExo2MediaPlayer) {
            IjkExo2MediaPlayer exoMediaPlayer = (IjkExo2MediaPlayer) mediaPlayer;
            // Playback buffers at least 20 s ahead and up to 50 s, starts once 1 s is buffered,
            // and resumes after a stall once 2.5 s is buffered. With the byte target unset and
            // time prioritized, the buffered duration rather than the byte size decides when
            // loading continues.
            DefaultLoadControl loadControl = new DefaultLoadControl.Builder()
                    .setAllocator(new DefaultAllocator(true, C.DEFAULT_BUFFER_SEGMENT_SIZE))
                    .setBufferDurationsMs(MIN_BUFFER_MS, MAX_BUFFER_MS,
                            BUFFER_FOR_PLAYBACK_MS, BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_MS)
                    .setTargetBufferBytes(C.LENGTH_UNSET)
                    .setPrioritizeTimeOverSizeThresholds(true)
                    .build();
            // 设置加载控制
            exoMediaPlayer.setLoadControl(loadControl);
        }
    }


}
