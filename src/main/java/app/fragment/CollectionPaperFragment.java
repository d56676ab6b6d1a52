/*
 * Shows the user's collected exam papers as a paged, pull-to-refresh list and lets them download
 * or open each paper. loadData wires the views and calls autoRefresh, which fires onRefresh and
 * asks the presenter for page 1. Results come back through the ExamPaperView methods
 * showExamPapers and showExamError. These use refreshLayout.isLoading() to tell a load-more answer
 * from a refresh answer, and they share the page counter and loadedIds. Item taps go through a
 * login check, and downloads also need storage permission, before PaperDownloader or the detail
 * screen is used.
 */
package app.fragment;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.weavey.loading.lib.LoadingLayout;
import com.fenvorix.spk.R;
import com.fenvorix.spk.base.PresenterFragment;
import com.fenvorix.spk.model.BaseModel;
import com.fenvorix.spk.model.BasePage;
import com.fenvorix.spk.model.ExamPaperModel;
import com.fenvorix.spk.mvp.collection.CollectionPaperPresenter;
import com.fenvorix.spk.ui.aty.PaperDetailActivity;
import com.fenvorix.spk.utils.DensityUtils;
import com.fenvorix.spk.utils.PaperDownloadUtils;
import com.fenvorix.spk.utils.PaperDownloader;

import app.adapter.SubjectAdapter;
import app.ui.book.ExamPaperView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CollectionPaperFragment extends PresenterFragment<CollectionPaperPresenter> implements ExamPaperView {

    public RecyclerView recyclerView;
    public LoadingLayout loadingLayout;
    public SmartRefreshLayout refreshLayout;

    public SubjectAdapter adapter;
    /**
     * Ids already placed in the list; cleared on each refresh but kept across load-more pages so a
     * paper repeated on a later page is skipped.
     */
    public final Set<String> loadedIds = new HashSet<>();
    public final PaperDownloader downloader = new PaperDownloader();
    /**
     * Holds at most one action while the permission dialog is open; a second request before the
     * result replaces the first.
     */
    public Runnable pendingPermissionAction;
    /**
     * Next page to request: set to 1 on refresh, incremented on load-more, stepped back when a
     * load-more fails.
     */
    public int page = 1; // 默认第一页

    @Override
    public CollectionPaperPresenter createPresenter() {
        return new CollectionPaperPresenter(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_paper;
    }

    @Override
    public void loadData() {
        super.loadData();
        recyclerView = rootView.findViewById(R.id.recycler_view_paper);
        loadingLayout = rootView.findViewById(R.id.loadLayout);
        refreshLayout = rootView.findViewById(R.id.pref);
        loadingLayout.setBackgroundResource(R.drawable.bg_shape_radius);
        loadingLayout.setEmptyText(getString(R.string.empty_data));
        refreshLayout.setBackgroundResource(R.drawable.transparent_bg);
        refreshLayout.setEnableLoadMoreWhenContentNotFull(false);

        // Listeners and the adapter must exist before autoRefresh, because autoRefresh fires the
        // refresh listener, which requests page 1 and later fills the adapter.
        bindListeners();
        setupRecycler();
        refreshLayout.autoRefresh();
    }

    private void bindListeners() {
        refreshLayout.setOnRefreshListener(this::onRefresh);
        refreshLayout.setOnLoadMoreListener(this::onLoadMore);
        loadingLayout.setOnReloadListener(this::onReload);
    }

    private void setupRecycler() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getMContext()));
        recyclerView.setPadding(0, DensityUtils.dpToPx(15.0F), 0, 0);
        adapter = new SubjectAdapter();
        adapter.setItemClickListener(this::onItemDownloadClick);
        adapter.setActionListener(this::onItemOpenClick);
        recyclerView.setAdapter(adapter);

    }

    @Override
    public void showExamError(String error) {
        hide(-1, "");
        // A failed load-more leaves the list alone and undoes the increment, e.g. page 3 fails,
        // page becomes 2, and the next pull asks for 3 again.
        if (refreshLayout.isLoading()) {
            refreshLayout.finishLoadMore(false);
            page = page > 1 ? page - 1 : 1;
            return;
        }
        refreshLayout.finishRefresh();
        // A failed refresh over a non-empty list keeps the old items and only shows a toast.
        if (adapter.getItemCount() > 0) {
            showToast(error);
            return;
        }

        // With no items to show, the list is emptied; the data-empty marker gives status 1, as an
        // empty successful refresh does, and any other error gives status 2, with the text shown
        // only for errors other than the no-network marker.
        adapter.setItems(new ArrayList<>());
        if ("com.fenvorix.spk.DATA_EMPTY".equals(error)) {
            loadingLayout.setStatus(1);
            return;
        }
        if ("com.fenvorix.spk.NO_NET".equals(error)) {
            loadingLayout.setStatus(2);
        } else {
            loadingLayout.setStatus(2);
            loadingLayout.setErrorText(error);
        }

    }

    @Override
    public void showExamPapers(BaseModel<BasePage<ExamPaperModel>> baseModelBasePage) {
        hide(-1, "");
        if (baseModelBasePage == null || baseModelBasePage.getData() == null) {
            return;
        }

        BasePage<ExamPaperModel> pageData = baseModelBasePage.getData();
        List<SubjectAdapter.SubjectItem> items = new ArrayList<>();
        // A refresh answer restarts deduplication from an empty set; a load-more answer keeps the
        // ids of earlier pages.
        if (!refreshLayout.isLoading()) {
            loadedIds.clear();
        }
        if (pageData.getList() != null) {
            for (ExamPaperModel paper : pageData.getList()) {
                if (paper == null) {
                    continue;
                }
                SubjectAdapter.SubjectItem item = new SubjectAdapter.SubjectItem();
                item.id = paper.getid();
                // Papers with an empty id are never skipped as duplicates, though their id is
                // still added to the set.
                if (!TextUtils.isEmpty(item.id) && loadedIds.contains(item.id)) {
                    continue;
                }
                loadedIds.add(item.id);
                item.subject = paper.getSubject();
                item.title = paper.getFileName();
                item.subtitle = buildSubtitle(paper);
                item.count = paper.getDownloadCount() != null ? paper.getDownloadCount() : 0L;
                item.code = paper.getOnlineUrl();
                item.score = paper.getFileSizeMb();
                item.grade = paper.getProvince();
                // Fields are copied crosswise onto the adapter item: province into grade, grade
                // into cover, paper type into description, and file size in megabytes into score,
                // which startDownload later converts to bytes.
                item.cover = paper.getGrade();
                item.description = paper.getPaperType();
                items.add(item);
            }
        }

        // Fewer than 20 items marks the last page and stops further load-more; the count is taken
        // after null and duplicate papers are dropped.
        if (refreshLayout.isLoading()) {
            adapter.addItems(items);
            if (items.isEmpty() || items.size() < 20) {
                refreshLayout.finishLoadMoreWithNoMoreData();
            } else {
                refreshLayout.finishLoadMore();
            }
        } else {
            // The no-more-data flag is cleared first so a refresh re-enables load-more, then set
            // again below if this first page holds fewer than 20 items.
            refreshLayout.resetNoMoreData();
            refreshLayout.finishRefresh();
            adapter.setItems(items);
            if (items.isEmpty()) {
                loadingLayout.setStatus(1);
            } else {
                loadingLayout.setStatus(0);
            }
            if (items.size() < 20) {
                refreshLayout.finishLoadMoreWithNoMoreData();
            }
        }
    }

    public final void addIfNotEmpty(List<String> list, String value) {
        if (!TextUtils.isEmpty(value)) {
            list.add(value);
        }
    }

    /**
     * Joins the non-empty parts in a fixed order, e.g. province "A", empty grade, subject "Math",
     * type "Final" gives "A · Math · Final".
     */
    public final String buildSubtitle(ExamPaperModel paper) {
        ArrayList<String> parts = new ArrayList<>();
        addIfNotEmpty(parts, paper.getProvince());
        addIfNotEmpty(parts, paper.getGrade());
        addIfNotEmpty(parts, paper.getSubject());
        addIfNotEmpty(parts, paper.getPaperType());
        return android.text.TextUtils.join(" · ", parts);
    }

    public final void onRefresh(RefreshLayout refreshLayout) {
        page = 1;
        if (getPresenter() != null) {
            getPresenter().getCollectList(page);
        }
    }

    public final void onLoadMore(RefreshLayout refreshLayout) {
        page++;
        getPresenter().getCollectList(page);
    }

    public final void onReload(View view) {
        if (refreshLayout != null) {
            refreshLayout.autoRefresh();
        }
    }

    public final void onItemDownloadClick(SubjectAdapter.SubjectItem item, int position) {
        onDownloadClick(item);
    }

    public final void onItemOpenClick(SubjectAdapter.SubjectItem item, int position) {
        openDetail(item);
    }

    public final void onDownloadClick(SubjectAdapter.SubjectItem item) {
        // Downloads need both an id and a title; missing either stops here with a toast, before
        // any login or permission step.
        if (item == null || item.id == null || item.id.isEmpty() || item.title == null || item.title.isEmpty()) {
            showToast("试卷信息缺失，无法下载");
            return;

        }
        if (!isLogin()) {
            gotoLogin();
            return;
        }
        // The download may run now or only later, from onRequestPermissionsResult, once permission
        // is granted.
        runWithStoragePermission(() -> startDownload(item));
    }

    public final void openDetail(SubjectAdapter.SubjectItem item) {
        if (!isLogin()) {
            gotoLogin();
            return;
        }
        // Only the paper id is passed on to the detail screen.
        Bundle args = PaperDetailActivity.buildArguments(item.id);
        getBaseActivity().launchActivityWithBundle(PaperDetailActivity.class, args);
    }

    public final void startDownload(SubjectAdapter.SubjectItem item) {
        showLoading(getString(R.string.loading_text));
        // The loading indicator shown here is hidden by DownloadFailureCallback on both success
        // and failure.
        downloader.download(getMContext(), item.id, item.title, PaperDownloader.megabytesToBytes(item.score), new DownloadFailureCallback(CollectionPaperFragment.this));
    }

    private void runWithStoragePermission(Runnable action) {
        if (PaperDownloadUtils.hasStoragePermission(getMContext())) {
            action.run();
        } else {
            pendingPermissionAction = action;
            requestPermissions(
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    513);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 513 is the request code used in runWithStoragePermission; results for other requests are
        // ignored.
        if (requestCode != 513) {
            return;
        }
        // The action is taken and cleared before the result is checked, so a denial also discards
        // it and it can run at most once.
        Runnable action = pendingPermissionAction;
        pendingPermissionAction = null;
        // Only the first result is checked because a single permission was requested.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                && action != null) {
            action.run();
        } else {
            showToast("需要存储权限才能保存试卷到下载目录");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the pending action means a permission result that arrives after the view is
        // gone runs nothing and only shows the toast.
        downloader.clearDisposables();
        pendingPermissionAction = null;
    }
}
