/*
 * Runs the course video screen. It checks that a course id is present, asks the presenter for the
 * course detail, flattens the lesson tree into a playable list and builds a collapsible catalog
 * from it. Playback starts from a passed URL, a requested section or the first section. A chosen
 * section passes login and membership checks before an authorization request, and that reply, or a
 * fallback play-URL request, feeds startPlayback. Fields such as sectionId, currentIndex,
 * pendingLesson, pendingSection and pendingFavorite carry the user's intent across the login and
 * membership screens, and checkLoginChange replays them on resume and on account events. Player
 * callbacks restore the seek position, retry errors a limited number of times, advance to the next
 * section and move the corner image between the inline and fullscreen players.
 */
package com.fenvorix.spk.ui.video_play;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.WindowCompat;

import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder;
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoViewBridge;
import com.fenvorix.spk.App;
import com.fenvorix.spk.R;
import com.fenvorix.spk.base.BaseMvpActivity;
import com.fenvorix.spk.gankao.model.request.UserAuthorizationReq;
import com.fenvorix.spk.gankao.model.response.CourseDetailModel;
import com.fenvorix.spk.gankao.model.response.LessonsAndSectionModel;
import com.fenvorix.spk.gankao.model.response.UserAuthorizationModel;
import com.fenvorix.spk.model.UserEntity;
import com.fenvorix.spk.mvp.video_mode.VideoModePresenter;
import com.fenvorix.spk.ui.aty.DownloadAppActivity;
import com.fenvorix.spk.ui.aty.MainActivity;
import com.fenvorix.spk.ui.aty.VipActivity;
import com.fenvorix.spk.utils.FullscreenHelper;
import com.fenvorix.spk.utils.about_net.NetworkMonitor;
import com.fenvorix.spk.widget.video.BufferingWatchdog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;

import contract.CourseVideoView;
import gankao.GanKaoAuthManager;

/**
 * 课程视频播放页：目录、收藏、会员校验与播放恢复
 */
public class VideoModeActivity extends BaseMvpActivity<VideoModePresenter> implements CourseVideoView {

    public FrameLayout playerContainer;
    public SmartPickVideo player;
    /**
     * Corner image inside the player area. It is shown once a video is prepared and hidden when
     * preparing starts or an error occurs, and attachCoverTo moves it between playerContainer and
     * the fullscreen player.
     */
    public ImageView coverView;
    /**
     * Membership prompt over the player. Only playNextLesson shows it, and it is hidden by its
     * close button, the VIP button, back, or the user becoming a member.
     */
    public FrameLayout vipOverlay;
    public ImageView vipButton;
    public TextView titleText;
    public TextView sectionTitleView;
    public TextView lessonCountView;
    public LinearLayout favoriteButton;
    public ImageView favoriteIcon;
    public LinearLayout downloadButton;
    public LinearLayout catalogTab;
    public LinearLayout introTab;
    public TextView catalogTabText;
    public TextView introTabText;
    public View catalogIndicator;
    public View introIndicator;
    public LinearLayout catalogContainer;
    public TextView descriptionView;
    public TextView emptyView;

    /**
     * Created in setupPlayer with isBuffering as its probe and onBufferStalled as its callback. It
     * is started in onResume, stopped in onPause and onDestroy, and reset each time preparing
     * starts.
     */
    public BufferingWatchdog watchdog;
    public FullscreenHelper fullscreenHelper;
    /**
     * Kept so that showErrorDialog can update the text of a dialog already on screen instead of
     * stacking a second one. It is dropped in onDestroy.
     */
    public Dialog errorDialog;

    /**
     * User id passed to the play-URL request. It comes from the "useUid" extra, or from getUid()
     * when that extra is empty, and checkLoginChange refreshes it once a login is seen.
     */
    public String uid2 = "";
    public String courseId = "";
    public String sectionId = "";
    public String playUrl = "";
    public String sectionTitle = "";
    public boolean favorited = false;
    /**
     * True from the moment a favorite toggle is sent until onFavoriteToggled or onPlayFailed
     * clears it. While it is set, further taps are ignored, so the optimistic icon flip cannot be
     * stacked.
     */
    public boolean favoriteBusy = false;
    /**
     * Set only by the fromLogin branch of playSection and cleared by onPlayUrlLoaded, which then
     * calls startPlayUrl instead of startPlayback.
     */
    public boolean pendingUrlRequest = false; // 下一次取到的地址只做准备，不自动播放
    public long seekPosition = 0;            // 准备完成后的跳转位置，0 表示不跳转
    public long resumeProgress = 0;          // 恢复播放时记下的位置
    public int retryCount = 0;               // 播放失败重试次数
    public boolean released = false;            // Activity 是否已销毁
    public long lastPlayClick = 0;              // 播放点击防抖时间戳
    public String lastError = "";               // 上次错误信息
    public long lastErrorTime = 0;              // 上次错误时间戳
    /**
     * Expand state of the catalog. Top-level units use the key "unit_" plus their render index,
     * and second-level items use their raw section id. A missing key reads as collapsed. The map
     * outlives renderCatalog rebuilds, so expand state survives a re-render.
     */
    public final Map<String, Boolean> unitExpanded = new HashMap<>();

    public CourseDetailModel courseDetail;
    /**
     * Leaf sections in catalog order, filled by collectSections. currentIndex indexes into it and
     * playNextLesson reads from it. It is rebuilt on every onCourseDetail.
     */
    public final List<LessonsAndSectionModel> sections = new ArrayList<>();
    /**
     * -1 while the current section is not in the flattened list. playNextLesson then computes 0 as
     * the next index, so auto-advance starts from the first section.
     */
    public int currentIndex = -1;
    /**
     * Either taken from the launch intent or built from the course detail. playSection overwrites
     * its section fields before each authorization request.
     */
    public UserAuthorizationReq authRequest;
    /**
     * checkLoginChange replays it through playSection once isVip() turns true. playSection clears
     * it on any manual choice.
     */
    public LessonsAndSectionModel pendingLesson;    // 等待开通会员后播放的章节
    /**
     * checkLoginChange replays it, and then clears it, when it first sees a login.
     */
    public LessonsAndSectionModel pendingSection;   // 登录等待期间排队的章节
    public boolean firstLoginCheck = true;          // true 表示尚未以登录态完成检测
    /**
     * Set when favorite is tapped while logged out. checkLoginChange sends the toggle once a login
     * is detected.
     */
    public boolean pendingFavorite;
    /**
     * True between onResume and onPause. onAccountChanged drops events while it is false and
     * leaves the catch-up to the checkLoginChange in onResume.
     */
    public boolean resumed;
    /**
     * Snapshots of the last seen login and VIP state. checkLoginChange compares them with the
     * current state to decide what to refresh.
     */
    public boolean loggedIn;
    public boolean wasVip;

    /**
     * Starts this screen with its arguments as extras, which registerEventBus reads back. authReq
     * is read with getSerializableExtra, so it travels as a Serializable.
     */
    public static void launch(Context context, String uid, String courseId,
                              String sectionId, String sectionTitle, String playUrl,
                              UserAuthorizationReq authReq) {
        Intent intent = new Intent(context, VideoModeActivity.class);
        intent.putExtra("useUid", uid);
        intent.putExtra("course_id", courseId);
        intent.putExtra("section_id", sectionId);
        intent.putExtra("section_title", sectionTitle);
        intent.putExtra("play_url", playUrl);
        intent.putExtra("userAuthReq", authReq);
        context.startActivity(intent);
    }

    @Override
    public void onBeforeContentView() {
        // 退出全屏，使用白色状态栏和深色图标
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        WindowCompat.setDecorFitsSystemWindows(getWindow(), true);
        getWindow().setStatusBarColor(Color.WHITE);
        WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView()).setAppearanceLightStatusBars(true);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_gankao_video_mode;
    }

    @Override
    public void registerEventBus() {
        super.registerEventBus();
        // 优先使用传入的用户 ID
        uid2 = getIntent().getStringExtra("useUid");
        if (TextUtils.isEmpty(uid2)) {
            uid2 = getUid();
        }
        boolean login = isLogin();
        // 未登录时，恢复页面后需重新检测登录状态
        firstLoginCheck = !login;
        loggedIn = login;
        wasVip = isVip();
        courseId = getIntent().getStringExtra("course_id");
        sectionId = getIntent().getStringExtra("section_id");
        playUrl = getIntent().getStringExtra("play_url");
        sectionTitle = getIntent().getStringExtra("section_title");
        // This is null when the launcher passed no request, and onCourseDetail then builds one
        // from the course data.
        authRequest = (UserAuthorizationReq) getIntent().getSerializableExtra("userAuthReq");
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        playerContainer = findViewById(R.id.playerContainer);
        player = findViewById(R.id.player);
        coverView = findViewById(R.id.iv_play_btn_cover);
        vipOverlay = findViewById(R.id.vipOverlay);
        vipButton = findViewById(R.id.btn_vip);
        titleText = findViewById(R.id.tv_course_title);
        lessonCountView = findViewById(R.id.tv_lesson_count);
        favoriteButton = findViewById(R.id.btn_favorite);
        favoriteIcon = findViewById(R.id.iv_favorite);
        downloadButton = findViewById(R.id.btn_download);
        catalogTab = findViewById(R.id.tab_catalog);
        introTab = findViewById(R.id.tab_intro);
        catalogTabText = findViewById(R.id.tv_tab_catalog);
        introTabText = findViewById(R.id.tv_tab_intro);
        catalogIndicator = findViewById(R.id.indicator_catalog);
        introIndicator = findViewById(R.id.indicator_intro);
        catalogContainer = findViewById(R.id.container_catalog);
        descriptionView = findViewById(R.id.tv_description);
        emptyView = findViewById(R.id.tv_empty);

        // The course title is cleared here, so the refreshTitle call below shows the intent's
        // section title, or nothing, until the course detail arrives.
        titleText.setText("");
        findViewById(R.id.btn_back).setOnClickListener(this::onBackClick);
        sectionTitleView = findViewById(R.id.tv_section_title);
        // 状态栏高度适配：给导航区域添加顶部 padding
        View headerNav = findViewById(R.id.layout_header_nav);
        // The platform's status_bar_height dimen is looked up by name. When it is not found the id
        // is 0, and the header gets no top padding.
        int sbId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        int sbH = sbId > 0 ? getResources().getDimensionPixelSize(sbId) : 0;
        headerNav.setPadding(0, sbH, 0, 0);
        refreshTitle();

        // 播放区域高度按 16:9 计算
        playerContainer.post(this::adjustCoverHeight);

        vipButton.setOnClickListener(this::onVipClick);
        findViewById(R.id.btn_close_vip).setOnClickListener(this::onCloseVipClick);
        favoriteButton.setOnClickListener(this::onFavoriteClick);
        downloadButton.setOnClickListener(this::onDownloadClick);
        catalogTab.setOnClickListener(this::onCatalogTabClick);
        introTab.setOnClickListener(this::onIntroTabClick);

        // The player and watchdog are configured before course loading starts, because the
        // course-detail reply goes on to playSection or startPlayback, which use them.
        setupPlayer();
        // 校验课程并加载详情
        checkCourseId();
    }

    /**
     * Converts to pixels and rounds to the nearest pixel. For example, 10dp at density 2.75 gives
     * 27.5 + 0.5 = 28 after truncation.
     */
    private int dpToPx(int dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    private void showVipOverlay() {
        vipOverlay.setVisibility(View.VISIBLE);
    }

    // ========================
    //  播放器配置
    // ========================

    private void setupPlayer() {
        fullscreenHelper = new FullscreenHelper(this, player);
        // The helper starts disabled. Lock taps toggle it through onLockClick, and leaving
        // fullscreen disables it again.
        fullscreenHelper.setEnable(false);
        player.getBackButton().setVisibility(View.GONE);
        player.getTitleTextView().setVisibility(View.GONE);
        player.getFullscreenButton().setOnClickListener(this::onFullscreenClick);

        new GSYVideoOptionBuilder()
                .setIsTouchWiget(true)
                .setAutoFullWithSize(false)
                .setRotateViewAuto(false)
                .setLockLand(false)
                .setShowFullAnimation(false)
                .setNeedLockFull(true)
                .setCacheWithPlay(false)
                .setReleaseWhenLossAudio(false)
                .setVideoAllCallBack(new GSYSampleCallBack() {
                    @Override
                    public void onPrepared(String url, Object... objects) {
                        super.onPrepared(url, objects);
                        updateCoverSize();
                        coverView.setVisibility(View.VISIBLE);
                        // A queued seekPosition takes priority over resumeProgress, and each value
                        // is cleared once it is used. For example, after recoverPlayback stores
                        // 42000, the next prepare seeks to 42000 ms after 100 ms and resets the
                        // value to 0. The seek is skipped if the activity was released during the
                        // delay.
                        if (seekPosition > 0) {
                            final long pos = seekPosition;
                            seekPosition = 0;
                            player.postDelayed(() -> {
                                if (player != null && !released) {
                                    player.seekTo(pos);
                                }
                            }, 100);
                        } else if (resumeProgress > 0) {
                            final long pos = resumeProgress;
                            resumeProgress = 0;  // 一次性消耗
                            player.postDelayed(() -> {
                                if (player != null && !released) {
                                    player.seekTo(pos);
                                }
                            }, 100);
                        }
                    }

                    @Override
                    public void onStartPrepared(String url, Object... objects) {
                        super.onStartPrepared(url, objects);
                        // Resetting the watchdog on every new prepare keeps stall time from an
                        // earlier attempt from counting against this one.
                        if (watchdog != null) watchdog.reset();
                        coverView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onEnterFullscreen(String url, Object... objects) {
                        super.onEnterFullscreen(url, objects);
                        // The fullscreen player may not be attached yet when this callback fires,
                        // so the image is attached by polling instead of directly.
                        attachFullscreenWhenReady();
                    }

                    @Override
                    public void onQuitFullscreen(String url, Object... objects) {
                        super.onQuitFullscreen(url, objects);
                        if (fullscreenHelper != null) {
                            // On leaving fullscreen, the orientation returns to portrait, the
                            // helper is disabled and the corner image goes back to the inline
                            // container.
                            fullscreenHelper.backToPortrait();
                            fullscreenHelper.setEnable(false);
                        }
                        attachCoverTo(playerContainer);
                    }

                    @Override
                    public void onAutoComplete(String url, Object... objects) {
                        super.onAutoComplete(url, objects);
                        // Reaching the end of a video advances through playNextLesson, which can
                        // stop at the last section or show the membership overlay.
                        onPlayComplete();
                    }

                    @Override
                    public void onPlayError(String url, Object... objects) {
                        super.onPlayError(url, objects);
                        Log.e("VideoModeActivity", "onPlayError: 播放错误 url=" + url);
                        coverView.setVisibility(View.GONE);
                        // Retries are capped at 3 per playback; retryCount goes back to 0 only when
                        // startPlayback starts a new one. Each retry waits one second and is skipped
                        // if the activity is finishing.
                        if (retryCount < 3) {
                            retryCount++;
                            // 延迟一秒后恢复播放
                            player.postDelayed(() -> {
                                if (!VideoModeActivity.this.isFinishing()) {
                                    recoverPlayback();
                                }
                            }, 1000);
                        }
                    }
                })
                .setLockClickListener((view, lock) -> onLockClick(view, lock))
                .build(player);

        // The watchdog path goes straight to recoverPlayback and does not touch retryCount, so
        // buffering stalls are not limited by the three-retry cap.
        watchdog = new BufferingWatchdog(this::isBuffering, this::onBufferStalled);

        // The player's own start button is rerouted to onPlayClick, so every tap passes the login,
        // membership and debounce checks.
        player.getStart().setOnClickListener(this::onPlayClick);
        // Any layout change of the container resizes the corner image, so its size follows the
        // player height after rotation or a resize.
        playerContainer.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) ->
                onPlayerLayoutChange(v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom));
    }

    // ========================
    //  事件处理
    // ========================

    private void onBackClick(View v) {
        exitToMain();
    }

    private void onVipClick(View v) {
        // The overlay is hidden before the member page opens. pendingLesson is kept, so
        // checkLoginChange can play that section after membership is gained.
        vipOverlay.setVisibility(View.GONE);
        startActivity(new Intent(this, VipActivity.class));
    }

    private void onCloseVipClick(View v) {
        vipOverlay.setVisibility(View.GONE);
    }

    private void onFavoriteClick(View v) {
        toggleFavorite();
    }

    private void onDownloadClick(View v) {
        openDownloadPage();
    }

    private void onCatalogTabClick(View v) {
        selectTab(true);
    }

    private void onIntroTabClick(View v) {
        selectTab(false);
    }

    public final void onLockClick(View view, boolean lock) {
        // A locked screen disables the fullscreen helper, and unlocking enables it again.
        if (fullscreenHelper != null) {
            fullscreenHelper.setEnable(!lock);
        }
    }

    public final void onPlayerLayoutChange(View view, int left, int top, int right, int bottom,
                                           int oldLeft, int oldTop, int oldRight, int oldBottom) {
        updateCoverSize();
    }

    public final void onFullscreenClick(View v) {
        // The helper's orientation is toggled only when its landscape state is not 1. In both
        // cases the player then opens its window fullscreen.
        if (fullscreenHelper.getLandscapeState() != 1) {
            fullscreenHelper.toggleOrientation();
        }
        player.startWindowFullscreen(this, true, true);
    }

    public final void onPlayClick(View v) {
        // The checks run in a fixed order: lifecycle, login, pause a playing video, resume a
        // paused one, ignore a prepare in progress, membership, then debounce. Pause and resume
        // taps skip the debounce. For example, fresh starts at t and t+500 ms play once, while a
        // start at t+700 passes because 700 is not below 700.
        if (released || isFinishing() || isDestroyed()) return;
        if (!isLogin()) {
            gotoLogin();
            return;
        }
        // 正在播放（buffering 或 playing）→ 暂停
        if (player.onPlay()) {
            player.onVideoPause();
            return;
        }
        // 暂停状态 → 恢复
        if (player.isPause()) {
            player.onVideoResume();
            return;
        }
        // 正在准备中，不重复处理
        if (player.getCurrentState() == 1) return;

        // 会员校验
        if (!isVip() && !isFreeSection()) {
            startActivity(new Intent(this, VipActivity.class));
            return;
        }
        // 防抖 700ms
        long now = System.currentTimeMillis();
        if (now - lastPlayClick < 700) return;
        lastPlayClick = now;
        startPlayback();
    }

    // ========================
    //  收藏
    // ========================

    private void toggleFavorite() {
        // The icon flips optimistically before any reply arrives. onFavoriteToggled replaces it
        // with the server's value, and onPlayFailed flips it back while favoriteBusy is set. The
        // course title sent with the request is whatever titleText holds at that moment.
        if (favoriteBusy) return;

        if (!isLogin()) {
            pendingFavorite = true;
            gotoLogin();
            return;
        }

        getPresenter().toggleBookFavorite(courseId, nullToEmpty(titleText.getText().toString()));
        favoriteBusy = true;
        favorited = !favorited;
        favoriteIcon.setImageResource(favorited ? R.drawable.ic_collection_on : R.drawable.ic_collection_off);
    }

    @Override
    public VideoModePresenter createPresenter() {
        return new VideoModePresenter(this);
    }

    // ========================
    //  鉴权逻辑（根据 API 字段动态判断）
    // ========================

    public final boolean isFreeSection() {
        // The result is true when the section cannot be resolved: an empty sectionId, no course
        // detail yet, or an id not found in the two levels findSection searches.
        LessonsAndSectionModel m = findSection(sectionId);
        return m == null || "1".equals(m.getFree());
    }

    public final boolean isBuffering() {
        return player != null && player.isBuffering();
    }

    public final boolean isVip() {
        return App.getUserEntity() != null && App.getUserEntity().isVip();
    }

    // ========================
    //  课程加载
    // ========================

    public final void checkCourseId() {
        // A missing course id closes the screen at once. Otherwise loading continues
        // asynchronously in onAuthResult.
        if (TextUtils.isEmpty(courseId)) {
            finish();
            return;
        }
        GanKaoAuthManager.checkAuth(this::onAuthResult);
    }

    public final void onAuthResult(boolean ok) {
        // A failed check shows a toast and closes the screen. The favorite status is only queried
        // for a logged-in user, and checkLoginChange asks for it after a later login.
        if (!ok) {
            showToast(R.string.gankao_error_auth);
            finish();
            return;
        }
        // 加载课程详情；登录时同时查询收藏状态
        getPresenter().getCourseDetail(courseId);
        if (isLogin()) {
            getPresenter().getBookFavoriteStatus(courseId);
        }
    }

    @Override
    public void onCourseDetail(CourseDetailModel data) {
        if (released || isFinishing() || isDestroyed()) return;
        // courseDetail is assigned before the null check, so a null reply also clears any previous
        // detail that findSection and renderCatalog would use.
        courseDetail = data;
        if (data == null) return;

        titleText.setText(nullToEmpty(data.getCourseName()));
        // A section title from the intent is kept, and the course name only fills the title when
        // it is empty.
        sectionTitle = TextUtils.isEmpty(sectionTitle) ? data.getCourseName() : sectionTitle;
        refreshTitle();
        setHtmlText(descriptionView, data.getDescription());
        introTab.setVisibility(TextUtils.isEmpty(data.getDescription()) ? View.GONE : View.VISIBLE);

        // 构建鉴权请求（首次调用时）
        if (this.authRequest == null) {
            this.authRequest = new UserAuthorizationReq();
            this.authRequest.setParent_cate_id(data.getParentCateId());
            this.authRequest.setParent_cate_name(data.getParentCateName());
            this.authRequest.setCate_id(data.getCateId());
            this.authRequest.setCate_name(data.getCateName());
            this.authRequest.setGrade_id(data.getGrade_id());
            this.authRequest.setGrade_name(data.getGradeName());
            this.authRequest.setSubject_id(data.getSubject_id());
            this.authRequest.setSubject_name(data.getSubjectName());
            this.authRequest.setCourse_id(data.getCourseId());
            this.authRequest.setCourse_name(data.getCourseName());
            this.authRequest.setVersion_pic(data.getVersion_pic());
        }

        // The list is rebuilt from scratch on each detail reply. Only units with a non-null
        // section list contribute leaves.
        sections.clear();
        if (data.getLessons() != null) {
            for (LessonsAndSectionModel lesson : data.getLessons()) {
                if (lesson == null || lesson.getSection() == null) {
                    continue;
                }
                collectSections(lesson.getSection());
            }
        }

        renderCatalog();
        updateLessonCount(sections.size());

        // 默认播放逻辑：
        // 1. 有 playUrl → 用传入的 URL 直接播
        // 2. 有 sectionId → 按该小节请求播放地址
        // 3. 都没有 → 取第一个可用小节
        if (!TextUtils.isEmpty(playUrl)) {
            // currentIndex changes only when the passed section id is in the flattened list. This
            // branch starts the passed URL directly through startPlayback, without the login or
            // membership checks in playSection.
            int idx = indexOfSection(sectionId);
            if (idx >= 0) currentIndex = idx;
            // 用当前小节封面填充播放器
            LessonsAndSectionModel s = findSection(sectionId);
            player.loadCoverImage(s != null ? nullToEmpty(s.getCover_img()) : "");
            player.getmUrlList().clear();
            player.getmUrlList().add(playUrl);
            startPlayback();
        } else {
            LessonsAndSectionModel target = TextUtils.isEmpty(sectionId)
                    ? null : findSection(sectionId);
            // The first flattened section is used when no id was given or the id is not found.
            // fromLogin true only prepares its URL, and only for a logged-in user.
            if (target == null && !sections.isEmpty()) {
                target = sections.get(0);
            }
            if (target != null) {
                playSection(target, true);
            }
        }
    }

    @Override
    public void onPlayAuthorized(UserAuthorizationModel result) {
        if (released || isFinishing() || isDestroyed()) return;
        // A null reply and an empty URL both fall back to a plain play-URL request for the current
        // sectionId. pendingUrlRequest is false on this path, so that reply starts playback.
        String url = result != null ? result.getPlayUrl() : "";
        if (TextUtils.isEmpty(url)) {
            // 鉴权未返回地址时改为直接请求播放地址
            getPresenter().getGankaoPlayUrl(uid2, courseId, sectionId);
            return;
        }
        // While fullscreen is open, the URL goes to the fullscreen player so playback continues
        // there.
        SmartPickVideo target = getActivePlayer();
        target.getmUrlList().clear();
        target.getmUrlList().add(url);
        startPlayback();
    }

    @Override
    public void onPlayUrlLoaded(String url) {
        if (released || isFinishing() || isDestroyed()) return;
        if (TextUtils.isEmpty(url)) {
            showWarning("暂无视频资源");
            return;
        }
        // 自动选中的小节只准备播放，不直接开始
        if (pendingUrlRequest) {
            pendingUrlRequest = false;
            startPlayUrl(url);
            return;
        }
        SmartPickVideo target = getActivePlayer();
        target.getmUrlList().clear();
        target.getmUrlList().add(url);
        startPlayback();
    }

    // ========================
    //  弱网处理
    // ========================

    public final void onBufferStalled(int duration) {
        // The stall duration is not used. Recovery restarts from the current position in the same
        // way as an error retry.
        recoverPlayback();
    }

    // ========================
    //  章节列表
    // ========================

    public final void collectSections(List<LessonsAndSectionModel> source) {
        if (source == null) {
            return;
        }
        for (LessonsAndSectionModel sec : source) {
            if (sec == null || TextUtils.isEmpty(sec.getId())) continue;
            if (sec.getSection() != null && !sec.getSection().isEmpty()) {
                collectSections(sec.getSection());
            } else {
                sections.add(sec);
            }
        }
    }

    /**
     * Linear search over the flattened list that returns -1 when no leaf has the id. Leaves never
     * have empty ids, because collectSections skips those.
     */
    public final int indexOfSection(String id) {
        for (int i = 0; i < sections.size(); i++) {
            if (TextUtils.equals(sections.get(i).getId(), id)) {
                return i;
            }
        }
        return -1;
    }

    public final LessonsAndSectionModel findSection(String id) {
        // Only two levels below each unit are searched: the unit's children and their children.
        // The unit itself is never matched, and deeper nodes that collectSections does add are not
        // found here.
        if (TextUtils.isEmpty(id) || courseDetail == null || courseDetail.getLessons() == null) {
            return null;
        }
        for (LessonsAndSectionModel unit : courseDetail.getLessons()) {
            if (unit == null || unit.getSection() == null) {
                continue;
            }
            for (LessonsAndSectionModel leaf : unit.getSection()) {
                if (leaf == null) {
                    continue;
                }
                if (TextUtils.equals(leaf.getId(), id)) {
                    return leaf;
                }
                if (leaf.getSection() != null) {
                    for (LessonsAndSectionModel sub : leaf.getSection()) {
                        if (sub != null && TextUtils.equals(sub.getId(), id)) {
                            return sub;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns the unit's name for a direct child of a unit. For a grandchild it returns the middle
     * node's name instead. For example, unit U with child L holding S gives "U" for L's id and "L"
     * for S's id. An unmatched id gives "".
     */
    public final String findUnitNameForSection(String lessonId) {
        if (courseDetail == null || courseDetail.getLessons() == null) {
            return "";
        }
        for (LessonsAndSectionModel unit : courseDetail.getLessons()) {
            if (unit == null || unit.getSection() == null) {
                continue;
            }
            for (LessonsAndSectionModel leaf : unit.getSection()) {
                if (leaf == null) {
                    continue;
                }
                if (TextUtils.equals(leaf.getId(), lessonId)) {
                    return nullToEmpty(unit.getName());
                }
                if (leaf.getSection() != null) {
                    for (LessonsAndSectionModel sub : leaf.getSection()) {
                        if (sub != null && TextUtils.equals(sub.getId(), lessonId)) {
                            return nullToEmpty(leaf.getName());
                        }
                    }
                }
            }
        }
        return "";
    }

    // ========================
    //  目录渲染
    // ========================

    public final void renderCatalog() {
        // Rebuilds the whole catalog from courseDetail. Unit keys use a running index that counts
        // only rendered units, which are non-null with a non-empty id, and expandUnitFor must
        // count the same way for its keys to match.
        catalogContainer.removeAllViews();
        if (courseDetail == null || courseDetail.getLessons() == null || courseDetail.getLessons().isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            return;
        }
        emptyView.setVisibility(View.GONE);

        int unitIndex = 0;
        for (LessonsAndSectionModel unit : courseDetail.getLessons()) {
            if (unit == null || TextUtils.isEmpty(unit.getId())) continue;

            View headerView = getLayoutInflater().inflate(R.layout.item_gankao_unit, catalogContainer, false);
            TextView nameView = headerView.findViewById(R.id.tv_unit_name);
            ImageView arrowView = headerView.findViewById(R.id.iv_arrow);
            nameView.setText(unit.getName());

            LinearLayout lessonsList = new LinearLayout(this);
            lessonsList.setOrientation(LinearLayout.VERTICAL);
            lessonsList.setPadding(dpToPx(10), dpToPx(10), dpToPx(10), dpToPx(4));
            lessonsList.setBackgroundColor(0xfff7f8fa);
            lessonsList.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            lessonsList.setVisibility(View.GONE);

            final int ui = unitIndex;
            // The captured index and views let each header toggle and redraw only its own unit.
            final Runnable arrowFlip = () -> updateUnitArrow(ui, arrowView, lessonsList);

            headerView.setOnClickListener(v -> toggleUnit(ui, arrowFlip, v));

            // A default is written only for a key not yet present, so unit 0 starts expanded and
            // later user toggles survive re-renders.
            if (!unitExpanded.containsKey("unit_" + unitIndex)) {
                unitExpanded.put("unit_" + unitIndex, unitIndex == 0);
            }

            LinearLayout nestedContainer = new LinearLayout(this);
            nestedContainer.setOrientation(LinearLayout.VERTICAL);
            lessonsList.addView(nestedContainer);

            if (unit.getSection() != null) {
                for (LessonsAndSectionModel lesson : unit.getSection()) {
                    if (lesson == null || TextUtils.isEmpty(lesson.getId())) continue;
                    addUnitItem(lesson, nestedContainer);
                }
            }

            // The stored expand state is applied now, so a rebuilt catalog opens with the same
            // arrows and visible lists as before.
            arrowFlip.run();

            LinearLayout unitGroup = new LinearLayout(this);
            unitGroup.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams glp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            glp.bottomMargin = dpToPx(8);
            unitGroup.setLayoutParams(glp);
            unitGroup.addView(headerView);
            unitGroup.addView(lessonsList);
            catalogContainer.addView(unitGroup);
            unitIndex++;
        }
    }

    // ========================
    //  辅助方法
    // ========================

    public final void addLessonItem(LessonsAndSectionModel lesson, LinearLayout container) {
        // Third-level row. The playing section is orange and bold, and a members-only row for a
        // non-member is grey with a lock. Tags appear only for non-members. needVip is captured
        // when the row is built, and the catalog is re-rendered on VIP changes to refresh it.
        View itemView = getLayoutInflater().inflate(R.layout.item_gankao_lesson, container, false);
        View dotView = itemView.findViewById(R.id.v_dot);
        TextView nameView = itemView.findViewById(R.id.tv_lesson_name);
        TextView tagView = itemView.findViewById(R.id.tv_lesson_tag);
        ImageView lockView = itemView.findViewById(R.id.iv_lock);

        boolean isCurrentPlaying = TextUtils.equals(lesson.getId(), sectionId);
        boolean isFree = "1".equals(lesson.getFree());
        boolean needVip = !isFree && !isVip();

        nameView.setText(lesson.getName());
        nameView.setTextColor(isCurrentPlaying ? 0xffff8800 : (needVip ? 0xff999999 : 0xff333333));
        nameView.getPaint().setFakeBoldText(isCurrentPlaying);

        if (isCurrentPlaying || isFree) {
            dotView.setBackgroundTintList(ColorStateList.valueOf(0xffff8800));
        }

        if (!isVip()) {
            tagView.setVisibility(View.VISIBLE);
            tagView.setText(isFree ? "免费" : "会员");
            tagView.setBackgroundResource(isFree ? R.drawable.bg_free_tag : R.drawable.bg_vip_tag);
        }

        lockView.setVisibility(needVip ? View.VISIBLE : View.GONE);

        itemView.setOnClickListener(v -> onLessonClick(needVip, lesson, v));

        container.addView(itemView);
    }

    public final void addUnitItem(LessonsAndSectionModel lesson, LinearLayout parentContainer) {
        // Second-level row. With children it acts as an expander that holds addLessonItem rows.
        // Without children a tap plays it through playSection, which does the membership check
        // itself. The count line shows the number of direct children, for example "共3课时" for
        // three.
        View itemView = getLayoutInflater().inflate(R.layout.item_gankao_unit_leaf, parentContainer, false);
        TextView nameView = itemView.findViewById(R.id.tv_leaf_name);
        TextView countView = itemView.findViewById(R.id.tv_leaf_count);
        TextView tagView = itemView.findViewById(R.id.tv_lesson_tag);
        ImageView arrowView = itemView.findViewById(R.id.iv_leaf_arrow);
        LinearLayout sectionLessonsContainer = itemView.findViewById(R.id.ll_section_lessons);

        boolean hasSubLessons = lesson.getSection() != null && !lesson.getSection().isEmpty();
        boolean isCurrentPlaying = TextUtils.equals(lesson.getId(), sectionId);

        nameView.setText(lesson.getName());
        nameView.setTextColor(isCurrentPlaying ? 0xffff8800 : 0xff333333);
        nameView.getPaint().setFakeBoldText(isCurrentPlaying);

        if (hasSubLessons) {
            countView.setVisibility(View.VISIBLE);
            countView.setText("共" + lesson.getSection().size() + "课时");
        } else {
            countView.setVisibility(View.GONE);
        }

        if (!isVip()) {
            tagView.setVisibility(View.VISIBLE);
            boolean isFree = "1".equals(lesson.getFree());
            tagView.setText(isFree ? "免费" : "会员");
            tagView.setBackgroundResource(isFree ? R.drawable.bg_free_tag : R.drawable.bg_vip_tag);
        } else {
            tagView.setVisibility(View.GONE);
        }

        if (hasSubLessons) {
            arrowView.setVisibility(View.VISIBLE);
        } else {
            arrowView.setVisibility(View.GONE);
        }

        // The expand state of this row is stored in unitExpanded under the row's raw section id,
        // alongside the "unit_" keys.
        final Runnable arrowFlip = () -> updateLessonArrow(lesson, arrowView, sectionLessonsContainer);
        final View.OnClickListener toggleListener = v -> toggleLesson(lesson, arrowFlip, v);

        if (hasSubLessons) {
            itemView.setOnClickListener(toggleListener);
            arrowView.setOnClickListener(toggleListener);
            for (LessonsAndSectionModel subLesson : lesson.getSection()) {
                if (subLesson == null || TextUtils.isEmpty(subLesson.getId())) continue;
                addLessonItem(subLesson, sectionLessonsContainer);
            }
        } else {
            itemView.setOnClickListener(v -> onSingleLessonClick(lesson, v));
        }

        arrowFlip.run();

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.bottomMargin = dpToPx(8);
        itemView.setLayoutParams(lp);
        parentContainer.addView(itemView);
    }

    public final void updateUnitArrow(int unitIndex, ImageView arrowView, LinearLayout lessonsList) {
        // A missing key reads as collapsed. An expanded unit turns its arrow by 180 degrees and
        // shows its list.
        boolean isExpanded = Boolean.TRUE.equals(unitExpanded.get("unit_" + unitIndex));
        arrowView.setRotation(isExpanded ? 180 : 0);
        lessonsList.setVisibility(isExpanded ? View.VISIBLE : View.GONE);
    }

    public final void toggleUnit(int unitIndex, Runnable arrowFlip, View ignored) {
        // A missing value counts as collapsed, so the first tap on a never-touched unit expands
        // it.
        Boolean current = unitExpanded.get("unit_" + unitIndex);
        unitExpanded.put("unit_" + unitIndex, current == null || !current);
        arrowFlip.run();
    }

    public final void updateLessonArrow(LessonsAndSectionModel lesson, ImageView arrowView, LinearLayout container) {
        boolean isExpanded = Boolean.TRUE.equals(unitExpanded.get(lesson.getId()));
        arrowView.setRotation(isExpanded ? 180 : 0);
        container.setVisibility(isExpanded ? View.VISIBLE : View.GONE);
    }

    public final void toggleLesson(LessonsAndSectionModel lesson, Runnable arrowFlip, View ignored) {
        Boolean current = unitExpanded.get(lesson.getId());
        unitExpanded.put(lesson.getId(), current == null || !current);
        arrowFlip.run();
    }

    public final void onSingleLessonClick(LessonsAndSectionModel singleLesson, View ignored) {
        playSection(singleLesson, false);
    }

    /**
     * 展开包含指定小节的单元（以及所在的章节）。
     */
    public final void expandUnitFor(String id) {
        if (courseDetail == null || courseDetail.getLessons() == null || TextUtils.isEmpty(id)) {
            return;
        }
        int unitIndex = 0;
        for (LessonsAndSectionModel unit : courseDetail.getLessons()) {
            // A unit with an id but no section list is skipped here but still advances unitIndex.
            if (unit == null || TextUtils.isEmpty(unit.getId())) continue;
            if (unit.getSection() == null) { unitIndex++; continue; }
            String unitKey = "unit_" + unitIndex;
            for (LessonsAndSectionModel leaf : unit.getSection()) {
                if (leaf == null || TextUtils.isEmpty(leaf.getId())) continue;
                // Entries are only ever set to true here and never collapsed, so units the user
                // opened stay open when playback moves elsewhere.
                if (TextUtils.equals(leaf.getId(), id)) {
                    unitExpanded.put(unitKey, Boolean.TRUE);
                    return;
                }
                if (leaf.getSection() != null) {
                    for (LessonsAndSectionModel sub : leaf.getSection()) {
                        if (sub != null && TextUtils.equals(sub.getId(), id)) {
                            unitExpanded.put(unitKey, Boolean.TRUE);
                            unitExpanded.put(leaf.getId(), Boolean.TRUE);
                            return;
                        }
                    }
                }
            }
            unitIndex++;
        }
    }

    /**
     * @param fromLogin true 表示自动触发（非用户点击），不清 pendingLesson，只准备播放
     */
    public final void playSection(LessonsAndSectionModel section, boolean fromLogin) {
        if (section == null || TextUtils.isEmpty(section.getId())) {
            return;
        }

        if (!fromLogin) {
            pendingLesson = null;
        }

        // The catalog is redrawn only when the section changes. Re-selecting the same section
        // skips the rebuild, so highlight and expand changes made by expandUnitFor appear only on
        // the next render.
        boolean sameSection = TextUtils.equals(section.getId(), sectionId);
        sectionId = section.getId();
        sectionTitle = section.getName();
        refreshTitle();
        // The result is -1 when the section is not in the flattened list, which makes the next
        // auto-advance start at the first section.
        currentIndex = indexOfSection(section.getId());
        expandUnitFor(section.getId());
        if (!sameSection) {
            renderCatalog();
        }
        String cover = nullToEmpty(section.getCover_img());
        // When the section has no cover, the course's version_pic is used instead.
        if (TextUtils.isEmpty(cover) && courseDetail != null) {
            cover = nullToEmpty(courseDetail.getVersion_pic());
        }
        player.loadCoverImage(cover);

        if (fromLogin) {
            // The automatic path only requests and prepares a URL for a logged-in user and skips
            // the membership check. The manual path below handles login and membership first.
            if (!isLogin()) return;
            pendingUrlRequest = true;
            getPresenter().getGankaoPlayUrl(uid2, courseId, sectionId);
            return;
        }

        // 手动点击：未登录 → 存入 pendingSection，弹登录
        if (!isLogin()) {
            pendingSection = section;
            gotoLogin();
            return;
        }

        if (!isVip() && !"1".equals(section.getFree())) {
            pendingLesson = section;
            startActivity(new Intent(this, VipActivity.class));
            return;
        }

        // The chosen section's details are written into the shared request. Lesson fields are
        // filled only when an enclosing name is found, so values from an earlier section stay
        // otherwise.
        if (authRequest != null) {
            authRequest.setSection_id(section.getId());
            authRequest.setSection_title(section.getName());
            authRequest.setVideo_id(section.getVideo_id());
            authRequest.setCover_img(section.getCover_img());
            authRequest.setFree(section.getFree());
            String unitName = findUnitNameForSection(section.getId());
            if (!TextUtils.isEmpty(unitName)) {
                authRequest.setLessons_id(findLessonIdForSection(section.getId()));
                authRequest.setLessons_title(unitName);
            }
        }
        getPresenter().userAuthorization(authRequest);
    }

    public final String findLessonIdForSection(String sectionId) {
        // Same two-level search as findSection, but it returns the matched node's lesson_id, or ""
        // when nothing matches.
        if (courseDetail == null || courseDetail.getLessons() == null) return "";
        for (LessonsAndSectionModel unit : courseDetail.getLessons()) {
            if (unit == null || unit.getSection() == null) continue;
            for (LessonsAndSectionModel leaf : unit.getSection()) {
                if (leaf == null) continue;
                if (TextUtils.equals(leaf.getId(), sectionId)) return nullToEmpty(leaf.getLesson_id());
                if (leaf.getSection() != null) {
                    for (LessonsAndSectionModel sub : leaf.getSection()) {
                        if (sub != null && TextUtils.equals(sub.getId(), sectionId)) return nullToEmpty(sub.getLesson_id());
                    }
                }
            }
        }
        return "";
    }

    public final void playNextLesson() {
        // For example, with 5 sections and currentIndex 4, nextIndex 5 is out of range and a
        // warning is shown. A members-only next section for a non-member is stored in
        // pendingLesson and shows the overlay instead of playing.
        int nextIndex = currentIndex + 1;
        if (sections.isEmpty() || nextIndex >= sections.size()) {
            showWarning("已经是最后一个视频");
            return;
        }
        LessonsAndSectionModel next = sections.get(nextIndex);
        if (!"1".equals(next.getFree()) && !isVip()) {
            pendingLesson = next;
            showVipOverlay();
            return;
        }
        playSection(next, false);
    }

    public final void onPlayComplete() {
        playNextLesson();
    }

    // ========================
    //  错误弹窗
    // ========================

    /** 回滚进行中的收藏操作，并把后端错误翻译后弹窗提示 */
    @Override
    public void onPlayFailed(String msg) {
        // Any failure reported here rolls back a favorite toggle in flight, because favoriteBusy
        // is the only sign of which request failed.
        hide(-1, "");
        if (favoriteBusy) {
            favoriteBusy = false;
            favorited = !favorited;
            favoriteIcon.setImageResource(favorited ? R.drawable.ic_collection_on : R.drawable.ic_collection_off);
        }
        // 未登录时不提示
        if (!isLogin()) {
            return;
        }
        // 无数据 → 提示课程已下线
        if ("com.fenvorix.spk.DATA_EMPTY".equals(msg)) {
            showErrorDialog("课程已下线");
            return;
        }
        // 翻译后端原始错误为友好提示
        showErrorDialog(mapErrorMessage(msg));
    }

    /** 将后端原始中文错误转为视频场景的友好提示 */
    public final String mapErrorMessage(String msg) {
        // The order of checks decides the result. Rate limits come first, then login, then
        // membership, then length. For example, "会员登录失效" contains 登录 and maps to the login message
        // even though it also contains 会员. A message of 20 characters or fewer that matches
        // nothing is shown unchanged.
        if (TextUtils.isEmpty(msg)) return "视频加载失败，请稍后重试";
        // 带次数/频率的错误 → 限流
        if (msg.contains("频率") || msg.contains("盗用") || msg.contains("观看次数")) return "今日观看次数已达上限，请明天再来哦～";
        // 登录过期 → 鉴权失败
        if (msg.contains("登录") || msg.contains("token") || msg.contains("凭证") || msg.contains("身份")) return "登录状态已过期，请重新登录后再试";
        // 会员相关
        if (msg.contains("会员") || msg.contains("VIP") || msg.contains("vip")) return "该视频为会员专享，开通会员即可观看";
        // 后端原始文案太长 → 改用通用提示
        if (msg.length() > 20) return "视频加载失败，请稍后重试";
        return msg;
    }

    public final void showErrorDialog(String message) {
        if (isFinishing() || isDestroyed()) return;
        // 去重：同一条错误 8 秒内不重复弹
        long now = System.currentTimeMillis();
        // For example, the same text at t and at t+5 s shows once, and at t+9 s it shows again.
        // Different text resets the timer and, if a dialog is open, only replaces its text.
        if (message != null && message.equals(lastError) && now - lastErrorTime < 8000) return;
        lastError = message != null ? message : "";
        lastErrorTime = now;
        // 复用 dialog：已显示则只更新文字
        if (errorDialog != null && errorDialog.isShowing()) {
            TextView tv = errorDialog.findViewById(R.id.tv_error_message);
            if (tv != null) tv.setText(message);
            return;
        }
        View dialogView = getLayoutInflater().inflate(R.layout.view_error_dialog, null);
        TextView messageView = dialogView.findViewById(R.id.tv_error_message);
        messageView.setText(message);
        dialogView.findViewById(R.id.tv_error_confirm).setOnClickListener(this::dismissErrorDialog);

        errorDialog = new Dialog(this, R.style.CommonDialogStyle);
        errorDialog.setContentView(dialogView);
        Window window = errorDialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams params = window.getAttributes();
            // The dialog is 78% of the screen width. For example, 1080 px gives 842 px.
            params.width = (int) (getResources().getDisplayMetrics().widthPixels * 0.78f);
            window.setAttributes(params);
            window.setDimAmount(0.4f);
        }
        errorDialog.setCancelable(true);
        errorDialog.setCanceledOnTouchOutside(false);
        errorDialog.show();
    }

    public final void dismissErrorDialog(View v) {
        if (errorDialog != null && errorDialog.isShowing()) {
            errorDialog.dismiss();
        }
    }

    // ========================
    //  Tab 切换
    // ========================

    public final void selectTab(boolean catalog) {
        // Switches which indicator, text style and scroll view are visible. The hidden indicator
        // uses INVISIBLE so the tab keeps its height.
        catalogIndicator.setVisibility(catalog ? View.VISIBLE : View.INVISIBLE);
        introIndicator.setVisibility(catalog ? View.INVISIBLE : View.VISIBLE);
        catalogTabText.setTextColor(ContextCompat.getColor(this, catalog ? R.color.text_primary : R.color.text_hint));
        catalogTabText.setTypeface(null, catalog ? android.graphics.Typeface.BOLD : android.graphics.Typeface.NORMAL);
        introTabText.setTextColor(ContextCompat.getColor(this, catalog ? R.color.text_hint : R.color.text_primary));
        introTabText.setTypeface(null, catalog ? android.graphics.Typeface.NORMAL : android.graphics.Typeface.BOLD);
        findViewById(R.id.sv_catalog).setVisibility(catalog ? View.VISIBLE : View.GONE);
        findViewById(R.id.sv_intro).setVisibility(catalog ? View.GONE : View.VISIBLE);
    }

    // ========================
    //  退出
    // ========================

    private void exitToMain() {
        // When this screen is the root of its task, MainActivity is started with clear-top and
        // single-top flags before finishing, so leaving lands on the main screen.
        if (isTaskRoot()) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
        finish();
    }

    // ========================
    //  工具方法
    // ========================

    public final void refreshTitle() {
        // sectionTitle wins whenever it is not empty. titleText, the course name, shows only
        // when no section title is known.
        if (sectionTitleView == null) return;
        CharSequence title = sectionTitle;
        if (TextUtils.isEmpty(title)) title = titleText != null ? titleText.getText() : "";
        sectionTitleView.setText(title);
    }

    public final void onLessonClick(boolean needVip, LessonsAndSectionModel lesson, View ignored) {
        // needVip was fixed when the row was built. A locked row stores pendingLesson and opens
        // the member page instead of playing.
        if (needVip) {
            pendingLesson = lesson;
            startActivity(new Intent(VideoModeActivity.this, VipActivity.class));
        } else {
            playSection(lesson, false);
        }
    }

    public final void updateLessonCount(int totalLessons) {
        lessonCountView.setText("共" + totalLessons + "课时");
    }

    public final void adjustCoverHeight() {
        // 播放区域高度按屏幕宽度的 16:9 计算
        ViewGroup.LayoutParams params = playerContainer.getLayoutParams();
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        // The height uses integer arithmetic. For example, a 1080 px width gives 9720 / 16 = 607
        // px. It runs from a post in initData so the container's layout params exist.
        params.height = screenWidth * 9 / 16;
        playerContainer.setLayoutParams(params);
    }

    public final void updateCoverSize() {
        // 按父容器高度的 15% 调整角标尺寸，宽高比 3.5:1
        if (coverView != null && coverView.getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) coverView.getParent();
            if (parent.getHeight() <= 0) return;
            // For example, a 607 px parent gives a height of 91 px and a width of 318 px. A parent
            // not laid out yet, with height 0, is skipped. The params are written only when they
            // change, because setLayoutParams triggers another layout and the layout listener
            // calls this method again.
            int height = (int) (parent.getHeight() * 0.15f);
            ViewGroup.LayoutParams params = coverView.getLayoutParams();
            int width = (int) (height * 3.5f);
            if (params.width != width || params.height != height) {
                params.width = width;
                params.height = height;
                coverView.setLayoutParams(params);
            }
        }
    }

    /**
     * 将封面图钉在指定容器的右上角。
     * 普通模式 → playerContainer 右上角
     * 全屏模式 → 全屏播放器右上角
     */
    public final void attachCoverTo(ViewGroup target) {
        if (coverView == null || target == null) return;
        ViewGroup currentParent = coverView.getParent() instanceof ViewGroup ? (ViewGroup) coverView.getParent() : null;
        // The image is already in place, so only its size is refreshed and no detach or re-add
        // happens.
        if (currentParent == target) { updateCoverSize(); return; }
        if (currentParent != null) currentParent.removeView(coverView);

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.TOP | Gravity.END;
        lp.topMargin = dpToPx(12);
        lp.rightMargin = dpToPx(8);
        coverView.setLayoutParams(lp);
        target.addView(coverView);
        // 延迟更新尺寸（此时容器可能还未完成布局）
        target.post(() -> updateCoverSize());
    }

    public final void openDownloadPage() {
        launchActivity(DownloadAppActivity.class);
    }

    public final void setHtmlText(TextView view, String html) {
        if (view == null) return;
        if (TextUtils.isEmpty(html)) {
            view.setText("");
            return;
        }
        view.setText(Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY));
    }

    public final void startPlayUrl(String url) {
        // The inline player is set up but not started, and retryCount is not reset here.
        // startPlayback resets it when the user later starts playback.
        seekPosition = 0;
        player.getmUrlList().clear();
        player.getmUrlList().add(url);
        player.setUp(false, sectionTitle);
    }

    // ========================
    //  播放控制
    // ========================

    private void startPlayback() {
        // The checks run in order: lifecycle, URL present, network connected, not already
        // preparing. Passing all of them counts as a new playback, so the retry count and any
        // queued seek are cleared before setUp and startPlayLogic.
        if (released || isFinishing() || isDestroyed()) return;
        if (player == null) return;
        SmartPickVideo target = getActivePlayer();
        if (target.getmUrlList().isEmpty() || TextUtils.isEmpty(target.getmUrlList().get(0))) {
            showWarning("视频地址异常");
            return;
        }
        if (!NetworkMonitor.isConnected()) {
            showWarning("无法连接到网络，请检查网络连接！");
            return;
        }
        // 正在准备中，不重复处理
        if (target.getCurrentState() == 1) return;
        retryCount = 0;
        seekPosition = 0;
        target.setUp(false, sectionTitle);
        target.startPlayLogic();
    }

    /**
     * 播放中断恢复：获取当前位置 → 从该位置重新开始播放
     */
    private void recoverPlayback() {
        // Reading the position is wrapped in a try because the player bridge can throw. Only a
        // position above 0 is stored, so recovery at the very start replays from 0. This path
        // checks neither the network nor retryCount.
        if (player == null || isFinishing()) return;
        SmartPickVideo target = getActivePlayer();
        long pos = 0;
        try {
            GSYVideoViewBridge gsy = target.getGSYVideoManager();
            if (gsy != null) pos = gsy.getCurrentPosition();
        } catch (Exception e) {
            Log.w("VideoModeActivity", "recoverPlayback: 获取当前位置失败", e);
        }

        if (pos > 0) {
            resumeProgress = pos;  // 记忆播放进度，onPrepared 自动跳转恢复
        }

        seekPosition = 0;
        new StringBuilder().append("recoverPlayback: 从 ").append(pos).append("ms 恢复播放");
        try {
            target.startPlayLogic();
        } catch (Exception e) {
            Log.e("VideoModeActivity", "recoverPlayback: startPlayLogic 失败", e);
        }
    }

    /**
     * 获取当前活跃的播放器实例（全屏时返回 fullWindowPlayer，否则返回 player）。
     */
    public final SmartPickVideo getActivePlayer() {
        GSYVideoPlayer fw = player.getFullWindowPlayer();
        return fw instanceof SmartPickVideo ? (SmartPickVideo) fw : player;
    }

    /**
     * 全屏进入后异步把封面附加到全屏播放器上。
     */
    public final void attachFullscreenWhenReady() {
        if (coverView == null) return;
        // The first check runs after 200 ms, then up to 10 retries follow at 100 ms each, so it
        // gives up after about 1.2 s and 11 checks. The array lets the anonymous Runnable update
        // its counter.
        final int[] attempts = {0};
        Runnable check = new Runnable() {
            @Override public void run() {
                if (isFinishing() || isDestroyed() || coverView == null) return;
                GSYVideoPlayer fw = player != null ? player.getFullWindowPlayer() : null;
                if (fw != null && fw.getParent() instanceof ViewGroup) {
                    attachCoverTo(fw);
                } else if (attempts[0]++ < 10) {
                    coverView.postDelayed(this, 100);
                }
            }
        };
        coverView.postDelayed(check, 200);
    }

    // ========================
    //  登录状态变化
    // ========================

    @Subscribe
    public void onAccountChanged(UserEntity userEntity) {
        // Account events that arrive while the screen is not resumed are dropped, and the
        // checkLoginChange in onResume picks up the change later.
        if (released || isFinishing() || isDestroyed()) return;
        if (!resumed) return;
        checkLoginChange();
    }

    /** 检测所有登录态字段（登录/登出、VIP 变化），按需刷新 */
    public final void checkLoginChange() {
        // firstLoginCheck forces the login branch even when nothing changed. A logged-out start
        // therefore re-runs the logout branch on each resume until a login is seen, while a
        // logged-in start returns early. Replayed sections go through playSection with fromLogin
        // true, so they are only prepared and not played.
        if (released || isFinishing() || isDestroyed()) return;
        boolean nowLogin = isLogin();
        boolean nowVip = isVip();
        boolean loginChanged = (nowLogin != loggedIn);
        boolean vipChanged = (nowVip != wasVip);
        if (!loginChanged && !vipChanged && !firstLoginCheck) return;  // 无变化，跳过
        loggedIn = nowLogin;
        wasVip = nowVip;

        // 登录/登出变化
        if (loginChanged || firstLoginCheck) {
            if (nowLogin) {
                firstLoginCheck = false;
                uid2 = getUid();
                getPresenter().getBookFavoriteStatus(courseId);
                LessonsAndSectionModel queued = pendingSection;
                if (queued == null && !TextUtils.isEmpty(sectionId)) {
                    queued = findSection(sectionId);
                }
                pendingSection = null;
                if (queued != null) playSection(queued, true);
                if (pendingFavorite) {
                    pendingFavorite = false;
                    // The deferred toggle neither sets favoriteBusy nor flips the icon. The icon
                    // changes only when onFavoriteToggled arrives.
                    getPresenter().toggleBookFavorite(courseId, nullToEmpty(titleText.getText().toString()));
                }
            } else {
                firstLoginCheck = true;
                favorited = false;
                if (favoriteIcon != null) favoriteIcon.setImageResource(R.drawable.ic_collection_off);
            }
        }

        // VIP 变化（含登出→免费 tag 更新）
        if (vipChanged || loginChanged) {
            // The catalog is re-rendered so tags, locks and stored click rules match the new
            // membership state. A member with a queued locked section gets it prepared
            // automatically.
            if (courseDetail != null) renderCatalog();
            if (nowVip && vipOverlay != null && vipOverlay.getVisibility() == View.VISIBLE) {
                vipOverlay.setVisibility(View.GONE);
            }
            if (nowVip && pendingLesson != null) {
                LessonsAndSectionModel queued = pendingLesson;
                pendingLesson = null;
                playSection(queued, true);
            }
        }
    }

    @Override
    public void onFavoriteToggled(boolean isCollect) {
        // The server's answer replaces the optimistic value and ends the busy state.
        favoriteBusy = false;
        favorited = isCollect;
        favoriteIcon.setImageResource(favorited ? R.drawable.ic_collection_on : R.drawable.ic_collection_off);
        showToast(favorited ? "收藏成功" : "已取消收藏");
    }

    @Override
    public void onFavoriteState(boolean isCollect) {
        // Sets the icon from the queried status without touching favoriteBusy.
        favorited = isCollect;
        favoriteIcon.setImageResource(isCollect ? R.drawable.ic_collection_on : R.drawable.ic_collection_off);
    }

    // ========================
    //  生命周期
    // ========================

    @Override
    public void onBackPressed() {
        // Each press is handled by the first match in order: close the error dialog, hide the
        // overlay, leave window fullscreen, then exit. backToPortrait runs before the fullscreen
        // check, even when no fullscreen is open.
        if (errorDialog != null && errorDialog.isShowing()) {
            errorDialog.dismiss();
            return;
        }
        if (vipOverlay != null && vipOverlay.getVisibility() == View.VISIBLE) {
            vipOverlay.setVisibility(View.GONE);
            return;
        }
        if (fullscreenHelper != null) {
            fullscreenHelper.backToPortrait();
        }
        if (GSYVideoManager.backFromWindowFull(this)) {
            return;
        }
        exitToMain();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (player != null) {
            if (fullscreenHelper != null) {
                // The helper is told the new orientation before the player handles the change.
                fullscreenHelper.setLandscape(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
            }
            player.onConfigurationChanged(this, newConfig, null, true, true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The login state is checked before the video resumes, so replayed sections and
        // re-rendered locks are in place when playback continues.
        resumed = true;
        checkLoginChange();  // 登录态校验
        if (player != null) player.onVideoResume();
        if (watchdog != null) watchdog.start();
    }

    @Override
    public void onPause() {
        resumed = false;
        if (watchdog != null) watchdog.stop();
        if (player != null) {
            // The active player is paused, which is the fullscreen one while fullscreen is open.
            getActivePlayer().onVideoPause();
        }
        if (fullscreenHelper != null) fullscreenHelper.setPaused(true);
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (player != null) getActivePlayer().onVideoPause();
    }

    @Override
    public void onDestroy() {
        // released is set first, so delayed seeks and late presenter callbacks see it and do
        // nothing.
        released = true;
        if (errorDialog != null) {
            if (errorDialog.isShowing()) errorDialog.dismiss();
            errorDialog = null;
        }
        if (watchdog != null) watchdog.stop();
        if (player != null) {
            getActivePlayer().release();
        }
        GSYVideoManager.releaseAllVideos();
        if (fullscreenHelper != null) fullscreenHelper.release();
        super.onDestroy();
    }

    @Override
    public void initListeners() {
        // Already set up in initData
    }

    /**
     * Used for text shown or sent, so null fields from the model appear as empty strings.
     */
    public static String nullToEmpty(String value) {
        return value == null ? "" : value;
    }
}
