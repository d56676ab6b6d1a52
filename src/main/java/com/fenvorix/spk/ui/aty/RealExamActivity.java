/*
 * Lists exam papers in a paged, pull-to-refresh list filtered by area, course, paper type, year
 * and a search keyword. initData wires the views and asks the presenter for the filter menu and
 * for page 1; results come back through onMenuLoaded, onPaperListLoaded and onLoadFailed. Choosing
 * an option in a bottom sheet (area, course, type) or in the horizontal year strip writes the
 * matching id field and reloads from page 1, and the QuestionListView getters expose those fields.
 * pageNo is shared state: refresh, search and filter changes reset it to 1, load-more increments
 * it, and a failed load-more steps it back. Tapping a paper passes a login check, a free-try
 * counter kept in preferences and a VIP dialog before QuestionActivity opens.
 */
package com.fenvorix.spk.ui.aty;

import androidx.core.content.ContextCompat;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.PaperListAdapter;

import app.dialog.ImageChoiceDialog;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.fenvorix.spk.App;
import com.fenvorix.spk.R;
import com.fenvorix.spk.base.BaseMvpActivity;
import com.fenvorix.spk.model.BaseModel;
import com.fenvorix.spk.model.BasePage;
import com.fenvorix.spk.model.PaperListModel;
import com.fenvorix.spk.model.PaperMenuListModel;
import com.fenvorix.spk.mvp.question.QuestionListPresenter;
import com.fenvorix.spk.utils.IntentBundleBuilder;
import com.fenvorix.spk.utils.DensityUtils;
import com.fenvorix.spk.utils.PrefsUtils;
import com.fenvorix.spk.widget.CenterLayoutManager;
import com.fenvorix.spk.widget.RequestResultStatusView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.fenvorix.spk.widget.transform.GridSpacingItemDecoration;

import contract.QuestionListView;

/**
 * Acts as the QuestionListView for its presenter, supplying the current filters and receiving
 * list, menu and failure callbacks.
 */
public class RealExamActivity extends BaseMvpActivity<QuestionListPresenter>
        implements QuestionListView {

    public SmartRefreshLayout refreshLayout;
    public RecyclerView questionList;
    public RecyclerView categoryList;
    public TextView areaText;
    public TextView courseText;
    public TextView typeText;
    public RequestResultStatusView statusView;
    public ImageView searchToggle;
    public View searchBar;
    public EditText searchInput;
    public ImageView clearSearchButton;
    public TextView searchButton;
    public PaperListAdapter paperAdapter;
    public ImageChoiceDialog vipDialog;
    public OptionAdapter optionAdapter;
    /**
     * Kept in step with the search box by the text watcher, so search clicks and editor actions
     * read the latest text.
     */
    public String searchKeyword = "";

    /**
     * An empty id means no filter on that field, matching the empty value given to the first "all"
     * entry of every option list.
     */
    public String areaId = "";
    public String courseId = "";
    public String typeId = "";
    public String yearId = "";
    /**
     * While 0, each loaded page is sorted with comparePaperOrder before display.
     */
    public int sortMode = 0;
    /**
     * Rebuilt by onMenuLoaded; the area, course and type lists feed the bottom sheets, and the
     * year list is copied into optionAdapter.
     */
    public List<OptionItem> areaOptions = new ArrayList<>();
    public List<OptionItem> courseOptions = new ArrayList<>();
    public List<OptionItem> typeOptions = new ArrayList<>();
    public List<OptionItem> yearOptions = new ArrayList<>();
    /**
     * One-based number of the page last requested.
     */
    public int pageNo = 1;

    @Override
    public int getLayoutId() {
        return R.layout.activity_real_exam;
    }

    @Override
    public QuestionListPresenter createPresenter() {
        return new QuestionListPresenter(this);
    }

    @Override
    public void initListeners() {
        if (titleBar != null) {
            titleBar.setTitleMainText(getString(R.string.questions_practice));
        }
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Views must be found before bindListeners runs, because it dereferences them directly.
        refreshLayout = findViewById(R.id.observable_real_exam_refresh);
        questionList = findViewById(R.id.rv_question_list);
        categoryList = findViewById(R.id.rv_category_list);
        areaText = findViewById(R.id.tv_area);
        courseText = findViewById(R.id.tv_course);
        typeText = findViewById(R.id.tv_type);
        statusView = findViewById(R.id.status_view);
        searchToggle = findViewById(R.id.toggle_iv);
        searchBar = findViewById(R.id.layout_search);
        searchInput = findViewById(R.id.edt_temp);
        clearSearchButton = findViewById(R.id.clear_iv);
        searchButton = findViewById(R.id.search_tv);
        bindListeners();
        paperAdapter = new PaperListAdapter();
        questionList.setLayoutManager(new LinearLayoutManager(this));
        questionList.setAdapter(paperAdapter);
        paperAdapter.setListener(this::onPaperItemClick);

        optionAdapter = new OptionAdapter();
        // The year strip scrolls horizontally; onYearSelected scrolls it to the tapped capsule.
        categoryList.setLayoutManager(new CenterLayoutManager(this, RecyclerView.HORIZONTAL, false, true));

        categoryList.setAdapter(optionAdapter);
        optionAdapter.setOnItemClickListener(this::onYearSelected);

        areaText.setOnClickListener(this::onAreaClick);
        courseText.setOnClickListener(this::onCourseClick);
        typeText.setOnClickListener(this::onTypeClick);
        List<OptionItem> sortOptions = new ArrayList<>();
        sortOptions.add(new OptionItem("0", getString(R.string.paper_sort_default)));
        sortOptions.add(new OptionItem("1", getString(R.string.paper_sort_name)));
        refreshLayout.setOnRefreshListener(this::onRefresh);
        refreshLayout.setOnLoadMoreListener(this::onLoadMore);
        // The loading indicator shown here is hidden by hide(-1, "") in onPaperListLoaded or
        // onLoadFailed.
        showLoading(getString(R.string.loading));
        // The menu request fills the filter lists, and the page-1 request runs with every filter
        // still empty.
        getPresenter().getPaperMenuList();
        getPresenter().getMenuList(1);
    }

    public final void bindListeners() {
        searchToggle.setOnClickListener(this::toggleSearch);
        clearSearchButton.setOnClickListener(this::onClearSearchClick);
        searchButton.setOnClickListener(this::onSearchClick);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit, including setText("") calls made by this class.
                searchKeyword = s.toString();
                if (!TextUtils.isEmpty(s.toString())) {
                    clearSearchButton.setVisibility(View.VISIBLE);
                } else {
                    // An emptied box hides the clear button and reloads page 1 without a keyword,
                    // so wiping the text by hand also drops the search.
                    clearSearchButton.setVisibility(View.INVISIBLE);
                    pageNo = 1;
                    getPresenter().getMenuList(1);
                }
            }
        });
        searchInput.setOnEditorActionListener(this::onSearchAction);
    }

    /**
     * Closing the bar clears the keyword and reloads with the loading indicator; opening it
     * focuses the input and raises the keyboard.
     */
    public final void toggleSearch(View v) {
        if (searchBar.getVisibility() == View.VISIBLE) {
            hideKeyboard();
            searchInput.setText("");
            searchKeyword = "";
            searchBar.setVisibility(View.GONE);
            reloadFirstPage();
        } else {
            searchBar.setVisibility(View.VISIBLE);
            searchInput.requestFocus();
            showKeyboard(searchInput);
        }
    }

    public final void onClearSearchClick(View v) {
        searchInput.setText("");
        // Puts the hint back after the text is cleared.
        searchInput.setHint(R.string.search_question);
        searchKeyword = "";
        clearSearchButton.setVisibility(View.INVISIBLE);
        pageNo = 1;
        getPresenter().getMenuList(1);
    }

    public final void onSearchClick(View v) {
        // An empty keyword only shows a toast, and no request is made.
        if (TextUtils.isEmpty(searchKeyword)) {
            showToast(R.string.search_empty_hint);
            return;
        }
        pageNo = 1;
        getPresenter().getMenuList(1);
    }

    /**
     * Handles the Search and Send IME actions and a hardware Enter key; event is null for IME
     * actions, hence the null check. Returning true consumes the action, even when the keyword is
     * empty.
     */
    public final boolean onSearchAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH
                || actionId == EditorInfo.IME_ACTION_SEND
                || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            if (TextUtils.isEmpty(searchKeyword)) {
                showToast(R.string.search_empty_hint);
                return true;
            }
            hideKeyboard();
            pageNo = 1;
            getPresenter().getMenuList(1);
            return true;
        }
        return false;
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // peekDecorView can be null before the window decor exists; its token lets the keyboard be
        // hidden whichever view holds focus.
        View view = getWindow().peekDecorView();
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public final void showKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            // SHOW_IMPLICIT asks for the keyboard as if the user had not explicitly requested it.
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    private void onAreaClick(View view) {
        // Each sheet opens with the current id preselected, and the callback runs only when the
        // user confirms.
        showOptionSheet(getString(R.string.sheet_select_area), areaOptions, areaId, this::onAreaSelected);
    }

    private void onCourseClick(View view) {
        showOptionSheet(getString(R.string.sheet_select_course), courseOptions, courseId, this::onCourseSelected);
    }

    private void onTypeClick(View view) {
        showOptionSheet(getString(R.string.sheet_select_type), typeOptions, typeId, this::onTypeSelected);
    }

    public final void onYearSelected(OptionItem item, int position) {
        // yearId must change before notifyDataSetChanged, because onBindViewHolder picks the
        // highlighted capsule by comparing each value with yearId.
        yearId = item.value;
        optionAdapter.notifyDataSetChanged();
        categoryList.smoothScrollToPosition(position);
        reloadFirstPage();
    }

    public final void onAreaSelected(OptionItem item) {
        areaId = item.value;
        // Choosing the empty-valued "all" entry restores the placeholder label instead of showing
        // the entry's own label.
        areaText.setText(TextUtils.isEmpty(areaId) ? getString(R.string.menu_label_area) : item.label);
        reloadFirstPage();
    }

    public final void onCourseSelected(OptionItem item) {
        courseId = item.value;
        courseText.setText(TextUtils.isEmpty(courseId) ? getString(R.string.menu_label_course) : item.label);
        reloadFirstPage();
    }

    public final void onTypeSelected(OptionItem item) {
        typeId = item.value;
        typeText.setText(TextUtils.isEmpty(typeId) ? getString(R.string.menu_label_type) : item.label);
        reloadFirstPage();
    }

    private void onRefresh(RefreshLayout refreshLayout) {
        // Unlike reloadFirstPage, no loading dialog is shown, since the refresh header already
        // shows progress.
        pageNo = 1;
        getPresenter().getMenuList(1);

    }

    public final void onLoadMore(RefreshLayout refreshLayout) {
        // The page number goes up before the request; onLoadFailed undoes the step if the request
        // fails.
        pageNo++;
        getPresenter().getMenuList(pageNo);
    }

    /**
     * Used by filter changes, closing the search bar and the retry buttons of the status view.
     */
    private void reloadFirstPage() {
        pageNo = 1;
        showLoading(getString(R.string.loading));
        getPresenter().getMenuList(1);
    }

    /**
     * Shows a three-column bottom sheet of options. The choice is staged in selectedIndex and
     * handed to listener only on confirm, so closing the sheet discards it. Nothing opens while
     * the list is empty, for example before onMenuLoaded has run.
     */
    public final void showOptionSheet(String title, List<OptionItem> options, String selectedValue,
                                 OnOptionSelectedListener listener) {
        if (options == null || options.isEmpty()) {
            return;
        }
        BottomSheetDialog dialog = new BottomSheetDialog(this, R.style.SheetDialogStyle);
        dialog.setContentView(R.layout.layout_bottom_sheet);
        TextView titleText = dialog.findViewById(R.id.tv_title);
        RecyclerView recyclerView = dialog.findViewById(R.id.rv_sheet);
        if (titleText != null) {
            titleText.setText(title);
        }
        if (dialog.findViewById(R.id.iv_close) != null) {
            dialog.findViewById(R.id.iv_close).setOnClickListener(v -> dialog.dismiss());
        }
        // A one-element array so the adapter and click lambdas can change it. It stays 0, the
        // "all" entry, when selectedValue matches no option, for example a stale id after the menu
        // reloads.
        final int[] selectedIndex = {0};
        for (int i = 0; i < options.size(); i++) {
            if (options.get(i).value.equals(selectedValue)) {
                selectedIndex[0] = i;
                break;
            }
        }
        CommonAdapter<OptionItem> adapter = new CommonAdapter<OptionItem>(this, R.layout.item_bottom_sheet, options) {
            @Override
            public void convert(ViewHolder holder, OptionItem item, int position) {
                TextView textView = holder.getView(R.id.tv_item);
                textView.setText(item.label);
                textView.setSelected(selectedIndex[0] == position);
                if (selectedIndex[0] == position) {
                    textView.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.colorWhite));
                    textView.setBackgroundResource(R.drawable.bg_r8_primary);
                } else {
                    textView.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.colorTextGray));
                    textView.setBackgroundResource(R.drawable.bg_r8_fa);
                }
            }
        };
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // A tap only moves the highlight; the filter changes on confirm.
                selectedIndex[0] = position;
                adapter.notifyDataSetChanged();
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
        // Three columns with 16 dp spacing; the final true argument is passed on to
        // GridSpacingItemDecoration.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(3, DensityUtils.dpToPx(16.0f), true));
        recyclerView.setAdapter(adapter);
        if (dialog.findViewById(R.id.tv_confirm) != null) {
            dialog.findViewById(R.id.tv_confirm).setOnClickListener(v -> {
                // The item is read before dismissing, and the listener runs after the sheet is
                // gone.
                OptionItem item = options.get(selectedIndex[0]);
                dialog.dismiss();
                listener.onOptionSelected(item);
            });
        }
        dialog.show();
        BottomSheetBehavior<FrameLayout> behavior = dialog.getBehavior();
        if (behavior != null) {
            // Peek height is 75% of the screen height, for example 2000 px gives 1500 px. The
            // sheet starts expanded and cannot be dragged away to hide.
            behavior.setPeekHeight((int) (getResources().getDisplayMetrics().heightPixels * 0.75f));
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            behavior.setHideable(false);
        }
    }

    @Override
    public void onPaperListLoaded(BaseModel<BasePage<PaperListModel>> model) {
        // Hides any loading dialog and the status view before the result is examined.
        hide(-1, "");
        statusView.setVisibility(View.GONE);
        // A null model or null data leaves the list as it was.
        if (model == null || model.getData() == null) {
            return;
        }

        BasePage<PaperListModel> page = model.getData();
        List<PaperListAdapter.PaperItem> list = new ArrayList<>();
        if (page.getList() != null) {
            for (PaperListModel item : page.getList()) {
                list.add(PaperListAdapter.toPaperItem(item));
            }
        }
        // Sorting runs within the page just loaded, so on load-more the new page is ordered on its
        // own and appended after earlier pages.
        if (sortMode == 0) {
            list.sort(this::comparePaperOrder);
        }
        // isLoading tells a load-more apart from a refresh or first load: load-more appends, and
        // everything else replaces the list.
        if (refreshLayout.isLoading()) {
            paperAdapter.appendItems(list);
            refreshLayout.finishLoadMore();
        } else {
            refreshLayout.finishRefresh();
            paperAdapter.setItems(list);
        }
    }

    @Override
    public void onMenuLoaded(BaseModel<PaperMenuListModel> model) {
        PaperMenuListModel data = model.getData();
        if (data == null) return;

        // 地区
        areaOptions.clear();
        // Each list starts with an "all" entry whose empty value clears that filter when
        // confirmed.
        String allAreas = getString(R.string.menu_label_area);
        areaOptions.add(new OptionItem("", allAreas));
        if (data.getAreaList() != null && !data.getAreaList().isEmpty()) {
            // Only the first element of the area list is used, split on commas. The set drops
            // repeats and any entry equal to the "all" label, so "A, B,A" gives A and B.
            Set<String> areaSet = new HashSet<>();
            areaSet.add(allAreas); // 避免重复添加“全部地区”
            for (String area : splitCommaValues(data.getAreaList().get(0))) {
                if (areaSet.add(area)) {
                    areaOptions.add(new OptionItem(area, area));
                }
            }
        }

// 课程
        courseOptions.clear();
        courseOptions.add(new OptionItem("", getString(R.string.menu_label_course)));
        // Courses are added as delivered, using their id as the value and their name as the label,
        // with no duplicate check.
        if (data.getCourseList() != null) {
            for (PaperMenuListModel.CourseListBean course : data.getCourseList()) {
                courseOptions.add(new OptionItem(course.getId(), course.getName()));
            }
        }

// 试卷类型
        typeOptions.clear();
        typeOptions.add(new OptionItem("", getString(R.string.menu_label_type)));
        if (data.getPaperTypeList() != null) {
            for (PaperMenuListModel.PaperTypeListBean type : data.getPaperTypeList()) {
                typeOptions.add(new OptionItem(type.getValue(), type.getLabel()));
            }
        }

// 年份
        yearOptions.clear();
        yearOptions.add(new OptionItem("", getString(R.string.menu_label_all_years)));
        if (data.getYearList() != null && !data.getYearList().isEmpty()) {
            // Years come from the first element of the year list, split the same way as areas but
            // without removing duplicates.
            for (String year : splitCommaValues(data.getYearList().get(0))) {
                yearOptions.add(new OptionItem(year, year));
            }
        }

// 设置适配器并滚动到第一项
        optionAdapter.setData(yearOptions);
        if (yearOptions.size() > 1) {
            categoryList.smoothScrollToPosition(0);
        }
    }

    /**
     * Splits on commas and trims each piece: "2021, 2022" gives ["2021", "2022"], text without a
     * comma gives one trimmed entry, and null gives an empty list. Middle empty pieces are kept
     * ("a,,b" gives "a", "", "b"), while trailing ones are dropped by String.split.
     */
    private List<String> splitCommaValues(String value) {
        List<String> result = new ArrayList<>();
        if (value == null) return result;
        if (value.contains(",")) {
            for (String item : value.split(",")) {
                result.add(item.trim());
            }
        } else {
            result.add(value.trim());
        }
        return result;
    }

    /**
     * Orders papers by the number after the last "·" in courseName, highest first: left "X·3" and
     * right "X·7" give 7 - 3 = 4, so the "X·7" paper comes first.
     */
    public final int comparePaperOrder(PaperListAdapter.PaperItem left, PaperListAdapter.PaperItem right) {
        int rightNo = parseTrailingInt(right.courseName);
        int leftNo = parseTrailingInt(left.courseName);
        return rightNo - leftNo;
    }

    /**
     * Parses the trimmed text after the last "·", or the whole string when there is no separator.
     * "Math·12" gives 12; "Math", an empty string or a non-numeric tail gives 0.
     */
    public final int parseTrailingInt(String value) {
        if (TextUtils.isEmpty(value)) {
            return 0;
        }
        String[] parts = value.split("·");
        if (parts.length == 0) {
            return 0;
        }
        try {
            return Integer.parseInt(parts[parts.length - 1].trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public void onLoadFailed(String message) {
        hide(-1, "");
        // A failed load-more keeps the current list, steps the page number back and ends the
        // load-more state. A failed refresh clears the list and shows the status view.
        if (refreshLayout.isLoading()) {
            if (pageNo > 1) {
                pageNo--;
            }
            refreshLayout.finishLoadMore(false);
            return;
        }
        refreshLayout.finishRefresh();
        statusView.setVisibility(View.VISIBLE);
        paperAdapter.setItems(new ArrayList<>());
        // These two message values offer a retry that calls reloadFirstPage; any other message is
        // shown as plain text with no retry action.
        if ("com.fenvorix.spk.DATA_EMPTY".equals(message)) {
            statusView.showEmptyWithRetry(this::reloadFirstPage).setVisibility(View.VISIBLE);
        } else if ("com.fenvorix.spk.NO_NET".equals(message)) {
            statusView.showErrorWithRetry(this::reloadFirstPage).setVisibility(View.VISIBLE);
        } else {
            statusView.showStatusText(R.drawable.ic_empty_state, message)
                    .setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onMessage(String message) {
    }

    /**
     * The filter getters return the stored ids, which are empty when "all" is selected.
     */
    @Override
    public String getAreaId() {
        return areaId;
    }

    @Override
    public String getCourseId() {
        return courseId;
    }

    @Override
    public String getTypeId() {
        return typeId;
    }

    @Override
    public String getYearId() {
        return yearId;
    }

    @Override
    public String getSearchKeyword() {
        // A null keyword is returned as an empty string.
        return searchKeyword == null ? "" : searchKeyword;
    }

    /**
     * Called by showOptionSheet with the confirmed option.
     */
    public interface OnOptionSelectedListener {
        void onOptionSelected(OptionItem item);
    }

    /**
     * Called by OptionAdapter with the tapped year and its adapter position.
     */
    public interface OnOptionClickListener {
        void onOptionClick(OptionItem item, int position);
    }

    /**
     * value is the id stored in the filter fields and compared for selection; label is the
     * displayed text.
     */
    public static class OptionItem {
        public String value;
        public String label;

        public OptionItem(String value, String label) {
            this.value = value;
            this.label = label;
        }
    }

    public final void onPaperItemClick(PaperListAdapter.PaperItem item, int position) {
        openPaper(item);
    }

    /**
     * Checks in this order: login, then the stored free-try count, then the preference flag
     * together with VIP status. A positive count opens the paper with isFree set and lowers the
     * stored count by one, so a count of 2 leaves 1. With no free tries, the flag set and a
     * missing or non-VIP user, the VIP dialog opens instead; otherwise the paper opens normally.
     */
    public final void openPaper(PaperListAdapter.PaperItem item) {
        if (!isLogin()) {
            gotoLogin();
            return;
        }
        int freeTryNumb = PrefsUtils.getInt2(this, "QUESTION_TRY_NUMB");
        if (freeTryNumb > 0) {
            launchActivityWithBundle(QuestionActivity.class,
                    new IntentBundleBuilder()
                            .putString("id", item.paperId)
                            .putBoolean("isFree", true)
                            .getBundle());
            PrefsUtils.putInt2(this, "QUESTION_TRY_NUMB", PrefsUtils.getInt2(this, "QUESTION_TRY_NUMB") - 1);
        } else if (PrefsUtils.getBoolean2(this, "PREFERENCE_OPEN_ADV")
                && (App.getUserEntity() == null || !App.getUserEntity().isVip())) {
            showVipDialog();
        } else {
            launchActivityWithBundle(QuestionActivity.class,
                    new IntentBundleBuilder().putString("id", item.paperId).getBundle());
        }
    }

    /**
     * Builds the dialog once and reuses it on later calls. Choice type 0 sends a logged-out user
     * to login and a logged-in user to the VIP page; other types do nothing here. Touching outside
     * does not close it.
     */
    public final void showVipDialog() {
        if (vipDialog == null) {
            vipDialog = new ImageChoiceDialog(this, R.style.AlertDialogStyle, new ImageChoiceDialog.ImageChoiceListener() {
                @Override
                public void onChoice(int type) {
                    if (type == 0) {
                        if (!isLogin()) {
                            gotoLogin();
                        } else gotoVip();
                    }
                }

                @Override
                public void onCancel() {
                    vipDialog.dismiss();
                }
            });
            vipDialog.setCanceledOnTouchOutside(false);
        }
        vipDialog.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the dialog, if it was ever created, as the activity is destroyed.
        if (null != vipDialog)
            vipDialog.cancel();
    }

    /**
     * An inner class so that binding can read yearId; it keeps its own copy of the items given to
     * setData.
     */
    public class OptionAdapter extends RecyclerView.Adapter<OptionAdapter.OptionViewHolder> {

        public final List<OptionItem> items = new ArrayList<>();
        public OnOptionClickListener clickListener;

        public void setData(List<OptionItem> newItems) {
            items.clear();
            if (newItems != null) {
                items.addAll(newItems);
            }
            notifyDataSetChanged();
        }

        public void setOnItemClickListener(OnOptionClickListener listener) {
            this.clickListener = listener;
        }

        @NonNull
        @Override
        public OptionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_option_capsule, parent, false);
            return new OptionViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull OptionViewHolder holder, int position) {
            OptionItem item = items.get(position);
            // Selection comes from yearId rather than being stored per item, so the "all" capsule
            // is highlighted while yearId is empty.
            boolean selected = item.value.equals(yearId);

            holder.labelView.setText(item.label);
            holder.labelView.setBackgroundResource(selected
                    ? R.drawable.bg_r50_primary
                    : R.drawable.bg_r50_light_gray);
            holder.labelView.setTextColor(selected
                    ? 0xFFFFFFFF
                    : ContextCompat.getColor(holder.itemView.getContext(), R.color.colorTextLight));

            holder.itemView.setOnClickListener(v -> {
                // The position is read when the click happens, because the bound position can be
                // out of date; NO_POSITION means the holder is no longer bound to an item, and the
                // click is ignored.
                int pos = holder.getBindingAdapterPosition();
                if (clickListener != null && pos != RecyclerView.NO_POSITION) {
                    clickListener.onOptionClick(items.get(pos), pos);
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public class OptionViewHolder extends RecyclerView.ViewHolder {
            public TextView labelView;

            public OptionViewHolder(@NonNull View itemView) {
                super(itemView);
                labelView = itemView.findViewById(R.id.tv_option);
            }
        }
    }
}
