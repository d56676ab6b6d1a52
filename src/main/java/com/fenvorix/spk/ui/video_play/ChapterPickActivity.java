/*
 * Shows a landscape, full-screen picker for the lessons and sections of one textbook, and lets the
 * user switch to another textbook through a filter panel. The intent must carry a textbook id; it
 * may also carry a section to open and the starting stage, grade, subject and version filter ids.
 * After an auth check the presenter is asked for the course detail, and its callbacks fill the
 * lesson tree, the filter rows and the shared authRequest. Picking a leaf lesson shows one cover
 * tile, and tapping that tile runs user authorization before the video screen or the VIP page
 * opens. filterParams, textbookId and authRequest are the shared state that the click handlers and
 * presenter callbacks read and update.
 */
package com.fenvorix.spk.ui.video_play;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.CourseListAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.fenvorix.spk.App;
import com.fenvorix.spk.R;
import com.fenvorix.spk.base.BaseMvpActivity;
import com.fenvorix.spk.gankao.model.local.SectionModel;
import com.fenvorix.spk.gankao.model.request.UserAuthorizationReq;
import com.fenvorix.spk.gankao.model.response.CourseDetailModel;
import com.fenvorix.spk.gankao.model.response.CoursesModel;
import com.fenvorix.spk.gankao.model.response.GradesModel;
import com.fenvorix.spk.gankao.model.response.LessonsAndSectionModel;
import com.fenvorix.spk.gankao.model.response.UserAuthorizationModel;
import com.fenvorix.spk.gankao.model.response.VerGuideModel;
import com.fenvorix.spk.gankao.mvp.course_detail.CourseDetailPresenter;
import com.fenvorix.spk.gankao.mvp.course_detail.CourseDetailView;
import com.fenvorix.spk.holder.KmHolder;
import com.fenvorix.spk.holder.NianjHolder;
import com.fenvorix.spk.holder.XduanHolder;
import com.fenvorix.spk.holder.XduanTitleHolder;
import com.fenvorix.spk.holder.XkwKbHolder;
import com.fenvorix.spk.holder.XkwVerHolder;
import com.fenvorix.spk.model.UserEntity;
import com.fenvorix.spk.ui.aty.MainActivity;
import com.fenvorix.spk.ui.aty.VipActivity;
import com.fenvorix.spk.utils.DensityUtils;
import com.fenvorix.spk.widget.transform.CornerTransform;
import com.fenvorix.spk.widget.transform.GridSpacingItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.listener.ItemClickListener;

import gankao.GanKaoAuthManager;

import toast.ToastUtils;

/**
 * 选集页面
 */
public class ChapterPickActivity extends BaseMvpActivity<CourseDetailPresenter> implements CourseDetailView {
    /**
     * Textbook title shown in the top bar.
     */
    private TextView titleView;
    /**
     * Chains ten adapters in filterView as title/row pairs in a fixed order: stage, grade,
     * subject, version, textbook. Clearing a title adapter's data hides that heading without
     * touching the others.
     */
    private ConcatAdapter concatAdapter;
    /**
     * Flattened, visible form of the lesson tree. Expanded children sit directly after their
     * parent with level set to parent level plus one, so an index here is also the adapter
     * position in lessonsView.
     */
    private List<LessonsAndSectionModel> lessons;//二级列表数据源
    /**
     * Holds at most one SectionModel: every leaf selection clears it and adds the newly chosen
     * section, which becomes the single cover tile.
     */
    private List<SectionModel> sections;//三级列表完整数据源
    /**
     * Full grade list from the criteria callback; each grade carries its own subject list.
     * refreshGradeAndSubjects shows only the grades in the current stage's id range.
     */
    private List<GradesModel> grades;//年级列表
    private RecyclerView filterView;//筛选项
    private RecyclerView lessonsView;//课次列表
    private TextView sectionNameView;
    private RecyclerView sectionsView;//展示区域的三级列表
    private CommonAdapter<LessonsAndSectionModel> lessonAdapter;
    private CommonAdapter<SectionModel> sectionAdapter;
    private CourseListAdapter<String> stageTitleAdapter;//学段标题
    private CourseListAdapter<List<GradesModel>> stageAdapter;//学段
    private CourseListAdapter<String> gradeTitleAdapter;//年级标题
    private CourseListAdapter<List<GradesModel>> gradeAdapter;//年级适配器
    private CourseListAdapter<String> subjectTitleAdapter;//科目标题适配器
    private CourseListAdapter<List<GradesModel>> subjectAdapter;//科目适配器
    private CourseListAdapter<String> versionTitleAdapter;//版本标题适配器
    private CourseListAdapter<List<VerGuideModel>> versionAdapter;//版本适配器
    private CourseListAdapter<String> textbookTitleAdapter;//教材标题适配器
    private CourseListAdapter<List<CoursesModel>> courseAdapter;//课程适配器列表
    /**
     * Overlay that holds filterView; section_choose shows it, and cancel, confirm or the back key
     * hide it.
     */
    private ConstraintLayout coursePanel;
    /**
     * Built up across the screen's lifetime: uid at start, category, grade, subject and course
     * from the detail callback, lesson and section fields from each selection. It is sent on a
     * tile tap and handed to VideoModeActivity.
     */
    private UserAuthorizationReq authRequest;//鉴权用的请求数据模型
    /**
     * Unfiltered copy of the last course list, kept so a version chip can re-filter without a new
     * request.
     */
    private List<CoursesModel> allCourses;//所有课程列表
    /**
     * Keys xdID (stage), njID (grade), kmID (subject) and verId (version), seeded from intent
     * extras. Values are null when an extra is absent, and each row marks as selected the item
     * whose id equals the stored value.
     */
    private HashMap<String, String> filterParams = new HashMap<>();
    /**
     * Children of the chapter that contains the current section, and that section's index among
     * them; prepareSectionSiblings rebuilds both on every selection, and the index is -1 when the
     * row is not among the children.
     */
    private List<LessonsAndSectionModel> sectionSiblings = new ArrayList<>();
    private int sectionIndex;
    /**
     * Course tapped in the panel but not yet confirmed; stage, grade and subject changes reset it
     * to null so confirm cannot apply a course from an older filter.
     */
    private CoursesModel selectedCourse;
    /**
     * Textbook currently shown. It is required from the intent (empty finishes the screen) and
     * replaced only by a confirmed panel selection.
     */
    private String textbookId;
    /**
     * Id that lessonAdapter highlights; compared with TextUtils.equals so a null value highlights
     * nothing.
     */
    private String selectedSectionId;
    /**
     * Section to open once the first lesson list arrives; getLessonsListSuccess consumes it and
     * sets it to null, so later lesson lists start at the first node.
     */
    private String pendingSectionId;
    private ConstraintLayout vipPanel;

    /**
     * Runs before the content view is set, so the orientation and full-screen flags are in place
     * before the first layout.
     */
    @Override
    public void onBeforeContentView() {
        super.onBeforeContentView();
        // On API 34 and above sensor landscape is requested, letting either landscape rotation be
        // used; older versions get fixed landscape.
        if (Build.VERSION.SDK_INT >= 34) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        // 横屏时隐藏操作栏
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        hideSystemUi();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_chapter_pick;
    }

    /**
     * The steps must run in this order: views are bound before the three init methods attach
     * adapters to them, and initFilters creates authRequest and the row adapters before any
     * presenter callback can write into them.
     */
    @Override
    public void initData(Bundle savedInstanceState) {
        textbookId = getIntent().getStringExtra("textbookId");
        // Without a textbook id there is nothing to load, so the screen closes before any view or
        // adapter is set up.
        if (TextUtils.isEmpty(textbookId)) {
            finish();
            return;
        }
        pendingSectionId = getIntent().getStringExtra("sectionId");
        hideSystemUi();
        bindViews();
        initFilters();
        initLessonsView();
        initSectionsView();
        // The course detail is requested only from the auth callback, so no detail data arrives
        // until the auth check reports back.
        GanKaoAuthManager.checkAuth(success -> onCriteriaReady(success));
    }

    /**完全沉浸式交互方法*/
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Re-applies immersive mode each time the window regains focus, since bars can appear
        // while focus is elsewhere.
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            hideSystemUi();
        }
    }

    /**
     * API 30 and above hide the system bars through the insets controller, letting a swipe show
     * them briefly; older versions use the legacy immersive-sticky visibility flags for the same
     * effect.
     */
    private void hideSystemUi() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
            WindowInsetsControllerCompat insetsController =
                    WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
            if (insetsController != null) {
                insetsController.hide(WindowInsetsCompat.Type.systemBars());
                insetsController.setSystemBarsBehavior(
                        WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
            }
        } else {
            //noinspection deprecation
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    /**
     * Binds views and click handlers; must run before initFilters, initLessonsView and
     * initSectionsView, which dereference filterView, lessonsView and sectionsView.
     */
    private void bindViews() {
        titleView = findViewById(R.id.me_te);
        lessonsView = findViewById(R.id.section_list);
        sectionNameView = findViewById(R.id.section_name);
        sectionsView = findViewById(R.id.classes_list);
        coursePanel = findViewById(R.id.course_choosing_group);
        filterView = findViewById(R.id.filter_list);
        vipPanel = findViewById(R.id.vip_textbook_limit_group);

        String textbookName = getIntent().getStringExtra("textbookName");
        titleView.setText(textbookName);
        // A TextView runs a marquee ellipsize only while selected, so this lets a long title
        // scroll if the layout asks for marquee.
        titleView.setSelected(true);
        findViewById(R.id.back_button).setOnClickListener(this::onBackClick);
        findViewById(R.id.section_choose).setOnClickListener(this::onShowCoursePanelClick);
        findViewById(R.id.vip_login_card).setOnClickListener(this::onVipBannerClick);
        findViewById(R.id.navigation_to_vip).setOnClickListener(this::onVipButtonClick);
        findViewById(R.id.cancel_navigation_to_vip).setOnClickListener(this::onHideVipPanelClick);
        findViewById(R.id.cancel_choose).setOnClickListener(this::onCloseCoursePanelClick);
        findViewById(R.id.confirm_choose).setOnClickListener(this::onConfirmCourseClick);
    }

    @Override
    public void initListeners() {
    }

    /**
     * When this activity is the task root there is no screen beneath it, so MainActivity is
     * started first; CLEAR_TOP with SINGLE_TOP reuses an existing instance instead of stacking
     * another. The activity always finishes.
     */
    private void returnToHome() {
        if (isTaskRoot()) {
            Intent mainIntent = new Intent(this, MainActivity.class);
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(mainIntent);
        }
        finish();
    }

    private void onBackClick(View view) {
        returnToHome();
    }

    private void onShowCoursePanelClick(View view) {
        coursePanel.setVisibility(View.VISIBLE);
    }

    private void onVipBannerClick(View view) {
        launchActivity(VipActivity.class);
    }

    private void onVipButtonClick(View view) {
        launchActivity(VipActivity.class);
    }

    private void onHideVipPanelClick(View view) {
        vipPanel.setVisibility(View.GONE);
    }

    /**
     * Closing without confirming re-derives the selection flags from filterParams and textbookId.
     */
    private void onCloseCoursePanelClick(View view) {
        coursePanel.setVisibility(View.GONE);
        refreshCourseSelection();
    }

    /**
     * Applies the course tapped in the panel. Nothing tapped, or the same textbook as shown, only
     * shows a toast and leaves the panel open; otherwise the panel closes, textbookId and title
     * switch, and the course detail is requested for the new id.
     */
    private void onConfirmCourseClick(View view) {
        if (selectedCourse == null || selectedCourse.getId().equals(textbookId)) {
            showToast(R.string.empty_course_alert);
            return;
        }
        if (coursePanel != null) {
            coursePanel.setVisibility(View.GONE);
        }
        textbookId = selectedCourse.getId();
        if (titleView != null) {
            titleView.setText(selectedCourse.getName());
        }
        if (getPresenter() != null) {
            getPresenter().getCriteriaDetail(textbookId);
        }
    }

    /**
     * Continuation of the auth check in initData: a failed check shows a toast and closes the
     * screen; success requests the detail for the intent's textbook.
     */
    private void onCriteriaReady(boolean success) {
        if (!success) {
            showToast(R.string.get_data_fail);
            finish();
            return;
        }
        if (getPresenter() != null) {
            getPresenter().getCriteriaDetail(textbookId);
        }
    }

    /**
     * Runs from a posted task, so the bounds are checked again against the list as it is when the
     * task runs.
     */
    private void scrollLessonsTo(int index) {
        if (lessonsView == null || index < 0 || index >= lessons.size()) {
            return;
        }
        lessonsView.scrollToPosition(index);
    }

    /**
     * Rebuilds the textbook heading and course row from allCourses for one version chip. An empty
     * id, which the added all-versions chip has, shows every course; otherwise only courses whose
     * parent category id equals the chip id. Example: chip id "9" with courses of parent ids "9",
     * "4", "9" leaves the two "9" courses. The course matching textbookId is marked selected.
     */
    @SuppressLint("NotifyDataSetChanged")
    private void filterCoursesByCategory(String categoryId) {
        textbookTitleAdapter.getData().clear();
        textbookTitleAdapter.getData().add("教材");
        textbookTitleAdapter.notifyDataSetChanged();
        List<CoursesModel> filteredCourses = new ArrayList<>();
        courseAdapter.getData().clear();
        if (TextUtils.isEmpty(categoryId)) {
            filteredCourses.addAll(allCourses);
        } else {
            for (CoursesModel course : allCourses) {
                if (categoryId.equals(course.getParent_cateId())) {
                    filteredCourses.add(course);
                }
            }
        }
        for (CoursesModel course : filteredCourses) {
            course.setSelect(course.getId().equals(textbookId));
        }
        // Each row adapter holds a list with a single entry, the whole row, and its holder draws
        // the inner list; refreshCourseSelection relies on this by reading get(0).
        courseAdapter.getData().add(filteredCourses);
        courseAdapter.notifyDataSetChanged();
    }

    /**
     * Resets the select flag of every stage, grade, subject and course chip to match filterParams
     * and textbookId, so taps made in the panel are dropped from the flags. The flags are read the
     * next time those rows are bound.
     */
    private void refreshCourseSelection() {
        if (stageAdapter.getData() != null && !stageAdapter.getData().isEmpty()) {
            for (GradesModel g : stageAdapter.getData().get(0)) {
                g.setSelect(g.getId().equals(filterParams.get("xdID")));
            }
        }
        if (gradeAdapter.getData() != null && !gradeAdapter.getData().isEmpty()) {
            for (GradesModel g : gradeAdapter.getData().get(0)) {
                g.setSelect(g.getId().equals(filterParams.get("njID")));
            }
        }
        if (subjectAdapter.getData() != null && !subjectAdapter.getData().isEmpty()) {
            for (GradesModel g : subjectAdapter.getData().get(0)) {
                g.setSelect(g.getId().equals(filterParams.get("kmID")));
            }
        }
        if (courseAdapter.getData() != null && !courseAdapter.getData().isEmpty()) {
            for (CoursesModel c : courseAdapter.getData().get(0)) {
                c.setSelect(textbookId.equals(c.getId()));
            }
        }
    }

    /**
     * 折叠：将紧随其后、层级更深的子项标记为收起，返回需要移除的子项数量
     */
    private int collapseSubItems(int level, int start) {
        int count = 0;
        for (; start < lessons.size() && lessons.get(start).getLevel() > level; start++) {
            lessons.get(start).setExpand(false);
            count++;
        }
        return count;
    }

    /**
     * 选中课列表叶子节点，切换三级列表数据源
     */
    private void selectSectionItem(LessonsAndSectionModel node, int index) {
        // Leaf selection used by expandToLesson: highlights the section, rebuilds the single tile,
        // copies the section into authRequest and records its siblings.
        selectedSectionId = node.getId();
        if (sectionNameView != null) {
            sectionNameView.setText(node.getName());
        }
        sections.clear();
        sections.add(new SectionModel(
                node.getCover_img(),
                node.getId(),
                node.getName(),
                node.getVideo_id(),
                node.getFree()));
        sectionAdapter.notifyDataSetChanged();
        authRequest.setSection_id(node.getId());
        authRequest.setSection_title(node.getName());
        authRequest.setVideo_id(node.getVideo_id());
        authRequest.setCover_img(node.getCover_img());
        authRequest.setFree(node.getFree());
        prepareSectionSiblings(index);
    }

    /**
     * 二级列表：点击单（双）元节点，切换数据源对象，切换三级列表的数据源
     */
    private void selectLessonNode(LessonsAndSectionModel node, int index) {
        // A leaf is selected in place: highlight, single tile, authRequest section fields and
        // sibling list, as in selectSectionItem.
        if (node.isLeaf()) {
            selectedSectionId = node.getId();
            sectionNameView.setText(node.getName());
            sections.clear();
            sections.add(new SectionModel(lessons.get(index).getCover_img(), lessons.get(index).getId(),
                    lessons.get(index).getName(), lessons.get(index).getVideo_id(), lessons.get(index).getFree()));
            sectionAdapter.notifyDataSetChanged();
            authRequest.setSection_id(node.getId());
            authRequest.setSection_title(node.getName());
            authRequest.setVideo_id(node.getVideo_id());
            authRequest.setCover_img(node.getCover_img());
            authRequest.setFree(node.getFree());
            prepareSectionSiblings(index);
            return;
        }
        // A non-leaf is opened and its first child selected by recursion, which descends until it
        // reaches a leaf. Example: chapter at 0 with sections A, B becomes rows 0, A at 1, B at 2,
        // and A is selected. A branch without children stops after being marked expanded, with
        // nothing selected.
        lessons.get(index).setExpand(true);
        if (node.getSection() == null || node.getSection().isEmpty()) {
            return;
        }
        int childrenSize = node.getSection().size();
        for (LessonsAndSectionModel child : node.getSection()) {
            child.setLevel(node.getLevel() + 1);
        }
        // Children go straight after the parent so the flattened order matches the tree; the
        // ranged insert notification keeps existing rows bound.
        lessons.addAll(index + 1, node.getSection());
        lessonAdapter.notifyItemRangeInserted(index + 1, childrenSize);
        authRequest.setLessons_id(node.getId());
        authRequest.setLessons_title(node.getName());
        // The first child now sits at index + 1, so recursing there picks the first leaf of this
        // branch.
        selectLessonNode(lessons.get(index + 1), index + 1);
    }

    /**
     * The catch covers callbacks that arrive after onDestroy has nulled the adapters; the error is
     * logged and the result dropped.
     */
    @Override
    public void getCoursesListFailure(String msg) {
        try {
            textbookTitleAdapter.getData().clear();
            textbookTitleAdapter.notifyDataSetChanged();
            allCourses.clear();
            courseAdapter.getData().clear();
            courseAdapter.notifyDataSetChanged();
        } catch (NullPointerException e) {
            Log.e("JZJY_NAIN", "variable not attached");
        }

    }

    /**
     * Keeps an unfiltered copy in allCourses, then fills the course row filtered by the current
     * verId; an empty list returns inside loadCourseList before the row is changed.
     */
    @Override
    public void getCoursesListSuccess(List<CoursesModel> modelList) {
        try {
            textbookTitleAdapter.getData().clear();
            textbookTitleAdapter.getData().add("教材");
            textbookTitleAdapter.notifyDataSetChanged();
            allCourses.clear();
            allCourses.addAll(modelList);
            loadCourseList(filterParams.get("verId"), modelList);
            courseAdapter.notifyDataSetChanged();
        } catch (NullPointerException e) {
            Log.e("JZJY_NAIN", "variable not attached");

        }

    }

    /**
     * Copies the detail into authRequest. The grade comes from the njID filter when that id
     * matches a loaded grade, else from the detail. If grades are not loaded yet, the detail's
     * grade is used now and getCriteriaListSuccess later overwrites it through
     * matchGradeFromParams, so the filter grade wins whichever callback arrives first.
     */
    @Override
    public void getCriteriaDetailSuccess(CourseDetailModel detailModel) {
        authRequest.setParent_cate_id(detailModel.getParentCateId());
        authRequest.setParent_cate_name(detailModel.getParentCateName());
        authRequest.setCate_id(detailModel.getCateId());
        authRequest.setCate_name(detailModel.getCateName());
        if (!matchGradeFromParams()) {
            authRequest.setGrade_id(detailModel.getGrade_id());
            authRequest.setGrade_name(detailModel.getGradeName());
        }
        authRequest.setSubject_id(detailModel.getSubject_id());
        authRequest.setSubject_name(detailModel.getSubjectName());
        authRequest.setCourse_id(detailModel.getCourseId());
        authRequest.setCourse_name(detailModel.getCourseName());
        authRequest.setVersion_pic(detailModel.getVersion_pic());
    }

    /**
     * Clears the stage and subject headings and rows after a failed criteria request.
     */
    @Override
    public void getCriteriaListFailure(String msg) {
        try {
            stageTitleAdapter.getData().clear();
            stageTitleAdapter.notifyDataSetChanged();
            stageAdapter.getData().clear();
            stageAdapter.notifyDataSetChanged();
            subjectTitleAdapter.getData().clear();
            subjectTitleAdapter.notifyDataSetChanged();
            subjectAdapter.getData().clear();
            subjectAdapter.notifyDataSetChanged();
        } catch (NullPointerException e) {
            Log.e("JZJY_NAIN", "variable not attached");
        }
    }

    /**
     * Stores the grade list, then builds the rows top-down: three fixed stage chips, grade and
     * subject headings, then the grade and subject rows filtered by the current stage. Building
     * the rows can already request courses for a preselected subject. The last call copies the
     * filter grade into authRequest now that grades exist.
     */
    @Override
    public void getCriteriaListSuccess(List<GradesModel> modelList) {
        try {
            grades.clear();
            grades.addAll(modelList);
            if (stageTitleAdapter != null) {
                stageTitleAdapter.getData().clear();
                stageTitleAdapter.getData().add("学段");
                stageTitleAdapter.notifyDataSetChanged();
            }
            if (stageAdapter != null) {
                stageAdapter.getData().clear();
                stageAdapter.getData().add(buildStageGrades());
                stageAdapter.notifyDataSetChanged();
            }
            if (gradeTitleAdapter != null) {
                gradeTitleAdapter.getData().clear();
                gradeTitleAdapter.getData().add("年级");
                gradeTitleAdapter.notifyDataSetChanged();
            }
            // Unlike the other steps this one has no null check, so a call after onDestroy ends in
            // the catch below.
            subjectTitleAdapter.getData().clear();
            subjectTitleAdapter.getData().add("学科");
            subjectTitleAdapter.notifyDataSetChanged();
            if (gradeAdapter != null) {
                refreshGradeAndSubjects();
                gradeAdapter.notifyDataSetChanged();
                subjectAdapter.notifyDataSetChanged();
            }
            matchGradeFromParams();
        } catch (NullPointerException e) {
            Log.e("JZJY_NAIN", "variable not attached");
        }

    }

    @Override
    public void getLessonsListFailure(String msg) {
        try {
            showWarning(msg);
        } catch (NullPointerException e) {
            Log.e("JZJY_NAIN", "variable not attached");
        }

    }

    /**
     * Replaces the lesson tree. A pending section from the intent is expanded to and selected when
     * found; otherwise, or with no pending id, the first node is opened down to its first leaf. An
     * empty list selects nothing.
     */
    @Override
    public void getLessonsListSuccess(List<LessonsAndSectionModel> listModel) {
        try {
            lessons.clear();
            lessons.addAll(listModel);
            if (!lessons.isEmpty() && (TextUtils.isEmpty(pendingSectionId)
                    || !expandToLesson(pendingSectionId))) {
                selectLessonNode(lessons.get(0), 0);
            }
            pendingSectionId = null;
            // Both paths insert rows into lessons before the adapter was told about the new list,
            // so a full refresh is issued after they finish.
            lessonAdapter.notifyDataSetChanged();
        } catch (NullPointerException e) {
            Log.e("JZJY_NAIN", "variable not attached");
        }
    }

    @Override
    public void getShowCoursesFailure(String msg) {
    }

    @Override
    public void getVerGuideListFailure(String msg) {
        try {
            versionTitleAdapter.getData().clear();
            versionTitleAdapter.notifyDataSetChanged();
            versionAdapter.getData().clear();
            versionAdapter.notifyDataSetChanged();
        } catch (NullPointerException e) {
            Log.e("JZJY_NAIN", "variable not attached");

        }

    }

    /**
     * Builds the version row. With two or more versions an all-versions chip with empty id is
     * inserted at the front of the caller's list. With an empty verId the first chip is selected,
     * else the chip whose id equals verId. Example: [A, B] with no verId becomes [all, A, B] with
     * all selected; a single version [A] stays as is and A is selected.
     */
    @Override
    public void getVerGuideListSuccess(List<VerGuideModel> modelList) {
        try {
            versionTitleAdapter.getData().clear();
            versionTitleAdapter.getData().add("版本");
            versionTitleAdapter.notifyDataSetChanged();
            versionAdapter.getData().clear();
            //如果数量大于1，版本列表增加【全部】项
            if (modelList.size() > 1) {
                modelList.add(0, new VerGuideModel("", "全部"));
            }
            // With an empty list the heading stays and no chip row is added.
            if (modelList.isEmpty()) {
                return;
            }
            String verId = filterParams.get("verId");
            if (TextUtils.isEmpty(verId)) {
                modelList.get(0).setSelect(true);
            } else {
                for (VerGuideModel guide : modelList) {
                    guide.setSelect(guide.getId().equals(verId));
                }
            }
            versionAdapter.getData().add(modelList);
            versionAdapter.notifyDataSetChanged();
        } catch (NullPointerException e) {
            Log.e("JZJY_NAIN", "variable not attached");
        }
    }

    /**
     * Creates authRequest, grades and allCourses before any row or callback uses them, seeds
     * filterParams from the intent, then builds the ten adapters and requests the criteria list.
     */
    private void initFilters() {
        authRequest = new UserAuthorizationReq();
        authRequest.setUid(getUid());
        grades = new ArrayList<>();
        allCourses = new ArrayList<>();
        filterParams.put("xdID", getIntent().getStringExtra("xdID"));//学段
        filterParams.put("njID", getIntent().getStringExtra("njID"));//年级
        filterParams.put("kmID", getIntent().getStringExtra("kmID"));//科目
        filterParams.put("verId", getIntent().getStringExtra("verId"));//版本
        filterView.setLayoutManager(new LinearLayoutManager(this));
        // 设置复用池，限制 viewType 0 的缓存数量
        RecyclerView.RecycledViewPool pool = new RecyclerView.RecycledViewPool();
        filterView.setRecycledViewPool(pool);
        pool.setMaxRecycledViews(0, 10);
        //学段标题适配器
        stageTitleAdapter = new CourseListAdapter<>(this)
                .setData(new ArrayList<>())
                .setLayoutId(R.layout.layout_course_text)
                .setHolderClass(XduanTitleHolder.class);
        //学段列表适配器
        stageAdapter = new CourseListAdapter<>(this)
                .setData(new ArrayList<>())
                .setLayoutId(R.layout.layout_course_detail)
                .setHolderClass(XduanHolder.class)
                .setOnItemClickListener(new ItemClickListener<GradesModel>() {
                      @SuppressLint("NotifyDataSetChanged")
                      @Override
                       public void onItemClick(View view, int position, GradesModel data) {
                           if (filterParams == null) {
                               return;
                           }
                           if (!data.getId().equals(filterParams.get("xdID"))) {
                               filterParams.put("xdID", data.getId());
                               //刷新年级列表数据源及对应的科目数据源
                               if (gradeAdapter != null) {
                                   //1.重设当前学段下的年级列表及科目数据源，并按当前参数设置选中项
                                   refreshGradeAndSubjects();
                                   //2.重设年级标题
                                   gradeTitleAdapter.getData().clear();
                                   if (!gradeAdapter.getData().isEmpty()) {
                                       gradeTitleAdapter.getData().add("年级");
                                   }
                                   gradeTitleAdapter.notifyDataSetChanged();
                                   //3.重设科目标题
                                   subjectTitleAdapter.getData().clear();
                                   if (!subjectAdapter.getData().isEmpty()) {
                                       subjectTitleAdapter.getData().add("学科");
                                   }
                                   subjectTitleAdapter.notifyDataSetChanged();
                                   gradeAdapter.notifyDataSetChanged();
                                   subjectAdapter.notifyDataSetChanged();
                               }
                               //学段改变后，版本及教材列表也相应清空

                               //年级、科目对应的版本组
                               clearVersionAdapters();
                               //教材标题及课程列表
                               resetCourseAdapters();
                               selectedCourse = null;
                           }
                       }

                       @Override
                       public void onItemLongClick(View view, int position, GradesModel data) {

                       }
                   }

                );
        //年级标题适配器
        gradeTitleAdapter = new CourseListAdapter<>(this)
                .setData(new ArrayList<>())
                .setLayoutId(R.layout.layout_course_text)
                .setHolderClass(XduanTitleHolder.class);
        //年级列表
        gradeAdapter = new CourseListAdapter<>(this)
                .setData(new ArrayList<>())
                .setLayoutId(R.layout.layout_course_detail)
                .setHolderClass(NianjHolder.class)
                .setOnItemClickListener(new ItemClickListener<GradesModel>() {
                       @Override
                       public void onItemClick(View view, int position, GradesModel data) {
                           if (filterParams == null) {
                               return;
                           }
                           if (!data.getId().equals(filterParams.get("njID"))) {
                               filterParams.put("njID", data.getId());
                               //年级变化，刷新科目数据源，并按当前科目ID设置选中项
                               for (GradesModel km : data.getSubjects()) {
                                   km.setSelect(km.getId().equals(filterParams.get("kmID")));
                                   if (km.isSelect()) {
                                       String njID = filterParams.get("njID");
                                       getPresenter().getShowCourses(njID, km.getId(), "1");
                                       break;
                                   }
                               }
                               //刷新科目适配器
                               subjectAdapter.getData().clear();
                               subjectAdapter.getData().add(data.getSubjects());
                               //刷新科目标题
                               subjectTitleAdapter.getData().clear();
                               if (!subjectAdapter.getData().isEmpty()) {
                                   subjectTitleAdapter.getData().add("学科");
                               }
                               subjectTitleAdapter.notifyDataSetChanged();
                               subjectAdapter.notifyDataSetChanged();
                               //年级、科目对应的版本组
                               clearVersionAdapters();
                               //教材标题及课程列表
                               resetCourseAdapters();
                               selectedCourse = null;
                           }
                       }

                       @Override
                       public void onItemLongClick(View view, int position, GradesModel data) {

                       }
                   }

                );
        //学科标题适配器
        subjectTitleAdapter = new CourseListAdapter<>(this)
                .setData(new ArrayList<>())
                .setLayoutId(R.layout.layout_course_text)
                .setHolderClass(XduanTitleHolder.class);
        //学科列表
        subjectAdapter = new CourseListAdapter<>(this)
                .setData(new ArrayList<>())
                .setLayoutId(R.layout.layout_course_detail)
                .setHolderClass(KmHolder.class)
                .setOnItemClickListener(new ItemClickListener<GradesModel>() {
                       @Override
                       public void onItemClick(View view, int position, GradesModel data) {
                           if (filterParams == null) {
                               return;
                           }
                           if (!data.getId().equals(filterParams.get("kmID"))) {
                               filterParams.put("kmID", data.getId());
                               //1.根据最新的年级及新的科目获取课程
                               if (getPresenter() != null) {
                                   getPresenter().getShowCourses(filterParams.get("njID"), data.getId(), "1");
                               }
                               //2.清空版本、教材列表，并重置当前被选的课程对象
                               clearVersionAdapters();
                               resetCourseAdapters();
                               selectedCourse=null;
                           }
                       }

                       @Override
                       public void onItemLongClick(View view, int position, GradesModel data) {

                       }
                   }

                );
        //版本标题
        versionTitleAdapter = new CourseListAdapter<>(this)
                .setData(new ArrayList<>())
                .setLayoutId(R.layout.layout_course_text)
                .setHolderClass(XduanTitleHolder.class);
        //版本列表
        versionAdapter = new CourseListAdapter<>(this)
                .setData(new ArrayList<>())
                .setLayoutId(R.layout.layout_course_detail)
                .setHolderClass(XkwVerHolder.class)
                .setOnItemClickListener(new ItemClickListener<VerGuideModel>() {
                       @Override
                       public void onItemClick(View view, int position, VerGuideModel data) {
                           if (allCourses != null && !allCourses.isEmpty()) {
                               filterCoursesByCategory(data.getId());
                           }
                       }

                       @Override
                       public void onItemLongClick(View view, int position, VerGuideModel data) {

                       }
                   }

                );
        //教材标题
        textbookTitleAdapter = new CourseListAdapter<>(this)
                .setData(new ArrayList<>())
                .setLayoutId(R.layout.layout_course_text)
                .setHolderClass(XduanTitleHolder.class);
        //课本列表
        courseAdapter = new CourseListAdapter<>(this)
                .setData(new ArrayList<>())
                .setLayoutId(R.layout.layout_course_detail)
                .setHolderClass(XkwKbHolder.class)
                .setOnItemClickListener(new ItemClickListener<CoursesModel>() {
                       @Override
                       public void onItemClick(View view, int position, CoursesModel data) {
                           selectedCourse = data;
                       }

                       @Override
                       public void onItemLongClick(View view, int position, CoursesModel data) {

                       }
                   }

                );
        // The order here is the visual order of the panel, top to bottom.
        concatAdapter = new ConcatAdapter(
                stageTitleAdapter, stageAdapter,
                gradeTitleAdapter, gradeAdapter,
                subjectTitleAdapter, subjectAdapter,
                versionTitleAdapter, versionAdapter,
                textbookTitleAdapter, courseAdapter
        );
        filterView.setAdapter(concatAdapter);
        if (getPresenter() != null) {
            getPresenter().getCriteriaList();
        }
    }

    /**
     * Builds the fixed stage chips with ids "2", "3" and "4"; the one equal to xdID is selected,
     * and none is when xdID is null or another value.
     */
    private List<GradesModel> buildStageGrades() {
        List<GradesModel> stages = new ArrayList<>();
        GradesModel primary = new GradesModel();
        primary.setId("2");
        primary.setName("小学");
        primary.setSelect("2".equals(filterParams.get("xdID")));
        stages.add(primary);

        GradesModel junior = new GradesModel();
        junior.setId("3");
        junior.setName("初中");
        junior.setSelect("3".equals(filterParams.get("xdID")));
        stages.add(junior);

        GradesModel senior = new GradesModel();
        senior.setId("4");
        senior.setName("高中");
        senior.setSelect("4".equals(filterParams.get("xdID")));
        stages.add(senior);
        return stages;
    }

    /**
     * Gives the inclusive grade-id bounds for the current stage. A null stage is treated as "2",
     * giving 1 to 6; "3" gives 7 to 9, "4" gives 10 to 12, and any other id gives 1 to 12.
     */
    private int[] gradeIdRange() {
        String stageId = filterParams.get("xdID");
        if (stageId == null) {
            stageId = "2";
        }
        switch (stageId) {
            case "2":
                return new int[]{1, 6};
            case "3":
                return new int[]{7, 9};
            case "4":
                return new int[]{10, 12};
            default:
                return new int[]{1, 12};
        }
    }

    /**
     * Clears both rows, then keeps the grades whose numeric id lies in the stage range and marks
     * the one equal to njID. The selected grade's subjects become the subject row, and the subject
     * equal to kmID triggers a course request. Example: xdID "3", njID "8", kmID "5" shows grades
     * 7 to 9 with 8 selected and calls getShowCourses("8", "5", "1").
     */
    private void refreshGradeAndSubjects() {
        gradeAdapter.getData().clear();
        subjectAdapter.getData().clear();
        if (grades == null || grades.isEmpty()) {
            return;
        }
        List<GradesModel> stageGrades = new ArrayList<>();
        int[] range = gradeIdRange();
        for (GradesModel grade : grades) {
            int gradeId;
            try {
                // Ids that do not parse as integers are logged and left out of the row.
                gradeId = Integer.parseInt(grade.getId());
            } catch (NumberFormatException e) {
                Log.e("JZJY_njchoose", "grade id parse error: " + grade.getId());
                continue;
            }
            if (gradeId < range[0] || gradeId > range[1]) {
                continue;
            }
            grade.setSelect(grade.getId().equals(filterParams.get("njID")));
            stageGrades.add(grade);
            if (grade.isSelect()) {
                for (GradesModel km : grade.getSubjects()) {
                    km.setSelect(km.getId().equals(filterParams.get("kmID")));
                    if (km.isSelect()) {
                        getPresenter().getShowCourses(filterParams.get("njID"), km.getId(), "1");
                        break;
                    }
                }
                subjectAdapter.getData().add(grade.getSubjects());
            }
        }
        // The grade row always gets its one entry here, possibly an empty list, unless grades were
        // empty.
        gradeAdapter.getData().add(stageGrades);
    }

    /**
     * Sets up the single-tile grid for the chosen section: cover image, lock icon and the
     * authorization request on tap.
     */
    private void initSectionsView() {
        sections = new ArrayList<>();
        sectionAdapter = new CommonAdapter<SectionModel>(this, R.layout.layout_section, sections) {
            @Override
            public void convert(ViewHolder holder, SectionModel data, int position) {
                holder.setVisible(R.id.me_te,false);
                ImageView coverView = holder.getView(R.id.coverPic);
                Glide.with(holder.itemView.getContext())
                        .load(data.getCover_img())
                        .transform(
                                new CenterCrop(),
                                new CornerTransform(mContext)
                        )
                        .error(R.color.loading)
                        .placeholder(R.color.loading)
                        .into(coverView);
                // Lock icons are shown only to users who are not logged in or not VIP. A free flag
                // of "1" shows the free icon; any other value, including null, shows the protect
                // icon.
                if (!isLogin() || !App.getUserEntity().isVip()) {
                    holder.setVisible(R.id.isProtect_img, true);
                    String freeFlag = data.getFree();
                    if ("1".equals(freeFlag)) {
                        holder.setImageResource(R.id.isProtect_img, R.drawable.free);
                    } else {
                        holder.setImageResource(R.id.isProtect_img, R.drawable.protect);
                    }
                } else {
                    holder.setVisible(R.id.isProtect_img, false);
                }
            }
        };
        sectionAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Logged-out users go to login first; otherwise authRequest is refreshed with the
                // current uid and sent, and the result arrives in userAuthorizationSuccess or
                // userAuthorizationFailure.
                if (!isLogin()) {
                    gotoLogin();
                    return;
                }
                if (sections.size() <= position || position < 0) {
                    return;
                }
                if (getPresenter() != null) {
                    authRequest.setUid(getUid());
                    getPresenter().userAuthorization(authRequest);
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
        // Three-column grid spacing of 15 dp, with edges included.
        sectionsView.addItemDecoration(new GridSpacingItemDecoration(3, DensityUtils.dpToPx(15f), true));
        sectionsView.setAdapter(sectionAdapter);
        sectionsView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                // Every time a tile view attaches, all video players are released.
                GSYVideoManager.releaseAllVideos();
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {

            }
        });
    }

    /**
     * Sets up the lesson tree list: rows are indented by level, the selected row is highlighted,
     * and taps expand, collapse or select.
     */
    private void initLessonsView() {
        lessons = new ArrayList<>();
        lessonAdapter = new CommonAdapter<LessonsAndSectionModel>(this, R.layout.layout_lesson, lessons) {

            @Override
            public void convert(ViewHolder holder, LessonsAndSectionModel data, int position) {
                TextView content = holder.getView(R.id.content);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        DensityUtils.dpToPx(34.0F)
                );
                // Indent grows 12 dp per level below the top; example: level 3 gets a start margin
                // of 24 dp, level 1 none.
                params.setMarginStart(DensityUtils.dpToPx((data.getLevel() - 1) * 12));
                content.setLayoutParams(params);
                content.setPadding(DensityUtils.dpToPx(12.0F), 0, 0, 0);
                content.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.light_black));
                // Rows are recycled, so each branch sets background, size and typeface again.
                // Top-level rows are always bold at 15 sp; deeper rows are bold 14 sp when
                // selected and normal 12 sp otherwise.
                if (data.getLevel() == 1) {
                    content.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                    content.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
                    content.setBackgroundResource(TextUtils.equals(selectedSectionId, data.getId())
                            ? R.drawable.bg_course_selected : 0);
                } else if (TextUtils.equals(selectedSectionId, data.getId())) {
                    content.setBackgroundResource(R.drawable.bg_course_selected);
                    content.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    content.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
                } else {
                    content.setBackgroundResource(0);
                    content.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                    content.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
                }
                content.setText(data.getName());
                // Branch rows show close_menu while expanded and open_menu while collapsed; leaves
                // have the drawable removed so a recycled branch arrow does not remain.
                if (!data.isLeaf()) {
                    int arrowRes = data.isExpand() ? R.drawable.close_menu : R.drawable.open_menu;
                    content.setCompoundDrawablesWithIntrinsicBounds(
                            ContextCompat.getDrawable(holder.itemView.getContext(), arrowRes),
                            null,
                            null,
                            null
                    );
                    content.setCompoundDrawablePadding(4);
                } else {
                    content.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    content.setCompoundDrawablePadding(0);
                }
            }
        };
        lessonAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @SuppressLint("NotifyDataSetChanged")
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                if (lessons == null || lessonAdapter == null || lessons.size() <= position || position < 0) {
                    return;
                }
                // Tapping a branch records it as the lesson in authRequest and flips its expand
                // flag. Opening inserts its children after it; closing removes every deeper row
                // that follows, including those of open sub-branches. Only the tapped row is then
                // rebound to swap its arrow.
                if (!lessons.get(position).isLeaf()) {
                    authRequest.setLessons_id(lessons.get(position).getId());
                    authRequest.setLessons_title(lessons.get(position).getName());
                    lessons.get(position).setExpand(!lessons.get(position).isExpand());
                    if (lessons.get(position).isExpand()) {
                        for (LessonsAndSectionModel child : lessons.get(position).getSection()) {
                            child.setLevel(lessons.get(position).getLevel() + 1);
                        }
                        lessons.addAll(position + 1, lessons.get(position).getSection());
                        lessonAdapter.notifyItemRangeInserted(
                                position + 1,
                                lessons.get(position).getSection().size()
                        );
                    } else {
                        int shouldRemoveSize = collapseSubItems(lessons.get(position).getLevel(), position + 1);
                        if (shouldRemoveSize > 0) {
                            lessons.subList(position + 1, position + 1 + shouldRemoveSize).clear();
                            lessonAdapter.notifyItemRangeRemoved(position + 1, shouldRemoveSize);
                        }
                    }
                    lessonAdapter.notifyItemChanged(position);
                    return;
                }
                // Tapping a leaf copies it into authRequest, moves the highlight, and rebuilds the
                // single tile.
                authRequest.setSection_id(lessons.get(position).getId());
                authRequest.setSection_title(lessons.get(position).getName());
                authRequest.setVideo_id(lessons.get(position).getVideo_id());
                authRequest.setCover_img(lessons.get(position).getCover_img());
                authRequest.setFree(lessons.get(position).getFree());
                selectedSectionId = lessons.get(position).getId();
                // A full refresh is used because the row that held the old highlight is not
                // tracked.
                lessonAdapter.notifyDataSetChanged();
                if (sectionNameView != null) {
                    sectionNameView.setText(lessons.get(position).getName());
                }
                sections.clear();
                sections.add(new SectionModel(lessons.get(position).getCover_img(), lessons.get(position).getId(),
                        lessons.get(position).getName(), lessons.get(position).getVideo_id(), lessons.get(position).getFree()));
                sectionAdapter.notifyDataSetChanged();
                prepareSectionSiblings(position);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
        lessonsView.setAdapter(lessonAdapter);
    }

    /**
     * Null checks cover calls made after onDestroy has nulled these adapters.
     */
    private void resetCourseAdapters() {
        if (textbookTitleAdapter != null) {
            textbookTitleAdapter.getData().clear();
            textbookTitleAdapter.notifyDataSetChanged();
        }
        if (courseAdapter != null) {
            courseAdapter.getData().clear();
            courseAdapter.notifyDataSetChanged();
        }
    }

    private void clearVersionAdapters() {
        if (versionTitleAdapter != null) {
            versionTitleAdapter.getData().clear();
            versionTitleAdapter.notifyDataSetChanged();
        }
        if (versionAdapter != null) {
            versionAdapter.getData().clear();
            versionAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onBackPressed() {
        returnToHome();
    }

    /**
     * Releases players and drops list data and adapter references; presenter callbacks that arrive
     * later reach the NullPointerException catches in the callbacks.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        GSYVideoManager.releaseAllVideos();
        if (lessons != null) {
            lessons.clear();
            lessonAdapter = null;
        }
        if (sections != null) {
            sections.clear();
            sectionAdapter = null;
        }
        filterParams.clear();
        concatAdapter=null;
        if(stageTitleAdapter!=null){
            stageTitleAdapter.getData().clear();
            stageTitleAdapter=null;
        }
        if(stageAdapter!=null){
            stageAdapter.getData().clear();
            stageAdapter=null;
        }
        if(gradeTitleAdapter!=null){
            gradeTitleAdapter.getData().clear();
            gradeTitleAdapter=null;
        }
        if(gradeAdapter!=null){
            gradeAdapter.getData().clear();
            gradeAdapter=null;
        }
        if(subjectTitleAdapter!=null){
            subjectTitleAdapter.getData().clear();
            subjectTitleAdapter=null;
        }
        if(subjectAdapter!=null){
            subjectAdapter.getData().clear();
            subjectAdapter=null;
        }
        if(textbookTitleAdapter!=null){
            textbookTitleAdapter.getData().clear();
            textbookTitleAdapter=null;
        }
        if(courseAdapter!=null){
            courseAdapter.getData().clear();
            courseAdapter=null;
        }
        selectedCourse=null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the topmost overlay first: the VIP panel, then the course panel (resetting
        // its selection flags), and only then leaves the screen. The key is always consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (vipPanel.getVisibility() == View.VISIBLE) {
                vipPanel.setVisibility(View.GONE);
            } else if (coursePanel.getVisibility() == View.VISIBLE) {
                coursePanel.setVisibility(View.GONE);
                refreshCourseSelection();
                return true;
            } else {
                returnToHome();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void onResume() {
        // User state is read on every resume, so a VIP change made on another screen hides the VIP
        // card and panel and rebinds the tile to drop its lock icon.
        super.onResume();
        UserEntity user = App.getUserEntity();
        findViewById(R.id.vip_login_card).setVisibility(user.isVip() ? View.GONE : View.VISIBLE);
        if (vipPanel != null && vipPanel.getVisibility() == View.VISIBLE && user.isVip()) {
            vipPanel.setVisibility(View.GONE);
        }
        if (sectionAdapter != null && user.isVip()) {
            sectionAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Writes the grade whose id equals njID into authRequest and returns true. It returns false
     * when the grades are not loaded yet, njID is empty, or no grade matches, leaving
     * authRequest's grade unchanged.
     */
    private boolean matchGradeFromParams() {
        if (authRequest == null || grades == null || grades.isEmpty() || filterParams == null) {
            return false;
        }
        String targetGradeId = filterParams.get("njID");
        if (TextUtils.isEmpty(targetGradeId)) {
            return false;
        }
        for (GradesModel grade : grades) {
            if (grade != null && targetGradeId.equals(grade.getId())) {
                authRequest.setGrade_id(grade.getId());
                authRequest.setGrade_name(grade.getName());
                return true;
            }
        }
        return false;
    }

    @Override
    public CourseDetailPresenter createPresenter() {
        return new CourseDetailPresenter(this);
    }

    @Override
    public void userAuthorizationFailure(String msg) {
        ToastUtils.show(msg);
    }

    @Override
    public void userAuthorizationSuccess(UserAuthorizationModel authorizationModel) {
        // Playback opens when the chosen section is marked free ("1") or the authorization reports
        // VIP; the play URL comes from the response and the full authRequest goes along. Otherwise
        // the user is sent to the VIP flow.
        if ("1".equals(authRequest.getFree()) || authorizationModel.isVip()) {
            VideoModeActivity.launch(this,
                    authorizationModel.getUid(),
                    authRequest.getCourse_id(),
                    authRequest.getSection_id(),
                    authRequest.getSection_title(),
                    authorizationModel.getPlayUrl(),
                    authRequest);
            return;
        }
        gotoVip();
    }

    /**
     * Opens the tree down to a given section. The path from root to target is found in the nested
     * model; each ancestor is then expanded in order, its children inserted right after it, so the
     * next ancestor can be found with indexOf. Example: path [chapter C at index 2, section S]
     * inserts C's children at 3 onward and finds S among them. Returns false when the id is not
     * found or the path breaks, and the caller then falls back to the first node.
     */
    private boolean expandToLesson(String sectionId) {
        List<LessonsAndSectionModel> path = new ArrayList<>();
        if (!findLessonPath(lessons, sectionId, path) || path.isEmpty()) {
            return false;
        }
        for (int i = 0; i < path.size() - 1; i++) {
            LessonsAndSectionModel node = path.get(i);
            int index = lessons.indexOf(node);
            if (index < 0 || node.isLeaf() || node.getSection() == null) {
                return false;
            }
            node.setExpand(true);
            authRequest.setLessons_id(node.getId());
            authRequest.setLessons_title(node.getName());
            for (LessonsAndSectionModel child : node.getSection()) {
                child.setLevel(node.getLevel() + 1);
            }
            lessons.addAll(index + 1, node.getSection());
        }
        LessonsAndSectionModel target = path.get(path.size() - 1);
        int targetIndex = lessons.indexOf(target);
        if (targetIndex < 0) {
            return false;
        }
        // A leaf target is selected directly; a branch target is opened down to its first leaf.
        if (target.isLeaf()) {
            selectSectionItem(target, targetIndex);
        } else {
            selectLessonNode(target, targetIndex);
        }
        // The scroll is posted so it runs after the adapter has taken in the inserted rows.
        scrollToPositionDeferred(targetIndex);
        return true;
    }

    /**
     * Depth-first search that uses path as a stack: each node is pushed, the search returns true
     * on a match or a match in its subtree, and otherwise the node is popped. On true, path holds
     * the ancestors followed by the target; a null child list ends that branch.
     */
    private boolean findLessonPath(
            List<LessonsAndSectionModel> nodes,
            String sectionId,
            List<LessonsAndSectionModel> path) {
        if (nodes == null) {
            return false;
        }
        for (LessonsAndSectionModel node : nodes) {
            path.add(node);
            if (sectionId.equals(node.getId())) {
                return true;
            }
            if (findLessonPath(node.getSection(), sectionId, path)) {
                return true;
            }
            path.remove(path.size() - 1);
        }
        return false;
    }

    private void scrollToPositionDeferred(int targetIndex) {
        if (lessonsView == null) {
            return;
        }
        lessonsView.post(() -> scrollLessonsTo(targetIndex));
    }

    /**
     * Starts from the selected row, whose lesson_id names its parent chapter, and finds that
     * chapter among the visible rows. The chapter becomes authRequest's lesson and its children
     * the sibling list, with the row's position among them. If the index is out of range, the
     * lesson_id is empty, or the chapter is not in the list, the siblings stay empty with index 0.
     */
    private void prepareSectionSiblings(int lessonIndex) {
        sectionSiblings = new ArrayList<>();
        sectionIndex = 0;
        if (lessons == null || lessonIndex < 0 || lessonIndex >= lessons.size()) {
            return;
        }
        LessonsAndSectionModel chapter = lessons.get(lessonIndex);
        String chapterId = chapter.getLesson_id();
        if (TextUtils.isEmpty(chapterId)) {
            return;
        }
        LessonsAndSectionModel chapterNode = null;
        for (LessonsAndSectionModel node : lessons) {
            if (chapterId.equals(node.getId())) {
                chapterNode = node;
                break;
            }
        }
        if (chapterNode == null) {
            return;
        }
        if (authRequest != null) {
            authRequest.setLessons_id(chapterNode.getId());
            authRequest.setLessons_title(chapterNode.getName());
        }
        List<LessonsAndSectionModel> children = chapterNode.getSection();
        if (children == null || children.isEmpty()) {
            return;
        }
        sectionSiblings = new ArrayList<>(children);
        sectionIndex = children.indexOf(chapter);
    }

    /**
     * Same filter as filterCoursesByCategory, but neither heading nor notify is touched; the
     * caller notifies. An empty or null list returns before the row is cleared.
     */
    private void loadCourseList(String categoryId, List<CoursesModel> modelList) {
        if (modelList == null || modelList.isEmpty()) {
            return;
        }
        courseAdapter.getData().clear();
        List<CoursesModel> list = new ArrayList<>();
        if (TextUtils.isEmpty(categoryId)) {
            list.addAll(modelList);
        } else {
            for (CoursesModel item : modelList) {
                if (categoryId.equals(item.getParent_cateId())) {
                    list.add(item);
                }
            }
        }
        // Example: with textbookId "12", only the course whose id is "12" is marked selected and
        // every other course is unmarked.
        for (CoursesModel item : list) {
            item.setSelect(item.getId().equals(textbookId));
        }
        courseAdapter.getData().add(list);
    }
}
