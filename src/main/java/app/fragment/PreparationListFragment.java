/*
 * Shows the preparation videos for the stage id passed in the "xdId" argument, through a chain of
 * presenter requests. loadData asks for the subject list. onSubjectListLoaded picks the saved
 * subject and asks for its preparations. onPreparationListLoaded selects the first preparation and
 * asks for its videos. onVideoListLoaded fills videoList, which the adapter shares. Tapping the
 * title opens a sheet for choosing another preparation, which requests that preparation's videos
 * instead. A NetEvent retries the subject request while the subject list is still empty. Each view
 * callback catches NullPointerException and logs it instead of crashing.
 */
package app.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import mirobex.XkwGradeMatcher;

import com.fenvorix.spk.R;
import com.fenvorix.spk.base.PresenterFragment;
import com.fenvorix.spk.event.NetEvent;
import com.fenvorix.spk.model.BaseModel;
import com.fenvorix.spk.model.xkw.XkwPreparationInfo;
import com.fenvorix.spk.model.xkw.XkwPreparationVideoInfo;
import com.fenvorix.spk.model.xkw.XkwXkInfo;
import com.fenvorix.spk.mvp.preparation.XkwPreparationPresenter;
import com.fenvorix.spk.utils.DialogUtils;

import app.adapter.ExpandableVideoAdapter;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

import preparation.PreparationView;

public class PreparationListFragment extends PresenterFragment<XkwPreparationPresenter> implements PreparationView {
    public ExpandableVideoAdapter videoAdapter;
    public List<XkwXkInfo> subjectList;
    public List<XkwPreparationInfo> preparationList;
    public List<XkwPreparationVideoInfo> videoList;
    /**
     * Starts as an empty string, so the equals check in onPreparationSelected works before
     * anything is chosen.
     */
    public String selectedPreparationId = "";
    public String xdId;
    public RecyclerView recyclerView;
    public TextView titleView;
    public ImageView emptyView;

    private void showPreparationDialog(View anchor) {
        // The sheet opens only when there are preparations to choose from and the fragment has an
        // activity.
        if (preparationList != null && !preparationList.isEmpty() && activity != null) {
            DialogUtils.showPreparationSheet(activity, preparationList, selectedPreparationId, preparation -> onPreparationSelected(preparation)).show();
        }
    }

    public static PreparationListFragment newInstance(String xdId) {
        PreparationListFragment fragment = new PreparationListFragment();
        Bundle args = new Bundle();
        // The stage id is stored in the arguments, which the fragment framework keeps when it
        // recreates the fragment.
        args.putString("xdId", xdId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void loadData() {
        super.loadData();
        if (getArguments() != null) {
            // Falls back to an empty string when the key is missing.
            xdId = getArguments().getString("xdId", "");
        }
        subjectList = new ArrayList<>();
        recyclerView = rootView.findViewById(R.id.pr_preparation_video_list);
        titleView = rootView.findViewById(R.id.pr_spk_title);
        emptyView = rootView.findViewById(R.id.empty_cover);
        titleView.setOnClickListener(v -> showPreparationDialog(v));
        initVideoAdapter();
        if (getPresenter() != null) {
            getPresenter().getKcLists(xdId);
        }
    }

    public final void initVideoAdapter() {
        // Without a context, neither videoList nor the adapter is created.
        if (getContext() == null) {
            return;
        }
        videoList = new ArrayList<>();
        videoAdapter = new ExpandableVideoAdapter(videoList);
        recyclerView.setAdapter(videoAdapter);
    }

    public final void onPreparationSelected(XkwPreparationInfo preparation) {
        // Choosing the preparation that is already selected does nothing. Any other choice updates
        // the title and the adapter keyword, then requests that preparation's videos.
        if (!selectedPreparationId.equals(preparation.getId())) {
            selectedPreparationId = preparation.getId();
            titleView.setText(preparation.getTitle());
            videoAdapter.setKeyword(preparation.getTitle());
            if (getPresenter() != null) {
                getPresenter().getSpecialNodeVideos(selectedPreparationId);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Setting subjectList to null also stops onNet from retrying after the view is gone.
        if (subjectList != null) {
            subjectList.clear();
            subjectList = null;
        }
    }

    @Subscribe
    public void onNet(NetEvent event) {
        // Retries only while the subject list exists but is still empty, that is, after a failure
        // or before the first result.
        if (subjectList != null && subjectList.isEmpty() && getActivity() != null && getPresenter() != null) {
            getPresenter().getKcLists(xdId);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_preparation;
    }

    @Override
    public void onSubjectListLoaded(BaseModel<List<XkwXkInfo>> model) {
        try {
            emptyView.setVisibility(View.GONE);
            subjectList.clear();
            // A null model or data throws here and ends in the catch below, leaving the list empty
            // so a later NetEvent retries.
            subjectList.addAll(model.getData());
            int savedIndex = findSelectedSubjectIndex();
            if (savedIndex >= 0 && savedIndex < subjectList.size() && getPresenter() != null) {
                // The numeric subject id is turned into a string for the request by appending "".
                getPresenter().getSpecialsList(xdId, subjectList.get(savedIndex).getSubjectId() + "");
            }
        } catch (NullPointerException e) {
            Log.e("SPK_NAIN", "variable not attached");
        }
    }

    @Override
    public void onSubjectListError(String msg) {
        try {
            subjectList.clear();
            emptyView.setVisibility(View.VISIBLE);
        } catch (NullPointerException e) {
            Log.e("SPK_NAIN", "variable not attached");
        }
    }

    /**
     * Returns the index of the saved subject. A saved course id takes precedence and is compared
     * with getId(). Only when it is empty is the saved subject id compared with the string form of
     * getSubjectId(). For example, with no course id, a subject id of "3" and subject ids [1, 3],
     * the result is 1. With no match, or an empty list, the result is 0. For an empty list the
     * caller's range check then blocks the request.
     */
    public final int findSelectedSubjectIndex() {
        String savedCourseId = XkwGradeMatcher.getSavedCourseId();
        String savedSubjectId = XkwGradeMatcher.getSavedSubjectId();

        for (int i = 0; i < subjectList.size(); i++) {
            XkwXkInfo subject = subjectList.get(i);
            if (!TextUtils.isEmpty(savedCourseId)) {
                if (savedCourseId.equals(subject.getId())) return i;
            } else if (!TextUtils.isEmpty(savedSubjectId)) {
                if (savedSubjectId.equals(String.valueOf(subject.getSubjectId()))) return i;
            }
        }
        return 0;
    }

    @Override
    public void onPreparationListLoaded(BaseModel<List<XkwPreparationInfo>> model) {
        try {
            emptyView.setVisibility(View.GONE);
            titleView.setVisibility(View.VISIBLE);
            // Keeps the model's own list as preparationList. The sheet shown by
            // showPreparationDialog reads from it later.
            preparationList = model.getData();
            if (preparationList == null || preparationList.isEmpty()) {
                emptyView.setVisibility(View.VISIBLE);
                titleView.setVisibility(View.GONE);
                return;
            }
            // The first preparation is the default selection, and its title becomes the video
            // adapter's keyword.
            titleView.setText(preparationList.get(0).getTitle());
            selectedPreparationId = preparationList.get(0).getId();
            videoAdapter.setKeyword(preparationList.get(0).getTitle());
            if (getPresenter() != null) {
                getPresenter().getSpecialNodeVideos(selectedPreparationId);
            }
        } catch (NullPointerException e) {
            Log.e("SPK_NAIN", "variable not attached");
        }
    }

    @Override
    public void onPreparationError(String msg) {
        try {
            emptyView.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.GONE);
        } catch (NullPointerException e) {
            Log.e("SPK_NAIN", "variable not attached");
        }
    }

    @Override
    public void onVideoListLoaded(BaseModel<List<XkwPreparationVideoInfo>> model) {
        try {
            emptyView.setVisibility(View.GONE);
            videoList.clear();
            if (model != null && model.getData() != null) {
                videoList.addAll(model.getData());
            }
            // An empty result shows the cover image and skips notifyDataSetChanged.
            if (videoList.isEmpty()) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                videoAdapter.notifyDataSetChanged();
            }
        } catch (NullPointerException e) {
            Log.e("SPK_NAIN", "variable not attached");
        }
    }

    @Override
    public void onVideoListError(String msg) {
        try {
            // Clears the list and notifies the adapter so videos from the previous selection are
            // not left on screen.
            videoList.clear();
            videoAdapter.notifyDataSetChanged();
            emptyView.setVisibility(View.VISIBLE);
        } catch (NullPointerException e) {
            Log.e("SPK_NAIN", "variable not attached");
        }
    }

    @Override
    public XkwPreparationPresenter createPresenter() {
        return new XkwPreparationPresenter(this);
    }
}
