package com.fenvorix.spk.mvp.practicerecord;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.weavey.loading.lib.LoadingLayout;
import com.fenvorix.spk.R;
import com.fenvorix.spk.base.BaseMvpFragment;
import com.fenvorix.spk.model.BasePage;
import com.fenvorix.spk.model.PracticeRecordInfo;
import com.fenvorix.spk.model.xkw.XkwXkInfo;
import com.fenvorix.spk.ui.aty.QuestionPageActivity;

import contract.PracticeRecordView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the practice history for one course. Data is requested when loadData runs and again
 * through the loading layout's reload action.
 */
public class PracticeRecordFragment extends BaseMvpFragment<PracticeRecordPresenter> implements PracticeRecordView {

    /** First-level loading wrapper for the record page. */
    public LoadingLayout loadingLayout;
    /** Smart refresh wrapper; refresh and load-more are switched off. */
    public SmartRefreshLayout refreshLayout;
    /** RecyclerView that renders the practice-history rows from the first request page. */
    public RecyclerView recyclerView;
    /** Course identifier forwarded into the current history query. */
    public String courseId;

    /** Row adapter that owns the section-name items and row click callback. */
    public PracticeRecordAdapter adapter;
    /** Backing record collection shown by the RecyclerView. */
    public final List<PracticeRecordInfo> records = new ArrayList<>();
    /**
     * Creates a new practice record fragment for a course.
     *
     * @param courseId selected course id
     * @return fragment instance with course id argument
     */
    public static PracticeRecordFragment newInstance(String courseId) {
        PracticeRecordFragment fragment = new PracticeRecordFragment();
        Bundle args = new Bundle();
        args.putString("courseId", courseId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_include_reclist;
    }

    @Override
    public void loadData() {
        loadingLayout = rootView.findViewById(R.id.loading_layout);
        refreshLayout = rootView.findViewById(R.id.refresh_layout);
        recyclerView = rootView.findViewById(R.id.rv_list);
        // Refresh and load-more gestures are switched off. The only way to reload the list is the
        // loading layout's reload action.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(false);
        if(getContext() != null) {
            loadingLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.question_page_bg));
            refreshLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.question_page_bg));
            recyclerView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.question_page_bg));
        }
        // The adapter must exist before the request is sent, because showRecords calls
        // notifyDataSetChanged on it.
        setupRecyclerView();
        // Without arguments no request is sent.
        if(getArguments() != null) {
            courseId = getArguments().getString("courseId", "");
            getPresenter().getRecordList(courseId);
        }
        loadingLayout.setOnReloadListener(v-> loadRecords(v));
    }

    /**
     * Reloads the records for the course given in the arguments.
     */
    private void loadRecords(View v) {
        courseId = getArguments().getString("courseId", "");
        getPresenter().getRecordList(courseId);
    }

    /**
     * Mounts the record list and attaches the row-click listener.
     */
    private void setupRecyclerView() {
        // The adapter shares the records list. showRecords clears and refills this same list
        // rather than replacing it, which keeps the adapter bound to current data.
        adapter = new PracticeRecordAdapter(records);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        adapter.setItemClickListener(this::onRecordClick);
    }

    /**
     * Copies the first-page records into the backing collection and redraws the
     * history list.
     *
     * @param recordPage latest history response page
     */
    @Override
    public void showRecords(BasePage<PracticeRecordInfo> recordPage) {
        // A NullPointerException from an unattached view is caught here and only logged.
        // A page without a list empties the shown records.
        try {
            loadingLayout.setStatus(LoadingLayout.Success);
            records.clear();
            if (recordPage.getList() != null) {
                records.addAll(recordPage.getList());
            }
            adapter.notifyDataSetChanged();
        }catch (NullPointerException e){
            Log.e("SPK_NAIN", "variable not attached");
        }
    }

    /**
     * Shows the empty state for an empty result, otherwise the error text.
     *
     * @param errorMsg error text shown to the user
     */
    @Override
    public void showError(String errorMsg) {
        try {
            // This marker string selects the empty state with its own text. Any other message is
            // shown as the error text.
            if ("com.fenvorix.spk.DATA_EMPTY".equals(errorMsg)) {
                loadingLayout.setStatus(LoadingLayout.Empty);
                loadingLayout.setEmptyText("暂无练习记录");
            } else {
                loadingLayout.setStatus(LoadingLayout.Error);
                loadingLayout.setErrorText(errorMsg);
            }
        }catch (NullPointerException e){
            Log.e("SPK_NAIN", "PracticeRecordFragment loadingLayout is null");
        }
    }

    /**
     * Opens the questions of the tapped record, asking for login first.
     *
     * @param record tapped practice-history row
     */
    public final void onRecordClick(PracticeRecordInfo record) {
        // Without a login, the tap opens the login flow and nothing else.
        if(!isLogin()){
            gotoLogin();
            return;
        }
        // Passes the record id and section name to the question page, along with the fixed value
        // 2.
        QuestionPageActivity.startPage(activity,record.getId(), record.getSectionName(),2);
    }

    @Override
    public PracticeRecordPresenter createPresenter() {
        return new PracticeRecordPresenter(this);
    }

    @Override
    public void showMessage(String msg) {}

    @Override
    public void showCourses(List<XkwXkInfo> courses) {
        // Not used by this fragment.
    }
}
