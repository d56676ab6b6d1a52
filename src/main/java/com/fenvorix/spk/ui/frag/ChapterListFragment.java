/*
 * Lists a practice book's chapters as expandable rows and opens a question page when a chapter's
 * action is tapped. loadData reads the subject from its arguments and calls the presenter's
 * getChapterList. showBookTree stores the returned tree and picks its first book. That automatic
 * choice and a pick in the book dialog both call getChapterTree with the book id. showChapters
 * replaces the list the adapter renders. bookTree and selectedIndexes are handed to the picker
 * dialog, and chapters is shared with the adapter.
 */
package com.fenvorix.spk.ui.frag;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.weavey.loading.lib.LoadingLayout;
import com.fenvorix.spk.R;
import com.fenvorix.spk.base.BaseMvpFragment;
import com.fenvorix.spk.model.BookTreeInfo;
import com.fenvorix.spk.model.ChapterInfo;
import com.fenvorix.spk.mvp.synpractice.ChapterTreePresenter;
import com.fenvorix.spk.mvp.synpractice.SynPracticeAdapter;
import com.fenvorix.spk.ui.aty.QuestionPageActivity;
import com.fenvorix.spk.utils.DialogUtils;
import com.fenvorix.spk.utils.BundleBuilder;
import com.fenvorix.spk.utils.SpUtils;

import java.util.ArrayList;
import java.util.List;

import chapterview.ChapterListView;

public class ChapterListFragment extends BaseMvpFragment<ChapterTreePresenter> implements ChapterListView {
    /**
     * Final and filled in place, because the picker dialog is given this same list object.
     */
    public final List<BookTreeInfo> bookTree = new ArrayList<>();
    /**
     * Shared with the adapter by reference, so every change is followed by notifyDataSetChanged.
     */
    public final List<ChapterInfo> chapters = new ArrayList<>();
    public SynPracticeAdapter adapter;
    public TextView subjectNameView;
    public LoadingLayout loadingLayout;
    public RecyclerView recyclerView;
    public String bookId;

    public String subjectId,subjectName;

    /**
     * The dialog's current selection, two indexes starting at the first entries; onBookSelected
     * replaces it.
     */
    public int[] selectedIndexes = {0,0};

    /**
     * The keys kcSubjectId and kcSubjectName are read back in loadData.
     */
    public static ChapterListFragment newInstance(String subjectId, String subjectName) {
        ChapterListFragment fragment = new ChapterListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("kcSubjectId", subjectId);
        bundle.putString("kcSubjectName", subjectName);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public ChapterTreePresenter createPresenter() {
        return new ChapterTreePresenter(this);
    }

    @Override
    public void loadData() {
        super.loadData();
        // 查找控件
        subjectNameView = rootView.findViewById(R.id.tv_subject_name);
        loadingLayout = rootView.findViewById(R.id.loading);
        SmartRefreshLayout refreshLayout = rootView.findViewById(R.id.refresh_layout);
        recyclerView = rootView.findViewById(R.id.rv_poetrys);
        // Pull gestures are off; new data only comes from the reload listener, the book picker or
        // the automatic first book.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(false);
        if (getContext() != null) {
            loadingLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white_bg_gray));
            refreshLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white_bg_gray));
            recyclerView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white_bg_gray));
        }
        // 选择题库
        rootView.findViewById(R.id.tv_select_subject).setOnClickListener(this::showBookPicker);
        //初始化列表adapter
        initAdapter();
        //加载数据
        if (getArguments() != null) {
            // Missing keys become empty strings rather than null.
            subjectId = getArguments().getString("kcSubjectId","");
            subjectName = getArguments().getString("kcSubjectName","");
            getPresenter().getChapterList(subjectId);
            // Reload reruns the same request, and is wired only when arguments exist.
            loadingLayout.setOnReloadListener(this::reloadChapters);
        }
    }

    private void initAdapter() {
        adapter = new SynPracticeAdapter(chapters);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        adapter.setOnChapterClickListener(this::onChapterClick);
    }

    private void showBookPicker(View view) {
        // Passing selectedIndexes lets the dialog open at the last pick.
        DialogUtils.createBookTreeDialog(activity,
                bookTree, subjectName, selectedIndexes, this::onBookSelected).show();
    }

    private void reloadChapters(View view) {
        getPresenter().getChapterList(subjectId);
    }

    public final void onChapterClick(ChapterInfo chapter) {
        // A non-VIP user may still enter while the stored NEW_PRACTICE_TRY_NUMB count is above
        // zero; at zero or below they go to the VIP page.
        if (!isLogin()) gotoLogin();
        else if (!isUserVip() && SpUtils.getInt(activity, "NEW_PRACTICE_TRY_NUMB") <= 0) {
            gotoVip();
        } else {
            // 跳转到考试页面
            activity.openPage(QuestionPageActivity.class, new BundleBuilder()
                    .put("extra_id",chapter.getExamId())
                    .put("paper_id",chapter.getPaperId())
                    .build());
        }
    }

    public final void onBookSelected(String selectBookId, String bookName, int[] selectIndex) {
        // The picked id replaces the automatically chosen one, and the dialog's indexes are kept
        // for its next opening.
        bookId = selectBookId;
        subjectNameView.setText(bookName);
        selectedIndexes = selectIndex;
        getPresenter().getChapterTree(bookId);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fra_chapter_list;
    }

    @Override
    public void showBookTree(List<BookTreeInfo> book) {
        try {
            // Replaced in place rather than reassigned, so the dialog's reference stays valid.
            bookTree.clear();
            bookTree.addAll(book);
            // 通过递归继续向下查找第一本书
            findFirstBook(bookTree, 1, "");
        }catch (NullPointerException e){
            Log.e("SPK_NAIN", "variable not attached");
        }
    }

    /**
     * Walks down the first entry of each level to the first node that has a book id, then loads
     * that book's chapters. The title joins names with "-": prefix "A-" and name "B" give key
     * "A-B-", shown as "A-B". A node with neither an id nor children is pruned. At depth 1 that
     * node is removed and the search retries. Deeper down, that node is removed from its own level
     * and the search restarts from the top. Every step reads index 0; an empty list ends the
     * search.
     */
    public final void findFirstBook(List<BookTreeInfo> bookTree, int index, String prefix) {
        if (bookTree.isEmpty()) return;
        // A book id wins over children, so a node with both is taken as the book.
        if (!TextUtils.isEmpty(bookTree.get(0).getBookId())) {
            String key = prefix + bookTree.get(0).getName() + "-";
            bookId = bookTree.get(0).getBookId();
            subjectNameView.setText(key.substring(0, key.length() - 1));
            getPresenter().getChapterTree(bookId);
        } else if (bookTree.get(0).getSubList() != null && !bookTree.get(0).getSubList().isEmpty()) {
            String key = prefix + bookTree.get(0).getName() + "-";
            findFirstBook(bookTree.get(0).getSubList(), index + 1, key);
        } else if (index > 1) {
            // Here bookTree is a sub-list inside this.bookTree, so the removal prunes the shared
            // tree and the restart from the top sees it.
            bookTree.remove(0);
            findFirstBook(this.bookTree, 1,"");
        } else {
            bookTree.remove(0);
            findFirstBook(bookTree, index,prefix);
        }
    }

    @Override
    public void showChapters(List<ChapterInfo> list) {
        try {
            loadingLayout.setStatus(0);
            chapters.clear();
            chapters.addAll(list);
            // The first chapter starts expanded.
            chapters.get(0).setExpanded(true);
            adapter.notifyDataSetChanged();
        }catch (NullPointerException e){
            Log.e("SPK_NAIN", "variable not attached");
        }
    }

    @Override
    public void showError(String msg) {
        // DATA_EMPTY shows status 1 with "暂无信息"; any other message shows status 2 with that
        // message as the error text.
        try {
        if ("com.fenvorix.spk.DATA_EMPTY".equals(msg)) {
            loadingLayout.setStatus(1);
            loadingLayout.setEmptyText("暂无信息");
        } else {
            loadingLayout.setStatus(2);
            loadingLayout.setErrorText(msg);
        }
        }catch (NullPointerException e){
            Log.e("SPK_NAIN", "ChapterListFragment loadingLayout is null");
        }
    }

    @Override
    public void showListError(String msg) {
        // Same handling as showError: DATA_EMPTY gives status 1 with the empty text, anything else
        // gives status 2 with the message.
        try {
        if ("com.fenvorix.spk.DATA_EMPTY".equals(msg)) {
            loadingLayout.setStatus(1);
            loadingLayout.setEmptyText("暂无信息");
        } else {
            loadingLayout.setStatus(2);
            loadingLayout.setErrorText(msg);
        }
        }catch (NullPointerException e){
            Log.e("SPK_NAIN", "ChapterListFragment loadingLayout is null");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
