/*
 * Shows a bottom-sheet picker where the user chooses a textbook course by stage tab, then grade,
 * then version, from a two-column cover grid. The constructor groups the given grades into stage
 * tabs once, and show() builds the views, picks the starting tab and grade (falling back to the
 * first of each), then asks the caller's CourseLoader for that grade's courses. A new tab or grade
 * starts a fresh load. A new version only refilters the last loaded courses locally. Every load is
 * stamped with loadGeneration so late results from older loads are dropped, and picking a course
 * reports it with the current grade and closes the sheet.
 */
package app.homebook;

import androidx.core.content.ContextCompat;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.fenvorix.spk.R;
import com.fenvorix.spk.gankao.model.response.CoursesModel;
import com.fenvorix.spk.gankao.model.response.GradesModel;
import com.fenvorix.spk.gankao.model.response.VerGuideModel;
import com.fenvorix.spk.ui.aty.CustomerServiceActivity;
import com.fenvorix.spk.utils.LogUtils;
import com.fenvorix.spk.widget.CenterLayoutManager;

import java.util.ArrayList;
import java.util.List;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;

public class HomeBookPopup {

    /**
     * Fetching is left to the caller; the callback it receives writes the shared lists and
     * notifies adapters directly, without switching threads.
     */
    public interface CourseLoader {
        void load(String gradeId, String subjectId, CoursesLoadedCallback callback);
    }

    /**
     * The versions passed here should not include the "all" entry, because loadCourses always
     * prepends its own entry with id "0".
     */
    public interface CoursesLoadedCallback {
        void onLoaded(List<CoursesModel> courses, List<VerGuideModel> versions);
    }

    /**
     * gradeId and gradeName are the popup's current grade selection at click time, not values read
     * from the course.
     */
    public interface CourseSelectedListener {
        void onSelected(CoursesModel course, String gradeId, String gradeName);
    }

    private final Activity activity;
    /**
     * Built once in the constructor; tab view i in categoryTabs corresponds to categories.get(i),
     * which updateCategoryTabs relies on.
     */
    private final List<GradesPopup.GradeGroup> categories;
    private final String subjectId;
    private final String label;
    private final String initialCategory;
    private final String initialGradeId;
    private final CoursesModel initialCourse;
    private final CourseLoader courseLoader;
    private final CourseSelectedListener courseSelectedListener;
    private BottomSheetDialog dialog;
    private LinearLayout categoryTabs;
    private RecyclerView gradeList;
    private RecyclerView versionList;
    private RecyclerView courseList;
    private LinearLayout courseContainer;
    private TextView emptyView;
    /**
     * Current selections; selectedVersionId "0" means no version filter, matching the prepended
     * "全部" entry.
     */
    private String selectedCategory = "";
    private String selectedGradeId = "";
    private String selectedVersionId = "0";
    /**
     * Incremented by every loadCourses call; a loader callback applies its result only if its
     * captured value still equals this field.
     */
    private int loadGeneration;
    private CommonAdapter<GradesModel> gradeAdapter;
    private CommonAdapter<VerGuideModel> versionAdapter;
    private CommonAdapter<CoursesModel> courseAdapter;
    /**
     * These lists are handed to the adapters as their backing data, so they are cleared and
     * refilled in place and the adapter notified, never replaced.
     */
    private final List<GradesModel> grades = new ArrayList<>();
    private final List<VerGuideModel> versions = new ArrayList<>();
    /**
     * allCourses holds the full result of the last load; courses is the subset for the selected
     * version and backs the course grid.
     */
    private final List<CoursesModel> allCourses = new ArrayList<>();
    private final List<CoursesModel> courses = new ArrayList<>();

    public HomeBookPopup(Activity activity, List<GradesModel> grades, String subjectId, String label, String initialCategory, String initialGradeId, CoursesModel initialCourse, CourseLoader courseLoader, CourseSelectedListener courseSelectedListener) {
        this.activity = activity;
        this.categories = GradesPopup.groupByStage(grades);
        this.subjectId = subjectId;
        // Null label and initial ids become "" so later equals calls and string building never
        // meet null; subjectId is kept as given and checked for emptiness in loadCourses.
        this.label = label == null ? "" : label;
        this.initialCategory = initialCategory == null ? "" : initialCategory;
        this.initialGradeId = initialGradeId == null ? "" : initialGradeId;
        this.initialCourse = initialCourse;
        this.courseLoader = courseLoader;
        this.courseSelectedListener = courseSelectedListener;
    }

    public void show() {
        try {
            dialog = new BottomSheetDialog(activity, R.style.BottomSheetDialogNoAnimation);
            View content = LayoutInflater.from(activity)
                    .inflate(R.layout.dialog_home_book_pick, null);
            // Sheet height is 78% of the full display plus 70dp, capped below the status bar with
            // a 12dp margin. At 1280px and density 3 with a 72px status bar: 998 + 210 = 1208, cap
            // 1280 - 72 - 36 = 1172, so 1172 is used.
            int screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;
            int sheetHeight = (int) (screenHeight * 0.78f + 70 * activity.getResources().getDisplayMetrics().density);
            int safeHeight = screenHeight - getStatusBarHeight() - (int) (12 * activity.getResources().getDisplayMetrics().density);
            sheetHeight = Math.min(sheetHeight, safeHeight);
            content.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, sheetHeight));
            dialog.setContentView(content);
            final int finalSheetHeight = sheetHeight;
            // Peek height equal to the sheet height plus expanded state makes the sheet open at
            // full size, and disabling hide keeps it from being dragged away.
            dialog.setOnShowListener(dialogInterface -> {
                try {
                    dialog.getBehavior().setPeekHeight(finalSheetHeight);
                    dialog.getBehavior().setHideable(false);
                    dialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
                } catch (Exception e) {
                    LogUtils.logInfo("SPK_ERROR", "HomeBookPopup behavior error: " + e.getMessage());
                }
            });

            TextView title = content.findViewById(R.id.dialog_title);
            View close = content.findViewById(R.id.dialog_close);
            TextView hint = content.findViewById(R.id.hint);
            categoryTabs = content.findViewById(R.id.category_tabs);
            gradeList = content.findViewById(R.id.grade_list);
            versionList = content.findViewById(R.id.version_list);
            courseList = content.findViewById(R.id.course_list);
            courseContainer = content.findViewById(R.id.course_container);
            emptyView = content.findViewById(R.id.empty_view);

            title.setText("请选择" + label + "教材");
            hint.setText(buildHintText());
            // LinkMovementMethod is what lets the ClickableSpan in the hint receive taps;
            // highlight color 0 removes the tint shown while pressing the link.
            hint.setMovementMethod(LinkMovementMethod.getInstance());
            hint.setHighlightColor(0);

            close.setOnClickListener(view -> dismissDialog());
            // The adapters and tabs are created before the selection is restored, so the notify
            // calls below have adapters to reach.
            initCategoryTabs();
            initGradeList();
            initVersionList();
            initCourseList();

            // An initial category key that matches no group, including the "" default, falls back
            // to the first group.
            selectedCategory = initialCategory;
            GradesPopup.GradeGroup category = findCategory(selectedCategory);
            if (category == null && !categories.isEmpty()) {
                category = categories.get(0);
                selectedCategory = category.key;
            }
            grades.clear();
            if (category != null) {
                grades.addAll(category.grades);
            }

            // findGrade searches only the chosen category's grades, so an initial grade id from
            // another stage also falls back to that category's first grade.
            selectedGradeId = initialGradeId;
            if (findGrade(selectedGradeId) == null && !grades.isEmpty()) {
                selectedGradeId = grades.get(0).getId();
            }

            updateCategoryTabs();
            if (gradeAdapter != null) {
                gradeAdapter.notifyDataSetChanged();
            }

            // Version and course lists are emptied so no earlier content shows while the first
            // load is pending.
            selectedVersionId = "0";
            versions.clear();
            allCourses.clear();
            courses.clear();
            if (versionAdapter != null) {
                versionAdapter.notifyDataSetChanged();
            }
            if (courseAdapter != null) {
                courseAdapter.notifyDataSetChanged();
            }

            // The sheet is shown before scrolling and loading so the lists are attached when the
            // deferred scroll and the loader callback run.
            dialog.show();
            scrollGradeToSelected();
            loadCourses();
        } catch (Exception e) {
            // Any failure while building the sheet is only logged, so the sheet may not appear.
            LogUtils.logInfo("SPK_ERROR", "HomeBookPopup show error: " + e.getMessage());
        }
    }

    /**
     * Also nulls the reference, so repeated calls (close button, course pick, hint link) are
     * harmless.
     */
    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }

    /**
     * Each tab gets equal weight in a 36dp row, and its click handler captures its own group.
     */
    private void initCategoryTabs() {
        categoryTabs.removeAllViews();
        int tabHeight = (int) (36 * activity.getResources().getDisplayMetrics().density);
        for (GradesPopup.GradeGroup category : categories) {
            TextView tab = new TextView(activity);
            tab.setLayoutParams(new LinearLayout.LayoutParams(0, tabHeight, 1));
            tab.setGravity(Gravity.CENTER);
            tab.setIncludeFontPadding(false);
            tab.setTextSize(15);
            tab.setText(category.label);
            tab.setOnClickListener(view -> selectCategory(category));
            categoryTabs.addView(tab);
        }
        updateCategoryTabs();
    }

    private void initGradeList() {
        gradeList.setLayoutManager(new CenterLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        gradeAdapter = new CommonAdapter<GradesModel>(activity, R.layout.item_home_book_grade, grades) {
            @Override
            public void convert(ViewHolder holder, GradesModel grade, int pos) {
                TextView name = holder.getView(R.id.grade_name);
                name.setText(grade.getName());

                // A grade is highlighted by id equality with selectedGradeId, so changing the
                // selection needs a full rebind of the row.
                boolean selected = grade.getId() != null && grade.getId().equals(selectedGradeId);
                name.setBackgroundResource(selected
                        ? R.drawable.dialog_book_grade_item_selected_bg
                        : R.drawable.dialog_book_grade_item_bg);
                name.setTextColor(Color.parseColor(selected ? "#FFFFFF" : "#666666"));
                name.getPaint().setFakeBoldText(selected);
            }
        };
        gradeAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Guards against a click position that no longer fits the list after a category
                // switch refilled it.
                if (position < 0 || position >= grades.size()) {
                    return;
                }
                GradesModel grade = grades.get(position);
                // Tapping the already selected grade only recenters it and does not reload
                // courses.
                if (grade.getId() != null && grade.getId().equals(selectedGradeId)) {
                    scrollGradeToSelected();
                    return;
                }
                selectedGradeId = grade.getId();
                gradeAdapter.notifyDataSetChanged();
                scrollGradeToSelected();
                loadCourses();
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
        gradeList.setAdapter(gradeAdapter);
    }

    private void initVersionList() {
        versionList.setLayoutManager(new LinearLayoutManager(activity));
        versionAdapter = new CommonAdapter<VerGuideModel>(activity, R.layout.item_home_book_version, versions) {
            @Override
            public void convert(ViewHolder holder, VerGuideModel type, int pos) {
                TextView name = holder.getView(R.id.version_name);
                View line = holder.getView(R.id.version_selected_line);
                name.setText(type.getName());

                boolean selected = selectedVersionId.equals(type.getId());
                name.setBackgroundColor(selected ? Color.WHITE : Color.TRANSPARENT);
                name.setTextColor(Color.parseColor(selected ? "#1A1A1A" : "#666666"));
                name.getPaint().setFakeBoldText(selected);
                line.setVisibility(selected ? View.VISIBLE : View.GONE);
            }
        };
        versionAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                if (position < 0 || position >= versions.size()) {
                    return;
                }
                // Changing version does not call the loader; filterCourses narrows the already
                // loaded allCourses.
                selectedVersionId = versions.get(position).getId();
                versionAdapter.notifyDataSetChanged();
                filterCourses();
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
        versionList.setAdapter(versionAdapter);
    }

    private void initCourseList() {
        courseList.setLayoutManager(new GridLayoutManager(activity, 2));
        int gap = (int) (11 * activity.getResources().getDisplayMetrics().density);
        courseList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Defaults to column 0 when the params are not grid params.
                int spanIndex = 0;
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
                if (params instanceof GridLayoutManager.LayoutParams) {
                    spanIndex = ((GridLayoutManager.LayoutParams) params).getSpanIndex();
                }
                // Split the gap between the two columns.
                outRect.left = spanIndex == 0 ? 0 : gap / 2;
                // With an 11dp gap at density 3 (33px), the left column gets 17px on its right and
                // the right column 16px on its left, together the full 33px.
                outRect.right = spanIndex == 0 ? gap - gap / 2 : 0;
            }
        });

        courseAdapter = new CommonAdapter<CoursesModel>(activity, R.layout.item_home_book_course, courses) {
            @Override
            public void convert(ViewHolder holder, CoursesModel course, int pos) {
                TextView title = holder.getView(R.id.course_title);
                TextView year = holder.getView(R.id.course_year);
                TextView check = holder.getView(R.id.course_check);
                title.setText(getCourseTitle(course));
                year.setText(cleanText(course.getCateName()));

                // The highlight marks the course the popup was opened with, not the last tapped
                // item; tapping a course closes the sheet instead of re-highlighting.
                boolean selected = initialCourse != null
                        && course.getId() != null
                        && course.getId().equals(initialCourse.getId());
                holder.getConvertView().setBackgroundResource(selected
                        ? R.drawable.dialog_home_book_course_selected_bg
                        : R.drawable.dialog_home_book_course_normal_bg);
                check.setVisibility(selected ? View.VISIBLE : View.GONE);
                title.setTextColor(Color.parseColor(selected ? "#1ACD6A" : "#1A1A1A"));
                title.getPaint().setFakeBoldText(selected);

                // The version cover is preferred and title_pic is the fallback; with neither, the
                // image is cleared so a recycled holder does not keep another course's cover.
                String imageUrl = !TextUtils.isEmpty(course.getVersion_pic_org())
                        ? course.getVersion_pic_org()
                        : course.getTitle_pic();
                ImageView imageView = holder.getView(R.id.course_image);
                if (!TextUtils.isEmpty(imageUrl)) {
                    int imageRadius = Math.round(8 * activity.getResources().getDisplayMetrics().density);
                    Glide.with(activity)
                            .load(imageUrl)
                            .transform(new CenterCrop(), new RoundedCorners(imageRadius))
                            .into(imageView);
                } else {
                    imageView.setImageDrawable(null);
                }
            }
        };
        courseAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                if (position < 0 || position >= courses.size()) {
                    return;
                }
                CoursesModel course = courses.get(position);
                if (courseSelectedListener != null) {
                    // The listener is called before the dismiss, while selectedGradeId and the
                    // grade list still hold the shown selection.
                    courseSelectedListener.onSelected(course, selectedGradeId, getSelectedGradeName());
                }
                dismissDialog();
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
        courseList.setAdapter(courseAdapter);
    }

    private void loadCourses() {
        // The generation is bumped before the early-return check, so even a load that is skipped
        // invalidates any callback still pending from an earlier grade.
        final int generation = ++loadGeneration;
        // With no loader, grade or subject, the lists are emptied and the empty view shown instead
        // of calling the loader.
        if (courseLoader == null || TextUtils.isEmpty(selectedGradeId) || TextUtils.isEmpty(subjectId)) {
            courses.clear();
            versions.clear();
            if (versionAdapter != null) {
                versionAdapter.notifyDataSetChanged();
            }
            if (courseAdapter != null) {
                courseAdapter.notifyDataSetChanged();
            }
            updateEmptyState();
            return;
        }
        courseLoader.load(selectedGradeId, subjectId, (list, vers) -> {
            // The load may finish after the activity is finishing or destroyed. In that case the
            // result is dropped so no views are touched. A result from an older load is dropped
            // too.
            if (activity.isFinishing() || activity.isDestroyed() || generation != loadGeneration) {
                return;
            }
            allCourses.clear();
            if (list != null) {
                allCourses.addAll(list);
            }
            versions.clear();
            // The "all" entry with id "0" is always first, so scrollVersionToSelected finds index
            // 0 when no version matches.
            VerGuideModel all = new VerGuideModel("0", "全部");
            versions.add(all);
            if (vers != null) {
                versions.addAll(vers);
            }
            selectedVersionId = "0";
            // If the initial course's parent category id equals a version id, that version is
            // preselected; otherwise the filter stays at "all". This runs on every load, including
            // after a grade change.
            if (initialCourse != null && !TextUtils.isEmpty(initialCourse.getParent_cateId())) {
                for (VerGuideModel ver : versions) {
                    if (ver.getId() != null && ver.getId().equals(initialCourse.getParent_cateId())) {
                        selectedVersionId = ver.getId();
                        break;
                    }
                }
            }
            if (versionAdapter != null) {
                versionAdapter.notifyDataSetChanged();
            }
            scrollVersionToSelected();
            filterCourses();
        });
    }

    private void filterCourses() {
        courses.clear();
        for (CoursesModel course : allCourses) {
            // A course passes when the filter is "all" or its parent category id, converted with
            // String.valueOf, equals the selected version id.
            if ("0".equals(selectedVersionId) || selectedVersionId.equals(String.valueOf(course.getParent_cateId()))) {
                courses.add(course);
            }
        }
        // Assumes initCourseList has run; this method is reached only from the loader callback and
        // version clicks, which come after show() set up the adapters.
        courseAdapter.notifyDataSetChanged();
        updateEmptyState();
        scrollCourseToSelected();
    }

    private void updateEmptyState() {
        // The grid container and the empty view are toggled as a pair, so exactly one of them is
        // visible.
        boolean empty = courses.isEmpty();
        courseContainer.setVisibility(empty ? View.GONE : View.VISIBLE);
        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
    }

    private void selectCategory(GradesPopup.GradeGroup category) {
        // Clicking the current tab does nothing, so its grades and loaded courses are kept.
        if (category == null || category.key.equals(selectedCategory)) {
            return;
        }
        selectedCategory = category.key;
        grades.clear();
        grades.addAll(category.grades);
        // The grade resets to the first of the new stage; an empty stage leaves "" and loadCourses
        // then takes its empty path.
        selectedGradeId = grades.isEmpty() ? "" : grades.get(0).getId();
        if (gradeAdapter != null) {
            gradeAdapter.notifyDataSetChanged();
        }
        updateCategoryTabs();
        scrollGradeToSelected();
        loadCourses();
    }

    private void updateCategoryTabs() {
        // Bounded by both counts so a mismatch between tab views and groups cannot index past
        // either list.
        for (int i = 0; i < categoryTabs.getChildCount() && i < categories.size(); i++) {
            TextView tab = (TextView) categoryTabs.getChildAt(i);
            boolean selected = categories.get(i).key.equals(selectedCategory);
            tab.setBackgroundResource(selected ? R.drawable.dialog_home_book_category_selected_bg : android.R.color.transparent);
            tab.setTextColor(Color.parseColor(selected ? "#FFFFFF" : "#666666"));
            tab.getPaint().setFakeBoldText(selected);
        }
    }

    /**
     * Searches only the current category's grades and never matches a grade whose id is null.
     */
    private GradesModel findGrade(String gradeId) {
        for (GradesModel grade : grades) {
            if (grade.getId() != null && grade.getId().equals(gradeId)) {
                return grade;
            }
        }
        return null;
    }

    private GradesPopup.GradeGroup findCategory(String key) {
        for (GradesPopup.GradeGroup category : categories) {
            if (category.key.equals(key)) {
                return category;
            }
        }
        return null;
    }

    /**
     * Keeps the text from the character just before "年级". For "人教版三年级上册", "年级" is at index 4, so
     * substring(3) gives "三年级上册"; if "年级" is missing or at index 0, the whole cleaned name is
     * returned.
     */
    private String getCourseTitle(CoursesModel course) {
        String title = cleanText(course.getName());
        if (TextUtils.isEmpty(title)) {
            return "";
        }
        int index = title.indexOf("年级");
        if (index >= 1) {
            return title.substring(index - 1);
        }
        return title;
    }

    /**
     * Returns "" when the selected grade is not in the current list, for example after an empty
     * category cleared it.
     */
    private String getSelectedGradeName() {
        GradesModel grade = findGrade(selectedGradeId);
        return grade == null ? "" : cleanText(grade.getName());
    }

    private CharSequence buildHintText() {
        int color = ContextCompat.getColor(activity, R.color.color_main_de);
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append("新教材");
        // Span offsets are fixed: 0 to 3 covers "新教材", and start + 48 to start + 53 covers "500万+"
        // because the sentence before it is exactly 48 characters, so editing either text means
        // updating these numbers.
        builder.setSpan(new ForegroundColorSpan(color), 0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        int start = builder.length();
        builder.append("同步课正在陆续更新，课本封面与实际教材封面可能不一致，但内容是同步的，中小学同步课堂累计用户已超")
                .append("500万+")
                .append("，家长们可放心使用!");
        builder.setSpan(new ForegroundColorSpan(color), start + 48, start + 53, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        int linkColor = Color.parseColor("#2780E3");
        int linkStart = builder.length();
        builder.append(" 联系客服");
        builder.setSpan(new ForegroundColorSpan(linkColor), linkStart, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The sheet is closed before opening the customer service screen, and updateDrawState
        // keeps the link in its blue color with no underline.
        builder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                dismissDialog();
                activity.startActivity(new Intent(activity, CustomerServiceActivity.class));
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(linkColor);
                ds.setUnderlineText(false);
            }
        }, linkStart, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    /**
     * Finds the selected grade by id and scrolls to it; nothing happens when the id is not in the
     * list.
     */
    private void scrollGradeToSelected() {
        if (gradeList == null || gradeAdapter == null) {
            return;
        }
        int index = -1;
        for (int i = 0; i < grades.size(); i++) {
            GradesModel grade = grades.get(i);
            if (grade.getId() != null && grade.getId().equals(selectedGradeId)) {
                index = i;
                break;
            }
        }
        if (index < 0) {
            return;
        }
        final int position = index;
        // Posting twice defers the scroll past the current and the next queued message, giving the
        // list time to lay out data just notified and the newly shown dialog.
        gradeList.post(() -> gradeList.post(() -> postScrollGrades(position)));
    }

    /**
     * Only the initial course is ever scrolled to; when it is missing from the filtered list the
     * grid keeps its position.
     */
    private void scrollCourseToSelected() {
        if (courseList == null || courseAdapter == null || initialCourse == null || initialCourse.getId() == null) {
            return;
        }
        int index = -1;
        for (int i = 0; i < courses.size(); i++) {
            CoursesModel model = courses.get(i);
            if (model.getId() != null && model.getId().equals(initialCourse.getId())) {
                index = i;
                break;
            }
        }
        if (index < 0) {
            return;
        }
        final int position = index;
        courseList.post(() -> courseList.post(() -> postScrollCourses(position)));
    }

    /**
     * After a load the selected version is either the matching one or the "all" entry at index 0,
     * so an index is normally found.
     */
    private void scrollVersionToSelected() {
        if (versionList == null || versionAdapter == null) {
            return;
        }
        int index = -1;
        for (int i = 0; i < versions.size(); i++) {
            VerGuideModel ver = versions.get(i);
            if (ver.getId() != null && ver.getId().equals(selectedVersionId)) {
                index = i;
                break;
            }
        }
        if (index < 0) {
            return;
        }
        final int position = index;
        versionList.post(() -> versionList.post(() -> postScrollVersions(position)));
    }

    private void postScrollGrades(int position) {
        try {
            RecyclerView.LayoutManager layoutManager = gradeList.getLayoutManager();
            // The count is rechecked because the list may have been refilled between posting and
            // running the scroll.
            if (layoutManager == null || gradeList.getAdapter() == null || position >= gradeList.getAdapter().getItemCount()) {
                return;
            }
            layoutManager.smoothScrollToPosition(gradeList, new RecyclerView.State(), position);
        } catch (Exception e) {
            LogUtils.logInfo("SPK_ERROR", "HomeBookPopup scroll grade error: " + e.getMessage());
        }
    }

    private void postScrollCourses(int position) {
        try {
            RecyclerView.LayoutManager layoutManager = courseList.getLayoutManager();
            if (!(layoutManager instanceof GridLayoutManager) || courseList.getAdapter() == null) {
                return;
            }
            int total = courseList.getAdapter().getItemCount();
            if (position < 0 || position >= total) {
                return;
            }
            int span = ((GridLayoutManager) layoutManager).getSpanCount();
            if (span <= 0) {
                span = 2;
            }
            // Scrolls to the first item of the target's row. Position 5 with 2 spans gives 4,
            // which is placed a quarter of the grid's height from the top, for example 300px in a
            // 1200px grid.
            int firstOfRow = position - position % span;
            if (firstOfRow < 0 || firstOfRow >= total) {
                firstOfRow = position;
            }
            int offset = courseList.getHeight() / 4;
            ((GridLayoutManager) layoutManager).scrollToPositionWithOffset(firstOfRow, offset);
        } catch (Exception e) {
            LogUtils.logInfo("SPK_ERROR", "HomeBookPopup scroll book error: " + e.getMessage());
        }
    }

    private void postScrollVersions(int position) {
        try {
            RecyclerView.LayoutManager layoutManager = versionList.getLayoutManager();
            if (!(layoutManager instanceof LinearLayoutManager) || versionList.getAdapter() == null || position >= versionList.getAdapter().getItemCount()) {
                return;
            }
            // A version row that is not laid out is jumped to without animation and placed at the
            // top; a laid-out row is smooth scrolled only when partly clipped, and a fully visible
            // row is left alone.
            View target = layoutManager.findViewByPosition(position);
            if (target == null) {
                ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(position, 0);
                return;
            }
            if (target.getTop() < 0 || target.getBottom() > versionList.getHeight()) {
                versionList.smoothScrollToPosition(position);
            }
        } catch (Exception e) {
            LogUtils.logInfo("SPK_ERROR", "HomeBookPopup scroll version error: " + e.getMessage());
        }
    }

    private String cleanText(String value) {
        // Null becomes "", and every literal "null" text is removed wherever it appears, so
        // "nullabc" becomes "abc".
        return value == null ? "" : value.replace("null", "");
    }

    private int getStatusBarHeight() {
        // Looks up the platform's status bar dimension by name and uses 0 when the resource is
        // absent, which makes the height cap in show() only subtract the 12dp margin.
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId <= 0) {
            return 0;
        }
        return activity.getResources().getDimensionPixelSize(resourceId);
    }
}
