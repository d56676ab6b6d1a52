/*
 * Video player view built on the standard player that adds a cover image, a tap-to-cycle speed
 * label and a reduced control set. init() looks up the custom views and wires the speed label, and
 * loadCoverImage() stores the cover URL so fullscreen copies can reload it. The cover layout stays
 * visible until a surface is ready, because setViewShowState() refuses to hide it and only the
 * surface callbacks hide it directly. customDetail() is a preset for an embedded, looping view
 * with no title, back, fullscreen or control bar.
 */
package com.fenvorix.spk.widget.video;

import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.shuyu.gsyvideoplayer.utils.GSYVideoType;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;
import com.fenvorix.spk.R;

public class GSYPlayerView extends StandardGSYVideoPlayer {
    private ImageView mCoverImage;
    private String mCoverOriginUrl;
    private RelativeLayout mRlControl;
    private SeekBar progress;

    public GSYPlayerView(Context context) {
        this(context, null);
    }

    public GSYPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    private void initSpeed() {
        TextView textView = findViewById(R.id.smallSpeed);
        // 点击循环切换播放倍速
        textView.setOnClickListener((v) -> {
            if (getSpeed() == 1.0f) {
                setSpeed(1.5f);
                textView.setText("1.5X");
            } else if (getSpeed() == 1.5f) {
                setSpeed(2.0f);
                textView.setText("2.0X");
            } else if (getSpeed() == 2.0f) {
                setSpeed(0.5f);
                textView.setText("0.5X");
            } else if (getSpeed() == 0.5f) {
                setSpeed(0.75f);
                textView.setText("0.75X");
            } else if (getSpeed() == 0.75f) {
                setSpeed(1.0f);
                textView.setText("1.0X");
            } else {
                textView.setText(R.string.speed);
            }
        });
    }

    @Override
    public void changeUiToPlayingShow() {
        super.changeUiToPlayingShow();
        // 隐藏多余播放按钮
        setViewShowState(mStartButton, GONE);
    }

    @Override
    public void cloneParams(GSYBaseVideoPlayer from, GSYBaseVideoPlayer to) {
        super.cloneParams(from, to);
        // Both casts assume the copy is also a GSYPlayerView; the animation flag is the only extra
        // field this method carries over.
        GSYPlayerView sf = (GSYPlayerView) from;
        GSYPlayerView st = (GSYPlayerView) to;
        st.mShowFullAnimation = sf.mShowFullAnimation;

    }

    public void customDetail() {
        // 标题隐藏
        setViewShowState(mTitleTextView, GONE);
        // 退出按钮隐藏
        setViewShowState(mBackButton, GONE);
        //全屏按钮
        setViewShowState(mFullscreenButton, GONE);
        //控制条
        mRlControl.setVisibility(GONE);
        //视频 ‘适合大小’ 设置
        mAutoFullWithSize = false;
        // 失去音频焦点时不释放
        mReleaseWhenLossAudio = false;
        //点击封面可播放
        setThumbPlay(true);
        // 播放界面是否可以滑动调节系统音量、亮度、快进
        setIsTouchWiget(false);
        // 控制条自动隐藏时间
        setDismissControlTime(1000);
        // 循环播放
        setLooping(true);

    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_surface_screen;
    }

    public SeekBar getProgress() {
        return progress;
    }

    @Override
    public void init(Context context) {
        super.init(context);
        mCoverImage = findViewById(R.id.mCoverImage);
        mRlControl = findViewById(R.id.rl_control);
        progress = findViewById(R.id.progress);
        // 处于播放前状态, 展示封面
        if (mThumbImageViewLayout != null &&
                (mCurrentState == -1 ||
                        mCurrentState == CURRENT_STATE_NORMAL ||
                        mCurrentState == CURRENT_STATE_ERROR)) {
            mThumbImageViewLayout.setVisibility(View.VISIBLE);
        }
        initSpeed();
    }


    /**
     * 封面图加载。
     *
     * @param originUrl 图片路径
     */
    public void loadCoverImage(String originUrl) {
        mCoverOriginUrl = originUrl;
        Glide.with(mContext).load(mCoverOriginUrl).into(mCoverImage);
    }

    @Override
    public void onSurfaceAvailable(Surface surface) {
        super.onSurfaceAvailable(surface);
        // 当确定 surface 可用时，隐藏播放前预览封面
        if (GSYVideoType.getRenderType() != GSYVideoType.TEXTURE &&
                mThumbImageViewLayout != null && mThumbImageViewLayout.getVisibility() == View.VISIBLE) {
            mThumbImageViewLayout.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onSurfaceUpdated(Surface surface) {
        super.onSurfaceUpdated(surface);
        if (mThumbImageViewLayout != null && mThumbImageViewLayout.getVisibility() == View.VISIBLE) {
            mThumbImageViewLayout.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void setViewShowState(View view, int visibility) {
        // Blocks every attempt by the parent to hide the cover layout, while requests to show it
        // still pass through.
        if (view == mThumbImageViewLayout && visibility != VISIBLE) {
            return;
        }
        super.setViewShowState(view, visibility);
    }

    @Override
    public GSYBaseVideoPlayer showSmallVideo(Point size, boolean actionBar, boolean statusBar) {
        GSYPlayerView sampleVideo = (GSYPlayerView) super.showSmallVideo(size, actionBar, statusBar);
        sampleVideo.mStartButton.setVisibility(GONE);
        sampleVideo.mStartButton = null;
        return sampleVideo;
    }


    @Override
    public GSYBaseVideoPlayer startWindowFullscreen(Context context, boolean actionBar, boolean statusBar) {
        GSYPlayerView gsyVideoPlayer = (GSYPlayerView) super.startWindowFullscreen(context, actionBar, statusBar);
        // The fullscreen copy is a separate view whose cover is not loaded, so the stored URL is
        // loaded into it; a null or empty URL is skipped.
        if (!TextUtils.isEmpty(mCoverOriginUrl)) {
            gsyVideoPlayer.loadCoverImage(mCoverOriginUrl);
        }
        return gsyVideoPlayer;
    }
}
