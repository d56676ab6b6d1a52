/*
 * Runs a practice screen where the user picks a subject tab, then a textbook, then a chapter that
 * opens a quiz. Start-up takes grade and subject names from intent extras, falls back to the
 * app-wide GradesModel for each, derives a stage id and requests the subject list. Results arrive
 * through the view callbacks: showSubjects fills the horizontal tab strip and requests data for a
 * default subject, showBookTree picks a volume and a book, and showChapterTree fills the chapter
 * list. The highlighted tab id and the selected book are state shared across these steps. Every
 * error shows a toast where it has text and falls back to the empty-state view.
 */
package com.fenvorix.spk.ui.aty;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import adapter.ChapterAdapter;

import contract.OnlinePracticeView;

import app.homebook.GradesPopup;
import app.homebook.PracticeBookPopup;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.fenvorix.spk.R;
import com.fenvorix.spk.base.ApiClients;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.fenvorix.spk.App;
import com.fenvorix.spk.base.BaseMvpActivity;
import com.fenvorix.spk.gankao.model.response.GradesModel;
import com.fenvorix.spk.model.BookTreeInfo;
import com.fenvorix.spk.model.ChapterInfo;
import com.fenvorix.spk.model.xkw.XkwXkInfo;
import com.fenvorix.spk.mvp.onlinepractice.OnlinePracticePresenter;
import com.fenvorix.spk.utils.DensityUtils;
import com.fenvorix.spk.utils.DialogUtils;
import com.fenvorix.spk.utils.IntentBundleBuilder;
import com.fenvorix.spk.utils.PrefsUtils;
import com.fenvorix.spk.utils.StatusBarUtils;

import mirobex.GradeUtils;
import mirobex.XkwGradeMatcher;

import java.util.ArrayList;
import java.util.List;


public class OnlinePracticeActivity extends BaseMvpActivity<OnlinePracticePresenter> implements OnlinePracticeView {
    /**
     * Backs the tab adapter directly, so changes must be followed by
     * gradeAdapter.notifyDataSetChanged; showSubjects limits it to the current stage when
     * possible.
     */
    public final List<XkwXkInfo> gradeList = new ArrayList<>();
    /**
     * Id of the highlighted tab, empty when none; the adapter and the scroll code compare against
     * it with equals.
     */
    public String selectedGradeId = "";
    /**
     * Books of the chosen volume, flattened, that the book picker offers; after a successful
     * handleBooks pass it holds at least one entry.
     */
    public final List<BookTreeInfo> bookList = new ArrayList<>();
    /**
     * Book whose chapter tree was last requested; handleBooks uses it to reselect the same book by
     * id, and a tab click clears it.
     */
    public BookTreeInfo selectedBook;

    public RecyclerView gradeRecycler;
    public CommonAdapter<XkwXkInfo> gradeAdapter;
    public RecyclerView chapterRecycler;
    public TextView bookTitleView;
    public TextView emptyView;
    public ImageView switchIcon;

    public ChapterAdapter chapterAdapter;

    /**
     * gradeName drives volume matching and the stage fallback, subjectName drives the default tab
     * choice.
     */
    public String gradeName = "";
    public String subjectName = "";
    public String bookName = "";
    /**
     * Computed once in initData and used to filter tabs; pickDefaultGrade calls resolveStageId
     * again instead of reading this field.
     */
    public int stageId;

    @Override
    public int getLayoutId() {
        return R.layout.activity_online_practice;
    }

    @Override
    public OnlinePracticePresenter createPresenter() {
        return new OnlinePracticePresenter(this);
    }

    @Override
    public void initData(Bundle bundle) {
        setupStatusBar();
        findViewById(R.id.iv_back).setOnClickListener(this::onBackClicked);
        findViewById(R.id.layout_switch_book).setOnClickListener(this::onBookSwitchClicked);

        chapterRecycler = findViewById(R.id.rv_chapter);
        bookTitleView = findViewById(R.id.tv_book_name);
        emptyView = findViewById(R.id.tv_empty);
        switchIcon = findViewById(R.id.iv_switch);

        chapterAdapter = new ChapterAdapter();
        chapterAdapter.setOnChapterClickListener(this::onChapterClicked);
        chapterRecycler.setLayoutManager(new LinearLayoutManager(this));
        chapterRecycler.setAdapter(chapterAdapter);

        Glide.with(this).load(ApiClients.serverUrl("https://static.example/edu/applet/home/switch_drawk.png")).into(switchIcon);

        // getStringExtra can return null when the extra is absent, which orDefault treats the same
        // as an empty string.
        String extraGradeName = getIntent() != null ? getIntent().getStringExtra("extra_grade_name") : "";
        String extraSubjectName = getIntent() != null ? getIntent().getStringExtra("extra_subject_name") : "";
        GradesModel selectedGrades = App.getGradesModel();
        gradeName = orDefault(extraGradeName, selectedGrades == null ? "" : selectedGrades.getName());
        subjectName = orDefault(extraSubjectName, subjectNameFromModel(selectedGrades));
        // Must run after gradeName is set, because resolveStageId falls back to the level of
        // gradeName when the global model is missing or gives no numeric stage code.
        stageId = resolveStageId();

        // The tab adapter must exist before loadSubjects, since showSubjects calls
        // gradeAdapter.notifyDataSetChanged.
        setupGradeTabs();
        loadSubjects();
    }

    @Override
    public void initListeners() {
    }

    public final void setupStatusBar() {
        StatusBarUtils.transparentStatusBar(this);
        StatusBarUtils.setStatusBarMode(this, false, true);
        // 增加顶部padding
        View layoutHead = findViewById(R.id.layout_head);
        int statusBarHeight = StatusBarUtils.getStatusBarHeight(this);
        // When insets are dispatched, the real status-bar top inset wins; the measured height
        // covers the first frame and any device reporting zero.
        ViewCompat.setOnApplyWindowInsetsListener(layoutHead, (v, insets) -> applyInsets(statusBarHeight, v, insets));
        layoutHead.setPadding(0, statusBarHeight, 0, dpToPx(10));
        layoutHead.requestApplyInsets();
    }

    @Override
    public void showSubjects(List<XkwXkInfo> subjects) {
        // Every result and error callback calls hide(-1, "") first, before touching the views.
        hide(-1, "");
        gradeList.clear();
        if (subjects != null) {
            for (XkwXkInfo info : subjects) {
                // Keeps only subjects of the current stage; if none match, all subjects are shown
                // so the strip is not left blank. Example: stageId 3 with entries of stages 2 and
                // 4 only shows all of them.
                if (info != null && info.getStageId() == stageId) {
                    gradeList.add(info);
                }
            }
            if (gradeList.isEmpty()) {
                gradeList.addAll(subjects);
            }
        }
        // The default is picked from the full list, not the filtered tabs, so it can be a subject
        // with no tab; then nothing is highlighted and scrollToSelectedGrade returns without
        // scrolling.
        XkwXkInfo defaultGrade = pickDefaultGrade(subjects);
        selectedGradeId = defaultGrade == null ? "" : defaultGrade.getId();
        gradeAdapter.notifyDataSetChanged();
        scrollToSelectedGrade();
        if (defaultGrade == null || TextUtils.isEmpty(defaultGrade.getId())) {
            showEmpty("\u6682\u65e0\u53ef\u7ec3\u4e60\u7684\u79d1\u76ee");
            return;
        }
        loadChapters(defaultGrade.getId());
    }

    @Override
    public void showBookTree(List<BookTreeInfo> books) {
        hide(-1, "");
        handleBooks(books);
    }

    @Override
    public void showChapterTree(List<ChapterInfo> chapters) {
        hide(-1, "");
        // Visibility is decided from the adapter after setData, so a null or empty list ends in
        // the empty-state view.
        chapterAdapter.setData(chapters);
        boolean empty = chapterAdapter.isEmpty();
        emptyView.setText("\u6682\u65e0\u6570\u636e");
        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        chapterRecycler.setVisibility(empty ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onError(String errorMsg) {
        showErrorMessage(errorMsg);
    }

    @Override
    public void onLoadFailed(String errorMsg) {
        showErrorMessage(errorMsg);
    }

    @Override
    public void onRequestFailed(String errorMsg) {
        showErrorMessage(errorMsg);
    }

    private void setupGradeTabs() {
        gradeRecycler = findViewById(R.id.rv_online_grade);
        gradeAdapter = new CommonAdapter<XkwXkInfo>(this, R.layout.item_online_grade_tab, gradeList) {
            @Override
            public void convert(ViewHolder holder, XkwXkInfo item, int position) {
                TextView title = holder.getView(R.id.tv_tab_title);
                title.setText(item.getName());
                // The selected tab gets the system white text on the selected drawable; the others
                // get the app white colour on a gray background.
                if (item.getId() != null && item.getId().equals(selectedGradeId)) {
                    title.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), android.R.color.white));
                    title.setBackgroundResource(R.drawable.bg_online_tab_selected);
                } else {
                    title.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.white));
                    title.setBackgroundResource(R.color.question_gray);
                }
            }
        };
        gradeAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }

            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Guards against click positions that no longer fall inside gradeList.
                if (position < 0 || position >= gradeList.size()) {
                    return;
                }
                XkwXkInfo item = gradeList.get(position);
                // Tapping the current tab or a tab without an id does nothing, so no duplicate
                // request is made.
                if (item.getId() == null || item.getId().equals(selectedGradeId)) {
                    return;
                }
                selectedGradeId = item.getId();
                gradeAdapter.notifyDataSetChanged();
                scrollToSelectedGrade();
                // Clearing the book stops handleBooks from trying to keep a book from the previous
                // subject.
                selectedBook = null;
                loadChapters(item.getId());
            }
        });
        LinearLayoutManager manager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        gradeRecycler.setLayoutManager(manager);
        gradeRecycler.setAdapter(gradeAdapter);
    }

    private void scrollToSelectedGrade() {
        if (gradeRecycler == null || gradeList.isEmpty()) {
            return;
        }
        int selectedIndex = -1;
        for (int i = 0; i < gradeList.size(); i++) {
            if (gradeList.get(i).getId() != null && gradeList.get(i).getId().equals(selectedGradeId)) {
                selectedIndex = i;
                break;
            }
        }
        if (selectedIndex < 0) {
            return;
        }
        int targetIndex = selectedIndex;
        // Posted so the scroll runs after the adapter change is laid out and the recycler has a
        // width.
        gradeRecycler.post(() -> scrollGradeTo(targetIndex));
    }

    public final void scrollGradeTo(int position) {
        LinearLayoutManager manager = (LinearLayoutManager) gradeRecycler.getLayoutManager();
        if (manager == null || gradeRecycler.getWidth() <= 0) {
            return;
        }
        View target = manager.findViewByPosition(position);
        // Centers the tab: a 360px recycler and a 120px tab give offset (360 - 120) / 2 = 120. A
        // tab not yet laid out is assumed to be 56dp wide, and a tab wider than the recycler gets
        // offset 0.
        int targetWidth = target == null || target.getWidth() <= 0 ? DensityUtils.dpToPx(56f) : target.getWidth();
        int offset = Math.max(0, (gradeRecycler.getWidth() - targetWidth) / 2);
        manager.scrollToPositionWithOffset(position, offset);
    }

    public final void loadSubjects() {
        showLoading(getString(R.string.loading_please_wait));
        getPresenter().getSubjectList();
    }

    public final void loadChapters(String subjectId) {
        showLoading(getString(R.string.loading_please_wait));
        getPresenter().getChapterList(subjectId);
    }

    public final void handleBooks(List<BookTreeInfo> books) {
        // Reached for a null or empty book list; the user sees the empty-state view with its
        // message.
        if (books == null || books.isEmpty()) {
            showEmpty("\u6682\u65e0\u6559\u6750");
            return;
        }
        BookTreeInfo selectedVolume = null;
        BookTreeInfo fallbackVolume = null;
        // Takes the first volume whose name matches gradeName by containment or by
        // GradeUtils.sameGrade; if none does, the first non-null volume is used.
        for (BookTreeInfo volume : books) {
            if (volume == null) {
                continue;
            }
            if (fallbackVolume == null) {
                fallbackVolume = volume;
            }
            if (matchesName(gradeName, volume.getName()) || GradeUtils.sameGrade(gradeName, volume.getName())) {
                selectedVolume = volume;
                break;
            }
        }
        if (selectedVolume == null) {
            selectedVolume = fallbackVolume;
        }
        if (selectedVolume == null) {
            showEmpty("\u6682\u65e0\u6559\u6750");
            return;
        }
        bookName = selectedVolume.getName() == null ? "" : selectedVolume.getName();
        bookList.clear();
        // A volume with no sub-books becomes its own only option, so bookList.get(0) below cannot
        // fail.
        bookList.addAll(DialogUtils.flattenBookTree(selectedVolume.getSubList()));
        if (bookList.isEmpty()) {
            bookList.add(selectedVolume);
        }
        // Keeps the earlier selection when its id is still in the new list, using the new list's
        // instance; otherwise the first book.
        BookTreeInfo current = findSelectedBook();
        selectBook(current == null ? bookList.get(0) : current);
    }

    private void onBookSwitchClicked(View view) {
        showBookPicker();
    }

    private void showBookPicker() {
        if (bookList.isEmpty()) {
            showToast("\u6682\u65e0\u53ef\u5207\u6362\u7684\u6559\u6750");
            return;
        }
        // The picker title falls back to the grade name when no volume name is known.
        String title = TextUtils.isEmpty(bookName) ? gradeName : bookName;
        new PracticeBookPopup(this, title, bookList, selectedBook, this::onBookSelected).show();
    }

    public final void onBookSelected(BookTreeInfo book) {
        // Picking the book already selected, by reference or by id, does not reload its chapter
        // tree.
        if (book == null || isSameBook(book, selectedBook)) {
            return;
        }
        selectBook(book);
    }

    public final void selectBook(BookTreeInfo book) {
        if (book == null) {
            return;
        }
        selectedBook = book;
        // The title is set before the id check, so a book without an id still shows its name next
        // to the empty-state message.
        bookTitleView.setText(bookTitleOf(book));
        String bookId = bookIdOf(book);
        if (TextUtils.isEmpty(bookId)) {
            showEmpty("\u6682\u65e0\u53ef\u7ec3\u4e60\u7684\u6559\u6750");
            return;
        }
        loadChapterTree(bookId);
    }

    public final void loadChapterTree(String bookId) {
        showLoading(getString(R.string.loading_please_wait));
        getPresenter().getChapterTree(bookId);
    }

    public final void onChapterClicked(ChapterInfo chapter) {
        if (chapter == null) {
            return;
        }
        // Chapters without an exam id cannot open a quiz and only show a toast.
        if (TextUtils.isEmpty(chapter.getExamId())) {
            showToast("\u8be5\u77e5\u8bc6\u70b9\u6682\u65e0\u7ec3\u4e60");
            return;
        }
        if (!isLogin()) {
            gotoLogin();
            return;
        }

        // Users without VIP3 need a positive stored trial count, or they are sent to the VIP
        // screen; this method does not change that count.
        if (!isVip3() && PrefsUtils.getInt2(this, "NEW_PRACTICE_TRY_NUMB") <= 0) {
            gotoVip();
            return;
        }
        // The quiz screen receives the exam id and the paper id, which may be null.
        launchActivityWithBundle(QuestionPageActivity.class,
                new IntentBundleBuilder()
                        .putString("extra_id", chapter.getExamId())
                        .putString("paper_id", chapter.getPaperId())
                        .getBundle());
    }

    private void onBackClicked(View view) {
        finish();
    }

    public final boolean isSameBook(BookTreeInfo a, BookTreeInfo b) {
        // True for the same object, or when both resolve to the same non-empty id; a null a
        // matches only when b is also null.
        return a == b || !TextUtils.isEmpty(bookIdOf(a)) && bookIdOf(a).equals(bookIdOf(b));
    }

    /**
     * Returns the entry in the current bookList that shares selectedBook's id, or null when there
     * is no selection, no id or no match.
     */
    public final BookTreeInfo findSelectedBook() {
        if (selectedBook == null) {
            return null;
        }
        String bookId = bookIdOf(selectedBook);
        if (TextUtils.isEmpty(bookId)) {
            return null;
        }
        for (BookTreeInfo book : bookList) {
            if (bookId.equals(bookIdOf(book))) {
                return book;
            }
        }
        return null;
    }

    public final String bookIdOf(BookTreeInfo book) {
        if (book == null) {
            return "";
        }
        // bookId is preferred and id is the fallback; the result can still be null when both are
        // empty, which callers check with TextUtils.isEmpty.
        return TextUtils.isEmpty(book.getBookId()) ? book.getId() : book.getBookId();
    }

    public final String bookTitleOf(BookTreeInfo book) {
        // Expects a non-null book; a blank or missing name falls back to a fixed placeholder
        // title.
        String title = book.getName() == null ? "" : book.getName().trim();
        return TextUtils.isEmpty(title) ? "\u9009\u62e9\u6559\u6750" : title;
    }

    /**
     * Priority: same stage and matching subject, then same stage, then matching subject, then the
     * first non-null entry. Example: with target stage 3 and subject "Math", [Physics s2, Math s2,
     * Physics s3] returns Physics s3. A target stage of 0 or less skips both stage checks.
     */
    public final XkwXkInfo pickDefaultGrade(List<XkwXkInfo> list) {
        if (list == null || list.isEmpty()) {
            return null;
        }
        int targetStageId = resolveStageId();
        XkwXkInfo first = null;
        XkwXkInfo sameStage = null;
        XkwXkInfo sameSubject = null;
        XkwXkInfo sameStageSubject = null;
        for (XkwXkInfo grade : list) {
            if (grade == null) {
                continue;
            }
            if (first == null) {
                first = grade;
            }
            // Subject matching uses the loose two-way containment in matchesName.
            boolean isCurrentSubject = matchesName(subjectName, grade.getName());
            if (targetStageId > 0 && grade.getStageId() == targetStageId) {
                if (sameStage == null) {
                    sameStage = grade;
                }
                if (isCurrentSubject && sameStageSubject == null) {
                    sameStageSubject = grade;
                }
            }
            if (isCurrentSubject && sameSubject == null) {
                sameSubject = grade;
            }
        }
        if (sameStageSubject != null) {
            return sameStageSubject;
        }
        if (sameStage != null) {
            return sameStage;
        }
        if (sameSubject != null) {
            return sameSubject;
        }
        return first;
    }

    public final int resolveStageId() {
        GradesModel gradesModel = App.getGradesModel();
        if (gradesModel != null) {
            try {
                // Integer.parseInt throws on null or non-numeric codes, and the catch sends those
                // cases on to the name-based guess.
                return Integer.parseInt(GradesPopup.stageCode(GradesPopup.stageKey(gradesModel)));
            } catch (Exception ignore) {
            }
        }
        // A level equal to the first constant gives 3, one equal to the second gives 4, and
        // anything else, including no level, gives 2.
        String level = GradeUtils.levelOf(gradeName);
        if ("\u521d\u4e2d".equals(level)) {
            return 3;
        }
        if ("\u9ad8\u4e2d".equals(level)) {
            return 4;
        }
        return 2;
    }

    public final String subjectNameFromModel(GradesModel model) {
        // A saved subject name wins; next comes the first selected subject with a name, then the
        // first named subject, and otherwise an empty string.
        String savedSubjectName = XkwGradeMatcher.getSavedSubjectName();
        if (!TextUtils.isEmpty(savedSubjectName)) {
            return savedSubjectName.trim();
        }
        if (model != null && model.getSubjects() != null && !model.getSubjects().isEmpty()) {
            for (GradesModel subject : model.getSubjects()) {
                if (subject != null && subject.isSelect() && !TextUtils.isEmpty(subject.getName())) {
                    return subject.getName().trim();
                }
            }
            for (GradesModel subject : model.getSubjects()) {
                if (subject != null && !TextUtils.isEmpty(subject.getName())) {
                    return subject.getName().trim();
                }
            }
        }
        return "";
    }

    public final boolean matchesName(String expected, String actual) {
        if (TextUtils.isEmpty(expected) || TextUtils.isEmpty(actual)) {
            return false;
        }
        String left = expected.trim();
        String right = actual.trim();
        // Matches either way round after trimming: "Math" and "Math A" match in either order. An
        // empty or null value on either side never matches.
        return right.equals(left) || right.contains(left) || left.contains(right);
    }

    public final String orDefault(String value, String fallback) {
        // Null or empty values take the fallback, and a null fallback becomes "".
        return TextUtils.isEmpty(value) ? (fallback == null ? "" : fallback) : value;
    }

    public final void showEmpty(String msg) {
        // A null or empty message is replaced with a fixed default text.
        emptyView.setText(TextUtils.isEmpty(msg) ? "\u6682\u65e0\u6570\u636e" : msg);
        emptyView.setVisibility(View.VISIBLE);
        chapterRecycler.setVisibility(View.GONE);
    }

    public final int dpToPx(int dp) {
        // Rounds to the nearest pixel: 10dp at density 2.75 is 27.5, which becomes 28.
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    public final WindowInsetsCompat applyInsets(int statusBarHeight, View view, WindowInsetsCompat insets) {
        int statusBar = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top;
        view.setPadding(0, statusBar > 0 ? statusBar : statusBarHeight, 0, dpToPx(10));
        // Returning CONSUMED stops these insets from reaching the header's child views.
        return WindowInsetsCompat.CONSUMED;
    }

    public final void showErrorMessage(String msg) {
        hide(-1, "");
        // The DATA_EMPTY marker and empty messages get no toast, but every error still ends in the
        // empty-state view.
        if (!TextUtils.isEmpty(msg) && !"com.fenvorix.spk.DATA_EMPTY".equals(msg)) {
            showToast(msg);
        }
        showEmpty("\u6682\u65e0\u6570\u636e");
    }
}
