/*
 * Loads a course by the "pId" extra through KcDetailsPresenter and shows it in a LoadingLayout:
 * the cover, the name, the lesson count and a lesson list backed by lessons. Tapping a lesson
 * while logged in stores its position in current and asks for its play url. onPlayUrl then hides
 * the cover and plays that url in the SmartPickVideo under the lesson's name. The title bar's
 * right text toggles the favourite and shows its state, which onResume refreshes for logged-in
 * users. Pausing the screen pauses the video, and onDestroy releases all GSY videos.
 */
package com.fenvorix.spk.ui.aty;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.fenvorix.spk.R;
import com.fenvorix.spk.base.BaseMvpActivity;
import com.fenvorix.spk.model.KbInfo;
import com.fenvorix.spk.model.KcKsInfo;
import com.fenvorix.spk.model.KsInfo;
import com.fenvorix.spk.mvp.kc_details.KcDetailsPresenter;
import com.fenvorix.spk.mvp.kc_details.KcDetailsView;
import com.fenvorix.spk.ui.video_play.SmartPickVideo;
import com.fenvorix.spk.utils.UrlUtils;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.weavey.loading.lib.LoadingLayout;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

import widget.CornerTransform;

/**
 * 微课课程详情: the course (cover, name, number of lessons) and its lessons. Extra "pId": the course id.
 * A tapped lesson plays in place of the cover (log-in first); the title bar's right text keeps the course in favourites.
 */
public class KcDetailsActivity extends BaseMvpActivity<KcDetailsPresenter> implements KcDetailsView {
    public LoadingLayout loadingLayout;
    /**
     * Backing list of lessonAdapter; it is final and only changed in place.
     */
    public final List<KsInfo> lessons = new ArrayList<>();
    public CommonAdapter<KsInfo> lessonAdapter;
    public SmartPickVideo player;
    /**
     * Index into lessons of the lesson whose url was last requested; onPlayUrl reads it to name
     * the video.
     */
    public int current;

    @Override
    public KcDetailsPresenter createPresenter() {
        return new KcDetailsPresenter(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_kc_details;
    }

    @Override
    public void initListeners() {
        titleBar.setTitleMainText(getString(R.string.kc_details_title));
        titleBar.setRightText(getString(R.string.kc_details_favorite));
        // Users who are not logged in are sent to the login page instead of toggling the
        // favourite.
        titleBar.setOnRightTextClickListener(v -> {
            if (!isLogin()) {
                gotoLogin();
                return;
            }
            getPresenter().toggleFavorite(getIntent().getStringExtra("pId"));
        });
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        loadingLayout = findViewById(R.id.loadingLayout);
        player = findViewById(R.id.kc_player);
        RecyclerView lessonList = findViewById(R.id.rv_lessons);
        lessonList.setLayoutManager(new LinearLayoutManager(this));
        lessonAdapter = new CommonAdapter<KsInfo>(this, R.layout.item_kc_lesson, lessons) {
            @Override
            public void convert(ViewHolder holder, KsInfo lesson, int position) {
                // Numbering starts at 1: row 0 shows "1".
                holder.setText(R.id.tv_lesson_index, String.valueOf(position + 1));
                holder.setText(R.id.tv_lesson_name, lesson.getName());
            }
        };
        lessonAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                if (!isLogin()) {
                    gotoLogin();
                    return;
                }
                current = position;
                // current is set before the request so the reply can be named; a second tap before
                // that reply arrives changes which lesson's name is used.
                getPresenter().getPlayUrl(getIntent().getStringExtra("pId"), lessons.get(position).getId());
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
        lessonList.setAdapter(lessonAdapter);
        // A reload from the layout repeats the whole course load.
        loadingLayout.setOnReloadListener(v -> loadCourse());
        loadCourse();
    }

    private void loadCourse() {
        // The loading state stays until showCourseDetail or showCourseError replaces it.
        loadingLayout.setStatus(LoadingLayout.Loading);
        getPresenter().getCourseDetail(getIntent().getStringExtra("pId"));
    }

    @Override
    public void showCourseDetail(KcKsInfo detail) {
        loadingLayout.setStatus(LoadingLayout.Success);
        KbInfo course = detail.getCourse();
        titleBar.setTitleMainText(course.getName());
        ((TextView) findViewById(R.id.tv_course_name)).setText(course.getName());
        TextView num = findViewById(R.id.tv_course_num);
        // The count is hidden when the course gives no number; a value of "12" shows as "12课时".
        num.setVisibility(TextUtils.isEmpty(course.getNum()) ? View.GONE : View.VISIBLE);
        num.setText(course.getNum() + "课时");
        // The url first goes through normalizeSlashes; the cover is center-cropped and given
        // rounded corners (CornerTransform with 6), and the placeholder colour shows while loading
        // and on failure.
        Glide.with(this).load(UrlUtils.normalizeSlashes(course.getImg()))
                .transform(new CenterCrop(), new CornerTransform(this, 6))
                .placeholder(R.color.img_placeholder).error(R.color.img_placeholder)
                .into((ImageView) findViewById(R.id.iv_course_img));
        lessons.clear();
        // A null class-hour list or a null inner list leaves lessons empty, which shows the "no
        // lesson" text below.
        if (detail.getClassHourList() != null && detail.getClassHourList().getList() != null) {
            lessons.addAll(detail.getClassHourList().getList());
        }
        lessonAdapter.notifyDataSetChanged();
        findViewById(R.id.tv_no_lesson).setVisibility(lessons.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showCourseError(String msg) {
        // Empty data shows the empty state with its own text; any other message shows as an error.
        if ("com.fenvorix.spk.DATA_EMPTY".equals(msg)) {
            loadingLayout.setStatus(LoadingLayout.Empty);
            loadingLayout.setEmptyText(getString(R.string.kc_details_empty));
        } else {
            loadingLayout.setStatus(LoadingLayout.Error);
            loadingLayout.setErrorText(msg);
        }
    }

    @Override
    public void onPlayUrl(String url) {
        // The player takes the cover's place only once a url arrives.
        findViewById(R.id.iv_course_img).setVisibility(View.GONE);
        player.setVisibility(View.VISIBLE);
        // The list is cleared first, so it holds only this lesson's url.
        player.getmUrlList().clear();
        player.getmUrlList().add(url);
        player.setUp(false, lessons.get(current).getName());
        player.startPlayLogic();
    }

    @Override
    public void onFavoriteState(boolean isCollect) {
        titleBar.setRightText(getString(isCollect ? R.string.kc_details_favorited : R.string.kc_details_favorite));
    }

    @Override
    public void onFavoriteToggled(boolean isCollect) {
        // Updates the label the same way a state query does, then confirms with a toast.
        onFavoriteState(isCollect);
        showToast(isCollect ? "收藏成功" : "已取消收藏");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume for logged-in users, so the label is current again after returning
        // from the login page.
        if (isLogin()) {
            getPresenter().getFavoriteStatus(getIntent().getStringExtra("pId"));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses playback whenever the screen is left or covered.
        player.onVideoPause();
    }

    @Override
    public void onDestroy() {
        // Frees every video GSYVideoManager holds, not only this player's.
        GSYVideoManager.releaseAllVideos();
        super.onDestroy();
    }
}
