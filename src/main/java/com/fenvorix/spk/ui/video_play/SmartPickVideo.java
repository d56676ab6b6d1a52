package com.fenvorix.spk.ui.video_play;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.View;

import com.fenvorix.spk.widget.video.GSYPlayerView;
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * The video screens' player: GSYPlayerView with a URL list (the first URL is the one set up), its play state as the
 * screens ask for it, surface readiness and a callback on video size changes.
 */
public class SmartPickVideo extends GSYPlayerView {

    private List<String> mUrlList = new ArrayList<>();
    private boolean surfaceReady;
    private Runnable videoSizeChangedCallback;

    public SmartPickVideo(Context context) {
        super(context);
    }

    public SmartPickVideo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public List<String> getmUrlList() {
        return mUrlList;
    }

    /** Sets up the first URL of the list. */
    public boolean setUp(boolean cacheWithPlay, String title) {
        return setUp(mUrlList.isEmpty() ? "" : mUrlList.get(0), cacheWithPlay, title);
    }

    public View getStart() {
        return mStartButton;
    }

    /** Playing or buffering. */
    public boolean onPlay() {
        return isPlayingState();
    }

    public boolean isPlayingState() {
        return mCurrentState == CURRENT_STATE_PLAYING || mCurrentState == CURRENT_STATE_PLAYING_BUFFERING_START;
    }

    /** Has a playback position: playing, buffering or paused. */
    public boolean isPlay() {
        return isPlayingState() || isPause();
    }

    public boolean isPause() {
        return mCurrentState == CURRENT_STATE_PAUSE;
    }

    public boolean isBuffering() {
        return mCurrentState == CURRENT_STATE_PLAYING_BUFFERING_START;
    }

    public boolean isSurfaceReady() {
        return surfaceReady;
    }

    public void resetSurfaceReady() {
        surfaceReady = false;
    }

    @Override
    public void onSurfaceAvailable(Surface surface) {
        super.onSurfaceAvailable(surface);
        surfaceReady = true;
    }

    public void setOnVideoSizeChangedCallback(Runnable callback) {
        videoSizeChangedCallback = callback;
    }

    @Override
    protected void onVideoSizeChanged() {
        super.onVideoSizeChanged();
        if (videoSizeChangedCallback != null) {
            videoSizeChangedCallback.run();
        }
    }

    @Override
    public void cloneParams(GSYBaseVideoPlayer from, GSYBaseVideoPlayer to) {
        super.cloneParams(from, to);
        ((SmartPickVideo) to).mUrlList = new ArrayList<>(((SmartPickVideo) from).mUrlList);
        ((SmartPickVideo) to).videoSizeChangedCallback = ((SmartPickVideo) from).videoSizeChangedCallback;
    }
}
