// Stand-in for GSYVideoPlayer (not served): a player view. It inflates the subclass's getLayoutId() and finds its parts
// by id name in the app's resources (surface_container, thumb, start, title, back, fullscreen, progress, current,
// total, layout_bottom, loading, lock_screen; missing ones are skipped), plays the url through GSYVideoManager
// (ExoPlayer) on a TextureView or SurfaceView, reports state to the GSYSampleCallBack, and opens window fullscreen or
// small-window copies of itself. Touch gestures (volume, brightness, seek by swipe), caching and audio-focus handling
// are not part of the stand-in.
package com.shuyu.gsyvideoplayer.video.base;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack;
import com.shuyu.gsyvideoplayer.listener.LockClickListener;
import com.shuyu.gsyvideoplayer.utils.GSYVideoType;

import java.util.Locale;

/**
 * One player at a time drives the shared GSYVideoManager: the one whose mediaListener the manager
 * currently holds. Media events move that player through the state constants. A window copy takes
 * over the listener and the render surface until clearFullscreen hands them back.
 */
public abstract class GSYBaseVideoPlayer extends FrameLayout {

    /** Tag of the window fullscreen copy inside the activity's content view. */
    public static final String FULLSCREEN_TAG = "gsy_fullscreen_player";
    private static final String SMALL_TAG = "gsy_small_player";

    public static final int CURRENT_STATE_NORMAL = 0;
    public static final int CURRENT_STATE_PREPAREING = 1;
    public static final int CURRENT_STATE_PLAYING = 2;
    public static final int CURRENT_STATE_PLAYING_BUFFERING_START = 3;
    public static final int CURRENT_STATE_PAUSE = 5;
    public static final int CURRENT_STATE_AUTO_COMPLETE = 6;
    public static final int CURRENT_STATE_ERROR = 7;

    protected Context mContext;
    /** -1 until setUp(). */
    protected int mCurrentState = -1;
    protected String mUrl = "";
    protected String mTitle = "";
    protected float mSpeed = 1f;
    protected boolean mLooping;
    protected boolean mThumbPlay;
    protected int mDismissControlTime = 2500;
    protected boolean mIsTouchWiget = true;
    protected boolean mIfCurrentIsFullscreen;
    protected boolean mRotateWithSystem = true;
    protected boolean mLockCurScreen;

    // Options set by GSYVideoOptionBuilder.
    public boolean mAutoFullWithSize;
    public boolean mRotateViewAuto = true;
    public boolean mLockLand;
    public boolean mShowFullAnimation = true;
    public boolean mNeedLockFull;
    public boolean mCacheWithPlay;
    public boolean mReleaseWhenLossAudio = true;
    public GSYSampleCallBack mVideoAllCallBack;
    public LockClickListener mLockClickListener;

    protected ViewGroup mTextureViewContainer;
    protected View mStartButton;
    protected TextView mTitleTextView;
    protected ImageView mBackButton;
    protected ImageView mFullscreenButton;
    protected ViewGroup mThumbImageViewLayout;
    protected SeekBar mProgressBar;
    protected TextView mCurrentTimeTextView;
    protected TextView mTotalTimeTextView;
    protected ViewGroup mBottomContainer;
    protected View mLoadingProgressBar;
    protected ImageView mLockScreen;

    private View renderView;
    private Surface surface;
    private GSYBaseVideoPlayer owner;
    private boolean seeking;

    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            if (mCurrentState == CURRENT_STATE_PLAYING || mCurrentState == CURRENT_STATE_PLAYING_BUFFERING_START) {
                postDelayed(this, 500);
            }
        }
    };

    private final Runnable hideControlTask = () -> {
        if (mCurrentState == CURRENT_STATE_PLAYING) {
            setViewShowState(mBottomContainer, INVISIBLE);
        }
    };

    private final GSYVideoManager.Listener mediaListener = new GSYVideoManager.Listener() {
        @Override
        public void onPrepared() {
            if (mCurrentState != CURRENT_STATE_PREPAREING) {
                return;
            }
            GSYVideoManager.instance().start();
            setStateAndUi(CURRENT_STATE_PLAYING);
            if (mVideoAllCallBack != null) {
                mVideoAllCallBack.onPrepared(mUrl, mTitle, GSYBaseVideoPlayer.this);
            }
        }

        @Override
        public void onAutoCompletion() {
            setStateAndUi(CURRENT_STATE_AUTO_COMPLETE);
            if (mVideoAllCallBack != null) {
                mVideoAllCallBack.onAutoComplete(mUrl, mTitle, GSYBaseVideoPlayer.this);
            }
        }

        @Override
        public void onError(String message) {
            setStateAndUi(CURRENT_STATE_ERROR);
            if (mVideoAllCallBack != null) {
                mVideoAllCallBack.onPlayError(mUrl, mTitle, GSYBaseVideoPlayer.this);
            }
        }

        @Override
        public void onBuffering(boolean buffering) {
            if (buffering && mCurrentState == CURRENT_STATE_PLAYING) {
                setStateAndUi(CURRENT_STATE_PLAYING_BUFFERING_START);
            } else if (!buffering && mCurrentState == CURRENT_STATE_PLAYING_BUFFERING_START) {
                setStateAndUi(CURRENT_STATE_PLAYING);
            }
        }

        @Override
        public void onVideoSizeChanged() {
            GSYBaseVideoPlayer.this.onVideoSizeChanged();
        }

        @Override
        public void onVideoReset() {
            setStateAndUi(CURRENT_STATE_NORMAL);
        }
    };

    public GSYBaseVideoPlayer(Context context) {
        super(context);
        init(context);
    }

    public GSYBaseVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /** The player's layout; it holds the parts named in the header comment. */
    public abstract int getLayoutId();

    protected void init(Context context) {
        mContext = context;
        View.inflate(context, getLayoutId(), this);
        mTextureViewContainer = find("surface_container");
        mStartButton = find("start");
        mTitleTextView = find("title");
        mBackButton = find("back");
        mFullscreenButton = find("fullscreen");
        mThumbImageViewLayout = find("thumb");
        mProgressBar = find("progress");
        mCurrentTimeTextView = find("current");
        mTotalTimeTextView = find("total");
        mBottomContainer = find("layout_bottom");
        mLoadingProgressBar = find("loading");
        mLockScreen = find("lock_screen");

        if (mStartButton != null) {
            mStartButton.setOnClickListener(v -> clickStart());
        }
        if (mThumbImageViewLayout != null) {
            mThumbImageViewLayout.setOnClickListener(v -> {
                if (mThumbPlay && (mCurrentState == -1 || mCurrentState == CURRENT_STATE_NORMAL)) {
                    startPlayLogic();
                }
            });
        }
        if (mFullscreenButton != null) {
            mFullscreenButton.setOnClickListener(v -> {
                if (owner != null) {
                    clearFullscreen();
                } else {
                    startWindowFullscreen(getContext(), true, true);
                }
            });
        }
        if (mBackButton != null) {
            mBackButton.setOnClickListener(v -> clearFullscreen());
        }
        if (mProgressBar != null) {
            mProgressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    seeking = true;
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    seeking = false;
                    long duration = isCurrent() ? GSYVideoManager.instance().getDuration() : 0;
                    if (duration > 0 && seekBar.getMax() > 0) {
                        seekTo(duration * seekBar.getProgress() / seekBar.getMax());
                    }
                }
            });
        }
        if (mLockScreen != null) {
            mLockScreen.setVisibility(GONE);
            mLockScreen.setOnClickListener(v -> {
                mLockCurScreen = !mLockCurScreen;
                setViewShowState(mBottomContainer, mLockCurScreen ? INVISIBLE : VISIBLE);
                if (mLockClickListener != null) {
                    mLockClickListener.onClick(v, mLockCurScreen);
                }
            });
        }
        if (mTextureViewContainer != null) {
            mTextureViewContainer.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> fitRenderView());
        }
        setOnClickListener(v -> {
            if (mLockCurScreen || mBottomContainer == null) {
                return;
            }
            setViewShowState(mBottomContainer, mBottomContainer.getVisibility() == VISIBLE ? INVISIBLE : VISIBLE);
            scheduleHideControls();
        });
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T find(String idName) {
        int id = getResources().getIdentifier(idName, "id", getContext().getPackageName());
        return id == 0 ? null : (T) findViewById(id);
    }

    private int drawable(String name) {
        return getResources().getIdentifier(name, "drawable", getContext().getPackageName());
    }

    // ---------------------------------------------------------------- playback

    /** Sets the video to play next; it starts with startPlayLogic(). */
    public boolean setUp(String url, boolean cacheWithPlay, String title) {
        mUrl = url == null ? "" : url;
        mCacheWithPlay = cacheWithPlay;
        mTitle = title == null ? "" : title;
        if (mTitleTextView != null) {
            mTitleTextView.setText(mTitle);
        }
        if (!isCurrent()) {
            setStateAndUi(CURRENT_STATE_NORMAL);
        }
        return true;
    }

    public void startPlayLogic() {
        if (mVideoAllCallBack != null) {
            mVideoAllCallBack.onStartPrepared(mUrl, mTitle, this);
        }
        addTextureView();
        GSYVideoManager.instance().prepare(getContext(), mUrl, mLooping, mSpeed, mediaListener);
        setStateAndUi(CURRENT_STATE_PREPAREING);
    }

    public void onVideoPause() {
        if (isCurrent() && (mCurrentState == CURRENT_STATE_PLAYING || mCurrentState == CURRENT_STATE_PLAYING_BUFFERING_START)) {
            GSYVideoManager.instance().pause();
            setStateAndUi(CURRENT_STATE_PAUSE);
        }
    }

    public void onVideoResume() {
        if (isCurrent() && mCurrentState == CURRENT_STATE_PAUSE) {
            GSYVideoManager.instance().start();
            setStateAndUi(CURRENT_STATE_PLAYING);
        }
    }

    public void release() {
        if (isCurrent()) {
            GSYVideoManager.releaseAllVideos();
        } else {
            setStateAndUi(CURRENT_STATE_NORMAL);
        }
    }

    public void seekTo(long positionMs) {
        if (isCurrent() && isInPlayback()) {
            GSYVideoManager.instance().seekTo(positionMs);
        }
    }

    public long getCurrentPositionWhenPlaying() {
        return isCurrent() && isInPlayback() ? GSYVideoManager.instance().getCurrentPosition() : 0;
    }

    public int getCurrentState() {
        return mCurrentState;
    }

    public GSYVideoViewBridge getGSYVideoManager() {
        return GSYVideoManager.instance();
    }

    public float getSpeed() {
        return mSpeed;
    }

    public void setSpeed(float speed) {
        mSpeed = speed;
        if (isCurrent()) {
            GSYVideoManager.instance().setSpeed(speed);
        }
    }

    public void setLooping(boolean looping) {
        mLooping = looping;
    }

    public void setVideoAllCallBack(GSYSampleCallBack callBack) {
        mVideoAllCallBack = callBack;
    }

    /** Whether touch gestures are on; the stand-in has no gestures, so this is only kept. */
    public void setIsTouchWiget(boolean isTouchWiget) {
        mIsTouchWiget = isTouchWiget;
    }

    /** true: a tap on the cover starts the video. */
    public void setThumbPlay(boolean thumbPlay) {
        mThumbPlay = thumbPlay;
    }

    /** Milliseconds after which the bottom controls hide while playing. */
    public void setDismissControlTime(int dismissControlTime) {
        mDismissControlTime = dismissControlTime;
    }

    public boolean isRotateWithSystem() {
        return mRotateWithSystem;
    }

    private boolean isCurrent() {
        return GSYVideoManager.instance().getListener() == mediaListener;
    }

    private boolean isInPlayback() {
        return mCurrentState == CURRENT_STATE_PLAYING || mCurrentState == CURRENT_STATE_PAUSE
                || mCurrentState == CURRENT_STATE_PLAYING_BUFFERING_START;
    }

    private void clickStart() {
        if (mCurrentState == CURRENT_STATE_PLAYING || mCurrentState == CURRENT_STATE_PLAYING_BUFFERING_START) {
            onVideoPause();
        } else if (mCurrentState == CURRENT_STATE_PAUSE) {
            onVideoResume();
        } else if (mCurrentState != CURRENT_STATE_PREPAREING && mUrl.length() > 0) {
            startPlayLogic();
        }
    }

    // ---------------------------------------------------------------- render view

    private void addTextureView() {
        if (mTextureViewContainer == null) {
            return;
        }
        removeRenderView();
        if (GSYVideoType.getRenderType() == GSYVideoType.TEXTURE) {
            TextureView textureView = new TextureView(getContext());
            textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                @Override
                public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
                    surface = new Surface(texture);
                    if (isCurrent()) {
                        GSYVideoManager.instance().setSurface(surface);
                    }
                    onSurfaceAvailable(surface);
                }

                @Override
                public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
                }

                @Override
                public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
                    if (isCurrent()) {
                        GSYVideoManager.instance().setSurface(null);
                    }
                    if (surface != null) {
                        surface.release();
                        surface = null;
                    }
                    return true;
                }

                @Override
                public void onSurfaceTextureUpdated(SurfaceTexture texture) {
                    onSurfaceUpdated(surface);
                }
            });
            renderView = textureView;
        } else {
            SurfaceView surfaceView = new SurfaceView(getContext());
            surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
                @Override
                public void surfaceCreated(SurfaceHolder holder) {
                    surface = holder.getSurface();
                    if (isCurrent()) {
                        GSYVideoManager.instance().setSurface(surface);
                    }
                    onSurfaceAvailable(surface);
                }

                @Override
                public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                }

                @Override
                public void surfaceDestroyed(SurfaceHolder holder) {
                    if (isCurrent()) {
                        GSYVideoManager.instance().setSurface(null);
                    }
                    surface = null;
                }
            });
            renderView = surfaceView;
        }
        mTextureViewContainer.addView(renderView, 0, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        fitRenderView();
    }

    private void removeRenderView() {
        if (renderView != null && mTextureViewContainer != null) {
            mTextureViewContainer.removeView(renderView);
        }
        renderView = null;
    }

    /** The render surface is ready; video frames go to it from now on. */
    public void onSurfaceAvailable(Surface surface) {
    }

    /** A new frame reached the TextureView's surface. */
    public void onSurfaceUpdated(Surface surface) {
    }

    /** The video's size is known or changed; the render view keeps the video's aspect ratio. */
    protected void onVideoSizeChanged() {
        fitRenderView();
    }

    private void fitRenderView() {
        if (renderView == null || mTextureViewContainer == null || !isCurrent()) {
            return;
        }
        int videoWidth = GSYVideoManager.instance().getVideoWidth();
        int videoHeight = GSYVideoManager.instance().getVideoHeight();
        int width = mTextureViewContainer.getWidth();
        int height = mTextureViewContainer.getHeight();
        if (videoWidth <= 0 || videoHeight <= 0 || width <= 0 || height <= 0) {
            return;
        }
        float scale = Math.min((float) width / videoWidth, (float) height / videoHeight);
        ViewGroup.LayoutParams params = renderView.getLayoutParams();
        int newWidth = Math.round(videoWidth * scale);
        int newHeight = Math.round(videoHeight * scale);
        if (params.width != newWidth || params.height != newHeight) {
            params.width = newWidth;
            params.height = newHeight;
            renderView.setLayoutParams(params);
        }
    }

    // ---------------------------------------------------------------- UI state

    private void setStateAndUi(int state) {
        mCurrentState = state;
        removeCallbacks(progressTask);
        switch (state) {
            case CURRENT_STATE_PREPAREING:
                setViewShowState(mStartButton, INVISIBLE);
                setViewShowState(mLoadingProgressBar, VISIBLE);
                break;
            case CURRENT_STATE_PLAYING:
                changeUiToPlayingShow();
                post(progressTask);
                scheduleHideControls();
                break;
            case CURRENT_STATE_PLAYING_BUFFERING_START:
                setViewShowState(mLoadingProgressBar, VISIBLE);
                post(progressTask);
                break;
            case CURRENT_STATE_PAUSE:
            case CURRENT_STATE_ERROR:
                setViewShowState(mStartButton, VISIBLE);
                setViewShowState(mLoadingProgressBar, GONE);
                setViewShowState(mBottomContainer, VISIBLE);
                updateProgress();
                break;
            default:
                // normal (also before setUp) and auto complete
                setViewShowState(mStartButton, VISIBLE);
                setViewShowState(mLoadingProgressBar, GONE);
                setViewShowState(mThumbImageViewLayout, VISIBLE);
                setViewShowState(mBottomContainer, INVISIBLE);
                if (mProgressBar != null) {
                    mProgressBar.setProgress(0);
                }
                break;
        }
        if (mStartButton instanceof ImageView) {
            boolean playing = state == CURRENT_STATE_PLAYING || state == CURRENT_STATE_PLAYING_BUFFERING_START;
            int image = drawable(playing ? "video_pause" : "video_play");
            if (image != 0) {
                ((ImageView) mStartButton).setImageResource(image);
            }
        }
    }

    public void changeUiToPlayingShow() {
        setViewShowState(mStartButton, VISIBLE);
        setViewShowState(mLoadingProgressBar, GONE);
        setViewShowState(mThumbImageViewLayout, INVISIBLE);
        setViewShowState(mBottomContainer, VISIBLE);
    }

    public void setViewShowState(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    private void scheduleHideControls() {
        removeCallbacks(hideControlTask);
        postDelayed(hideControlTask, mDismissControlTime);
    }

    private void updateProgress() {
        if (!isCurrent()) {
            return;
        }
        long position = GSYVideoManager.instance().getCurrentPosition();
        long duration = GSYVideoManager.instance().getDuration();
        if (mProgressBar != null && !seeking) {
            mProgressBar.setProgress(duration > 0 ? (int) (position * mProgressBar.getMax() / duration) : 0);
        }
        if (mCurrentTimeTextView != null) {
            mCurrentTimeTextView.setText(time(position));
        }
        if (mTotalTimeTextView != null) {
            mTotalTimeTextView.setText(time(duration));
        }
    }

    private static String time(long ms) {
        long seconds = ms / 1000;
        long h = seconds / 3600;
        long m = seconds % 3600 / 60;
        long s = seconds % 60;
        return h > 0 ? String.format(Locale.US, "%d:%02d:%02d", h, m, s) : String.format(Locale.US, "%02d:%02d", m, s);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(progressTask);
        removeCallbacks(hideControlTask);
    }

    // ---------------------------------------------------------------- parts and options

    public ImageView getFullscreenButton() {
        return mFullscreenButton;
    }

    public ImageView getBackButton() {
        return mBackButton;
    }

    public TextView getTitleTextView() {
        return mTitleTextView;
    }

    /** Image of the fullscreen button outside fullscreen: app drawable "video_enlarge" (0 if absent). */
    public int getEnlargeImageRes() {
        return drawable("video_enlarge");
    }

    /** Image of the fullscreen button in fullscreen: app drawable "video_shrink" (0 if absent). */
    public int getShrinkImageRes() {
        return drawable("video_shrink");
    }

    public boolean isIfCurrentIsFullscreen() {
        return mIfCurrentIsFullscreen;
    }

    /** With auto full-with-size on, a video taller than wide is shown full screen without turning. */
    public boolean isVerticalFullByVideoSize() {
        GSYVideoManager manager = GSYVideoManager.instance();
        return mAutoFullWithSize && isCurrent() && manager.getVideoHeight() > manager.getVideoWidth();
    }

    /** Copies the video and options of from to to (used when a window copy opens or closes). */
    public void cloneParams(GSYBaseVideoPlayer from, GSYBaseVideoPlayer to) {
        to.mUrl = from.mUrl;
        to.mTitle = from.mTitle;
        to.mSpeed = from.mSpeed;
        to.mLooping = from.mLooping;
        to.mThumbPlay = from.mThumbPlay;
        to.mDismissControlTime = from.mDismissControlTime;
        to.mIsTouchWiget = from.mIsTouchWiget;
        to.mAutoFullWithSize = from.mAutoFullWithSize;
        to.mRotateViewAuto = from.mRotateViewAuto;
        to.mLockLand = from.mLockLand;
        to.mShowFullAnimation = from.mShowFullAnimation;
        to.mNeedLockFull = from.mNeedLockFull;
        to.mCacheWithPlay = from.mCacheWithPlay;
        to.mReleaseWhenLossAudio = from.mReleaseWhenLossAudio;
        to.mVideoAllCallBack = from.mVideoAllCallBack;
        to.mLockClickListener = from.mLockClickListener;
        if (to.mTitleTextView != null) {
            to.mTitleTextView.setText(from.mTitle);
        }
        to.setStateAndUi(from.mCurrentState);
    }

    // ---------------------------------------------------------------- window copies

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }

    private GSYBaseVideoPlayer openCopy(Context context, String tag, FrameLayout.LayoutParams params) {
        Activity activity = findActivity(context);
        ViewGroup content = activity.findViewById(android.R.id.content);
        View old = content.findViewWithTag(tag);
        if (old instanceof GSYBaseVideoPlayer) {
            ((GSYBaseVideoPlayer) old).clearFullscreen();
        }
        GSYBaseVideoPlayer copy;
        try {
            copy = getClass().getConstructor(Context.class).newInstance(context);
        } catch (Exception e) {
            throw new IllegalStateException("cannot copy " + getClass(), e);
        }
        copy.owner = this;
        copy.setTag(tag);
        copy.setBackgroundColor(Color.BLACK);
        cloneParams(this, copy);
        content.addView(copy, params);
        moveVideo(this, copy);
        return copy;
    }

    /** Hands the playing video (events and render surface) from one view to another. */
    private static void moveVideo(GSYBaseVideoPlayer from, GSYBaseVideoPlayer to) {
        if (!from.isCurrent()) {
            return;
        }
        GSYVideoManager.instance().setListener(to.mediaListener);
        from.removeRenderView();
        to.addTextureView();
        to.setStateAndUi(from.mCurrentState);
    }

    /**
     * In this stub, actionBar is ignored and only statusBar has an effect, by setting the window
     * fullscreen flag. In the GSYVideoPlayer library, actionBar also hides the activity's action
     * bar.
     */
    public GSYBaseVideoPlayer startWindowFullscreen(Context context, boolean actionBar, boolean statusBar) {
        GSYBaseVideoPlayer full = openCopy(context, FULLSCREEN_TAG,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        full.mIfCurrentIsFullscreen = true;
        if (statusBar) {
            findActivity(context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        if (full.mFullscreenButton != null && full.getShrinkImageRes() != 0) {
            full.mFullscreenButton.setImageResource(full.getShrinkImageRes());
        }
        if (full.mLockScreen != null && mNeedLockFull) {
            full.mLockScreen.setVisibility(VISIBLE);
        }
        if (mVideoAllCallBack != null) {
            mVideoAllCallBack.onEnterFullscreen(mUrl, mTitle, full);
        }
        return full;
    }

    public GSYBaseVideoPlayer showSmallVideo(Point size, boolean actionBar, boolean statusBar) {
        return openCopy(getContext(), SMALL_TAG,
                new FrameLayout.LayoutParams(size.x, size.y, Gravity.BOTTOM | Gravity.END));
    }

    /** Closes this window copy and gives the video back to the player it was opened from. */
    public void clearFullscreen() {
        GSYBaseVideoPlayer from = owner;
        if (from == null) {
            return;
        }
        owner = null;
        Activity activity = findActivity(getContext());
        if (mIfCurrentIsFullscreen && activity != null) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        cloneParams(this, from);
        moveVideo(this, from);
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (mIfCurrentIsFullscreen && from.mVideoAllCallBack != null) {
            from.mVideoAllCallBack.onQuitFullscreen(from.mUrl, from.mTitle, from);
        }
    }

    /** The window fullscreen copy shown over this activity, or null. */
    public GSYVideoPlayer getFullWindowPlayer() {
        Activity activity = findActivity(getContext());
        View full = activity == null ? null : activity.findViewById(android.R.id.content).findViewWithTag(FULLSCREEN_TAG);
        return full instanceof GSYVideoPlayer ? (GSYVideoPlayer) full : null;
    }

    /** The fullscreen copy when there is one, else this player. */
    public GSYBaseVideoPlayer getCurrentPlayer() {
        GSYVideoPlayer full = getFullWindowPlayer();
        return full != null ? full : this;
    }

    /** Landscape opens window fullscreen, portrait closes it. */
    public void onConfigurationChanged(Activity activity, Configuration newConfig, Object orientationUtils, boolean actionBar, boolean statusBar) {
        boolean landscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        GSYVideoPlayer full = getFullWindowPlayer();
        if (landscape && full == null && owner == null) {
            startWindowFullscreen(activity, actionBar, statusBar);
        } else if (!landscape && full != null) {
            full.clearFullscreen();
        }
    }
}
