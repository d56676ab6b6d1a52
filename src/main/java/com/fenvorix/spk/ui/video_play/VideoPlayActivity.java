/*
 * Plays one course section's video in a landscape, immersive player and can move on to the next
 * section of a list passed in the launching intent. Intent extras are read first. initData then
 * checks the course and section ids and a mobile-data permission before it binds views and sets up
 * the player. onFirstResume gets the play URL from the intent or through the presenter, whose
 * reply arrives in getVideoListSuccess and ends in startPlay. Player callbacks drive a logo placed
 * over the visible picture, and three recovery paths (error retry, buffering watchdog, render
 * self-check) restart playback through recoverPlayback, which keeps the position so onPrepared can
 * seek back.
 */
package com.fenvorix.spk.ui.video_play;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder;
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack;
import com.shuyu.gsyvideoplayer.utils.GSYVideoType;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoViewBridge;
import com.fenvorix.spk.App;
import com.fenvorix.spk.R;
import com.fenvorix.spk.base.BaseMvpActivity;
import com.fenvorix.spk.gankao.model.request.UserAuthorizationReq;
import com.fenvorix.spk.gankao.model.response.LessonsAndSectionModel;
import com.fenvorix.spk.gankao.model.response.UserAuthorizationModel;
import com.fenvorix.spk.gankao.model.response.VideoResourceModel;
import com.fenvorix.spk.gankao.mvp.video_resource.VideoResourcePresenter;
import com.fenvorix.spk.gankao.mvp.video_resource.VideoResourceView;
import com.fenvorix.spk.ui.aty.MainActivity;
import com.fenvorix.spk.ui.aty.VipActivity;
import com.fenvorix.spk.utils.about_net.NetworkMonitor;
import com.fenvorix.spk.utils.FullscreenHelper;
import com.fenvorix.spk.utils.ScreenCastHelper;
import datausage.MobileDataGuard;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * Serves as the view for VideoResourcePresenter, which reports video resource and authorization
 * results back through the VideoResourceView callbacks implemented here.
 */
public class VideoPlayActivity extends BaseMvpActivity<VideoResourcePresenter> implements VideoResourceView {

    public String playUrl = "";
    public String videoTitle = "";
    public String userUid = "";
    public String courseId = "";
    public String sectionId = "";
    /**
     * Sections of the course in order, indexed by sectionIndex. Filled in onFirstResume, and left
     * empty rather than null when the intent carries no list.
     */
    public List<LessonsAndSectionModel> sectionList;

    public SmartPickVideo videoPlayer;

    public TextView vipHintView;       //会员提示
    public ConstraintLayout bannerLayout;         //会员横幅
    public ImageView vipButton;        //会员按钮

    /**
     * Position of the current section in sectionList. It comes from the selectPos extra (default
     * 0), is advanced by playNextLesson and may be replaced from saved state.
     */
    public int sectionIndex;
    /**
     * Marks that the next resource response belongs to the following section, so
     * getVideoListSuccess passes it to playNextLesson instead of playing it as the first video.
     * Cleared on success or failure.
     */
    public boolean loadingNext = false;

    @Override
    public void initListeners() {

    }

    @Override
    public VideoResourcePresenter createPresenter() {
        return new VideoResourcePresenter(this);
    }

    @Override
    public void registerEventBus() {
        super.registerEventBus();
        // The key is read as "useUid". When it is absent or empty, the uid falls back to getUid().
        userUid = getIntent().getStringExtra("useUid");
        if (TextUtils.isEmpty(userUid)) {
            userUid = getUid();
        }
        // initData finishes the activity when either id is empty, so these extras need to be read
        // before initData runs.
        courseId = getIntent().getStringExtra("course_id");
        sectionId = getIntent().getStringExtra("section_id");
        sectionIndex = getIntent().getIntExtra("selectPos", 0);
        playUrl = getIntent().getStringExtra("playUrl");
        videoTitle = getIntent().getStringExtra("mVideoTitle");
        // Reused and changed in place by authorizeNextSection for the next section's request. When
        // it is null, that request is not sent.
        authRequest = (UserAuthorizationReq) getIntent().getSerializableExtra("userAuthReq");
    }

    @Override
    public void onBeforeContentView() {
        super.onBeforeContentView();
        // From SDK 34 the sensor variant follows either landscape direction. Older versions lock
        // to a single landscape orientation.
        if (Build.VERSION.SDK_INT >= 34) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        // 隐藏 ActionBar
        if (this.getSupportActionBar() != null) {
            this.getSupportActionBar().hide();
        }

        // 全屏标志（兼容所有版本）
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // 隐藏系统栏
        applyImmersiveFlags();

        // 刘海屏适配
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // SHORT_EDGES lets the window draw into the cutout on the short edges, so the
            // fullscreen video is not inset by it.
            WindowManager.LayoutParams lp = this.getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            this.getWindow().setAttributes(lp);
        }
    }

    /**
     * Hides the system bars. From Android R it uses the insets controller after the decor stops
     * fitting system windows; before R it uses the legacy immersive-sticky flags. Called from
     * onBeforeContentView and again whenever the window regains focus.
     */
    private void applyImmersiveFlags() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
            WindowInsetsControllerCompat controller = WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
            if (controller != null) {
                controller.hide(WindowInsetsCompat.Type.systemBars());
                controller.setSystemBarsBehavior(2);
            }
        } else {
            this.getWindow().getDecorView().setSystemUiVisibility(((((View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN) | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION) | View.SYSTEM_UI_FLAG_LAYOUT_STABLE) | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.video_play_aty;
    }

    //全屏辅助
    public FullscreenHelper fullscreenHelper;
    //渲染视图
    public View renderView;
    //水印图标
    public ImageView logoView;
    /**
     * Position in ms to seek to after the next onPrepared. It takes priority over savedPosition,
     * and startPlay and recoverPlayback clear it so a stale value cannot seek a later video.
     */
    public long pendingSeekMs;
    //渲染视图绑定重试
    public int bindRetryCount = 0;
    /**
     * With the 50 ms delay in bindRenderView, 20 attempts give the render view about one second to
     * appear before the player itself is used instead.
     */
    public static final int MAX_BIND_RETRY = 20;
    public int alignRetryCount = 0;
    /**
     * With the 200 ms delay in alignVideoLogo, 15 attempts wait about three seconds for the player
     * to report a video size.
     */
    public static final int MAX_ALIGN_RETRY = 15;

    //水印高度比例
    public float logoScale = -1f;

    /**
     * Buffers reused by getLocationOnScreen, so an alignment does not allocate new arrays.
     */
    public final int[] anchorLocation = new int[2];
    public final int[] parentLocation = new int[2];
    /**
     * -1 means not read yet. alignVideoLogo loads the display density once and then reuses it.
     */
    public float screenDensity = -1f;

    /**
     * Video and view sizes used by the last layout pass. Setting them to -1 forces the next
     * alignVideoLogo to recompute, which is why onStartPrepared and recoverPlayback reset the
     * video pair.
     */
    public int lastVideoWidth = -1;
    public int lastVideoHeight = -1;
    public int lastViewWidth = -1;
    public int lastViewHeight = -1;
    /**
     * Whether the logo may be shown. onPrepared sets it, and prepare start, errors and recovery
     * clear it, so alignVideoLogo reveals the logo only for a prepared video.
     */
    public boolean logoVisible = false;

    //自动重试
    public int autoRetryCount = 0;
    /**
     * Upper bound on onPlayError restarts. The count survives recoveries because onStartPrepared
     * skips its reset while recovering is set.
     */
    public static final int MAX_AUTO_RETRY = 3;

    //恢复中标志
    public boolean recovering = false;

    //释放中标志
    public boolean releasing = false;

    //播放记忆点
    public long savedPosition = 0;

    /**
     * Main-thread handler that runs the buffering watchdog and the render self-check. onPause and
     * onDestroy remove both tasks from it.
     */
    public final Handler mainHandler4 = new Handler(Looper.getMainLooper());

    public long bufferStartTime = 0;
    public int bufferRecoverCount = 0;
    public static final int MAX_BUFFER_RECOVER = 3;
    /**
     * Buffering must last this long before the watchdog restarts playback. At most
     * MAX_BUFFER_RECOVER restarts happen before the counters are reset.
     */
    public static final long BUFFER_TIMEOUT_MS = 15000;

    /**
     * Polls every 2 s while the activity is resumed. The start time comes from the first tick that
     * sees buffering, so detection lags: buffering first seen at tick 0 has lasted 14000 ms at 14
     * s and 16000 ms at 16 s, and recovery runs then. Once the cap is reached the task returns
     * without reposting, so it stays stopped until onResume posts it again.
     */
    public final Runnable bufferWatchdogTask = new Runnable() {
        @Override
        public void run() {
            if (videoPlayer == null || isFinishing()) return;

            if (videoPlayer.isBuffering()) {
                if (bufferStartTime == 0) {
                    bufferStartTime = System.currentTimeMillis();
                }
                long bufferDuration = System.currentTimeMillis() - bufferStartTime;
                if (bufferDuration >= BUFFER_TIMEOUT_MS) {
                    if (bufferRecoverCount >= MAX_BUFFER_RECOVER) {
                        Log.w(TAG, "看门狗: 已达恢复次数上限，停止看门狗，需用户退出重进");
                        return;
                    }
                    bufferRecoverCount++;
                    Log.w(TAG, "看门狗: 缓冲超过 " + BUFFER_TIMEOUT_MS + "ms 未恢复，第 " + bufferRecoverCount + "/" + MAX_BUFFER_RECOVER + " 次自动恢复");
                    bufferStartTime = 0;
                    recoverPlayback();
                }
            } else {
                // A tick that finds no buffering restarts the measurement, so only continuous
                // buffering counts toward the timeout.
                bufferStartTime = 0;
            }
            mainHandler4.postDelayed(this, 2000);
        }
    };

    /**
     * Posted once, 3 s after onPrepared, and not reposted. If the player reports playing while its
     * surface is not ready (sound without picture), render type 1 is switched to 0 and playback
     * restarts, at most MAX_RENDER_CHECK times before the counter is reset.
     */
    public final Runnable renderCheckTask = new Runnable() {
        @Override
        public void run() {
            if (videoPlayer == null || isFinishing() || releasing) return;

            boolean isPlaying = videoPlayer.isPlayingState();
            boolean hasSurface = videoPlayer.isSurfaceReady();

            if (isPlaying && !hasSurface) {
                if (renderCheckCount >= MAX_RENDER_CHECK) {
                    Log.w(TAG, "渲染自检: 已达自愈次数上限，停止自检");
                    return;
                }
                renderCheckCount++;
                Log.w(TAG, "渲染自检: 播放中但渲染层未就绪（有声音无画面），第 " + renderCheckCount + "/" + MAX_RENDER_CHECK + " 次自愈");
                //强制切安全渲染
                if (GSYVideoType.getRenderType() == 1) {
                    GSYVideoType.setRenderType(0);
                }
                recoverPlayback();
            }
        }
    };

    public int renderCheckCount = 0;
    /**
     * Allows one self-heal per prepared video. onStartPrepared resets renderCheckCount only when
     * the prepare is not a recovery.
     */
    public static final int MAX_RENDER_CHECK = 1;

    /**
     * Render type that onDestroy restores. It is meaningful only while renderTypeChanged is true,
     * and switchToSafeRender records it before forcing type 0.
     */
    public int savedRenderType = 1;
    public boolean renderTypeChanged = false;
    /**
     * Limits the screen-sharing toast to one per activity instance.
     */
    public boolean toastShown = false;

    /**
     * Registered with ScreenCastHelper in initData and removed in onDestroy. It forwards capture
     * changes to onCaptureStateChanged.
     */
    public final ScreenCastHelper.CastListener networkCallback = capturing ->
            onCaptureStateChanged(capturing);

    public UserAuthorizationReq authRequest;

    /**
     * Binds the views. onAuthChecked calls it before setupVipHint and setupPlayer, which
     * dereference these fields.
     */
    private void init() {
        videoPlayer = (SmartPickVideo) findViewById(R.id.live_player);
        vipHintView = (TextView) findViewById(R.id.tv_vip_hint);
        bannerLayout = (ConstraintLayout) findViewById(R.id.bannerLayout);
        vipButton = (ImageView) findViewById(R.id.iv_banner_vip);
        logoView = (ImageView)findViewById(R.id.iv_cat_icon);
        vipButton.setOnClickListener(this::onVipButtonClick);
        findViewById(R.id.iv_banner_close).setOnClickListener(this::onBannerCloseClick);
    }

    @Override
    public void userAuthorizationSuccess(UserAuthorizationModel data) {

    }

    @Override
    public void userAuthorizationFailure(String message) {
        //授权失败 不阻塞播放 仅记录日志
        Log.w(TAG, "userAuthorization 失败: " + message);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // The listener is added before the id check, so an activity that finishes here still
        // removes it in onDestroy.
        ScreenCastHelper.addListener(networkCallback);
        if (TextUtils.isEmpty(courseId) || TextUtils.isEmpty(sectionId)) {
            this.finish();
            return;
        }
        // Views and player are set up only after the mobile-data check grants permission. A denied
        // check shows a toast and finishes the activity.
        MobileDataGuard.check(this::onAuthChecked);
    }

    public final void onAuthChecked(boolean hasPermission) {
        if (!hasPermission) {
            showToast(R.string.err_no_use_mobile_data);
            this.finish();
            return;
        }
        // Order matters: setupVipHint and setupPlayer use the views that init binds.
        init();
        setupVipHint();
        setupPlayer();
    }

    /**
     * Handles the presenter's resource reply. Outside the next-section case, the player's URL list
     * is replaced by the single returned URL and playback starts. An empty URL shows a warning and
     * nothing plays.
     */
    @Override
    public void getVideoListSuccess(VideoResourceModel data) {
        try {
            // authorizeNextSection reads sectionIndex + 1, so it has to run before playNextLesson
            // advances sectionIndex. In the opposite order it would authorize the section after
            // the one being played.
            if (loadingNext) {
                loadingNext = false;
                hide(-1, "");
                String url = data.getV2_mediaUrl();
                if (TextUtils.isEmpty(url)) {
                    showWarning("暂无视频资源");
                    return;
                }
                //为下一课节申请授权
                authorizeNextSection();
                //播放下一课节
                playNextLesson(url);
            } else {
                String url = data.getV2_mediaUrl();
                if (TextUtils.isEmpty(url)) {
                    Log.e(TAG, "视频地址为空，无法播放");
                    showWarning("暂无视频资源");
                    return;
                }
                videoPlayer.getmUrlList().clear();
                videoPlayer.getmUrlList().add(url);
                this.startPlay();
            }
        } catch (NullPointerException e) {
            // A null videoPlayer, as when the reply arrives before init has run, raises the
            // NullPointerException caught here. The reply is then dropped with a log line.
            Log.e(TAG, "getVideoListSuccess variable not attached", e);
        }
    }

    @Override
    public void getVideoListFailure(String msg) {
        // Clears the next-section state so a later reply is not taken for the next section.
        if (loadingNext) {
            loadingNext = false;
            hide(-1, "");
        }
        showWarning(msg);
    }

    /**
     * Runs after the mobile-data check in onFirstResume and dereferences videoPlayer, so it relies
     * on onAuthChecked having run init first. A URL from the intent is played directly. Without
     * one, the resource is requested from the presenter and the reply arrives in
     * getVideoListSuccess.
     */
    public final void onUserChecked(boolean hasPermission) {
        if (!hasPermission) return;
        if (TextUtils.isEmpty(playUrl)) {
            //播放地址为空 需要通过网络获取
            if (!NetworkMonitor.isConnected()) {
                showWarning("无法连接到网络，请检查网络连接！");
                return;
            }
            if (getPresenter() != null) {
                getPresenter().getPlayVideoResource(userUid, courseId, sectionId);
            }
        } else {
            videoPlayer.getmUrlList().clear();
            videoPlayer.getmUrlList().add(playUrl);
            this.startPlay();
        }
    }

    /**
     * Sets up the player and its callbacks. onStartPrepared resets per-video state; onPrepared
     * binds the render view, shows the logo, restores a position and schedules the self-check;
     * onPlayError schedules retries.
     */
    private void setupPlayer() {
        videoPlayer.getTitleTextView().setVisibility(View.VISIBLE);
        videoPlayer.getBackButton().setVisibility(View.VISIBLE);
        this.fullscreenHelper = new FullscreenHelper(this, videoPlayer);
        videoPlayer.getFullscreenButton().setOnClickListener(this::onFullscreenClick);
        videoPlayer.setIsTouchWiget(true);
        videoPlayer.getBackButton().setOnClickListener(this::onBackClick);
        //视频尺寸变化时重新对齐水印
        videoPlayer.setOnVideoSizeChangedCallback(this::scheduleLogoAlign);

        ImageView thumbView = new ImageView(this);
        thumbView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        new GSYVideoOptionBuilder().setRotateViewAuto(false).setLockLand(false).setAutoFullWithSize(false).setShowFullAnimation(false).setNeedLockFull(true).setCacheWithPlay(false).setReleaseWhenLossAudio(false).setVideoAllCallBack(new GSYSampleCallBack() {
            @Override
            public void onPrepared(String url, Object... objects) {
                super.onPrepared(url, objects);
                bindRenderView();
                logoVisible = true;
                scheduleLogoAlign();
                // A pending seek wins over a saved position. The value used is cleared first so a
                // later prepare does not seek again. The 100 ms delay runs the seek after this
                // callback returns.
                if (pendingSeekMs > 0) {
                    final long pos = pendingSeekMs;
                    pendingSeekMs = 0;
                    videoPlayer.postDelayed(() -> {
                        seekPending(pos);
                    }, 100);
                } else if (savedPosition > 0) {
                    final long pos = savedPosition;
                    savedPosition = 0;
                    videoPlayer.postDelayed(() -> {
                        seekSaved(pos);
                    }, 100);
                }
                // Schedules the one-time render self-check. onStartPrepared removes it if another
                // prepare starts within the 3 s.
                mainHandler4.postDelayed(renderCheckTask, 3000);
                fullscreenHelper.onPlayStateChanged(videoPlayer.isRotateWithSystem());
            }

            @Override
            public void onAutoComplete(String url, Object... objects) {
                super.onAutoComplete(url, objects);
            }

            @Override
            public void onPlayError(String url, Object... objects) {
                super.onPlayError(url, objects);
                Log.e(TAG, "onPlayError: 播放错误 url=" + url);
                logoVisible = false;
                logoView.setVisibility(View.GONE);
                // Up to 3 retries per video, 1 s apart. When offline, a warning is shown and
                // nothing is scheduled, so no attempt is used up.
                if (autoRetryCount < MAX_AUTO_RETRY) {
                    if (!NetworkMonitor.isConnected()) {
                        showWarning("无法连接到网络，请检查网络连接！");
                        return;
                    }
                    autoRetryCount++;
                    Log.w(TAG, "onPlayError: 自动重试第 " + autoRetryCount + "/" + MAX_AUTO_RETRY + " 次");
                    // 延迟后恢复播放
                    videoPlayer.postDelayed(() -> retry(), 1000);
                }
            }

            private void retry() {
                // The activity may have finished during the 1 s delay.
                if (videoPlayer == null || isFinishing()) return;
                recoverPlayback();
            }

            private void seekPending(long pos) {
                if (videoPlayer != null) videoPlayer.seekTo(pos);
            }

            private void seekSaved(long pos) {
                if (videoPlayer != null) videoPlayer.seekTo(pos);
            }

            @Override
            public void onQuitFullscreen(String url, Object... objects) {
                super.onQuitFullscreen(url, objects);
                if (fullscreenHelper != null) {
                    fullscreenHelper.exitFullscreen();
                }
            }

            @Override
            public void onStartPrepared(String url, Object... objects) {
                super.onStartPrepared(url, objects);
                // Runs at the start of each prepare, recoveries included. The logo is hidden, and
                // the render view and size cache are cleared so they are derived again for the new
                // stream.
                logoVisible = false;
                logoView.setVisibility(View.GONE);
                alignRetryCount = 0;
                lastVideoWidth = -1;
                lastVideoHeight = -1;
                renderView = null;
                bindRetryCount = 0;
                // During a recovery the attempt counters are kept, so the caps on retries,
                // watchdog restarts and self-heals hold across restarts. recoverPlayback clears
                // the flag in finally, so this branch sees it set only when this callback runs
                // inside startPlayLogic.
                if (!recovering) {
                    autoRetryCount = 0;
                    bufferStartTime = 0;
                    bufferRecoverCount = 0;
                    renderCheckCount = 0;
                }
                recovering = false;
                mainHandler4.removeCallbacks(renderCheckTask);
                videoPlayer.resetSurfaceReady();
            }
        }).setLockClickListener((view, lock) -> onLockClick(view, lock)).build(videoPlayer);

        // First search for the render view, before any video is prepared. onStartPrepared clears
        // the result and onPrepared searches again.
        bindRenderView();
    }

    public final void onFullscreenClick(View v) {
        fullscreenHelper.toggleFullscreen();
    }

    public final void onBackClick(View v) {
        backToHome();
    }

    /**
     * Locking passes false to the fullscreen helper; unlocking passes true.
     */
    public final void onLockClick(View view, boolean lock) {
        if (fullscreenHelper != null) {
            fullscreenHelper.onPlayStateChanged(!lock);
        }
    }

    /**
     * Layout listener for the fallback case, where the player itself is the reference view.
     */
    public final void onRenderLayoutChanged(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        scheduleLogoAlign();
    }

    /**
     * Layout listener on a found TextureView or SurfaceView. A change in its size or position
     * re-aligns the logo.
     */
    public final void onRenderLayoutChangedAgain(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        scheduleLogoAlign();
    }

    /**
     * Finds the TextureView or SurfaceView inside the player and listens to its layout changes.
     * While none exists, it retries every 50 ms up to MAX_BIND_RETRY times, then uses the player
     * itself so alignment still has a reference. Returns at once when a view is already bound.
     */
    public final void bindRenderView() {
        if (renderView != null) return;
        renderView = findRenderView(videoPlayer);
        if (renderView == null) {
            if (bindRetryCount < MAX_BIND_RETRY) {
                bindRetryCount++;
                videoPlayer.postDelayed(this::bindRenderView, 50);
            } else {
                Log.w(TAG, "bindVideoRenderView: 超过重试上限仍未找到渲染视图，降级用播放器尺寸定位水印");
                // 降级：以播放器自身为参考进行对齐
                renderView = videoPlayer;
                renderView.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
                    onRenderLayoutChanged(v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
                });
            }
            return;
        }
        renderView.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            onRenderLayoutChangedAgain(v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
        });
    }

    /**
     * Sizes the logo and derives its translations from the right and top edges of the visible
     * picture. It first finds where the video sits in the render view after aspect-fit bars, then
     * converts that into the logo parent's coordinates through screen positions. Returns early
     * while the render view has no size.
     */
    public final void alignVideoLogo() {
        View rv = renderView;
        if (rv == null) return;
        ViewGroup logoParent = (ViewGroup) logoView.getParent();
        if (logoParent == null) return;

        int renderW = rv.getWidth();
        int renderH = rv.getHeight();
        if (renderW == 0 || renderH == 0) return;

        int vw = 0, vh = 0;
        try {
            GSYVideoViewBridge mgr = videoPlayer.getGSYVideoManager();
            if (mgr != null) {
                vw = mgr.getVideoWidth();
                vh = mgr.getVideoHeight();
            }
        } catch (Exception e) {
            Log.w(TAG, "alignVideoLogo: getVideoSize failed", e);
        }

        // When the size is unknown, alignment retries through scheduleLogoAlign every 200 ms up to
        // MAX_ALIGN_RETRY times. After that it waits for a size change, a layout change or a new
        // prepare to schedule it again.
        if (vw <= 0 || vh <= 0) {
            // 视频尺寸未知，重试
            if (alignRetryCount < MAX_ALIGN_RETRY) {
                alignRetryCount++;
                rv.postDelayed(this::scheduleLogoAlign, 200);
            }
            return;
        }

        // 视频尺寸已知，重置重试计数
        alignRetryCount = 0;

        // ---- 去重：视频尺寸和渲染区域均无变化，跳过布局计算 ----
        if (vw == lastVideoWidth && vh == lastVideoHeight
                && renderW == lastViewWidth && renderH == lastViewHeight) {
            // 仅确保可见性（重新准备播放时会被隐藏）
            if (logoVisible && logoView.getVisibility() != View.VISIBLE) {
                logoView.setVisibility(View.VISIBLE);
            }
            return;
        }

        // ---- 记录当前尺寸组合 ----
        lastVideoWidth = vw;
        lastVideoHeight = vh;
        lastViewWidth = renderW;
        lastViewHeight = renderH;

        // ---- 计算视频在渲染区域中的实际显示范围（letterbox 偏移） ----
        float aspect = (float) vw / vh;
        float viewAspect = (float) renderW / renderH;

        int videoDisplayW, videoDisplayH;
        if (aspect > viewAspect) {
            videoDisplayW = renderW;
            videoDisplayH = (int) (renderW / aspect);
        } else {
            videoDisplayH = renderH;
            videoDisplayW = (int) (renderH * aspect);
        }

        // ---- 计算水印尺寸（width ≈ height * 0.525） ----
        if (logoScale < 0) {
            Configuration config = getResources().getConfiguration();
            int smallestWidth = config.smallestScreenWidthDp;
            logoScale = 0.15f ;
        }
        // With a visible height of 1080 px, the logo is 162 px tall and (int)(1080 * 0.525) = 567
        // px wide. Both values scale from the height, so width over height stays 3.5.
        int logoH = (int) (videoDisplayH * logoScale);
        // 保持水印图宽高比
        int logoW = (int) (videoDisplayH * 0.525f);

        // 同步更新 ImageView 实际尺寸
        ViewGroup.LayoutParams lp = logoView.getLayoutParams();
        // Layout params are reset only when the size differs, so repeated alignments avoid a
        // relayout.
        if (lp.height != logoH || lp.width != logoW) {
            lp.height = logoH;
            lp.width = logoW;
            logoView.setLayoutParams(lp);
        }

        // ---- 屏幕密度缓存 ----
        if (screenDensity < 0) {
            screenDensity = getResources().getDisplayMetrics().density;
        }

        // ---- 渲染区域屏幕坐标与水印父容器屏幕坐标 ----
        rv.getLocationOnScreen(anchorLocation);
        logoParent.getLocationOnScreen(parentLocation);

        // ---- 布局推导 ----
        // renderLeft/renderTop：渲染区域在屏幕上的位置
        int renderLeft = anchorLocation[0];
        int renderTop  = anchorLocation[1];
        // videoLeft/videoTop：letterbox 偏移（视频在渲染区域内的起始位置）
        int videoLeft = (renderW - videoDisplayW) / 2;
        int videoTop = (renderH - videoDisplayH) / 2;
        // videoRight：视频右边缘在 logoParent 坐标系中的位置
        int videoRight = (renderLeft - parentLocation[0]) + videoLeft + videoDisplayW;
        // videoTopInParent：视频顶边在 logoParent 坐标系中的位置
        int videoTopInParent = (renderTop - parentLocation[1]) + videoTop;

        // ---- dp 常量转 px（缓存密度） ----
        float d = screenDensity;
        // dp converted to px with rounding. At density 3, 6 dp gives (int)(18.5) = 18 px and 15 dp
        // gives (int)(45.5) = 45 px.
        int marginPx = (int) (6 * d + 0.5f);
        int overflowPx = (int) (15 * d + 0.5f);

        // ---- 水平偏移：视频右边缘减去边距，再减去父容器宽度 ----
        float tx = videoRight - marginPx - logoParent.getWidth();
        logoView.setTranslationX(tx);
        // 垂直方向：视频顶边再下移 overflowPx
        logoView.setTranslationY(videoTopInParent + overflowPx);

        // ---- 最终可见性同步 ----
        if (logoVisible && logoView.getVisibility() != View.VISIBLE) {
            logoView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 遍历 ViewGroup 查找渲染视图（TextureView / SurfaceView）
     */
    public final View findRenderView(ViewGroup parent) {
        // Depth-first search in child order. Returns the first TextureView or SurfaceView, or null
        // for a null parent or a tree without one.
        if (parent == null) return null;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child instanceof TextureView || child instanceof SurfaceView) {
                return child;
            }
            if (child instanceof ViewGroup) {
                View found = findRenderView((ViewGroup) child);
                if (found != null) return found;
            }
        }
        return null;
    }

    //-----------------------------------------会员提示
    public final void setupVipHint() {
        // indexOf finds the link text at index 8, and the spans run from 8 to 12, the end of the
        // string, so the trailing > is styled and clickable too.
        String text = "会员可完整观看 去购买>";
        SpannableStringBuilder ssb = new SpannableStringBuilder(text);

        // 将 "去购买>" 标记为粗体
        int boldStart = text.indexOf("去购买");
        int boldEnd = boldStart + 4; // "去购买>" 四个字符
        ssb.setSpan(new StyleSpan(Typeface.BOLD), boldStart, boldEnd, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);

        // "去购买" 标记为红色可点击
        int redStart = boldStart;
        int redEnd = boldEnd;
        ssb.setSpan(new ForegroundColorSpan(0xFFFF0000), redStart, redEnd, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);

        // "去购买" 添加点击跳转
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                startActivity(new Intent(VideoPlayActivity.this, VipActivity.class));
            }

            // Overriding the draw state keeps the link red and without underline instead of using
            // the default link styling.
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(0xFFFF0000);
                ds.setUnderlineText(false);
            }
        };
        ssb.setSpan(clickableSpan, redStart, redEnd, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);

        vipHintView.setText(ssb);
        // LinkMovementMethod is needed for the ClickableSpan to receive taps. The transparent
        // highlight hides the press background.
        vipHintView.setMovementMethod(LinkMovementMethod.getInstance());
        vipHintView.setHighlightColor(Color.TRANSPARENT);

        // 根据当前课节是否为免费课来控制显示/隐藏
        updateVipHint();
    }

    /**
     * A section is free only when getFree() equals "1". Null sections and any other value count as
     * paid.
     */
    public final boolean isFreeLesson(LessonsAndSectionModel s) {
        return s != null && "1".equals(s.getFree());
    }

    /**
     * Shows the hint unless the user is VIP or the current section is free. An index outside
     * sectionList, or a list not yet loaded, counts as not free, so non-VIP users see the hint.
     */
    public final void updateVipHint() {
        if (vipHintView == null) return;
        boolean isVip = App.getUserEntity() != null && App.getUserEntity().isVip();
        boolean isFree = sectionIndex >= 0
                && sectionList != null
                && sectionIndex < sectionList.size()
                && isFreeLesson(sectionList.get(sectionIndex));
        vipHintView.setVisibility((isVip || isFree) ? View.GONE : View.VISIBLE);
    }

    public final void onVipButtonClick(View view) {
        startActivity(new Intent(VideoPlayActivity.this, VipActivity.class));
    }

    public final void onBannerCloseClick(View view) {
        bannerLayout.setVisibility(View.GONE);
    }

    /**
     * Releases the player unless onPause already released it while finishing, which sets
     * releasing. The fullscreen helper's onStart is called in either case.
     */
    public final void releasePlayer() {
        if (videoPlayer != null) {
            if (!releasing) {
                videoPlayer.getCurrentPlayer().onVideoPause();
                videoPlayer.getCurrentPlayer().release();
                videoPlayer.setVideoAllCallBack(null);
                GSYVideoManager.releaseAllVideos();
            }
            if (fullscreenHelper != null) {
                fullscreenHelper.onStart();
            }
        }
    }

    /**
     * Used by both the back button and system back. When this activity is the task root,
     * MainActivity is started before finishing so the user lands there. CLEAR_TOP with SINGLE_TOP
     * reuses an existing instance.
     */
    private void backToHome() {
        if (isTaskRoot()) {
            final Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
        finish();
    }


    /**
     * Starts the first URL in the player's list once it exists and the network is up. The
     * screen-sharing render switch runs without its restart step, because playback starts here
     * anyway. renderView is cleared so the next bind finds the view created for this playback.
     */
    public final void startPlay() {
        if (videoPlayer == null) {
            Log.e("VideoPlayActivity", "startPlay: videoPlayer 为 null");
            return;
        }

        if (videoPlayer.getmUrlList().isEmpty() || TextUtils.isEmpty(videoPlayer.getmUrlList().get(0))) {
            Log.e("VideoPlayActivity", "startPlay: 播放地址为空，跳过");
            showWarning("视频地址异常");
            return;
        }

        if (!NetworkMonitor.isConnected()) {
            showWarning("无法连接到网络，请检查网络连接！");
            return;
        }

        // 屏幕共享时切换为安全渲染模式
        switchToSafeRender(false);

        // 重置渲染视图，准备完成后重新绑定
        renderView = null;
        bindRetryCount = 0;

        // 每次新集数开始前清除旧 seek 记录，避免残留值触发误 seek
        pendingSeekMs = 0;

        videoPlayer.setUp(false, videoTitle);
        videoPlayer.startPlayLogic();
    }

    public static final String TAG = "VideoPlayActivity";

    @Override
    public void onDestroy() {
        // Both tasks are removed first so neither runs against a released player.
        mainHandler4.removeCallbacks(bufferWatchdogTask);
        mainHandler4.removeCallbacks(renderCheckTask);
        ScreenCastHelper.removeListener(networkCallback);
        // GSYVideoType's render type is set through a static method, so the switch made during
        // screen sharing would outlast this activity unless it is restored here.
        if (renderTypeChanged) {
            GSYVideoType.setRenderType(savedRenderType);
            renderTypeChanged = false;
        }
        if (presenter != null) {
            presenter.detachView();
            presenter = null;
        }
        super.onDestroy();
        // In-flight OkHttp calls that are not yet cancelled are cancelled before the player is
        // released.
        for (Call call : pendingCalls) {
            if (!call.isCanceled()) {
                call.cancel();
            }
        }
        pendingCalls.clear();
        releasePlayer();
        if (fullscreenHelper != null) {
            fullscreenHelper.onStart();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The watchdog stops while paused, and bufferStartTime is cleared so paused time does not
        // count as buffering.
        mainHandler4.removeCallbacks(bufferWatchdogTask);
        mainHandler4.removeCallbacks(renderCheckTask);
        bufferStartTime = 0;
        if (videoPlayer != null) {
            // When finishing, the player is released here and releasing is set, so releasePlayer
            // in onDestroy and renderCheckTask skip it. Otherwise playback is only paused.
            if (isFinishing()) {
                releasing = true;
                videoPlayer.setVideoAllCallBack(null);
                videoPlayer.getCurrentPlayer().release();
                GSYVideoManager.releaseAllVideos();
            } else {
                videoPlayer.onVideoPause();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (videoPlayer != null) {
            videoPlayer.onVideoResume();
        }
        // Checks screen sharing again on return and restarts a playing video if the render type
        // had to be switched.
        switchToSafeRender(true);
        updateVipHint();
        if (bannerLayout != null && bannerLayout.getVisibility() == View.VISIBLE && App.getUserEntity().isVip()) {
            bannerLayout.setVisibility(View.GONE);
        }
        // Restarts the watchdog. Removing it first keeps only one pending instance.
        if (videoPlayer != null) {
            bufferStartTime = 0;
            mainHandler4.removeCallbacks(bufferWatchdogTask);
            mainHandler4.postDelayed(bufferWatchdogTask, 2000);
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The keys exist only when the player was playing at save time. Otherwise the defaults
        // mean no seek after prepare and no index change.
        savedPosition = savedInstanceState.getLong("saved_position", 0);
        int idx = savedInstanceState.getInt("saved_position_index", -1);
        // Once the list is loaded, the saved index is accepted only inside its bounds. Otherwise
        // sectionIndex keeps its intent value.
        if (idx >= 0 && (sectionList == null || idx < sectionList.size())) {
            sectionIndex = idx;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Position and index are saved only while the player is playing.
        if (videoPlayer != null && videoPlayer.isPlay()) {
            outState.putLong("saved_position", videoPlayer.getCurrentPositionWhenPlaying());
            outState.putInt("saved_position_index", sectionIndex);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (videoPlayer != null && videoPlayer.isPlayingState()) {
            videoPlayer.onVideoPause();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The window regains focus after dialogs or system UI, so the bars are hidden again.
        if (hasFocus) {
            applyImmersiveFlags();
        }
    }

    @Override
    public void onBackPressed() {
        backToHome();
    }

    @Override
    public void onFirstResume() {
        super.onFirstResume();
        //课节列表
        Intent srcIntent = getIntent();
        ArrayList<LessonsAndSectionModel> old = srcIntent.getParcelableArrayListExtra("mSectionList");
        // A missing list becomes empty, so later index checks can call size() without a null
        // check.
        sectionList = old != null ? old : new ArrayList<>();
        // The mobile-data check runs again, and its result goes to onUserChecked.
        MobileDataGuard.check(this::onUserChecked);
    }

    /**
     * OkHttp calls that onDestroy cancels if not already cancelled.
     */
    public final List<Call> pendingCalls = new ArrayList<>();

    /**
     * Advances to the next section and plays the given URL. Nothing changes when there is no next
     * section or the URL is empty. Otherwise the title, section id and VIP hint follow the new
     * index before startPlay. Example: at index 4 of a 5-item list, newIdx 5 is out of range and
     * the call returns.
     */
    public final void playNextLesson(String url) {
        int newIdx = sectionIndex + 1;
        if (sectionList == null || newIdx >= sectionList.size() || TextUtils.isEmpty(url)) return;
        sectionIndex = newIdx;
        LessonsAndSectionModel item = sectionList.get(newIdx);
        videoTitle = item.getName();
        sectionId = item.getId();
        updateVipHint();
        videoPlayer.getmUrlList().clear();
        videoPlayer.getmUrlList().add(url);
        startPlay();
    }

    /**
     * Merges alignment requests into one posted alignVideoLogo on the render view. It binds the
     * render view when needed and re-posts itself while that view has zero size, until layout
     * gives it one.
     */
    public final void scheduleLogoAlign() {
        if (renderView == null) {
            bindRenderView();
        }
        View rv = renderView;
        if (rv == null) return;
        if (rv.getWidth() == 0 || rv.getHeight() == 0) {
            //布局尚未完成，延迟重试
            rv.post(this::scheduleLogoAlign);
            return;
        }
        // 缓存 Runnable，避免重复创建
        if (alignLogoTask == null) {
            alignLogoTask = this::alignVideoLogo;
        }
        // Because the runnable is a single cached instance, this drops an earlier pending post, so
        // several triggers before it runs produce one alignment.
        rv.removeCallbacks(alignLogoTask);
        rv.post(alignLogoTask);
    }

    public Runnable alignLogoTask;

    /**
     * Restarts the current URL at its position. The position is saved for onPrepared to seek back,
     * pendingSeekMs is cleared so it cannot override that, and logo state is reset. A position of
     * 0, or one that cannot be read, leaves an earlier savedPosition in place.
     */
    public final void recoverPlayback() {
        if (videoPlayer == null || isFinishing()) return;
        // 读取当前播放位置
        long currentPos = 0;
        try {
            GSYVideoViewBridge mgr = videoPlayer.getGSYVideoManager();
            if (mgr != null) {
                currentPos = mgr.getCurrentPosition();
            }
        } catch (Exception e) {
            Log.w(TAG, "recoverPlayback: 获取当前位置失败", e);
        }
        // 保存位置并清除残留的 pendingSeekMs
        if (currentPos > 0) {
            savedPosition = currentPos;
        }
        pendingSeekMs = 0;

        alignRetryCount = 0;
        lastVideoWidth = -1;
        lastVideoHeight = -1;
        logoVisible = false;
        logoView.setVisibility(View.GONE);
        // recovering tells onStartPrepared to keep the attempt counters. It is cleared in finally
        // even if startPlayLogic throws.
        recovering = true;
        try {
            videoPlayer.startPlayLogic();
        } catch (Exception e) {
            Log.e(TAG, "recoverPlayback: startPlayLogic 失败", e);
        } finally {
            recovering = false;
        }
    }

    /**
     * Fills the shared authRequest with the next section's fields and sends it. Nothing is sent at
     * the end of the list, or when the request or presenter is missing.
     */
    public final void authorizeNextSection() {
        //发送下一课节的授权请求
        if (authRequest != null && getPresenter() != null) {
            int newIdx = sectionIndex + 1;
            if (sectionList != null && newIdx >= 0 && newIdx < sectionList.size()) {
                LessonsAndSectionModel item = sectionList.get(newIdx);
                authRequest.setSection_id(item.getId());
                authRequest.setSection_title(item.getName());
                authRequest.setVideo_id(item.getVideo_id());
                authRequest.setCover_img(item.getCover_img());
                authRequest.setFree(item.getFree());
                getPresenter().userAuthorization(authRequest);
            }
        }
    }

    /**
     * Acts only while screen sharing is active and the render type is not already 0, so a repeat
     * call cannot overwrite savedRenderType with 0. With recover set, a playing video with a URL
     * is restarted under the new type.
     */
    public final void switchToSafeRender(boolean recover) {
        if (!ScreenCastHelper.isCasting()) return;
        if (GSYVideoType.getRenderType() == 0) return;
        savedRenderType = GSYVideoType.getRenderType();
        GSYVideoType.setRenderType(0);
        renderTypeChanged = true;
        if (!toastShown) {
            toastShown = true;
            Toast.makeText(this, "已检测到屏幕共享，电视端将同步显示本画面", Toast.LENGTH_LONG).show();
        }
        if (recover && videoPlayer != null && videoPlayer.isPlayingState() && videoPlayer.getmUrlList() != null && !videoPlayer.getmUrlList().isEmpty()) {
            recoverPlayback();
        }
    }

    /**
     * Only the start of capture is handled. When capture ends, the render type stays 0 until
     * onDestroy restores it.
     */
    public final void onCaptureStateChanged(boolean isCapturing) {
        if (isFinishing() || isDestroyed()) return;
        if (isCapturing) {
            switchToSafeRender(true);
        }
    }
}
