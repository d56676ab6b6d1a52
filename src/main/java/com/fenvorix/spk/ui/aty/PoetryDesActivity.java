/*
 * Shows one poem's detail screen: its text with switchable translation and annotation views, the
 * poet's profile, a list of appreciation entries, and audio for each of these. initData reads the
 * poem id, wires the views and the player, then requestContent asks the presenter for the content
 * only when the user is VIP or a trial count kept in preferences is above zero; each such request
 * uses up one trial. The presenter's callbacks fill the sections. One shared MediaPlayer serves
 * every voice panel; the current* fields point at whichever panel is active. playState, paused and
 * playing drive a 50 ms timer that copies the play position into that panel.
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
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.utils.widget.ImageFilterView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import com.fenvorix.spk.model.PoetryBean;
import com.fenvorix.spk.model.PoetryDesBean;
import com.fenvorix.spk.model.UserEntity;
import com.fenvorix.spk.mvp.poetry.PoetryDesPresenter;
import com.fenvorix.spk.utils.UrlUtils;
import com.fenvorix.spk.utils.LogUtils;
import com.fenvorix.spk.utils.IntentBundleBuilder;
import com.fenvorix.spk.utils.PrefsUtils;

import contract.PoetryDesView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import toast.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import app.dialog.ImageChoiceDialog;

/**
 * Acts as the view for PoetryDesPresenter and as the click listener for every fixed button on the
 * screen; appreciation rows set their own listeners in the adapter.
 */
public class PoetryDesActivity extends BaseMvpActivity<PoetryDesPresenter> implements PoetryDesView, View.OnClickListener {

    /**
     * Player states kept in playState. togglePlayback ignores taps while preparing, resumes from
     * paused, and pauses while playing.
     */
    private static final int STATE_PREPARING = 0;
    private static final int STATE_PAUSED = 1;
    private static final int STATE_PLAYING = 2;

    public ImageView titlePlayButton;
    public TextView titleText;
    public RadiusTextView zhuTab;
    public RadiusTextView yiTab;
    public RadiusLinearLayout voiceLayout;
    public ImageView voicePlayIcon;
    public TextView voiceTimeText;
    public SeekBar voiceSeekBar;
    public TextView voiceDurationText;
    public TextView authorText;

    public ImageView poetPlayButton;
    public TextView contentText;
    public TextView introSourceText;
    public RecyclerView appreciateList;
    public ImageFilterView authorAvatar;
    public TextView poetNameText;
    public TextView poetIntroText;
    public RadiusLinearLayout poetVoiceLayout;
    public ImageView poetVoicePlayIcon;
    public TextView poetVoiceTimeText;
    public SeekBar poetVoiceSeekBar;
    public TextView poetVoiceDurationText;
    public RadiusTextView worksButton;
    public RadiusTextView poetDetailButton;
    public RadiusTextView likeButton;
    public LinearLayout poetLayout;
    public ConstraintLayout poetryLayout;
    public ImageView scrollTopButton;
    public NestedScrollView scrollView;

    /**
     * Rows of the appreciation list. These are only the intro entries with an empty intro key;
     * keyed entries go to introKeyItems instead.
     */
    public List<PoetryAppreciateBean> appreciateItems;
    public CommonAdapter<PoetryAppreciateBean> adapter;
    /**
     * The voice panel that is currently bound to the shared player, together with its icon,
     * position text, seek bar and duration text. selectVoice replaces all five at once, and the
     * timer and completion handler write only to these.
     */
    public RadiusLinearLayout currentLayout;
    public ImageView currentPlayIcon;
    public TextView currentTimeText;
    public SeekBar currentSeekBar;
    public TextView currentDurationText;
    public ImageView loadingView;
    /**
     * Built lazily on first use and kept until onDestroy detaches it.
     */
    public ImageChoiceDialog vipDialog;
    /**
     * Two-bit tab state: 0 is the poem text, 1 translation only, 2 annotation only, 3 both. The yi
     * and zhu buttons each flip one bit; for example 0 becomes 1 after pressing yi, then 3 after
     * pressing zhu.
     */
    public int selectedTab = 0;
    public String poetryId;
    public PoetryBean poetry;
    public PoetBean poet;
    public List<PoetryAppreciateBean> introKeyItems = new ArrayList<>();
    public boolean liked;
    /**
     * Starts as preparing, so playUrl does not rebuild the player built by initPlayer for the
     * first clip.
     */
    public int playState = STATE_PREPARING;
    /**
     * While true the timer tasks skip their UI update. It is set while the seek bar is being
     * dragged and while paused.
     */
    public boolean paused = false;
    /**
     * Length of the current clip in milliseconds; it becomes the seek bar max, so progress values
     * are positions in ms.
     */
    public int duration;
    public MediaPlayer mediaPlayer;
    public Timer progressTimer;
    /**
     * True only between start and pause or stop; playUrl uses it to decide whether the old clip
     * must be stopped first.
     */
    public boolean playing = false;

    /**
     * Choosing option 0 sends a guest to login and a logged-in user to the VIP page; other indexes
     * do nothing. Cancelling closes the whole screen, and a touch outside cannot dismiss it, so
     * the content stays blocked until the user chooses. The same dialog instance is reused on
     * later calls.
     */
    private void showVipDialog() {
        if (vipDialog == null) {
            vipDialog = new ImageChoiceDialog(this, R.style.imageChoiceDialogStyle, new ImageChoiceDialog.ImageChoiceListener() {
                @Override
                public void onChoice(int index) {
                    if (index == 0) {
                        if (!isLogin()) {
                            gotoLogin();
                        } else {
                            MobclickAgent.onEvent(PoetryDesActivity.this, "vip", "试题-进入VIP页面");
                            gotoVip();
                        }
                    }
                }

                @Override
                public void onCancel() {
                    finish();
                }
            });
            vipDialog.setCanceledOnTouchOutside(false);
        }

        // The loading view is made visible again each time the dialog is shown; onContentSuccess
        // is what hides it.
        loadingView.setVisibility(View.VISIBLE);
        vipDialog.show();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_poetry_des;
    }

    @Override
    public PoetryDesPresenter createPresenter() {
        return new PoetryDesPresenter(this);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Without an id there is nothing to load, so the screen closes before any view is bound.
        poetryId = getIntent().getStringExtra("poetry_des_id");

        if (TextUtils.isEmpty(poetryId)) {
            finish();
            return;
        }

        initViews();

        // Blocks a non-VIP user with no trials left straight away; requestContent repeats the same
        // check on its own, so this only decides whether the dialog appears before the views
        // finish setting up.
        if (!App.getUserInfo().isVip() && PrefsUtils.getInt2(this, "POETRY_TRY_NUMB") <= 0) {
            showVipDialog();
        }

        scrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) ->
                updateScrollTopVisibility(v, scrollX, scrollY, oldScrollX, oldScrollY));
        // The list, its adapter and the player must exist before requestContent, because the
        // content callback fills appreciateItems and calls the adapter.
        initAppreciateList();
        initPlayer();
        requestContent();
    }

    @Override
    public void initListeners() {

    }

    /**
     * Binds every fixed view by id and routes the clickable ones to onClick. It must run before
     * the listeners and content binding that use these fields.
     */
    private void initViews() {
        titleText = findViewById(R.id.tv_title);
        likeButton = findViewById(R.id.btn_like);
        zhuTab = findViewById(R.id.btn_tab_zhu);
        yiTab = findViewById(R.id.btn_tab_yi);
        titlePlayButton = findViewById(R.id.iv_play_voice);
        voiceLayout = findViewById(R.id.ll_voice);
        voicePlayIcon = findViewById(R.id.tv_play);
        voiceTimeText = findViewById(R.id.tv_pos);
        voiceSeekBar = findViewById(R.id.pb_progress);
        voiceDurationText = findViewById(R.id.tv_duration);
        authorText = findViewById(R.id.tv_intro);
        contentText = findViewById(R.id.tv_content);
        introSourceText = findViewById(R.id.tv_intro_source_main);
        appreciateList = findViewById(R.id.rv_content);
        authorAvatar = findViewById(R.id.iv_poet);
        poetNameText = findViewById(R.id.tv_poet);
        poetPlayButton = findViewById(R.id.iv_play_poet_voice);
        poetIntroText = findViewById(R.id.tv_poet_intro);
        poetVoiceLayout = findViewById(R.id.ll_poet_voice);
        poetVoicePlayIcon = findViewById(R.id.tv_stop);
        poetVoiceTimeText = findViewById(R.id.tv_poet_content_pos);
        poetVoiceSeekBar = findViewById(R.id.sb_current_content_progress);
        poetVoiceDurationText = findViewById(R.id.tv_poet_duration);
        worksButton = findViewById(R.id.btn_poet_works);
        poetDetailButton = findViewById(R.id.btn_poet_des);
        poetLayout = findViewById(R.id.ll_poets_list);
        poetryLayout = findViewById(R.id.cl_poet);
        scrollTopButton = findViewById(R.id.iv_scroll_top);
        scrollView = findViewById(R.id.sv_content);
        loadingView = findViewById(R.id.iv_loading);

        titlePlayButton.setOnClickListener(this);
        poetPlayButton.setOnClickListener(this);
        poetDetailButton.setOnClickListener(this);
        worksButton.setOnClickListener(this);
        voicePlayIcon.setOnClickListener(this);
        zhuTab.setOnClickListener(this);
        yiTab.setOnClickListener(this);
        scrollTopButton.setOnClickListener(this);
        poetVoicePlayIcon.setOnClickListener(this);
        likeButton.setOnClickListener(this);
    }

    /**
     * Nested scrolling is turned off so the list scrolls as part of the outer NestedScrollView.
     * The adapter holds appreciateItems by reference, which is why addIntroItems edits that list
     * in place.
     */
    private void initAppreciateList() {
        appreciateList.setLayoutManager(new LinearLayoutManager(this));
        appreciateList.setNestedScrollingEnabled(false);
        appreciateItems = new ArrayList<>();
        adapter = new CommonAdapter<PoetryAppreciateBean>(this, R.layout.item_poetry_appreciate, appreciateItems) {
            // Hands this row's own voice panel to the shared selectVoice, so a row's audio
            // replaces whatever panel was playing before.
            private void playRowVoice(final RadiusLinearLayout voiceLayout, final ImageView voicePlayIcon,
                                      final TextView voiceTimeText, final SeekBar voiceSeekBar,
                                      final TextView voiceDurationText, final PoetryAppreciateBean item, final View v) {
                selectVoice(voiceLayout, voicePlayIcon, voiceTimeText, voiceSeekBar, voiceDurationText, item.getVoice());
            }

            // A row's play icon drives the one shared player, not a player of its own; it toggles
            // whatever clip is current.
            private void togglePlayRow(View v) {
                togglePlayback();
            }

            @Override
            public void convert(ViewHolder holder, final PoetryAppreciateBean poetryAppreciateBean, int position) {
                TextView titleText = holder.getView(R.id.tv_title);
                final ImageView titlePlayButton = holder.getView(R.id.iv_play_voice);
                final RadiusLinearLayout voiceLayout = holder.getView(R.id.ll_voice);
                final ImageView voicePlayIcon = holder.getView(R.id.tv_play);
                final TextView voiceTimeText = holder.getView(R.id.tv_pos);
                final SeekBar voiceSeekBar = holder.getView(R.id.pb_progress);
                final TextView voiceDurationText = holder.getView(R.id.tv_duration);
                TextView contentText = holder.getView(R.id.tv_content);
                TextView sourceText = holder.getView(R.id.tv_intro_source);
                titleText.setText(poetryAppreciateBean.getTitle());
                // The row's play button appears only when the entry has a voice URL.
                if (!TextUtils.isEmpty(poetryAppreciateBean.getVoice())) {
                    titlePlayButton.setVisibility(View.VISIBLE);
                } else {
                    titlePlayButton.setVisibility(View.GONE);
                }

                titlePlayButton.setOnClickListener(v -> playRowVoice(voiceLayout, voicePlayIcon, voiceTimeText, voiceSeekBar, voiceDurationText, poetryAppreciateBean, v));
                voicePlayIcon.setOnClickListener(v -> togglePlayRow(v));
                // Empty intro or source text gives null from toHtmlText, which the TextView shows
                // as empty.
                contentText.setText(toHtmlText(poetryAppreciateBean.getIntro()));
                sourceText.setText(toHtmlText(poetryAppreciateBean.getIntroSource()));
            }
        };
        appreciateList.setAdapter(adapter);
    }

    /**
     * Marks the clip as paused so the next tap resumes it; MediaPlayer.start from the completed
     * state plays from the beginning, which matches the progress being reset to 0 and "00:00"
     * here. The timer is cancelled and dropped so resume builds a new one.
     */
    private void onPlaybackCompleted(MediaPlayer mp) {
        playState = STATE_PAUSED;
        if (currentPlayIcon != null) {
            currentPlayIcon.setImageResource(R.mipmap.audio_play);
        }
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
        if (currentSeekBar != null && currentTimeText != null) {
            currentSeekBar.setProgress(0);
            currentTimeText.setText("00:00");
        }
    }

    /**
     * Returning false lets MediaPlayer go on to call the completion listener, so
     * onPlaybackCompleted still resets the panel after the toast.
     */
    private static boolean onPlayerError(MediaPlayer mp, int what, int extra) {
        ToastUtils.showRes(R.string.play_voice_error);
        return false;
    }

    /**
     * The scroll-to-top button shows only past 4000 px of vertical scroll; for example scrollY
     * 4001 shows it and 4000 hides it.
     */
    private void updateScrollTopVisibility(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        if (scrollY > 4000) {
            scrollTopButton.setVisibility(View.VISIBLE);
        } else {
            scrollTopButton.setVisibility(View.GONE);
        }
    }

    /**
     * Runs on the UI thread. The seek bar max is the duration in milliseconds, so each progress
     * value is a position in ms that can go straight to seekTo. Playback starts as soon as the
     * player is prepared, unless the screen was paused meanwhile.
     */
    private void onPlayerPrepared(MediaPlayer mp) {
        hide(-1, "加载失败");
        // Uses the duration stored by handlePrepared, so the seek bar range in ms matches
        // getCurrentPosition.
        currentSeekBar.setMax(duration);
        currentDurationText.setText(formatMillis(mp.getDuration()));
        // If onPause ran while preparing, pausePlayback already set the state to paused, so the
        // clip waits for a tap instead of starting.
        if (playState == STATE_PREPARING) {
            startPlayback();
        }
    }

    /**
     * The player is built on the UI thread in playUrl, and the prepared callback still posts its
     * view work. The duration is read here and the view work
     * is posted.
     */
    private void handlePrepared(MediaPlayer mp) {
        // Stored before the UI work is posted, because onPlayerPrepared reads this field rather
        // than the player.
        duration = mp.getDuration();
        runOnUiThread(() -> onPlayerPrepared(mp));
    }

    /**
     * Posted from playUrl's catch block to clear the loading view after a failed setup.
     */
    private void onLoadFailed() {
        hide(-1, "加载失败");
    }

    /**
     * Runs on the UI thread, called from selectVoice. A player that has already played cannot
     * take a new data source, so it is rebuilt unless it is still in the preparing state. Any
     * exception only logs and hides the loading view.
     */
    private void playUrl(String url) {
        try {
            // Only a playing clip is stopped here; a paused one is not stopped, but since its
            // state is not preparing it is released by initPlayer just below.
            if (playing) {
                if (progressTimer != null) {
                    progressTimer.cancel();
                    progressTimer = null;
                }
                mediaPlayer.stop();
                playing = false;
            }
            if (playState != STATE_PREPARING) {
                initPlayer();
            }
            // Set before preparation starts so taps on the play icon are ignored until the
            // prepared callback runs.
            playState = STATE_PREPARING;
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();
            // The prepared listener is attached after prepareAsync; the callback arrives later
            // through the player's looper, by which time the listener is set.
            mediaPlayer.setOnPreparedListener(this::handlePrepared);
        } catch (Exception e) {
            LogUtils.logInfo("SPK_ERROR", "Error msg:" + e.getMessage());
            runOnUiThread(this::onLoadFailed);
        }
    }

    /**
     * Tapping the play button of the panel already current does nothing; pausing and resuming go
     * through the play icon instead. Switching panels hides the old one and resets its texts and
     * bar, then shows the new one and starts loading its URL.
     */
    private void selectVoice(RadiusLinearLayout voiceLayout, ImageView voicePlayIcon, TextView voiceTimeText, SeekBar voiceSeekBar, TextView voiceDurationText, String url) {
        if (currentLayout == voiceLayout) {
            return;
        }
        if (currentLayout != null) {
            currentLayout.setVisibility(View.GONE);
            currentPlayIcon.setImageResource(R.mipmap.audio_play);
            currentTimeText.setText("00:00");
            currentSeekBar.setProgress(0);
            currentDurationText.setText("00:00");
        }
        currentLayout = voiceLayout;
        currentPlayIcon = voicePlayIcon;
        currentTimeText = voiceTimeText;
        currentSeekBar = voiceSeekBar;
        currentDurationText = voiceDurationText;

        voiceLayout.setVisibility(View.VISIBLE);
        showLoading(R.string.loading_voice);

        // Preparation is started on the UI thread. The loading view stays up until prepared or
        // failed.
        runOnUiThread(() -> {
            playUrl(url);
        });

        // The listener goes on the newly current seek bar each time a panel is selected.
        currentSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags update the time text here; timer updates set the progress too
                // but write the text themselves.
                if (fromUser && currentTimeText != null) {
                    currentTimeText.setText(formatMillis(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Stops the timer from moving the bar under the user's finger.
                paused = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                paused = false;
                // Progress is in ms because the max was set to the duration, so it can be passed
                // to seekTo as is. For example dragging to 30000 seeks to 00:30.
                mediaPlayer.seekTo(seekBar.getProgress());
            }
        });
    }

    /**
     * Resumes from paused. A fresh timer is needed if the old one was cancelled and set to null by
     * pause or completion. The task runs on the timer thread every 50 ms from now and posts the
     * view updates to the UI thread.
     */
    private void resumePlayback() {
        playState = STATE_PLAYING;
        currentPlayIcon.setImageResource(R.mipmap.audio_stop);
        paused = false;
        if (mediaPlayer != null) {
            mediaPlayer.start();
            playing = true;
            if (progressTimer == null) {
                progressTimer = new Timer();
            }
            progressTimer.schedule(new TimerTask() {
                private void updateProgress() {
                    if (currentTimeText != null && mediaPlayer != null) {
                        currentTimeText.setText(formatMillis(mediaPlayer.getCurrentPosition()));
                    }
                    if (currentSeekBar != null && mediaPlayer != null) {
                        currentSeekBar.setProgress(mediaPlayer.getCurrentPosition());
                    }
                }

                @Override
                public void run() {
                    if (!paused) {
                        runOnUiThread(this::updateProgress);
                    }
                }
            }, 0, 50);
        }
    }

    /**
     * Also runs from onPause, so it sets the state to paused even when nothing is playing yet; the
     * player is paused and the timer cancelled only when a clip is actually playing.
     */
    private void pausePlayback() {
        playState = STATE_PAUSED;
        if (currentPlayIcon != null) {
            currentPlayIcon.setImageResource(R.mipmap.audio_play);
        }
        paused = true;
        if (playing && mediaPlayer != null) {
            mediaPlayer.pause();
            playing = false;
            if (progressTimer != null) {
                progressTimer.cancel();
                progressTimer = null;
            }
        }
    }

    /**
     * Turns milliseconds into mm:ss, with -1 shown as "00:00". For example 75000 gives 75 seconds,
     * minute 1 and rest 15, so "01:15"; 5000 gives "00:05". Minutes above 99 just get more digits,
     * so 6000000 gives "100:00".
     */
    private String formatMillis(int millis) {
        String timeStr;
        if (millis != -1) {
            int second = millis / 1000;
            if (second >= 60) {
                int minute = second / 60;
                String minuteStr = minute < 10 ? "0" + minute : minute + "";
                int rest = second % 60;
                timeStr = minuteStr + ":" + (rest < 10 ? "0" + rest : "" + rest);
            } else {
                timeStr = "00:" + (second < 10 ? "0" + second : "" + second);
            }
        } else {
            timeStr = "00:00";
        }
        return timeStr;
    }

    /**
     * Taps during preparation fall into the first case and are ignored, so the icon has no effect
     * until the prepared callback has run.
     */
    private void togglePlayback() {
        switch (playState) {
            case STATE_PREPARING:
                break;
            case STATE_PAUSED:
                resumePlayback();
                break;
            case STATE_PLAYING:
                pausePlayback();
                break;
        }
    }

    /**
     * Returns null for null or empty input rather than an empty Spanned; callers pass the result
     * straight to setText.
     */
    private Spanned toHtmlText(String str) {
        Spanned htmlSpanned = null;
        if (!TextUtils.isEmpty(str)) {
            htmlSpanned = Html.fromHtml(str, Html.FROM_HTML_MODE_COMPACT);
        }
        return htmlSpanned;
    }

    /**
     * Only entries without an intro key become rows. Keyed entries (yi, zhu, yizhu) are shown
     * through the tabs from introKeyItems. This replaces the existing rows.
     */
    private void addIntroItems(List<PoetryAppreciateBean> introList) {
        appreciateItems.clear();
        for (PoetryAppreciateBean item : introList) {
            if (TextUtils.isEmpty(item.getIntroKey())) {
                appreciateItems.add(item);
            }
        }
        // A full refresh is needed because rows may have been both removed and added.
        adapter.notifyDataSetChanged();
    }

    /**
     * Like resumePlayback, but without the null check on the player. It is reached from the
     * prepared callback.
     */
    private void startPlayback() {
        // Sets playing to true only after start is called; the timer and paused flag work the same
        // way as in resumePlayback.
        playState = STATE_PLAYING;
        currentPlayIcon.setImageResource(R.mipmap.audio_stop);
        mediaPlayer.start();
        paused = false;
        if (progressTimer == null) {
            progressTimer = new Timer();
        }
        playing = true;
        progressTimer.schedule(new TimerTask() {
            private void updateProgress() {
                if (currentTimeText != null && mediaPlayer != null) {
                    currentTimeText.setText(formatMillis(mediaPlayer.getCurrentPosition()));
                }
                if (currentSeekBar != null && mediaPlayer != null) {
                    currentSeekBar.setProgress(mediaPlayer.getCurrentPosition());
                }
            }

            @Override
            public void run() {
                if (!paused) {
                    runOnUiThread(this::updateProgress);
                }
            }
        }, 0, 50);
    }

    @Override
    public void onRequestError(String message) {
        // Shows the server message as is; no state is changed.
        ToastUtils.showText(message);
    }

    @Override
    public void onCollectSuccess(BaseModel<Object> msg) {
        ToastUtils.showText(msg.getMessage());
        // The like state is flipped locally after each successful call rather than read back from
        // the response, so it relies on each call toggling the server state.
        liked = !liked;
        likeButton.setSelected(liked);
    }

    @Override
    public void onContentError(String errCode) {
        try {
            // The loading view is cleared first so neither branch leaves it on screen.
            hide(-1, "");
            // Error code "528" is answered with the VIP dialog instead of a retry message.
            if ("528".equals(errCode)) {
                showVipDialog();
            } else {
                ToastUtils.showRes(R.string.load_fail_retry);
            }
        } catch (NullPointerException e) {
            Log.e("SPK_NAIN", "variable not attached");
        }
    }

    private void bindPoetry() {
        if (poetry == null) {
            return;
        }

        // The play button is only ever shown here, never hidden, so a poem without voice keeps the
        // button's layout visibility.
        if (!TextUtils.isEmpty(poetry.getVoice())) {
            titlePlayButton.setVisibility(View.VISIBLE);
        }
        titleBar.setTitleMainText(poetry.getTitle());
        titleText.setText(poetry.getTitle());
        titleText.setVisibility(View.VISIBLE);
        // Only the value 1 counts as liked; any other value clears the like state.
        if (poetry.getIsLike() == 1) {
            likeButton.setSelected(true);
            liked = true;
        } else {
            likeButton.setSelected(false);
            liked = false;
        }
        if (TextUtils.isEmpty(poetry.getChaodai())) {
            authorText.setText(poetry.getAuthorName());
        } else {
            // When a value is present it follows the author in brackets, for example author "A"
            // and value "B" give "A 〔B〕".
            authorText.setText(poetry.getAuthorName() + " 〔" + poetry.getChaodai() + "〕");
        }
        authorText.setVisibility(View.VISIBLE);
        // Refreshing uses the current tab, so content that arrives while a tab is selected opens
        // on that tab.
        if (!TextUtils.isEmpty(poetry.getContent())) {
            refreshIntroContent();
        }
    }

    /**
     * The trial was spent in requestContent. The translation and annotation tabs are hidden when
     * there are no keyed intro entries. Each section is hidden when its bean is null or has an
     * empty id.
     */
    @Override
    public void onContentSuccess(BaseModel<PoetryDesBean> poetry) {
        loadingView.setVisibility(View.GONE);
        // getData is used without a null check, so a successful response must carry a data object.
        this.poetry = poetry.getData().getContent();
        addIntroItems(poetry.getData().getIntroList());
        this.poet = poetry.getData().getAuthor();
        introKeyItems = poetry.getData().getIntroKeyList();
        // Both tabs are hidden together, since every tab state other than 0 reads from
        // introKeyItems.
        if (introKeyItems == null || introKeyItems.isEmpty()) {
            yiTab.setVisibility(View.GONE);
            zhuTab.setVisibility(View.GONE);
        }
        // The poem section and like button are shown only when the poem has a non-empty id;
        // bindPoetry then fills it.
        if (this.poetry == null || TextUtils.isEmpty(this.poetry.getId())) {
            poetryLayout.setVisibility(View.GONE);
        } else {
            poetryLayout.setVisibility(View.VISIBLE);
            likeButton.setVisibility(View.VISIBLE);
            bindPoetry();
        }

        if (this.poet == null || TextUtils.isEmpty(this.poet.getId())) {
            poetLayout.setVisibility(View.GONE);
        } else {
            poetDetailButton.setVisibility(View.VISIBLE);
            worksButton.setVisibility(View.VISIBLE);
            poetLayout.setVisibility(View.VISIBLE);
            bindPoet();
        }
    }

    public final void bindPoet() {
        // The head image path is turned into an absolute URL first. The avatar shows a placeholder
        // color while loading and a fixed image on failure, without a fade.
        Glide.with(activity)
                .load(UrlUtils.toAbsoluteUrl(poet.getHeandImg()))
                .error(R.mipmap.poetry_img)
                .placeholder(R.color.img_placeholder)
                .dontAnimate()
                .into(authorAvatar);
        poetNameText.setText(poet.getAuthorName());
        poetIntroText.setText(toHtmlText(poet.getIntro()));

        // As with the poem, the poet's play button is only shown and never hidden here.
        if (!TextUtils.isEmpty(poet.getVoice())) {
            poetPlayButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Any open VIP dialog is closed before the access check, which may show it again. A VIP user
     * or a trial count above zero passes; the count is lowered by one when positive, for example 3
     * becomes 2, otherwise stored as 0. The trial is spent even for a VIP user who still has
     * trials left. Nothing is requested when the presenter is null.
     */
    private void requestContent() {
        if (vipDialog != null) {
            vipDialog.dismiss();
        }
        int temp = PrefsUtils.getInt2(this, "POETRY_TRY_NUMB");
        // Because && binds tighter than ||, this reads as (user present and VIP) or trials left.
        if (App.getUserInfo() != null && App.getUserInfo().isVip() || temp > 0) {
            if (getPresenter() != null) {
                if (temp > 0) {
                    PrefsUtils.putInt2(PoetryDesActivity.this, "POETRY_TRY_NUMB", temp - 1);
                } else {
                    PrefsUtils.putInt2(PoetryDesActivity.this, "POETRY_TRY_NUMB", 0);
                }
                showLoading(R.string.loading_content);
                getPresenter().getContentList(poetryId);
            }
        } else {
            showVipDialog();
        }
    }

    /**
     * Closes this screen when a CloseAskEvent is posted on EventBus.
     */
    @Subscribe
    public void onFinishEvent(CloseAskEvent event) {
        finish();
    }

    /**
     * Closes this screen whenever any PoetryBean is posted on EventBus.
     */
    @Subscribe
    public void onFinishEvent(PoetryBean poet) {
        finish();
    }

    /**
     * After a login event the access check runs again, so the content can load without reopening
     * the screen.
     */
    @Subscribe
    public void onLoginEvent(UserEntity userEntity) {
        if (vipDialog != null) {
            vipDialog.dismiss();
        }
        requestContent();
    }

    /**
     * Tab 0 shows the poem text and clears the source line; tabs 1, 2 and 3 look up the entry
     * keyed "yi", "zhu" or "yizhu".
     */
    public final void refreshIntroContent() {
        switch (selectedTab) {
            case 0:
                contentText.setText(toHtmlText(poetry.getContent()));
                contentText.setVisibility(View.VISIBLE);
                introSourceText.setText("");
                break;
            case 1:
                showIntroByKey("yi");
                break;
            case 2:
                showIntroByKey("zhu");
                break;
            case 3:
                showIntroByKey("yizhu");
                break;
        }

    }

    /**
     * Every matching entry is written in turn, so the last match wins. If no entry has the key,
     * the text and source from the previous tab stay on screen.
     */
    public final void showIntroByKey(String key) {
        for (PoetryAppreciateBean item : introKeyItems) {
            if (key.equals(item.getIntroKey())) {
                contentText.setText(toHtmlText(item.getIntro()));
                introSourceText.setText(toHtmlText(item.getIntroSource()));
                contentText.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_play_voice:
                // The poem's clip goes to the fixed voice panel under the title; the poet's clip
                // uses the panel in the poet section.
                selectVoice(voiceLayout, voicePlayIcon, voiceTimeText, voiceSeekBar, voiceDurationText, poetry.getVoice());
                break;
            case R.id.iv_play_poet_voice:
                selectVoice(poetVoiceLayout, poetVoicePlayIcon, poetVoiceTimeText, poetVoiceSeekBar, poetVoiceDurationText, poet.getVoice());
                break;
            // Both panel icons toggle the one shared player, whichever panel is current.
            case R.id.tv_stop:
            case R.id.tv_play:
                togglePlayback();
                break;
            // Flips the annotation bit of selectedTab: 0 and 2 swap, 1 and 3 swap. The translation
            // bit is kept.
            case R.id.btn_tab_zhu:
                switch (selectedTab) {
                    case 0:
                        selectedTab = 2;
                        zhuTab.setSelected(true);
                        break;
                    case 2:
                        selectedTab = 0;
                        zhuTab.setSelected(false);
                        break;
                    case 1:
                        selectedTab = 3;
                        zhuTab.setSelected(true);
                        break;
                    case 3:
                        selectedTab = 1;
                        zhuTab.setSelected(false);
                        break;
                }
                refreshIntroContent();
                break;
            // Flips the translation bit of selectedTab: 0 and 1 swap, 2 and 3 swap. The annotation
            // bit is kept.
            case R.id.btn_tab_yi:
                switch (selectedTab) {
                    case 0:
                        selectedTab = 1;
                        yiTab.setSelected(true);
                        break;
                    case 1:
                        selectedTab = 0;
                        yiTab.setSelected(false);
                        break;
                    case 2:
                        selectedTab = 3;
                        yiTab.setSelected(true);
                        break;
                    case 3:
                        selectedTab = 2;
                        yiTab.setSelected(false);
                        break;
                }
                refreshIntroContent();
                break;
            // Needs login and then VIP or remaining trials. This check does not use up a trial;
            // users who fail it go to the VIP page instead.
            case R.id.btn_poet_des:
                if (poet == null) {
                    return;
                }
                if (!isLogin()) {
                    gotoLogin();
                } else {
                    int temp = PrefsUtils.getInt2(this, "POETRY_TRY_NUMB");
                    if (App.getUserInfo() != null && App.getUserInfo().isVip() || temp > 0) {
                        EventBus.getDefault().post(new PoetryAppreciateBean());
                        launchActivityWithBundle(PoetDesActivity.class, new IntentBundleBuilder().putExtra("Poet_Bean", poet).create());
                    } else {
                        gotoVip();
                    }
                }
                break;
            // Needs only login, with no VIP or trial check. The poet is posted on EventBus before
            // the works screen opens.
            case R.id.btn_poet_works:
                if (poet == null) {
                    return;
                }
                if (!isLogin()) {
                    gotoLogin();
                } else {
                    EventBus.getDefault().post(poet);
                    launchActivityWithBundle(PoetWorksActivity.class, new IntentBundleBuilder().putExtra("Poet_Bean", poet).create());
                }
                break;
            case R.id.iv_scroll_top:
                scrollView.scrollTo(0, 0);
                break;
            case R.id.btn_like:
                // The result arrives in onCollectSuccess, which flips the button state.
                if (getPresenter() != null) {
                    getPresenter().onCollect(poetry.getId());
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing the screen pauses the audio; it does not resume when the screen returns.
        pausePlayback();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The timer is cancelled before the player is released so no pending task reads a released
        // player.
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (vipDialog != null) {
            // The dialog is detached and the field cleared so the destroyed screen is not kept by
            // it.
            vipDialog.detach();
            vipDialog = null;
        }
    }

    /**
     * Builds a fresh player for each new clip, since playUrl calls this whenever the state is not
     * preparing. The old player is released and the old timer cancelled and replaced. Both
     * listeners must be set again on each new instance.
     */
    private void initPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = new MediaPlayer();
        if (progressTimer != null) {
            progressTimer.cancel();
        }
        progressTimer = new Timer();
        mediaPlayer.setOnCompletionListener(this::onPlaybackCompleted);
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            return onPlayerError(mp, what, extra);
        });
    }

}
