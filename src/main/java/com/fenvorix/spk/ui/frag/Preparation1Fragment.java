/*
 * Shows one stage's subjects in a horizontal strip, the preparation packages of the selected
 * subject, and that package's videos, all driven by XkwPreparationPresenter through
 * PreparationView callbacks. The requests form a chain. loadData asks for subjects (getKcLists).
 * onSubjectsLoaded picks a subject and asks for its packages (getSpecialsList).
 * onPreparationsLoaded selects the first package and asks for its videos (getSpecialNodeVideos).
 * onVideosLoaded fills the list. A subject click or an XkwNjInfo event re-enters the chain at the
 * package step, and the title picker re-enters it at the video step. Each callback catches
 * NullPointerException so that it logs instead of failing once views have been released.
 */
package com.fenvorix.spk.ui.frag;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.fenvorix.spk.App;
import com.fenvorix.spk.R;
import com.fenvorix.spk.adapter.PreparationListAdapter;
import com.fenvorix.spk.base.BaseMvpFragment;
import com.fenvorix.spk.event.NetEvent;
import com.fenvorix.spk.model.BaseModel;
import com.fenvorix.spk.model.xkw.XkwNjInfo;
import com.fenvorix.spk.model.xkw.XkwPreparationInfo;
import com.fenvorix.spk.model.xkw.XkwPreparationVideoInfo;
import com.fenvorix.spk.model.xkw.XkwXkInfo;
import com.fenvorix.spk.mvp.preparation.XkwPreparationPresenter;
import com.fenvorix.spk.utils.DialogUtils;
import com.fenvorix.spk.utils.DensityUtils;
import com.fenvorix.spk.widget.CenterLayoutManager;
import com.fenvorix.spk.widget.transform.GridSpacingItemDecoration;

import mvp.PreparationView;

import java.util.ArrayList;
import java.util.List;

import eventbus.Subscribe;

public class Preparation1Fragment extends BaseMvpFragment<XkwPreparationPresenter> implements PreparationView {

    public RecyclerView subjectRecycler;
    public RecyclerView videoRecycler;
    public ImageView emptyView;
    public List<XkwXkInfo> subjects;
    public CommonAdapter<XkwXkInfo> subjectAdapter;
    public PreparationListAdapter videoAdapter;
    public List<XkwPreparationInfo> preparations;
    public List<XkwPreparationVideoInfo> videos;

    public TextView titleView;
    /**
     * Set from the "xdId" argument, with "" as the default when the key is absent. It stays null
     * if the fragment has no arguments at all.
     */
    public String sectionId;
    /**
     * "" means no package is selected. onPreparationSelected compares against this value to skip
     * reloading the current package.
     */
    public String selectedPreparationId = "";
    /**
     * Index into subjects. The subject adapter's convert reads it to decide which row to
     * highlight.
     */
    public int selectedSubjectIndex = 0;

    /**
     * The stage id is stored in the fragment arguments, and loadData reads it back into sectionId.
     */
    public static Preparation1Fragment newInstance(String xdId) {
        Bundle args = new Bundle();
        Preparation1Fragment fragment = new Preparation1Fragment();
        args.putString("xdId", xdId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_main_preparation_1;
    }

    @Override
    public void loadData() {
        super.loadData();
        if (getArguments() != null) {
            sectionId = getArguments().getString("xdId", "");
        }
        subjectRecycler = rootView.findViewById(R.id.subject_recycler);
        videoRecycler = rootView.findViewById(R.id.video_recycler);
        titleView = rootView.findViewById(R.id.title);
        emptyView = rootView.findViewById(R.id.empty_view);
        titleView.setOnClickListener(this::showPreparationPicker);
        // Both adapters are created before the first request so that the presenter callbacks find
        // them in place.
        setupSubjectList();
        setupVideoList();
        if (null != getPresenter()) {
            getPresenter().getKcLists(sectionId);
        }
    }

    /**
     * 初始化学科列表，并绑定滚动联动逻辑。
     */
    public final void setupSubjectList() {
        if (getContext() == null) {
            return;
        }
        // The adapter keeps this list instance. Later updates therefore clear and refill it
        // instead of replacing it.
        subjects = new ArrayList<>();
        subjectAdapter = new CommonAdapter<XkwXkInfo>(getContext(), R.layout.item_main_preparation_1_subject, subjects) {
            @Override
            public void convert(ViewHolder holder, XkwXkInfo item, int position) {
                TextView nameText = (TextView) holder.getView(R.id.name);
                holder.setText(R.id.name, item.getName());
                ColorStateList tint;
                int fontColor;
                // The selected row gets the accent tint with white text, and every other row gets
                // a white tint with the normal text color.
                if (selectedSubjectIndex == position) {
                    tint = ColorStateList.valueOf(Color.parseColor("#FF5022"));
                    fontColor = ContextCompat.getColor(holder.itemView.getContext(), com.just.agentweb.R.color.white);
                } else {
                    tint = ColorStateList.valueOf(Color.parseColor("#FFFFFF"));
                    fontColor = ContextCompat.getColor(holder.itemView.getContext(), R.color.colorText);
                }
                nameText.setBackgroundTintList(tint);
                nameText.setTextColor(fontColor);
            }
        };
        subjectAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Moves the highlight, centers the clicked subject, rebinds all rows, and requests
                // that subject's packages. The request uses getSubjectId, not the getId used for
                // matching elsewhere.
                selectedSubjectIndex = position;
                subjectRecycler.smoothScrollToPosition(position);
                subjectAdapter.notifyDataSetChanged();
                if (getPresenter() != null) {
                    getPresenter().getSpecialsList(sectionId, "" + subjects.get(selectedSubjectIndex).getSubjectId());
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
        CenterLayoutManager layoutManager = new CenterLayoutManager(getContext(), RecyclerView.HORIZONTAL, false, true);
        subjectRecycler.setLayoutManager(layoutManager);
        subjectRecycler.setAdapter(subjectAdapter);
    }

    /**
     * 初始化视频列表的布局及适配器。
     */
    public final void setupVideoList() {
        if (getContext() == null) {
            return;
        }
        videos = new ArrayList<>();
        // Adds 12dp of spacing around the video items.
        videoRecycler.addItemDecoration(new GridSpacingItemDecoration(1, DensityUtils.dp2px(12.0F), true));
        videoAdapter = new PreparationListAdapter(videos);
        videoRecycler.setAdapter(videoAdapter);
    }

    /**
     * 展示预习包选择对话框。
     *
     * @param v 触发对话框的视图（标题文本）
     */
    private void showPreparationPicker(View v) {
        // Clicks on the title are ignored until packages have loaded and an activity is attached.
        if (preparations == null || preparations.isEmpty() || activity == null) {
            return;
        }
        DialogUtils.showSelectDialog(
                activity,
                preparations,
                selectedPreparationId,
                info -> onPreparationSelected(info)).show();
    }

    /**
     * 响应预习包切换，刷新数据并记录选中项。
     *
     * @param info 最新选中的预习包
     */
    public final void onPreparationSelected(XkwPreparationInfo info) {
        // Picking the package that is already selected does nothing. Any other package updates the
        // title and requests its videos.
        if (selectedPreparationId.equals(info.getId())) {
            return;
        }
        selectedPreparationId = info.getId();
        titleView.setText(info.getTitle());
        if (getPresenter() != null) {
            getPresenter().getSpecialNodeVideos(selectedPreparationId);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After these fields are released, presenter callbacks that arrive late hit null and end
        // up in their NullPointerException handlers.
        subjectRecycler = null;
        if (subjects != null) {
            subjects.clear();
            subjects = null;
        }
        subjectAdapter = null;
    }

    @Subscribe
    public void onEvent(XkwNjInfo data) {
        // shouldSkip receives this class's simple name, so the event can be ignored for this
        // fragment.
        if (data.shouldSkip(getClass().getSimpleName())) {
            return;
        }
        // Only stage "4" events change the subject. The first subject whose id equals the event id
        // is selected and its packages are requested. If nothing matches, the selection is left
        // unchanged.
        if ("4".equals(data.getStageId())) {
            if (!subjects.isEmpty()) {
                for (int i = 0; i < subjects.size(); i++) {
                    if (data.getId().equals(subjects.get(i).getId())) {
                        selectedSubjectIndex = i;
                        subjectRecycler.smoothScrollToPosition(i);
                        subjectAdapter.notifyDataSetChanged();
                        if (getPresenter() != null) {
                            getPresenter().getSpecialsList(sectionId, "" + subjects.get(selectedSubjectIndex).getSubjectId());
                        }
                        break;
                    }
                }
            }
        }
    }

    @Subscribe
    public void onNet(NetEvent event) {
        // Subjects are refetched only while the list is empty and both an activity and a presenter
        // exist.
        if (subjects.isEmpty() && getActivity() != null && getPresenter() != null) {
            getPresenter().getKcLists(sectionId);
        }
    }

    @Override
    public void onSubjectsLoaded(BaseModel<List<XkwXkInfo>> data) {
        try {
            emptyView.setVisibility(View.GONE);
            subjects.clear();
            // The list is refilled in place, so the adapter bound in setupSubjectList shows the
            // new data after the notify below.
            subjects.addAll(data.getData());
            XkwNjInfo njInfo = App.getCurrentNjInfo();
            // For stage "4" the subject matching the current grade is preselected. If none
            // matches, the previous index is kept while it is still in range. Any other stage
            // starts at the first subject.
            if ("4".equals(njInfo.getStageId())) {
                for (int i = 0; i < subjects.size(); i++) {
                    if (njInfo.getId().equals(subjects.get(i).getId())) {
                        selectedSubjectIndex = i;
                        break;
                    }
                }
            } else {
                selectedSubjectIndex = 0;
            }
            // Example: the previous index is 5, the new list has 3 subjects, and none matches. The
            // index becomes 0.
            if (selectedSubjectIndex >= subjects.size()) {
                selectedSubjectIndex = 0;
            }
            // An empty result still notifies so that old rows disappear, but no package request is
            // made.
            if (subjects.isEmpty()) {
                subjectAdapter.notifyDataSetChanged();
                return;
            }
            subjectRecycler.smoothScrollToPosition(selectedSubjectIndex);
            subjectAdapter.notifyDataSetChanged();
            if (null != getPresenter()) {
                // The data is non-empty here and the selected index is in range, so it is read
                // directly.
                getPresenter().getSpecialsList(sectionId, "" + subjects.get(selectedSubjectIndex).getSubjectId());
            }
        } catch (NullPointerException e) {
            // The exception is only logged, and the lists and views stay as they were at the point
            // of failure.
            Log.e("SPK_NAIN", "variable not attached");
        }
    }

    @Override
    public void onSubjectsFailed(String msg) {
        try {
            // Clears the subject strip and shows the empty image. The package and video state are
            // left as they were.
            subjects.clear();
            subjectAdapter.notifyDataSetChanged();
            emptyView.setVisibility(View.VISIBLE);
        } catch (NullPointerException e) {
            Log.e("SPK_NAIN", "variable not attached");
        }
    }

    @Override
    public void onPreparationsLoaded(BaseModel<List<XkwPreparationInfo>> data) {
        try {
            emptyView.setVisibility(View.GONE);
            titleView.setVisibility(View.VISIBLE);
            // The list is replaced by reference because it is only read by the picker. An empty
            // list is routed to onPreparationsFailed, which clears the videos.
            preparations = data.getData();
            if (preparations.isEmpty()) {
                onPreparationsFailed("");
                return;
            }
            // The first preparation becomes the default selection and its videos load at once. The
            // list is non-empty here.
            titleView.setText(preparations.get(0).getTitle());
            selectedPreparationId = preparations.get(0).getId();
            if (null != getPresenter()) {
                getPresenter().getSpecialNodeVideos(selectedPreparationId);
            }
        } catch (NullPointerException e) {
            Log.e("SPK_NAIN", "variable not attached");
        }
    }

    @Override
    public void onPreparationsFailed(String msg) {
        try {
            // The video list is cleared in place so its adapter shows no rows.
            videos.clear();
            videoAdapter.notifyDataSetChanged();
            emptyView.setVisibility(View.VISIBLE);
        } catch (NullPointerException e) {
            Log.e("SPK_NAIN", "variable not attached");
        }
    }

    @Override
    public void onVideosLoaded(BaseModel<List<XkwPreparationVideoInfo>> data) {
        try {
            emptyView.setVisibility(View.GONE);
            videos.clear();
            videos.addAll(data.getData());
            if (videos.isEmpty()) {
                videoAdapter.notifyDataSetChanged();
                return;
            }
            // For a non-empty result, the first video is expanded and marked as the adapter's
            // selected position.
            videos.get(0).setExpand(true);
            videoAdapter.setSelectedPosition(0);
            videoRecycler.scrollToPosition(1);
        } catch (NullPointerException e) {
            Log.e("SPK_NAIN", "variable not attached");
        }
    }

    @Override
    public void onVideosFailed(String msg) {
        try {
            // Hiding the title also removes the way to open the package picker until packages load
            // again.
            emptyView.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.GONE);
        } catch (NullPointerException e) {
            Log.e("SPK_NAIN", "variable not attached");
        }
    }

    @Override
    public XkwPreparationPresenter createPresenter() {
        // The presenter receives this fragment as its PreparationView, which is how the callbacks
        // above are reached.
        return new XkwPreparationPresenter(this);
    }
}
