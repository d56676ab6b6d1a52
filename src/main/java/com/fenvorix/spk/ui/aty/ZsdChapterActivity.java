package com.fenvorix.spk.ui.aty;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.VideoAdapter;
import app.xkw.XkwView;

import com.fenvorix.spk.R;
import com.fenvorix.spk.base.BaseMvpActivity;
import com.fenvorix.spk.model.xkw.XkwNjInfo;
import com.fenvorix.spk.model.xkw.XkwVideoInfo;
import com.fenvorix.spk.mvp.zsd_chapter.XkwZsdChapterPresenter;
import com.fenvorix.spk.utils.DensityUtils;
import com.fenvorix.spk.widget.transform.GridSpacingItemDecoration;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * A knowledge point's chapters (its place in the knowledge tree) and its videos. Extras "kpointId", "kpointName".
 */
public class ZsdChapterActivity extends BaseMvpActivity<XkwZsdChapterPresenter> implements XkwView {
    public final List<XkwNjInfo> chapters = new ArrayList<>();
    public final List<XkwVideoInfo> videos = new ArrayList<>();
    public CommonAdapter<XkwNjInfo> chapterAdapter;
    public RecyclerView videoList;
    public TextView emptyView;

    @Override
    public XkwZsdChapterPresenter createPresenter() {
        return new XkwZsdChapterPresenter(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_zsd_chapter;
    }

    @Override
    public void initListeners() {
        titleBar.setTitleMainText(getIntent().getStringExtra("kpointName"));
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        emptyView = findViewById(R.id.tv_zsd_empty);
        RecyclerView chapterList = findViewById(R.id.rv_zsd_chapter);
        chapterList.setLayoutManager(new LinearLayoutManager(this));
        chapterAdapter = new CommonAdapter<XkwNjInfo>(this, R.layout.item_zsd_chapter, chapters) {
            @Override
            public void convert(ViewHolder holder, XkwNjInfo item, int position) {
                holder.setText(R.id.tv_chapter_name, item.getName());
            }
        };
        chapterList.setAdapter(chapterAdapter);
        videoList = findViewById(R.id.rv_zsd_video);
        videoList.setLayoutManager(new GridLayoutManager(this, 2));
        videoList.addItemDecoration(new GridSpacingItemDecoration(2, DensityUtils.dpToPx(12.0F), false));
        getPresenter().getZjLists(getIntent().getStringExtra("kpointId"));
    }

    /**
     * The tree is shown one level deep: each chapter followed by its sections.
     */
    @Override
    public void showXkwNjList(List<XkwNjInfo> data) {
        chapters.clear();
        for (XkwNjInfo chapter : data) {
            chapters.add(chapter);
            if (chapter.getChild() != null) {
                chapters.addAll(chapter.getChild());
            }
        }
        chapterAdapter.notifyDataSetChanged();
    }

    @Override
    public void showXkwVideoList(List<XkwVideoInfo> data) {
        videos.clear();
        videos.addAll(data);
        videoList.setAdapter(new VideoAdapter(videos, 0, getIntent().getStringExtra("kpointId"),
                getIntent().getStringExtra("kpointName")));
        emptyView.setVisibility(View.GONE);
    }

    /**
     * "1": the point has no chapters; "2": it has no videos; otherwise the load failed.
     */
    @Override
    public void showXkwError(String msg) {
        if ("1".equals(msg)) {
            return;
        }
        emptyView.setVisibility(View.VISIBLE);
        emptyView.setText("2".equals(msg) || "com.fenvorix.spk.DATA_EMPTY".equals(msg)
                ? getString(R.string.zsd_chapter_no_video) : msg);
    }
}
