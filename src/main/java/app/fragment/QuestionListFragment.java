/*
 * Lists exam papers under four drop-down filters (area, year, paper type, course) plus a keyword
 * search, with pull-to-refresh and load-more paging. The current filter and keyword values are
 * kept in fields exposed through the QuestionListView getters, and every change follows the same
 * pattern: update the field, reset pageNum to 1, and call getMenuList(1). onPaperMenuLoaded fills
 * the four filter adapters and appends a preselected "全部" (all) entry to each. onPaperListLoaded
 * replaces or appends rows depending on whether a load-more is in progress, and onPaperListError
 * rolls back paging or shows a status view. Opening a paper checks login, then a stored free-trial
 * counter, then an ad flag and VIP status. A NetEvent reloads both the menu and the first page.
 */
package app.fragment;

import androidx.core.content.ContextCompat;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvorix.spk.adapter.PaperAreaAdapter;
import com.fenvorix.spk.adapter.PaperCourseAdapter;
import com.fenvorix.spk.adapter.PaperTypeAdapter;
import com.fenvorix.spk.adapter.PaperListAdapter;
import app.dialog.ImageChoiceDialog;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.umeng.analytics.MobclickAgent;
import com.fenvorix.spk.App;
import com.fenvorix.spk.R;
import com.fenvorix.spk.base.PresenterFragment;
import com.fenvorix.spk.event.NetEvent;
import com.fenvorix.spk.model.BaseModel;
import com.fenvorix.spk.model.BasePage;
import com.fenvorix.spk.model.PaperListModel;
import com.fenvorix.spk.model.PaperMenuListModel;
import com.fenvorix.spk.mvp.question.QuestionListPresenter;
import com.fenvorix.spk.ui.aty.QuestionActivity;
import com.fenvorix.spk.utils.IntentBundleBuilder;
import com.fenvorix.spk.utils.PrefsUtils;
import com.fenvorix.spk.widget.DropDownMenu;
import com.fenvorix.spk.widget.RequestResultStatusView;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import question.QuestionListView;

public class QuestionListFragment extends PresenterFragment<QuestionListPresenter> implements QuestionListView {

    /**
     * Created on the first showVipDialog call and reused afterwards; onDestroy cancels it.
     */
    private Dialog vipDialog;
    private EditText searchEdit;
    private ImageView clearButton;
    private TextView titleView;
    private RecyclerView questionList;
    private SmartRefreshLayout refreshLayout;
    private RequestResultStatusView statusView;
    private DropDownMenu dropDownMenu;
    /**
     * An empty string means no filter; choosing the "全部" entry maps back to empty.
     */
    private String paperType = "";
    private String year = "";
    private String area = "";
    private String courseId = "";
    private String keyword = "";

    /**
     * Tab titles indexed 0 area, 1 year, 2 paper type, 3 course; the selection handlers use these
     * indexes to restore a title, and the order must match the order views are added to
     * filterViews.
     */
    private String[] filterTitles = {"地区", "年份", "试卷类型", "科目"};
    private List<View> filterViews = new ArrayList<>();
    private PaperListAdapter questionAdapter;
    /**
     * Page to request next: reset to 1 for every new query, raised on load-more, and lowered again
     * if that load-more fails.
     */
    private int pageNum = 1;
    private BasePage<PaperListModel> questionPage;
    /**
     * Area and year both use PaperAreaAdapter because both are plain string lists.
     */
    private PaperAreaAdapter areaAdapter, yearAdapter;
    private PaperTypeAdapter paperTypeAdapter;
    private PaperCourseAdapter courseAdapter;

    /**
     * 把后台返回的地区和年份转换成集合
     *
     */
    private static List<String> splitToList(String origin) {
        // A null input gives an empty list, a comma-separated value is split into parts ("A,B"
        // gives A and B), and a value without commas becomes a one-element list.
        return origin == null ? new ArrayList<>() :
                (origin.contains(",") ? Arrays.asList(origin.split(",")) : new ArrayList<String>() {{
                    add(origin);
                }});
    }

    private void showVipDialog() {
        // The dialog and its listener are built once; later calls only show it again.
        if (vipDialog == null) {
            vipDialog = new ImageChoiceDialog(getContext(), R.style.popUpDialog,
                    new ImageChoiceDialog.ImageChoiceListener() {
                        @Override
                        public void onChoice(int index) {
                            // Only choice 0 acts; other indexes leave the dialog as it is.
                            if (index == 0) {
                                // A logged-out user is sent to login instead of the VIP page.
                                if (!isLogin()) {
                                    gotoLogin();
                                    return;
                                }
                                //友盟点击事件统计
                                MobclickAgent.onEvent(getContext(), "vip", "试题-进入VIP页面");
                                gotoVip();
                            }
                        }

                        @Override
                        public void onCancel() {
                            vipDialog.dismiss();
                        }
                    });
            // Touches outside the dialog do not dismiss it, so it closes through its own cancel
            // callback.
            vipDialog.setCanceledOnTouchOutside(false);
        }
        vipDialog.show();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_tab_question;
    }

    @Override
    public void loadData() {
        // Views must be found before the listeners, menus and list are set up, since each of those
        // dereferences them.
        findViews();
        initListeners();
        initFilterMenu();
        initRefreshLayout();
        initQuestionList();

        // 请求试题筛选菜单
        if (getPresenter() != null) {
            // The menu and page 1 are requested together, so the first list request uses the
            // initial empty filters.
            getPresenter().getPaperMenuList();
            // 请求试题列表
            getPresenter().getMenuList(1);

        }
    }

    private void findViews() {
        searchEdit = rootView.findViewById(R.id.et_keyword);
        clearButton = rootView.findViewById(R.id.close_iv);
        titleView = rootView.findViewById(R.id.title_tv);
        questionList = rootView.findViewById(R.id.recycler_view);
        refreshLayout = rootView.findViewById(R.id.smartRefreshLayout);
        statusView = rootView.findViewById(R.id.statusView);
        dropDownMenu = rootView.findViewById(R.id.dro_menu);
    }

    private void initListeners() {

        clearButton.setOnClickListener(this::onClearClick);
        titleView.setOnClickListener(this::onSearchClick);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // keyword follows every edit, but a search only runs on the title tap or editor
                // action; clearing the text is the exception and reloads at once.
                keyword = editable.toString();
                if (!TextUtils.isEmpty(editable.toString())) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.INVISIBLE);
                    pageNum = 1;
                    getPresenter().getMenuList(1);
                }
            }
        });

        // Action id 4 is EditorInfo.IME_ACTION_SEND and key code 66 is KeyEvent.KEYCODE_ENTER.
        // Both trigger the same search.
        searchEdit.setOnEditorActionListener(this::onEditorAction);
    }

    private void initRefreshLayout() {
        refreshLayout.setOnRefreshListener(this::onRefresh);
        refreshLayout.setOnLoadMoreListener(this::onLoadMore);
    }

    private void initQuestionList() {

        // Without a host activity the list adapter is never created.
        if (getBaseActivity() == null) return;
        questionAdapter = new PaperListAdapter(new ArrayList<>());

        questionList.setLayoutManager(new LinearLayoutManager(getMContext()));
        questionList.setAdapter(questionAdapter);
        questionAdapter.setOnItemClickListener(this::onQuestionClick);
    }

    private void initFilterMenu() {

        // When detached, no filter menus are built and the four filter adapters stay null.
        if (getActivity() == null) return;

        // region Area filter.
        areaAdapter = new PaperAreaAdapter(new ArrayList<>());
        areaAdapter.setOnItemClickListener(this::onRegionSelected);

        RecyclerView region = new RecyclerView(getActivity());
        region.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
        region.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Each filter panel is a white, full-size, three-column grid; the year, paper type and
        // course panels below are built the same way.
        region.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        region.setAdapter(areaAdapter);
        filterViews.add(region);
        // endregion

        // region Year filter.
        yearAdapter = new PaperAreaAdapter(new ArrayList<>());
        yearAdapter.setOnItemClickListener(this::onYearSelected);

        RecyclerView year = new RecyclerView(getActivity());
        year.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
        year.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        year.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        year.setAdapter(yearAdapter);
        filterViews.add(year);
        // endregion

        // region PaperType filter.
        paperTypeAdapter = new PaperTypeAdapter(new ArrayList<>());
        paperTypeAdapter.setOnItemClickListener(this::onPaperTypeSelected);

        RecyclerView paperType = new RecyclerView(getActivity());
        paperType.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
        paperType.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        paperType.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        paperType.setAdapter(paperTypeAdapter);
        filterViews.add(paperType);
        // endregion

        // region Course filter.
        courseAdapter = new PaperCourseAdapter(new ArrayList<>());
        courseAdapter.setOnItemClickListener(this::onCourseSelected);

        RecyclerView course = new RecyclerView(getActivity());
        course.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
        course.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        course.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        course.setAdapter(courseAdapter);
        filterViews.add(course);
        // endregion

        TextView contentView = new TextView(getActivity());
        // A blank centred 20sp TextView is handed to setupMenu as its content view.
        contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        contentView.setGravity(Gravity.CENTER);
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);

        // Titles and filter views are paired by index, so both lists must keep the same order.
        dropDownMenu.setupMenu(Arrays.asList(filterTitles), filterViews, contentView);
    }

    private void onYearSelected(int its, String year) {

        yearAdapter.setSelectedPosition(its);
        // "全部" clears the year filter, but the tab shows the raw label, so choosing it displays
        // "全部"; the default title returns only for an empty label.
        this.year = "全部".equals(year) ? "" : year;
        dropDownMenu.setTabText(TextUtils.isEmpty(year) ? filterTitles[1] : year);
        dropDownMenu.closeMenu();
        pageNum = 1;
        getPresenter().getMenuList(1);
    }

    private void onRegionSelected(int its, String area) {

        areaAdapter.setSelectedPosition(its);
        // Same mapping as the year handler, with title index 0.
        this.area = "全部".equals(area) ? "" : area;
        dropDownMenu.setTabText(TextUtils.isEmpty(area) ? filterTitles[0] : area);
        dropDownMenu.closeMenu();
        pageNum = 1;
        getPresenter().getMenuList(1);
    }

    private void onPaperTypeSelected(int its, PaperMenuListModel.PaperTypeListBean paper) {

        paperTypeAdapter.setSelectedPosition(its);
        // The value is taken straight from the bean; the "全部" entry built in onPaperMenuLoaded has
        // only its label set.
        paperType = paper.getValue();
        dropDownMenu.setTabText(TextUtils.isEmpty(paper.getLabel()) ? filterTitles[2] : paper.getLabel());
        dropDownMenu.closeMenu();
        pageNum = 1;
        getPresenter().getMenuList(1);
    }

    private void onCourseSelected(int its, PaperMenuListModel.CourseListBean course) {

        courseAdapter.setSelectedPosition(its);
        // The course id is taken as given; the "全部" course entry is built with only a name.
        courseId = course.getId();
        dropDownMenu.setTabText(TextUtils.isEmpty(course.getName()) ? filterTitles[3] : course.getName());
        dropDownMenu.closeMenu();
        pageNum = 1;
        getPresenter().getMenuList(1);
    }

    private void onQuestionClick(int position, PaperListModel questionBean) {
        if (getActivity() == null) {
            return;
        }

        if (!isLogin()) {//未登录

            gotoLogin();
        } else {

            // Stored free-trial count: with 3 left a tap opens the paper marked isFree and stores
            // 2, and at 0 the ad and VIP check below decides.
            int value = PrefsUtils.getInt2(getActivity(), "QUESTION_TRY_NUMB");
            if (value > 0) {//免费体验
                //友盟点击事件统计
                MobclickAgent.onEvent(activity, "dati", "真题-进入答题页面");
                getBaseActivity().launchActivityWithBundle(QuestionActivity.class, new IntentBundleBuilder()
                        .putString("id", questionBean.getId())
                        .putBoolean("isFree", true)
                        .getBundle());
                // The counter is lowered only after the launch call for a free open.
                PrefsUtils.putInt2(getActivity(), "QUESTION_TRY_NUMB", value - 1);

            } else {//非免费体验

                boolean openadv = PrefsUtils.getBoolean2(getActivity(), "PREFERENCE_OPEN_ADV");
                // Non-VIP users are stopped only while the ad flag is on; with it off, any
                // logged-in user opens the paper without the isFree flag.
                if (openadv && (App.getUserEntity() == null || !App.getUserEntity().isVip())) {//是否开启广告，但是不是vip浏览权限
                    showVipDialog();
                } else {//进入答题页面

                    //友盟点击事件统计
                    MobclickAgent.onEvent(activity, "dati", "真题-进入答题页面");
                    getBaseActivity().launchActivityWithBundle(QuestionActivity.class,
                            new IntentBundleBuilder()
                                    .putString("id", questionBean.getId())
                                    .getBundle());
                }
            }
        }
    }

    private void onRefresh(RefreshLayout refreshLayout) {

        // Refresh always restarts at page 1 with the current filters and keyword.
        pageNum = 1;
        // 请求试题列表
        getPresenter().getMenuList(1);
    }

    private void onLoadMore(RefreshLayout refreshLayout) {

        // The page is raised before the request, so 2 becomes 3; if that request fails,
        // onPaperListError lowers it back to 2.
        pageNum++;
        // 请求试题列表
        getPresenter().getMenuList(pageNum);
    }

    private void onClearClick(View view) {
        searchEdit.setText("");
        // Restores the search hint after the text is cleared.
        searchEdit.setHint(R.string.search_question_keyword_hint);
        pageNum = 1;
        // 请求试题列表
        getPresenter().getMenuList(1);
    }

    private void onSearchClick(View view) {
        // Uses the keyword kept by the text watcher, so an empty box shows a prompt instead of
        // searching.
        if (TextUtils.isEmpty(keyword)) {
            showToast(R.string.please_input_search_keyword);
        } else {
            pageNum = 1;
            // 请求试题列表
            getPresenter().getMenuList(1);
        }
    }

    private boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {

        // The keyEvent null check matters because a soft-keyboard action can arrive with no key
        // event.
        if (actionId == 4 || (keyEvent != null && keyEvent.getKeyCode() == 66)) {
            if (TextUtils.isEmpty(keyword)) {
                showToast(R.string.please_input_search_keyword);
            } else {
                hideKeyboard();
                pageNum = 1;
                // 请求试题列表
                getPresenter().getMenuList(1);
            }
            // Returning true consumes both triggers, even when the keyword is empty; other actions
            // return false and keep their default handling.
            return true;
        }
        return false;
    }


    /**
     * Retry callback for the no-network status view set in onPaperListError.
     */
    private void retryNoNet() {
        pageNum = 1;
        // 请求试题列表
        getPresenter().getMenuList(1);
    }

    /**
     * Retry callback for the empty-data status view set in onPaperListError.
     */
    private void retryEmptyData() {
        pageNum = 1;
        // 请求试题列表
        getPresenter().getMenuList(1);
    }

    public void hideKeyboard() {
        if (getBaseActivity() == null) return;
        InputMethodManager imm =
                (InputMethodManager) getBaseActivity()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
        // peekDecorView can return null before the window has a decor view; then nothing is
        // hidden.
        View view = getBaseActivity().getWindow().peekDecorView();
        if (view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void onPause() {
        //统计试题栏目浏览
        super.onPause();
        // Ends the "QuestionFragment" page timing started in onResume.
        MobclickAgent.onPageEnd("QuestionFragment");
    }

    @Override
    public void onResume() {
        //统计试题栏目浏览
        super.onResume();
        // Starts page timing; paired with onPageEnd in onPause under the same name.
        MobclickAgent.onPageStart("QuestionFragment");
    }

    /**
     * An EventBus subscriber: a NetEvent resets paging and reloads both the filter menu and page
     * 1.
     */
    @Subscribe
    public void onNet(final NetEvent netEvent) {
        pageNum = 1;
        getPresenter().getPaperMenuList();
        getPresenter().getMenuList(1);
    }

    /**
     * These getters expose the current filters and keyword to the presenter, which was built with
     * this view.
     */
    @Override
    public String getArea() {
        return area;
    }

    @Override
    public String getPaperType() {
        return paperType;
    }

    @Override
    public String getYear() {
        return year;
    }

    @Override
    public String getCourseId() {
        return courseId;
    }

    @Override
    public String getKeyword() {
        return keyword;
    }

    @Override
    public void onPaperMenuLoaded(BaseModel<PaperMenuListModel> model) {

        // Null data leaves all four menus unchanged.
        PaperMenuListModel menuList = model.getData();
        if (menuList == null) {
            return;
        }
        if (menuList.getAreaList() != null && !menuList.getAreaList().isEmpty()) {
            areaAdapter.getData().clear();
            // Only the first element is used, as one comma-joined string; "A,B" becomes A, B, 全部,
            // and the appended 全部 at the last index starts selected.
            areaAdapter.getData().addAll(splitToList(menuList.getAreaList().get(0)));
            areaAdapter.getData().add("全部");
            areaAdapter.notifyDataSetChanged();
            areaAdapter.setSelectedPosition(areaAdapter.getData().size() - 1);
        }

        if (menuList.getYearList() != null && !menuList.getYearList().isEmpty()) {

            yearAdapter.getData().clear();
            yearAdapter.getData().addAll(splitToList(menuList.getYearList().get(0)));
            yearAdapter.getData().add("全部");
            yearAdapter.notifyDataSetChanged();
            yearAdapter.setSelectedPosition(yearAdapter.getData().size() - 1);
        }

        // Paper types and courses are copied as they are, and a 全部 entry is appended whenever the
        // list is non-null, even if it is empty.
        if (menuList.getPaperTypeList() != null) {

            paperTypeAdapter.getData().clear();
            paperTypeAdapter.getData().addAll(menuList.getPaperTypeList());
            PaperMenuListModel.PaperTypeListBean all = new PaperMenuListModel.PaperTypeListBean();
            all.setLabel("全部");
            paperTypeAdapter.getData().add(all);
            paperTypeAdapter.notifyDataSetChanged();
            paperTypeAdapter.setSelectedPosition(paperTypeAdapter.getData().size() - 1);
        }

        if (menuList.getCourseList() != null) {

            courseAdapter.getData().clear();
            courseAdapter.getData().addAll(menuList.getCourseList());
            PaperMenuListModel.CourseListBean all = new PaperMenuListModel.CourseListBean();
            all.setName("全部");
            courseAdapter.getData().add(all);
            courseAdapter.notifyDataSetChanged();
            courseAdapter.setSelectedPosition(courseAdapter.getData().size() - 1);
        }
    }

    @Override
    public void onPaperListLoaded(BaseModel<BasePage<PaperListModel>> model) {
        try {
            // A successful response hides any earlier empty or error status.
            statusView.setVisibility(View.GONE);
            questionPage = model.getData();

            // During load-more the page is appended; every other response, such as a refresh, a
            // filter change or the first load, replaces the rows.
            if (refreshLayout.isLoading()) {
                questionAdapter.getData().addAll(questionPage.getList());
                questionAdapter.notifyDataSetChanged();
                refreshLayout.finishLoadMore();
            } else {
                refreshLayout.finishRefresh();
                questionAdapter.getData().clear();
                questionAdapter.getData().addAll(questionPage.getList());
                questionAdapter.notifyDataSetChanged();
            }

        } catch (NullPointerException e) {
            // Reached when the page data or a view or adapter is null, for example after onDestroy
            // has released the adapters; the response is dropped.
            Log.e("SPK_REC", "variable not attached");
        }
    }

    @Override
    public void onPaperListError(String errorMsg) {
        try {
            // A failed load-more keeps the shown rows, moves pageNum back, and finishes the
            // load-more with false.
            if (refreshLayout.isLoading()) {
                pageNum--;
                refreshLayout.finishLoadMore(false);
            } else {
                // Any other failure clears the list and shows the status view: empty data and no
                // network get retry handlers, and other messages are shown as text with the fail
                // icon.
                refreshLayout.finishRefresh();
                statusView.setVisibility(View.VISIBLE);
                questionAdapter.getData().clear();
                questionAdapter.notifyDataSetChanged();

                if ("com.fenvorix.spk.DATA_EMPTY".equals(errorMsg))
                    statusView.showEmptyWithRetry(this::retryEmptyData).setVisibility(View.VISIBLE);
                else if ("com.fenvorix.spk.NO_NET".equals(errorMsg))
                    statusView.showErrorWithRetry(this::retryNoNet).setVisibility(View.VISIBLE);
                else statusView.showStatusText(R.drawable.ic_load_fail, errorMsg).setVisibility(View.VISIBLE);
            }
        } catch (NullPointerException e) {
            Log.e("SPK_REC", "variable not attached");
        }
    }

    /**
     * Text results are not used by this screen.
     */
    @Override
    public void onTextLoaded(String ignored) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the dialog and the adapters and lists; later presenter callbacks that reach the
        // nulled adapters end in the NullPointerException catches above.
        if (vipDialog != null) vipDialog.cancel();
        if (filterViews != null) {
            filterViews.clear();
            filterViews = null;
        }
        questionPage = null;
        filterTitles = null;
        questionAdapter = null;
        areaAdapter = null;
        yearAdapter = null;
        paperTypeAdapter = null;
        courseAdapter = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public QuestionListPresenter createPresenter() {
        // The presenter is bound to this fragment as its QuestionListView.
        return new QuestionListPresenter(this);
    }
}
