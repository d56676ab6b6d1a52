/*
 * Lists downloadable exam papers page by page and lets the user open or download them.
 * MyDownloadPresenter loads a page for pageIndex; onListLoaded turns each ExamPaperModel into a
 * SubjectItem and either replaces the list (refresh or first load) or appends to it (load-more),
 * and showError6 handles failures the same way. A tap on an item checks login, tries a local copy,
 * then asks for storage permission and downloads through the shared PaperDownloader, whose result
 * DownloadCallbackHandler reports back. The action button opens PaperDetailActivity.
 */
package com.fenvorix.spk.ui.aty;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.SubjectAdapter;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.fenvorix.spk.R;
import com.fenvorix.spk.base.BaseMvpActivity;
import com.fenvorix.spk.model.BaseModel;
import com.fenvorix.spk.model.BasePage;
import com.fenvorix.spk.model.ExamPaperModel;
import com.fenvorix.spk.mvp.myDownload.MyDownloadPresenter;
import com.fenvorix.spk.utils.PaperDownloadUtils;
import com.fenvorix.spk.utils.PaperDownloader;
import com.fenvorix.spk.widget.RequestResultStatusView;

import java.util.ArrayList;
import java.util.List;

import mydownload.MyDownloadView;

public class MyDownloadActivity extends BaseMvpActivity<MyDownloadPresenter> implements MyDownloadView {

    /**
     * One downloader for the whole activity; each startDownload call reuses it, and onDestroy
     * releases it.
     */
    public final PaperDownloader downloader = new PaperDownloader();
    public SmartRefreshLayout refreshLayout;
    public SubjectAdapter adapter;
    public RequestResultStatusView statusView;
    /**
     * Page last requested, starting at 1. Refresh and reloadList reset it to 1, and a failed
     * load-more moves it back by one.
     */
    public int pageIndex = 1;

    @Override
    public void initListeners() {
        if (titleBar != null) {
            titleBar.setTitleMainText(getString(R.string.my_download));
        }
    }

    @Override
    public MyDownloadPresenter createPresenter() {
        return new MyDownloadPresenter(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_my_download;
    }

    @Override
    public void initData(Bundle saveIntentDataBundleState) {
        refreshLayout = findViewById(R.id.download_refresh_layout);
        RecyclerView recyclerView = findViewById(R.id.download_recycler_view);
        statusView = findViewById(R.id.status_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        adapter = new SubjectAdapter();
        adapter.setCompact(true);
        // Item taps start the download flow; the action listener opens the paper detail page.
        adapter.setItemClickListener(this::onDownloadClick);
        adapter.setActionListener(this::onDetailClick);
        recyclerView.setAdapter(adapter);
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setOnRefreshListener(this::onRefresh);
        refreshLayout.setOnLoadMoreListener(this::onLoadMore);
        // The first page loads under a loading overlay. No load-more is running, so its result
        // takes the refresh branch of onListLoaded.
        showLoading(getString(R.string.app_loading));
        getPresenter().loadDownloadList(1);
    }

    public final void onRefresh(RefreshLayout refreshLayout) {
        pageIndex = 1;
        getPresenter().loadDownloadList(pageIndex);
    }

    public final void onLoadMore(RefreshLayout refreshLayout) {
        // The page is incremented before the request, so a failure has to undo it; showError6 and
        // onListLoaded step it back.
        pageIndex++;
        getPresenter().loadDownloadList(pageIndex);
    }

    private void onDownloadClick(SubjectAdapter.SubjectItem item, int position) {
        checkAndDownload(item);
    }

    public final void checkAndDownload(SubjectAdapter.SubjectItem item) {
        if (!isLogin()) {
            gotoLogin();
            return;
        }
        // 优先直接用本地文件
        if (PaperDownloadUtils.tryOpenLocalPaper(this, item.title, PaperDownloader.megabytesToBytes(item.score))) {
            return;
        }
        downloadPaperWithLogin(item.id, item.title, item.score);
    }

    private void downloadPaperWithLogin(String paperId, String paperName, Double paperSize) {
        if (!isLogin()) {
            gotoLogin();
            return;
        }
        // startDownload is handed to requestStoragePermission as its action instead of being
        // called directly.
        requestStoragePermission(() -> startDownload(paperId, paperName, paperSize));
    }

    private void onDetailClick(SubjectAdapter.SubjectItem item, int position) {
        openPaperDetail(item);
    }

    private void openPaperDetail(SubjectAdapter.SubjectItem item) {
        if (!isLogin()) {
            gotoLogin();
            return;
        }
        // The detail page gets only the paper id, packed by PaperDetailActivity.buildArguments.
        launchActivityWithBundle(PaperDetailActivity.class, PaperDetailActivity.buildArguments(item.id));
    }

    private String buildPaperInfo(ExamPaperModel paper) {
        // Joins province, grade, subject and paper type with " · " and skips empty parts. For
        // example, province "A", an empty grade, subject "B" and paper type "C" give "A · B · C".
        List<String> infoArray = new ArrayList<>();
        addIfNotEmpty(infoArray, paper.getProvince());
        addIfNotEmpty(infoArray, paper.getGrade());
        addIfNotEmpty(infoArray, paper.getSubject());
        addIfNotEmpty(infoArray, paper.getPaperType());
        return TextUtils.join(" · ", infoArray);
    }

    private void addIfNotEmpty(List<String> list, String value) {
        if (!TextUtils.isEmpty(value)) {
            list.add(value);
        }
    }

    public final void startDownload(String paperId, String paperName, Double paperSize) {
        showLoading(getString(R.string.app_loading));
        // The size is converted from megabytes to bytes. DownloadCallbackHandler hides the overlay
        // shown here on both success and failure.
        downloader.download(this, paperId, paperName, PaperDownloader.megabytesToBytes(paperSize), new DownloadCallbackHandler(this));
    }

    @Override
    public void showError6(String msg) {
        hide(-1, "");
        // isLoading() tells a failed load-more apart from a failed refresh or first load. A failed
        // load-more keeps the current items and moves pageIndex back, for example from 3 to 2, so
        // the next load-more asks for page 3 again. The page never drops below 1.
        if (refreshLayout.isLoading()) {
            refreshLayout.finishLoadMore(false);
            pageIndex = pageIndex > 1 ? pageIndex - 1 : 1;
        } else {
            refreshLayout.finishRefresh();
            // Otherwise the list is cleared and the status view picks a state from the message.
            // The empty and no-network markers offer a retry that calls reloadList; any other
            // message is shown as text with an error image and no retry.
            adapter.setItems(new ArrayList<>());
            statusView.setVisibility(View.VISIBLE);
            if ("com.fenvorix.spk.DATA_EMPTY".equals(msg)) {
                statusView.showEmptyWithRetry(this::reloadList).setVisibility(View.VISIBLE);
            } else if ("com.fenvorix.spk.NO_NET".equals(msg)) {
                statusView.showErrorWithRetry(this::reloadList).setVisibility(View.VISIBLE);
            } else {
                statusView.showStatusText(R.drawable.status_view_error_118, msg).setVisibility(View.VISIBLE);
            }
        }
    }

    private void reloadList() {
        // Starts over from page 1 under a loading overlay, the same way as the first load.
        pageIndex = 1;
        showLoading(getString(R.string.app_loading));
        getPresenter().loadDownloadList(pageIndex);
    }

    @Override
    public void onListLoaded(BaseModel<BasePage<ExamPaperModel>> result) {
        hide(-1, "");
        // A null result or null data ends the running refresh or load-more without touching the
        // items, with the same page rollback as showError6.
        if (result == null || result.getData() == null) {
            if (refreshLayout.isLoading()) {
                refreshLayout.finishLoadMore(false);
                pageIndex = pageIndex > 1 ? pageIndex - 1 : 1;
            } else {
                refreshLayout.finishRefresh();
            }
            return;
        }
        BasePage<ExamPaperModel> data = result.getData();
        List<SubjectAdapter.SubjectItem> items = new ArrayList<>();
        if (data.getList() != null) {
            for (ExamPaperModel entity : data.getList()) {
                if (entity == null) {
                    continue;
                }
                SubjectAdapter.SubjectItem item = new SubjectAdapter.SubjectItem();
                // Fields are filled as they stand: score gets the size in megabytes, grade the
                // province, cover the grade, and description the paper type. A null download count
                // becomes 0, and null entries are skipped.
                item.id = entity.getid();
                item.subject = entity.getSubject();
                item.title = entity.getFileName();
                item.subtitle = buildPaperInfo(entity);
                Long downloadCount = entity.getDownloadCount();
                item.count = downloadCount == null ? 0L : downloadCount.longValue();
                item.code = entity.getOnlineUrl();
                item.score = entity.getFileSizeMb();
                item.grade = entity.getProvince();
                item.cover = entity.getGrade();
                item.description = entity.getPaperType();
                items.add(item);
            }
        }
        if (refreshLayout.isLoading()) {
            adapter.addItems(items);
            // A page with fewer than 20 items is taken as the last one. For example, 12 items end
            // paging with no-more-data, while exactly 20 leave load-more enabled.
            if (items.isEmpty() || items.size() < 20) {
                refreshLayout.finishLoadMoreWithNoMoreData();
            } else {
                refreshLayout.finishLoadMore();
            }
        } else {
            // A refresh or first load replaces the items and shows the empty state with retry when
            // nothing came back.
            refreshLayout.finishRefresh();
            adapter.setItems(items);
            if (items.isEmpty()) {
                statusView.showEmptyWithRetry(this::reloadList).setVisibility(View.VISIBLE);
            } else {
                statusView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onDestroy() {
        // The downloader is released before super.onDestroy.
        downloader.release();
        super.onDestroy();
    }
}
