/*
 * Shows a paged, searchable list of exam papers that four drop-down filters narrow: area, year,
 * paper type and subject. loadData finds the views, builds the filter grids and hooks up the
 * listeners, then asks the presenter for the filter menu and for page 1. The current filters and
 * keyword are held in string fields and exposed through the QuestionListView getters. Results come
 * back through onMenuLoaded, onPaperListLoaded and onLoadError. Every filter, search, refresh or
 * retry resets the shared page counter to 1, and only load-more advances it. Opening a paper is
 * gated by login, a stored trial count and a VIP check.
 */
package com.fenvorix.spk.ui.frag;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import dialog.DialogHolder;

import com.just.agentweb.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.umeng.analytics.MobclickAgent;
import com.fenvorix.spk.App;
import com.fenvorix.spk.adapter.PaperAreaAdapter;
import com.fenvorix.spk.adapter.PaperCourseAdapter;
import com.fenvorix.spk.adapter.PaperListAdapter;
import com.fenvorix.spk.adapter.PaperTypeAdapter;
import com.fenvorix.spk.base.BaseMvpFragment;
import com.fenvorix.spk.event.NetEvent;
import com.fenvorix.spk.login_mobile.LoginByPhoneActivity;
import com.fenvorix.spk.model.BaseModel;
import com.fenvorix.spk.model.BasePage;
import com.fenvorix.spk.model.PaperListModel;
import com.fenvorix.spk.model.PaperMenuListModel;
import com.fenvorix.spk.mvp.question.QuestionListPresenter;
import com.fenvorix.spk.ui.aty.QuestionActivity;
import com.fenvorix.spk.utils.BundleBuilder;
import com.fenvorix.spk.utils.SpUtils;
import com.fenvorix.spk.widget.DropDownMenu;
import com.fenvorix.spk.widget.RequestResultStatusView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import contract.QuestionListView;

import org.greenrobot.eventbus.Subscribe;

/**
 * 试题碎片
 */
public class QuestionFragment extends BaseMvpFragment<QuestionListPresenter> implements QuestionListView {

    // 筛选条件
    /**
     *  试卷类型
     */
    public String paperType = "";

    /**
     * 年份
     */
    public String year = "";

    /**
     * 地区
     */
    public String area = "";

    /**
     * 课程ID
     */
    public String courseId = "";

    /**
     * 关键词
     */
    public String keyword = "";


    /**
     * 顶部菜单
     */
    public DropDownMenu dropDownMenu;

    /**
     * 页签数组
     */
    public String[] tabTitles = {"地区", "年份", "试卷类型", "科目"};

    /**
     * 筛选视图
     */
    public List<View> filterViews = new ArrayList<>();

    /**
     * 地区适配器
     */
    public PaperAreaAdapter areaAdapter;

    /**
     * 年份适配器
     */
    public PaperAreaAdapter yearAdapter;

    /**
     * 卷子类型适配器
     */
    public PaperTypeAdapter typeAdapter;

    /**
     * 分科适配器
     */
    public PaperCourseAdapter courseAdapter;


    // 搜索框相关
    /**
     *  搜索框
     */
    public EditText searchEdit;

    /**
     * 清除按钮
     */
    public ImageView clearButton;

    /**
     * 搜索按钮
     */
    public TextView searchButton;


    // 试卷列表
    /**
     * 列表
     */
    public RecyclerView recyclerView;

    /**
     * 刷新布局
     */
    public SmartRefreshLayout refreshLayout;

    /**
     * 试卷列表适配器
     */
    public PaperListAdapter paperListAdapter;

    /**
     * 状态视图
     */
    public RequestResultStatusView statusView;

    /**
     * 试卷分页数据
     */
    public BasePage<PaperListModel> pageData;

    /**
     * 试卷页码
     */
    public int page = 1;

    /**
     * VIP Dialog
     */
    public Dialog vipDialog;



    /**
     * 显示VIP信息
     */
    private void showVipDialog() {
        // The dialog is built once on first use and then reused, so later calls only show it
        // again.
        if (vipDialog == null) {
            vipDialog = new DialogHolder(getContext(), com.fenvorix.spk.R.style.Dialog_FS, new DialogHolder.OnDialogListener() {
                @Override
                public void onItemClick(int position) {
                    // Only item 0 does anything. A logged-out user is sent to login, and a
                    // logged-in user is logged as a VIP event and then taken to the VIP page.
                    if (position == 0) {
                        if (!isLogin()){
                            gotoLogin();
                        } else {
                            MobclickAgent.onEvent(getContext(),"vip","试题-进入VIP页面");
                            gotoVip();
                        }
                    }
                }

                @Override
                public void onCancel() {
                    vipDialog.dismiss();
                }
            });
            // With outside taps disabled, the dialog closes only through onCancel.
            vipDialog.setCanceledOnTouchOutside(false);

        }
        vipDialog.show();
    }


    /**
     * 初始化视图
     */
    private void initViews() {
        searchEdit = rootView.findViewById(com.fenvorix.spk.R.id.search_edit);
        clearButton = rootView.findViewById(com.fenvorix.spk.R.id.clear_btn);
        searchButton = rootView.findViewById(com.fenvorix.spk.R.id.search_btn);
        recyclerView = rootView.findViewById(com.fenvorix.spk.R.id.recycler);
        refreshLayout = rootView.findViewById(com.fenvorix.spk.R.id.refresh_layout);
        statusView = rootView.findViewById(com.fenvorix.spk.R.id.status_view);
        dropDownMenu = rootView.findViewById(com.fenvorix.spk.R.id.filter_menu);
    }

    /**
     * 初始化试卷列表
     */
    private void initPaperList() {
        // Without an attached activity the adapter stays null, and later list callbacks rely on
        // their NullPointerException catch.
        if (getBaseActivity() == null){
            return;
        }
        paperListAdapter = new PaperListAdapter(new ArrayList<>());
        recyclerView.setLayoutManager(new LinearLayoutManager(getMContext()));
        recyclerView.setAdapter(paperListAdapter);
        // A tap on a paper goes to onPaperClick with its position and model.
        paperListAdapter.setOnItemClickListener(this::onPaperClick);
    }

    /**
     * 刷新
     */
    private void initRefresh(){
        // Pull-to-refresh reloads from page 1, and pull-up goes to the next page through the
        // shared page counter.
        refreshLayout.setOnRefreshListener(this::onRefresh);
        refreshLayout.setOnLoadMoreListener(this::onLoadMore);
    }

    /**
     * 初始化筛选菜单
     */
    public final void initFilterMenu(){

        // With no activity nothing is built, so the drop-down menu gets no tabs or panels.
        if (getActivity() == null){
            return;
        }

        // 地区
        areaAdapter = new PaperAreaAdapter(new ArrayList<>());
        // Each filter adapter starts empty and is filled later by onMenuLoaded. The four panels
        // are added to filterViews in the same order as tabTitles: area, year, type, subject.
        areaAdapter.setOnItemClickListener(this::onAreaSelected);
        RecyclerView areaRecyclerView = new RecyclerView(getActivity());
        areaRecyclerView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
        areaRecyclerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Each filter panel lays its options out in a three-column grid that fills the menu area.
        areaRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        areaRecyclerView.setAdapter(areaAdapter);
        filterViews.add(areaRecyclerView);

        // 年份
        yearAdapter = new PaperAreaAdapter(new ArrayList<>());
        // Year options are plain strings like the areas, so they reuse PaperAreaAdapter.
        yearAdapter.setOnItemClickListener(this::onYearSelected);
        RecyclerView yearRecyclerView = new RecyclerView(getActivity());
        yearRecyclerView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
        yearRecyclerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        yearRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        yearRecyclerView.setAdapter(yearAdapter);
        filterViews.add(yearRecyclerView);

        // 卷子类型
        typeAdapter = new PaperTypeAdapter(new ArrayList<>());
        typeAdapter.setOnItemClickListener(this::onPaperTypeSelected);
        RecyclerView typeRecyclerView = new RecyclerView(getActivity());
        typeRecyclerView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
        typeRecyclerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        typeRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        typeRecyclerView.setAdapter(typeAdapter);
        filterViews.add(typeRecyclerView);

        // 分科
        courseAdapter = new PaperCourseAdapter(new ArrayList<>());
        courseAdapter.setOnItemClickListener(this::onCourseSelected);
        RecyclerView courseRecyclerView = new RecyclerView(getActivity());
        courseRecyclerView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
        courseRecyclerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        courseRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        courseRecyclerView.setAdapter(courseAdapter);
        filterViews.add(courseRecyclerView);

        // A full-size (-1 is MATCH_PARENT), centred 20sp text view is handed to the menu as its
        // content view.
        TextView contentView = new TextView(getActivity());
        contentView.setLayoutParams(new ViewGroup.LayoutParams(-1,-1));
        contentView.setGravity(Gravity.CENTER);
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        // The titles and the four panels are passed together, so both lists must keep the same
        // order and length.
        dropDownMenu.setDropDownMenu(Arrays.asList(tabTitles),filterViews,contentView);
    }

    /**
     * 创建Presenter
     */
    @Override
    public QuestionListPresenter createPresenter() {
        return new QuestionListPresenter(this);
    }

    @Override
    public void onMessage(String msg) {

    }

    @Override
    public void loadData() {
        // initViews must run first because every later step dereferences the fields it sets. The
        // filter grids exist before the menu request, so onMenuLoaded has adapters to fill.
        initViews();
        initListeners();
        initFilterMenu();
        initRefresh();
        initPaperList();
        // The menu request fills the four filters, and the list request loads page 1 with the
        // default empty filters.
        if (getPresenter() != null){
            getPresenter().getPaperMenuList();
            getPresenter().getMenuList(1);
        }

    }

    /**
     * 隐藏键盘
     */
    public void hideKeyboard(){
        if (getBaseActivity() == null){
            return;
        }
        // 隐藏键盘
        InputMethodManager inputMethodManager = (InputMethodManager)getBaseActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // peekDecorView returns null if the window's decor has not been created yet, and then
        // there is no token to hide the keyboard from.
        View view = getBaseActivity().getWindow().peekDecorView();
        if (view != null) {
            IBinder bind = view.getWindowToken();
            inputMethodManager.hideSoftInputFromWindow(bind, 0);
        }
    }

    /**
     * 初始化监听
     */
    public final void initListeners(){
        // 清空搜索框
        clearButton.setOnClickListener(this::onClearSearch);

        // 点击搜索
        searchButton.setOnClickListener(this::onSearchClick);

        // 搜索输入框监听
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The keyword is updated on every edit, so the search button and the IME action
                // always use the current text.
                keyword = s.toString();
                if (!TextUtils.isEmpty(s.toString())){
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    // Clearing the box by hand reloads page 1 without a keyword. Typing text does
                    // not search until the user asks.
                    clearButton.setVisibility(View.INVISIBLE);
                    page = 1;
                    getPresenter().getMenuList(1);
                }
            }
        });

        // 监听键盘搜索
        searchEdit.setOnEditorActionListener(this::onSearchAction);
    }

    /**
     * 地区选择
     */
    public final void onAreaSelected(int position, String text){
        // Choosing "全部" clears the area filter to an empty string while the tab still shows "全部".
        // An empty option falls back to the tab's default title "地区".
        areaAdapter.setSelectedPosition(position);
        area = "全部".equals(text) ? "" : text;
        dropDownMenu.setTabText(TextUtils.isEmpty(text) ? tabTitles[0] : text);
        dropDownMenu.closeMenu();
        page = 1;
        getPresenter().getMenuList(1);
    }

    /**
     * 年份选择
     */
    public final void onYearSelected(int position, String text){
        // Same rule as for area. For example, tapping "2021" sets year to "2021" and the tab reads
        // "2021", and tapping "全部" sets year to "".
        yearAdapter.setSelectedPosition(position);
        year = "全部".equals(text) ? "" : text;
        dropDownMenu.setTabText(TextUtils.isEmpty(text) ? tabTitles[1] : text);
        dropDownMenu.closeMenu();
        page = 1;
        getPresenter().getMenuList(1);
    }

    /**
     * 卷子类型选择
     */
    public final void onPaperTypeSelected(int position, PaperMenuListModel.PaperTypeListBean paperTypeListBean){
        // The filter uses the bean's value, while the tab shows its label, or the title "试卷类型"
        // when the label is empty.
        typeAdapter.setSelectedPosition(position);
        paperType = paperTypeListBean.getValue();
        dropDownMenu.setTabText(TextUtils.isEmpty(paperTypeListBean.getLabel()) ? tabTitles[2] : paperTypeListBean.getLabel());
        dropDownMenu.closeMenu();
        page = 1;
        getPresenter().getMenuList(1);
    }

    /**
     * 科目选择
     */
    public final void onCourseSelected(int position, PaperMenuListModel.CourseListBean courseListBean){
        courseAdapter.setSelectedPosition(position);
        // The filter uses the course id, while the tab shows the course name, or "科目" when the
        // name is empty.
        courseId = courseListBean.getId();
        dropDownMenu.setTabText(TextUtils.isEmpty(courseListBean.getName()) ? tabTitles[3] : courseListBean.getName());
        dropDownMenu.closeMenu();
        page = 1;
        getPresenter().getMenuList(1);
    }


    /**
     * 试卷点击
     */
    public final void onPaperClick(int position, PaperListModel paperListModel){
        if (getActivity() == null){
            return;
        }
        // A logged-out user is sent to phone login and no paper is opened.
        if (!isLogin()) {
            LoginByPhoneActivity.start(getBaseActivity());
        } else {
            // A stored trial count above zero opens the paper with isFree set and then stores the
            // count minus one. For example, 3 opens a free paper and leaves 2, and at 0 the next
            // branch decides.
            if (SpUtils.getInt(getActivity(), "QUESTION_TRY_NUMB") > 0){
                MobclickAgent.onEvent(activity,"dati","真题-进入答题页面");
                getBaseActivity().startActivity(QuestionActivity.class, new BundleBuilder()
                        .putString("id",paperListModel.getId())
                        .putBoolean("isFree",true)
                        .build());

                SpUtils.putInt(getActivity(),"QUESTION_TRY_NUMB", SpUtils.getInt(getActivity(), "QUESTION_TRY_NUMB") - 1);
            } else {
                // With the advert preference on, a missing or non-VIP user gets the VIP dialog.
                // Otherwise the paper opens without the isFree flag.
                if (SpUtils.getBoolean(getActivity(), "PREFERENCE_OPEN_ADV") && (App.getUser() == null || !App.getUser().isVip())) {
                    showVipDialog();
                } else {
                    MobclickAgent.onEvent(activity,"dati","真题-进入答题页面");
                    getBaseActivity().startActivity(QuestionActivity.class, new BundleBuilder()
                            .putString("id",paperListModel.getId())
                            .build());
                }
            }

        }
    }


    /**
     * These five getters hand the current filter state to the view interface. An empty string
     * means that filter is not applied.
     */
    @Override
    public String getPaperType() {
        return paperType;
    }

    @Override
    public String getYear() {
        return year;
    }

    @Override
    public String getArea() {
        return area;
    }

    @Override
    public String getCourseId() {
        return courseId;
    }

    @Override
    public String getKeyword() {
        return keyword;
    }

    /**
     * 刷新
     */
    public final void onRefresh(RefreshLayout refreshLayout){
        // A refresh always starts again from page 1 with the current filters.
        page = 1;
        getPresenter().getMenuList(1);
    }

    /**
     * 加载更多
     */
    public final void onLoadMore(RefreshLayout refreshLayout){
        // The counter is advanced before the request. If the request fails, onLoadError steps it
        // back, so a second pull asks for the same page again: page 2 fails, the counter returns
        // to 1, and the next pull asks for 2.
        page ++;
        getPresenter().getMenuList(page);
    }

    /**
     * 清空搜索框
     */
    public final void onClearSearch(View view){
        // Setting empty text also fires the TextWatcher, which clears keyword and hides the clear
        // button.
        searchEdit.setText("");
        searchEdit.setHint("搜索");
        page = 1;
        getPresenter().getMenuList(1);
    }


    /**
     *  点击搜索
     */
    public final void onSearchClick(View view){
        // Checks the keyword field rather than the EditText. The TextWatcher keeps the two equal.
        if (TextUtils.isEmpty(keyword)) {
            showToast("请输入搜索关键字");
        } else {
            page = 1;
            getPresenter().getMenuList(1);
        }
    }

    /**
     * 键盘搜索
     */
    public final boolean onSearchAction(TextView textView, int actionId, KeyEvent event){
        // Reacts to the IME send action or to an Enter key event. Returning true consumes the
        // event even when only the toast is shown, and returning false leaves other actions to the
        // default handling.
        if (actionId == EditorInfo.IME_ACTION_SEND || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)  )
        {
            // 搜索
            if (TextUtils.isEmpty(keyword)) {
                showToast("请输入搜索关键字");
            } else {
                hideKeyboard();
                page = 1;
                getPresenter().getMenuList(1);
            }
            return true;
        }
        return false;
    }




    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void onMenuLoaded(BaseModel<PaperMenuListModel> data) {
        // With no menu data the filters keep their previous options.
        PaperMenuListModel menuListModel = data.getData();
        if (menuListModel == null) {
            return;
        }

        // 地区
        if (menuListModel.getAreaList() != null) {
            // The first element of the area list is one comma-separated string. It is split, "全部"
            // is appended, and that last entry is selected. For example, "北京,上海" becomes [北京, 上海,
            // 全部] with position 2 selected.
            areaAdapter.getData().clear();
            areaAdapter.getData().addAll(splitToList((String) menuListModel.getAreaList().get(0)));
            areaAdapter.getData().add("全部");
            areaAdapter.notifyDataSetChanged();
            areaAdapter.setSelectedPosition(areaAdapter.getData().size() -1);
        }

        // 年份
        if (menuListModel.getYearList() != null) {
            yearAdapter.getData().clear();
            yearAdapter.getData().addAll(splitToList((String) menuListModel.getYearList().get(0)));
            yearAdapter.getData().add("全部");
            yearAdapter.notifyDataSetChanged();
            yearAdapter.setSelectedPosition(yearAdapter.getData().size() -1);
        }

        // 卷子类型
        if (menuListModel.getPaperTypeList() != null) {
            typeAdapter.getData().clear();
            // Server paper types are followed by a placeholder that has only its label set to
            // "全部", and that placeholder starts out selected.
            typeAdapter.getData().addAll(menuListModel.getPaperTypeList());
            PaperMenuListModel.PaperTypeListBean placeholder = new PaperMenuListModel.PaperTypeListBean();
            placeholder.setLabel("全部");
            typeAdapter.getData().add(placeholder);
            typeAdapter.notifyDataSetChanged();
            typeAdapter.setSelectedPosition(typeAdapter.getData().size() -1);
        }

        // 科目
        if (menuListModel.getCourseList() != null) {
            courseAdapter.getData().clear();
            // Subjects follow the same pattern, with a placeholder whose only field set is the
            // name "全部".
            courseAdapter.getData().addAll(menuListModel.getCourseList());
            PaperMenuListModel.CourseListBean placeholder = new PaperMenuListModel.CourseListBean();
            placeholder.setName("全部");
            courseAdapter.getData().add(placeholder);
            courseAdapter.notifyDataSetChanged();
            courseAdapter.setSelectedPosition(courseAdapter.getData().size() -1);
        }


    }

    /**
     * 拆分数据
     */
    public static List<String> splitToList(String data) {
        List<String> result;
        // With a comma, the string is split into a fixed-size list: "2020,2021" gives [2020,
        // 2021], and String.split drops trailing empty pieces, so "a,b," gives [a, b]. With no
        // comma, the whole string becomes the single entry.
        if (data.contains(",")) {
            String[] arr = data.split(",");
            result = Arrays.asList(arr);
        } else {
            result = new ArrayList<>();
            result.add(data);
        }
        return result;
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void onPaperListLoaded(BaseModel<BasePage<PaperListModel>> paperListBean) {
        try {
            statusView.setVisibility(View.GONE);
            pageData = paperListBean.getData();

            // isLoading tells a load-more result, which is appended, apart from a refresh or
            // filter result, which replaces the list.
            if (refreshLayout.isLoading()) {
                paperListAdapter.getData().addAll(pageData.getList());
                paperListAdapter.notifyDataSetChanged();
                refreshLayout.finishLoadMore();
            } else {
                refreshLayout.finishRefresh();
                paperListAdapter.getData().clear();
                paperListAdapter.getData().addAll(pageData.getList());
                paperListAdapter.notifyDataSetChanged();
            }
        } catch (NullPointerException e) {
            Log.e("SPK_REC","variable not attached");
        }
    }

    @Override
    public void onLoadError(String msg) {
        try {
            // A failed load-more steps the page back and marks the load as failed, and the rows
            // already shown are kept.
            if (refreshLayout.isLoading()) {
                page--;
                refreshLayout.finishLoadMore(false);
            } else {
                // A failed refresh or filter load empties the list and shows the status view. An
                // empty-data message and a no-network message each get a view with a retry, and
                // any other message is shown with the error image.
                refreshLayout.finishRefresh();
                statusView.setVisibility(View.VISIBLE);
                paperListAdapter.getData().clear();
                paperListAdapter.notifyDataSetChanged();
                if ("com.fenvorix.spk.DATA_EMPTY".equals(msg)) {
                    statusView.showEmpty(this::reloadOnEmpty).setVisibility(View.VISIBLE);
                } else if ("com.fenvorix.spk.NO_NET".equals(msg)) {
                    statusView.showNoNet(this::reloadOnNoNet).setVisibility(View.VISIBLE);
                } else {
                    statusView.showError(com.fenvorix.spk.R.drawable.main_ic_error, msg).setVisibility(View.VISIBLE);
                }
            }
        } catch (NullPointerException e) {
            Log.e("SPK_REC","variable not attached");
        }
    }

    /**
     * 数据空重新加载
     */
    public final void reloadOnEmpty(){
        // Both retry paths reload page 1 with whatever filters and keyword are currently set.
        page = 1;
        getPresenter().getMenuList(1);
    }

    /**
     * 网络错误重新加载
     */
    public final void reloadOnNoNet(){
        page = 1;
        getPresenter().getMenuList(1);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cancels the VIP dialog if it was ever created.
        if (vipDialog != null){
            vipDialog.cancel();
        }

        // Filter panels, page data, titles and adapters are dropped here. After this, a late list
        // callback hits nulls and ends in its NullPointerException catch.
        if (filterViews != null) {
            filterViews.clear();
            filterViews = null;
        }

        // 试卷分页数据
        pageData = null;

        tabTitles = null;

        paperListAdapter = null;
        areaAdapter = null;
        yearAdapter = null;
        typeAdapter = null;
        courseAdapter = null;

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * A NetEvent reloads both the filter menu and page 1 of the list with the current filters.
     */
    @Subscribe
    public void onNet(NetEvent netEvent){
        // 获取试卷列表菜单
        getPresenter().getPaperMenuList();
        page = 1;
        getPresenter().getMenuList(1);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pause and resume mark this page's start and end for Umeng under the name
        // "QuestionFragment".
        MobclickAgent.onPageEnd("QuestionFragment");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("QuestionFragment");
    }

    @Override
    public int getLayoutId() {
        return com.fenvorix.spk.R.layout.question_fragment;
    }
}
