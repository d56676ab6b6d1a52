/*
 * Shows a list of videos under a player and plays the one picked. initData builds the list and
 * calls loadVideos, which sets current and asks the presenter for the videos. onVideos fills the
 * list and calls play, which marks the row and asks for a play URL, and onPlayUrl hands that URL
 * to the player and starts it. Every step shares current, so the URL answer is played under the
 * title of the index picked last. Subclasses override loadVideos to fetch another list.
 */
package com.fenvorix.spk.ui.video_play;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvorix.spk.R;
import com.fenvorix.spk.base.BaseMvpActivity;
import com.fenvorix.spk.model.xkw.XkwVideoInfo;
import com.fenvorix.spk.mvp.xkw_video.XkwVideoPresenter;
import com.fenvorix.spk.mvp.xkw_video.XkwVideoView;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays a video of a preparation pack's group, with the group's other videos to pick below the player.
 */
public class VideoPlayPickActivity extends BaseMvpActivity<XkwVideoPresenter> implements XkwVideoView {

    public SmartPickVideo player;
    public TextView titleView;
    /**
     * Backing list of the adapter; it is refilled in place so the adapter keeps the same list
     * object.
     */
    public final List<XkwVideoInfo> videos = new ArrayList<>();
    public CommonAdapter<XkwVideoInfo> adapter;
    /**
     * Index into videos of the picked video; the adapter colours that row and onPlayUrl reads the
     * title at it.
     */
    public int current;

    /**
     * @param type     kind of list (2: a preparation pack's video group)
     * @param position the video's index in its group, parentPosition the group's index in the pack
     */
    public static void start(Context context, int type, String videoId, String title, String specialId,
                             int position, int parentPosition) {
        Intent intent = new Intent(context, VideoPlayPickActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("videoId", videoId);
        intent.putExtra("title", title);
        intent.putExtra("specialId", specialId);
        intent.putExtra("position", position);
        intent.putExtra("parentPosition", parentPosition);
        context.startActivity(intent);
    }

    @Override
    public XkwVideoPresenter createPresenter() {
        return new XkwVideoPresenter(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_video_play_pick;
    }

    @Override
    public void initListeners() {
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        titleBar.setTitleMainText(getIntent().getStringExtra("title"));
        player = findViewById(R.id.pick_player);
        titleView = findViewById(R.id.pick_title);
        titleView.setText(getIntent().getStringExtra("title"));
        RecyclerView list = findViewById(R.id.pick_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        // convert runs for each bound row, so notifyDataSetChanged in play recolours the rows: the
        // row at current gets colorAccent and the others text_primary.
        adapter = new CommonAdapter<XkwVideoInfo>(this, R.layout.item_pick_video, videos) {
            @Override
            public void convert(ViewHolder holder, XkwVideoInfo video, int position) {
                TextView name = holder.getView(R.id.tv_pick_video_title);
                name.setText(video.getTitle());
                name.setTextColor(ContextCompat.getColor(VideoPlayPickActivity.this,
                        position == current ? R.color.colorAccent : R.color.text_primary));
            }
        };
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                play(position);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
        list.setAdapter(adapter);
        // Called last, after adapter and titleView are set, because onVideos calls play, which
        // uses both.
        loadVideos();
    }

    public void loadVideos() {
        // The intent position becomes current, which onVideos checks against the list size; a
        // missing extra reads as 0.
        current = getIntent().getIntExtra("position", 0);
        getPresenter().getGroupVideos(getIntent().getStringExtra("specialId"), getIntent().getIntExtra("parentPosition", 0));
    }

    @Override
    public void onVideos(List<XkwVideoInfo> list) {
        videos.clear();
        videos.addAll(list);
        // A current outside the list falls back to 0; for example, position 5 with three videos
        // plays the first.
        play(current >= 0 && current < videos.size() ? current : 0);
    }

    public final void play(int index) {
        current = index;
        // Rebinds every row so the old and new current rows swap colours.
        adapter.notifyDataSetChanged();
        titleView.setText(videos.get(index).getTitle());
        getPresenter().getPlayUrl(videos.get(index));
    }

    @Override
    public void onPlayUrl(String url) {
        // The URL list is cleared and given this one entry, because setUp(boolean, String) sets up
        // its first URL.
        player.getmUrlList().clear();
        player.getmUrlList().add(url);
        // The title is read at current when the answer arrives.
        player.setUp(false, videos.get(current).getTitle());
        player.startPlayLogic();
    }

    @Override
    public void onVideoError(String msg) {
        // The presenter's empty-data message maps to a local string; any other message is shown as
        // given.
        showToast("com.fenvorix.spk.DATA_EMPTY".equals(msg) ? getString(R.string.pick_no_video) : msg);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (player != null) {
            // The null check covers an onPause that comes before initData has set player.
            player.onVideoPause();
        }
    }

    @Override
    public void onDestroy() {
        // Releases the GSY players before the activity goes away.
        GSYVideoManager.releaseAllVideos();
        super.onDestroy();
    }
}
