/*
 * Shows a poet's profile and a list of appreciation texts, any of which may carry a voice clip.
 * The poet comes from the intent's Poet_Bean extra. Loading is gated: VIP users, or users with a
 * positive POETRY_TRY_NUMB count in prefs (spent one per load), get the presenter request, while
 * others get the VIP dialog. The result flows through onIntroLoaded into bindPoet and the adapter.
 * A single MediaPlayer and java.util.Timer are shared between the header voice bar and every row's
 * voice bar. playVoice points the current* fields at whichever bar was tapped, and playState,
 * paused and progressTimerActive together govern preparing, playing, pausing and the 50 ms
 * progress polling.
 */
package com.fenvorix.spk.ui.aty;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.utils.widget.ImageFilterView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog.ImageChoiceDialog;

import com.aries.ui.view.radius.RadiusLinearLayout;
import com.aries.ui.view.radius.RadiusTextView;
import com.bumptech.glide.Glide;
import com.umeng.analytics.MobclickAgent;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.fenvorix.spk.App;
import com.fenvorix.spk.R;
import com.fenvorix.spk.base.BaseMvpActivity;
import com.fenvorix.spk.event.CloseAskEvent;
import com.fenvorix.spk.model.BaseModel;
import com.fenvorix.spk.model.PoetBean;
import com.fenvorix.spk.model.PoetryAppreciateBean;
import com.fenvorix.spk.model.UserEntity;
import com.fenvorix.spk.mvp.poetry.PoetDesPresenter;
import com.fenvorix.spk.utils.IntentBundleBuilder;
import com.fenvorix.spk.utils.LogUtils;
import com.fenvorix.spk.utils.PrefsUtils;
import com.fenvorix.spk.utils.UrlUtils;

import contract.PoetDesView;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import toast.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PoetDesActivity extends BaseMvpActivity<PoetDesPresenter> implements PoetDesView, View.OnClickListener {

    public ImageFilterView avatarView;
    public TextView authorNameText;
    public RadiusTextView worksButton;
    public TextView introText;
    public TextView introSourceText;
    public ImageView voiceButton;
    public RecyclerView recyclerView;
    /**
     * Poet read from the intent; initData closes the screen if it or its id is missing, so later
     * methods use it without null checks.
     */
    public PoetBean poet;
    /**
     * Backing list handed to the adapter in initRecycler; fillAppreciates changes it in place, so
     * the adapter keeps seeing it.
     */
    public List<PoetryAppreciateBean> appreciates;
    public CommonAdapter<PoetryAppreciateBean> adapter;
    public MediaPlayer player;
    /**
     * Length in ms of the prepared clip, set in onPrepareDone and used as the seek bar maximum.
     */
    public int duration;
    // 0 未播放，1 已暂停，2 播放中
    public int playState = 0;
    /**
     * When true, timer ticks skip progress updates; set while paused and while the user drags the
     * seek bar, so polling does not pull the thumb back.
     */
    public boolean paused = false;
    public Timer progressTimer;
    /**
     * True from starting or resuming playback until pausing or re-preparing; pausePlayback and
     * prepareSource only stop the player when it is set.
     */
    public boolean progressTimerActive = false;
    public RadiusLinearLayout topLayout;
    public TextView topTimeText;
    public SeekBar topSeekBar;
    public TextView topDurationText;
    public ImageView playButton;
    /**
     * currentLayout through durationText point at the voice bar now in use, the header or a list
     * row; playVoice rewires them, and the timer and completion callbacks write to them.
     */
    public RadiusLinearLayout currentLayout;
    public ImageView playIcon;
    public TextView currentTimeText;
    public SeekBar progressBar;
    public TextView durationText;
    public NestedScrollView scrollView;
    public ImageView backToTopView;
    public ImageView loadingView;

    /**
     * Created lazily by showVipDialog and reused; cancelling it closes the screen.
     */
    public ImageChoiceDialog tryDialog;

    @Override
    public int getLayoutId() {
        return R.layout.activity_poet_des;
    }

    @Override
    public void initListeners() {
    }

    @Override
    public void onRequestFailed(String error) {
        try {
            hide(-1, "");
            if ("528".equals(error)) {
                showVipDialog();
            } else {
                ToastUtils.show(R.string.load_fail_retry);
            }
        }catch (NullPointerException e){
            Log.e("SPK_NAIN","variable not attached");
        }
    }

    private void showVipDialog() {
        // Built once. Choice 0 sends a logged-out user to login, or else logs an analytics event
        // and opens the VIP page; other indices do nothing.
        if (tryDialog==null){
            tryDialog = new ImageChoiceDialog(this, R.style.imageChoiceDialogStyle, new ImageChoiceDialog.ImageChoiceListener() {
                @Override
                public void onChoice(int index) {
                    if (index==0){
                        if (!isLogin()){
                            gotoLogin();
                        }else {
                            MobclickAgent.onEvent(PoetDesActivity.this, "vip", "试题-进入VIP页面");
                            gotoVip();
                        }
                    }
                }

                @Override
                public void onCancel() {
                    // Dismissing without a choice leaves the screen, because its content stays
                    // locked.
                    finish();
                }
            });
            tryDialog.setCanceledOnTouchOutside(false);
        }
        // The loading image is made visible behind the dialog, so no partial content shows.
        loadingView.setVisibility(View.VISIBLE);
        tryDialog.show();
    }

    @Override
    public PoetDesPresenter createPresenter() {
        return new PoetDesPresenter(this);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        this.poet = getIntent().getParcelableExtra("Poet_Bean");
        // A missing poet or empty id closes the screen before any view is touched.
        if (poet==null||TextUtils.isEmpty(poet.getId())){
            finish();
            return;
        }
        // Views must be found before the dialog, listeners, the list and the player are set up.
        // The load runs last because it uses the presenter and loading view.
        initViews();
        // Non-VIP users with no trials left see the dialog at once; loadIntroOrShowVip repeats the
        // check, dismisses the dialog first, and shows it again.
        if (!App.k().isVip()&&PrefsUtils.getInt2(this,"POETRY_TRY_NUMB")<=0){
            showVipDialog();
        }
        scrollView.setOnScrollChangeListener(this::onScrollChanged);
        initRecycler();
        initPlayer();
        loadIntroOrShowVip();

    }

    public final void initViews() {
        authorNameText = findViewById(R.id.tv_title);
        avatarView = findViewById(R.id.iv_avatar);
        worksButton = findViewById(R.id.btn_works);
        voiceButton = findViewById(R.id.iv_voice);
        playButton = findViewById(R.id.iv_play);
        topTimeText = findViewById(R.id.tv_total);
        topSeekBar = findViewById(R.id.progress_bar);
        topDurationText = findViewById(R.id.tv_current);
        topLayout = findViewById(R.id.voice_layout);
        introText = findViewById(R.id.tv_text);
        introSourceText = findViewById(R.id.tv_source);
        recyclerView = findViewById(R.id.rv_works);
        backToTopView = findViewById(R.id.iv_back_top);
        scrollView = findViewById(R.id.nesc_view);
        loadingView = findViewById(R.id.iv_loading);
        voiceButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        backToTopView.setOnClickListener(this);
        worksButton.setOnClickListener(this);
    }

    public final void initRecycler() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Nested scrolling is off so the list moves with the outer NestedScrollView, whose scroll
        // position drives the back-to-top button.
        recyclerView.setNestedScrollingEnabled(false);
        appreciates = new ArrayList<>();
        adapter = new CommonAdapter<PoetryAppreciateBean>(this, R.layout.item_poet_appreciate, appreciates) {
            @Override
            public void convert(ViewHolder holder, PoetryAppreciateBean item, int position) {
                TextView titleText = holder.getView(R.id.tv_title);
                ImageView voiceButton = holder.getView(R.id.iv_item_voice);
                RadiusLinearLayout voiceLayout = holder.getView(R.id.voice_layout);
                ImageView playButton = holder.getView(R.id.iv_play);
                TextView timeText = holder.getView(R.id.tv_total);
                SeekBar seekBar = holder.getView(R.id.seek_bar);
                TextView currentTimeText = holder.getView(R.id.tv_current);
                TextView introText = holder.getView(R.id.tv_text);
                TextView sourceText = holder.getView(R.id.tv_source);

                titleText.setText(item.getTitle());
                // The voice icon shows only for rows that have a voice URL.
                if (!TextUtils.isEmpty(item.getVoice())) {
                    voiceButton.setVisibility(View.VISIBLE);
                } else {
                    voiceButton.setVisibility(View.GONE);
                }
                // Each row passes its own bar views to playVoice, so the shared player reports
                // into that row.
                voiceButton.setOnClickListener(v -> onVoiceRowClick(voiceLayout, playButton, timeText, seekBar, currentTimeText, item, v));
                // A row's play button toggles the shared player, whichever bar is current.
                playButton.setOnClickListener(v -> onPlayToggle(v));
                introText.setText(parseHtml(item.getIntro()));
                sourceText.setText(parseHtml(item.getIntroSource()));
            }

            public final void onVoiceRowClick(RadiusLinearLayout voiceLayout, ImageView playButton, TextView timeText, SeekBar seekBar, TextView currentTimeText, PoetryAppreciateBean item, View v) {
                playVoice(voiceLayout, playButton, timeText, seekBar, currentTimeText, item.getVoice());
            }

            public final void onPlayToggle(View view) {
                togglePlayback();
            }
        };
        recyclerView.setAdapter(adapter);
    }

    public final void initPlayer() {
        // Any previous player is released and both player and timer are replaced, since a released
        // MediaPlayer and a cancelled Timer cannot be reused.
        if (player != null)
            player.release();
        player = new MediaPlayer();
        if (progressTimer != null)
            progressTimer.cancel();
        progressTimer = new Timer();
        player.setOnCompletionListener(this::onPlayComplete);
        player.setOnErrorListener((mp, what, extra) -> onPlayerError(mp, what, extra));
    }

    /**
     * Returning false makes MediaPlayer also call the completion listener, so onPlayComplete
     * resets the icon and progress after an error.
     */
    public static boolean onPlayerError(MediaPlayer mp, int what, int extra) {
        ToastUtils.show(R.string.play_voice_error);
        return false;
    }

    public final void onPlayComplete(MediaPlayer mp) {
        // State 1 rather than 0 sends the next tap through resumePlayback, and MediaPlayer.start
        // after completion plays from the beginning; cancelling the timer stops the polling.
        playState = 1;
        if (playIcon != null)
            playIcon.setImageResource(R.mipmap.audio_play);
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
        if (progressBar != null && currentTimeText != null) {
            progressBar.setProgress(0);
            currentTimeText.setText("00:00");
        }
    }

    public final void onScrollChanged(NestedScrollView nv, int x, int y, int oldX, int oldY) {
        // Shown once scrolled more than 4000 px down: y = 4001 shows it, y = 4000 hides it.
        if (y > 4000) {
            backToTopView.setVisibility(View.VISIBLE);
        } else {
            backToTopView.setVisibility(View.GONE);
        }
    }

    private void bindPoet() {
        // The avatar path is made absolute; a failed load shows the default poetry image.
        Glide.with(activity).load(UrlUtils.toAbsoluteUrl(poet.getHeandImg())).error(R.mipmap.poetry_img).placeholder(R.color.img_placeholder).dontAnimate().into(avatarView);
        titleBar.setTitleMainText(poet.getAuthorName());
        authorNameText.setText(poet.getAuthorName());
        introText.setText(parseHtml(poet.getIntro()));
        // The voice icon is only ever shown here, never hidden; its starting visibility comes from
        // the layout.
        if (!TextUtils.isEmpty(poet.getVoice())) {
            voiceButton.setVisibility(View.VISIBLE);
        }
    }

    private void loadIntroOrShowVip() {
        // Any open dialog is dismissed first, so a retry after login does not leave it on screen.
        if (tryDialog!=null){
            tryDialog.dismiss();
        }
        int tryCount = PrefsUtils.getInt2(this, "POETRY_TRY_NUMB");
        // VIPs may load with no trials. Each load lowers a positive count and writes it back, so 3
        // becomes 2, while a VIP's 0 stays 0. No trial is spent when the presenter is missing.
        if ((App.k()!=null && App.k().isVip())||tryCount>0) {
            if (getPresenter() != null) {
                if (tryCount > 0) {
                    tryCount -= 1;
                } else {
                    tryCount = 0;
                }
                PrefsUtils.putInt2(this, "POETRY_TRY_NUMB", tryCount);
                showLoading(R.string.loading_content);
                getPresenter().getAuthorIntroList(poet.getId());
            }
        }else{
            showVipDialog();
        }
    }

    public final void onPrepareDone(MediaPlayer mp) {
        // Stores the length in ms and moves the UI work onto the main thread.
        duration = mp.getDuration();
        runOnUiThread(() -> onPlayerPrepared(mp));
    }

    public final void onPlayerPrepared(MediaPlayer mp) {
        hide(-1, "加载失败");
        // Seek bar units are milliseconds, matching getCurrentPosition and seekTo.
        progressBar.setMax(duration);
        durationText.setText(formatTime(mp.getDuration()));
        // Autostarts only while state is still 0; if the screen was paused during preparing,
        // pausePlayback has set state 1 and playback waits for the play button.
        if (playState == 0)
            startPlayback();
    }

    public final void playVoice(RadiusLinearLayout layout, ImageView icon, TextView timeText, SeekBar seekBar, TextView durationText, String url) {
        // Tapping the bar already in use does nothing; its play button toggles playback instead.
        if (currentLayout == layout)
            return;
        // The previous bar is hidden and reset, its player stopped and its timer cancelled, before
        // a fresh player is built for the new clip.
        if (currentLayout != null) {
            currentLayout.setVisibility(View.GONE);
            playIcon.setImageResource(R.mipmap.audio_play);
            currentTimeText.setText("00:00");
            progressBar.setProgress(0);
            this.durationText.setText("00:00");
            player.stop();
            if (progressTimer != null) {
                progressTimer.cancel();
                progressTimer = null;
            }
        }
        initPlayer();
        // Rewires the shared fields: the view passed as timeText shows the running position and
        // the one passed as durationText shows the clip length.
        currentLayout = layout;
        playIcon = icon;
        currentTimeText = timeText;
        progressBar = seekBar;
        this.durationText = durationText;
        layout.setVisibility(View.VISIBLE);
        showLoading(R.string.loading_voice);
        // Prepared on the UI thread, so the player and its state are only touched there.
        runOnUiThread(() -> prepareSource(url));
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && currentTimeText != null) {
                    currentTimeText.setText(formatTime(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Freezes timer updates while dragging.
                paused = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                paused = false;
                // Seeks to the dropped position in ms; polling then continues from there.
                player.seekTo(seekBar.getProgress());
            }
        });
    }

    public final void prepareSource(String url) {
        try {
            // If playback had started, the timer is cancelled and the player stopped; any nonzero
            // state then gets a fresh player, since setDataSource needs an idle one.
            if (progressTimerActive) {
                if (progressTimer != null) {
                    progressTimer.cancel();
                    progressTimer = null;
                }
                player.stop();
                progressTimerActive = false;
            }
            if (playState != 0)
                initPlayer();
            // State 0 makes onPlayerPrepared start playback automatically.
            playState = 0;
            player.setDataSource(url);
            player.prepareAsync();
            player.setOnPreparedListener(this::onPrepareDone);
        } catch (Exception e) {
            LogUtils.logInfo("SPK_ERROR", "Error msg:" + e.getMessage());
            runOnUiThread(this::showLoadError);
        }
    }

    public final void togglePlayback() {
        switch (playState) {
            // State 0 means no clip is prepared yet, so taps are ignored.
            case 0:
                break;
            case 1:
                resumePlayback();
                break;
            case 2:
                pausePlayback();
                break;
        }
    }

    private void startPlayback() {
        playState = 2;
        playIcon.setImageResource(R.mipmap.audio_stop);
        player.start();
        paused = false;
        // A cancelled Timer takes no new tasks, so a new one is made when pausing or completion
        // has cleared it.
        if (progressTimer == null) {
            progressTimer = new Timer();
        }
        progressTimerActive = true;
        // Runs every 50 ms with no delay; each tick runs on the timer's own thread and posts the
        // view updates to the UI thread.
        progressTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (!paused)
                    runOnUiThread(this::updateProgress);
            }

            public final void updateProgress() {
                if (currentTimeText != null && player != null)
                    currentTimeText.setText(formatTime(player.getCurrentPosition()));
                if (progressBar != null && player != null)
                    progressBar.setProgress(player.getCurrentPosition());
            }
        }, 0, 50);
    }

    public final void pausePlayback() {
        // Always sets state 1 and the play icon; the player is only paused and the timer dropped
        // when playback was active, so onPause can call this with nothing playing.
        playState = 1;
        if (playIcon != null)
            playIcon.setImageResource(R.mipmap.audio_play);
        paused = true;
        if (progressTimerActive && player != null) {
            player.pause();
            progressTimerActive = false;
            if (progressTimer != null) {
                progressTimer.cancel();
                progressTimer = null;
            }
        }
    }

    public final void resumePlayback() {
        // Works like startPlayback but checks the player first; used after a pause or after a clip
        // has finished.
        playState = 2;
        playIcon.setImageResource(R.mipmap.audio_stop);
        paused = false;
        if (player != null) {
            player.start();
            progressTimerActive = true;
            if (progressTimer == null) {
                progressTimer = new Timer();
            }
            progressTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (!paused) runOnUiThread(this::updateProgress);
                }

                public final void updateProgress() {
                    if (currentTimeText != null && player != null)
                        currentTimeText.setText(formatTime(player.getCurrentPosition()));
                    if (progressBar != null && player != null)
                        progressBar.setProgress(player.getCurrentPosition());
                }
            }, 0, 50);
        }
    }

    public final Spanned parseHtml(String block) {
        Spanned spanned = null;
        // Empty input gives null, which setText shows as empty text; compact mode separates block
        // elements with single line breaks.
        if (!TextUtils.isEmpty(block)) {
            spanned = Html.fromHtml(block, Html.FROM_HTML_MODE_COMPACT);
        }
        return spanned;
    }

    public final String formatTime(int duration) {
        // Converts ms to mm:ss, with -1 giving 00:00. For example, 125000 ms is 125 s, so 2 min
        // and 5 s, giving "02:05"; 9000 ms gives "00:09". Minutes are not capped, so 6000000 ms
        // gives "100:00".
        String time = "00:00";
        if (duration != -1) {
            duration /= 1000;
            if (duration >= 60) {
                int min = duration / 60;
                String minstr;
                if (min < 10) {
                    minstr = "0" + min;
                } else {
                    minstr = min + "";
                }
                int sec = duration % 60;
                String secstr;
                if (sec < 10) {
                    secstr = "0" + sec;
                } else {
                    secstr = sec + "";
                }
                time = minstr + ":" + secstr;
            } else {
                String secstr;
                if (duration < 10) {
                    secstr = "0" + duration;
                } else {
                    secstr = duration + "";
                }
                time = "00:" + secstr;
            }
        }

        return time;
    }

    @Override
    public void onIntroLoaded(BaseModel<List<PoetryAppreciateBean>> data) {
        // Hides the loading image, shows the works button, binds the poet header, then fills the
        // list.
        loadingView.setVisibility(View.GONE);
        worksButton.setVisibility(View.VISIBLE);
        bindPoet();
        fillAppreciates(data.getData());
    }

    public final void fillAppreciates(List<PoetryAppreciateBean> list) {
        // Only entries without an intro key are shown. Entries replace the existing list.
        appreciates.clear();
        for (PoetryAppreciateBean bean : list) {
            if (TextUtils.isEmpty(bean.getIntroKey()))
                appreciates.add(bean);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_works:
                // The works page needs login; the poet is posted on EventBus and also passed in
                // the bundle under the same key this screen reads.
                if (!isLogin()){
                    gotoLogin();
                    return;
                }
                EventBus.getDefault().post(poet);
                launchActivityWithBundle(PoetWorksActivity.class, new IntentBundleBuilder().putParcelable("Poet_Bean", poet).getBundle());
                break;
            case R.id.iv_play:
                togglePlayback();
                break;
            case R.id.iv_voice:
                // The header bar plays the poet's own clip.
                playVoice(topLayout, playButton, topTimeText, topSeekBar, topDurationText, poet.getVoice());
                break;
            case R.id.iv_back_top:
                scrollView.scrollTo(0, 0);
                break;
        }
    }

    public final void showLoadError() {
        hide(-1, "加载失败");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen pauses audio; it does not resume on its own when the user returns.
        pausePlayback();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // 定时器
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }

        // 媒体播放器
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }

        // Dialog
        if (tryDialog != null) {
            tryDialog.detach();
            tryDialog = null;
        }

        // Bean 引用
        poet = null;

        if (appreciates != null) {
            appreciates.clear();
            appreciates = null;
        }

        // Adapter
        adapter = null;

        player = null;
        currentLayout = null;
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
    }

    @Subscribe
    public void onLoginEvent(UserEntity entity){
        if (tryDialog!=null)
            tryDialog.dismiss();
        loadIntroOrShowVip();
    }

    @Subscribe
    public void onFinishEvent(CloseAskEvent event){
        // A CloseAskEvent closes this screen.
        finish();
    }

    @Subscribe
    public void onFinishEvent(PoetryAppreciateBean bean){
        // Any PoetryAppreciateBean posted on EventBus also closes this screen.
        finish();
    }
}
