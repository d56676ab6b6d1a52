/*
 * Searches exam papers by keyword in pages, lists them through ExamAdapter, and lets the user open
 * a paper's detail or download it. A search starts from the keyboard action or the button; it
 * saves the trimmed keyword and resets pageNo to 1. Refresh, reload and load-more reuse that saved
 * keyword and only move pageNo. Results return through onPaperListLoaded or onSearchError, which
 * use the refresh layout's loading state to tell an append from a replace and step pageNo back
 * when a load-more fails. A download needs login and storage permission, shows a loading dialog,
 * and hands off to PaperDownloader, whose requests are cleared in onDestroy.
 */
package com.fenvorix.spk.ui.aty;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.ExamAdapter;

import com.aries.ui.view.title.TitleBarView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.weavey.loading.lib.LoadingLayout;
import com.fenvorix.spk.R;
import com.fenvorix.spk.base.BaseMvpActivity;
import com.fenvorix.spk.model.BaseModel;
import com.fenvorix.spk.model.BasePage;
import com.fenvorix.spk.model.ExamPaperModel;
import com.fenvorix.spk.mvp.searchpaper.SearchPaperPresenter;
import com.fenvorix.spk.utils.KeyboardHelper;
import com.fenvorix.spk.utils.PaperDownloader;

import java.util.ArrayList;
import java.util.List;

import searchpaper.SearchPaperView;

public class SearchPaperActivity extends BaseMvpActivity<SearchPaperPresenter> implements SearchPaperView {

    /**
     * Closes the loading dialog opened in fetchDownloadUrl on both outcomes. On failure it also
     * shows the message, or a fixed fallback text when the message is empty.
     */
    public class PaperDownloadCallback implements PaperDownloader.DownloadCallback {

        @Override
        public void onSuccess(String downloadUrl) {
            hide(-1, "");
        }

        @Override
        public void onFailure(String message) {
            hide(-1, "");
            showToast(TextUtils.isEmpty(message) ? "获取下载地址失败" : message);
        }
    }

    /**
     * One downloader per activity, so onDestroy can clear the disposables of the requests it
     * started.
     */
    public final PaperDownloader paperDownloader = new PaperDownloader();

    public EditText searchInput;
    public TextView searchButton;
    public RecyclerView recyclerView;
    public SmartRefreshLayout refreshLayout;
    public LoadingLayout loadingLayout;
    public ExamAdapter adapter;

    /**
     * keyword holds the last submitted query, not the live field text, so refresh and paging
     * repeat the same search even after the field is edited. pageNo is the page most recently
     * requested.
     */
    public String keyword = "";
    public int pageNo = 1;

    @Override
    public void initData(Bundle bundle) {
        searchInput = findViewById(R.id.Sspt);
        searchButton = findViewById(R.id.sou);
        recyclerView = findViewById(R.id.recyclerView);
        refreshLayout = findViewById(R.id.refreshLayout);
        loadingLayout = findViewById(R.id.loadingLayout);

        initRecycler();
        bindListeners();

        // Before any search, the loading layout shows the search tip as its empty text.
        loadingLayout.setStatus(1);
        loadingLayout.setEmptyText(getString(R.string.exam_search_tip));
        // Posting defers opening the keyboard until the input has been laid out.
        searchInput.post(this::showKeyboard);
    }

    @Override
    public SearchPaperPresenter createPresenter() {
        return new SearchPaperPresenter(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_search_paper;
    }

    @Override
    public void initListeners() {
        // The title is set only when the base class supplies a title bar.
        TitleBarView titleBar = this.titleBar;
        if (titleBar != null) {
            titleBar.setTitleMainText(getString(R.string.home_audit_test));
        }
    }

    @Override
    public void onPaperListLoaded(BaseModel<BasePage<ExamPaperModel>> model) {
        // A missing model or page only closes the spinner; a load-more also rolls pageNo back.
        if (null == model || null == model.getData()) {
            if (refreshLayout.isLoading()) {
                refreshLayout.finishLoadMore(false);
                pageNo = pageNo > 1 ? pageNo - 1 : 1;
            } else {
                refreshLayout.finishRefresh();
            }
            return;
        }
        BasePage<ExamPaperModel> pageData = model.getData();
        // Each non-null paper becomes an ExamItem whose fields are reused. createTime holds the
        // download count (null becomes 0), status the online URL, score the size in MB, type the
        // province, author the grade and description the paper type. Null papers are skipped.
        List<ExamAdapter.ExamItem> items = new ArrayList<>();
        if (pageData.getList() != null) {
            for (ExamPaperModel paper : pageData.getList()) {
                if (paper == null) {
                    continue;
                }
                ExamAdapter.ExamItem item = new ExamAdapter.ExamItem();
                item.examId = paper.getid();
                item.subjectName = paper.getSubject();
                item.title = paper.getFileName();
                item.subtitle = buildTagLine(paper);
                item.createTime = paper.getDownloadCount() == null ? 0L : paper.getDownloadCount();
                item.status = paper.getOnlineUrl();
                item.score = paper.getFileSizeMb();
                item.type = paper.getProvince();
                item.author = paper.getGrade();
                item.description = paper.getPaperType();
                items.add(item);
            }
        }

        // During load-more the rows are appended; otherwise they replace the list and close the
        // refresh.
        if (refreshLayout.isLoading()) {
            refreshLayout.finishLoadMore();
            adapter.appendItems(items);
            // 返回不足 20 条视为没有更多数据
            if (items.isEmpty() || items.size() < 20) {
                refreshLayout.finishLoadMoreWithNoMoreData();
            }
        } else {
            refreshLayout.finishRefresh();
            adapter.setItems(items);
            // An empty first page switches to the empty state with the no-result text; any rows
            // switch to content.
            if (items.isEmpty()) {
                loadingLayout.setStatus(1);
                loadingLayout.setEmptyText(getString(R.string.exam_search_no_result));
            } else {
                loadingLayout.setStatus(0);
            }
        }
    }

    @Override
    public void onSearchError(String message) {
        // A failed load-more steps pageNo back so the next attempt retries the same page, for
        // example 3 back to 2, and never below 1.
        if (refreshLayout.isLoading()) {
            refreshLayout.finishLoadMore(false);
            pageNo = pageNo > 1 ? pageNo - 1 : 1;
            return;
        }
        refreshLayout.finishRefresh();
        // Errors take over the screen only when no rows are shown; with rows present, the message
        // is just toasted.
        if (adapter.getItemCount() <= 0) {
            if ("com.fenvorix.spk.DATA_EMPTY".equals(message)) {
                loadingLayout.setStatus(1);
                loadingLayout.setEmptyText(getString(R.string.exam_search_no_result));
            } else if ("com.fenvorix.spk.NO_NET".equals(message)) {
                // NO_NET sets the error status without changing the error text; other messages are
                // also shown as the error text.
                loadingLayout.setStatus(2);
            } else {
                loadingLayout.setStatus(2);
                loadingLayout.setErrorText(message);
            }
        } else {
            showToast(message);
        }
    }

    @Override
    public void onDestroy() {
        // Pending download requests are cleared before the activity's own teardown.
        paperDownloader.clearDisposables();
        super.onDestroy();
    }

    public final void bindListeners() {
        searchInput.setOnEditorActionListener(this::onEditorAction);
        searchButton.setOnClickListener(this::onSearchClick);
        refreshLayout.setOnRefreshListener(this::onRefresh);
        refreshLayout.setOnLoadMoreListener(this::onLoadMore);
        loadingLayout.setOnReloadListener(this::onReload);
    }

    private void initRecycler() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ExamAdapter();
        adapter.setItemClickListener(this::onDownloadItemClick);
        adapter.setActionListener(this::onDetailItemClick);
        recyclerView.setAdapter(adapter);
    }

    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            search();
            return true;
        }
        return false;
    }

    public final void onSearchClick(View v) {
        search();
    }

    public final void onRefresh(RefreshLayout layout) {
        // Nothing is requested until a search has been submitted, and the spinner is closed right
        // away.
        if (TextUtils.isEmpty(keyword)) {
            refreshLayout.finishRefresh();
            return;
        }
        pageNo = 1;
        requestSearch();
    }

    public final void onLoadMore(RefreshLayout layout) {
        // pageNo moves forward before the request; the load and error handlers step it back if the
        // load-more fails.
        pageNo++;
        requestSearch();
    }

    public final void onReload(View v) {
        if (!TextUtils.isEmpty(keyword)) {
            pageNo = 1;
            requestSearch();
        }
    }

    public final void onDownloadItemClick(ExamAdapter.ExamItem item, int position) {
        onPaperClick(item.examId, item.title, item.score);
    }

    public final void onDetailItemClick(ExamAdapter.ExamItem item, int position) {
        openPaperDetail(item);
    }

    private void onPaperClick(String examId, String fileName, Double fileSizeMb) {
        if (!isLogin()) {
            gotoLogin();
            return;
        }
        // Login is checked first; fetchDownloadUrl is passed as the callback to
        // requestStoragePermission.
        requestStoragePermission(() -> fetchDownloadUrl(examId, fileName, fileSizeMb));
    }

    public final void openPaperDetail(ExamAdapter.ExamItem item) {
        launchActivityWithBundle(PaperDetailActivity.class, PaperDetailActivity.buildArguments(item.examId));
    }

    public final void fetchDownloadUrl(String examId, String fileName, Double fileSizeMb) {
        showLoading(getString(R.string.loading_please_wait));
        // The size in MB is converted by megabytesToBytes before the request; the
        // PaperDownloadCallback then closes the dialog.
        paperDownloader.requestDownload(this, examId, fileName, PaperDownloader.megabytesToBytes(fileSizeMb), new PaperDownloadCallback());
    }

    public final void search() {
        String text = getKeyword();
        // Empty or whitespace-only input, trimmed by getKeyword, shows a toast and keeps the
        // previous keyword and page.
        if (TextUtils.isEmpty(text)) {
            showToast(getString(R.string.hint_search_exam_empty));
            return;
        }
        hideKeyboard();
        keyword = text;
        pageNo = 1;
        requestSearch();
    }

    public final void requestSearch() {
        getPresenter().search(keyword, pageNo);
    }

    public final String getKeyword() {
        return searchInput.getText() == null ? "" : searchInput.getText().toString().trim();
    }

    /**
     * Joins the non-empty values of province, grade, subject and paper type with " · ". For
     * example, a paper with only grade and subject set yields "grade · subject".
     */
    private String buildTagLine(ExamPaperModel item) {
        List<String> parts = new ArrayList<>();
        addIfNotEmpty(parts, item.getProvince());
        addIfNotEmpty(parts, item.getGrade());
        addIfNotEmpty(parts, item.getSubject());
        addIfNotEmpty(parts, item.getPaperType());
        return TextUtils.join(" · ", parts);
    }

    private void addIfNotEmpty(List<String> parts, String value) {
        if (!TextUtils.isEmpty(value)) {
            parts.add(value);
        }
    }

    public final void hideKeyboard() {
        // Falls back to the search input when nothing has focus, so there is a view to take the
        // window token from.
        View currentFocus = getCurrentFocus();
        if (currentFocus == null) {
            currentFocus = searchInput;
        }
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private void showKeyboard() {
        KeyboardHelper.showKeyboard(searchInput);
    }
}
