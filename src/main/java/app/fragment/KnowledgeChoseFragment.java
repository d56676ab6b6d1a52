/*
 * A Fragment that shows a horizontal strip of subjects above a searchable list of knowledge points
 * for the selected subject. loadData binds the views, builds both adapters, wires the listeners,
 * then calls loadInitialData. That method either requests subjects at once for a cached stage id,
 * or first runs grade matching. The presenter answers through onSubjectsLoaded, which picks a
 * subject and requests its points; onZsdLoaded stores the full result in allZsdList, and
 * filterZsdList copies the matching items into zsdList, the list the adapter displays. Load
 * failures end in showEmptyState, and onDestroyView removes the layout listener and nulls the
 * lists so late callbacks find nothing to update.
 */
package app.fragment;

import androidx.core.content.ContextCompat;

import app.homebook.GradesPopup;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import mirobex.GradeMatcher;
import mirobex.XkwGradeMatcher;

import com.umeng.analytics.MobclickAgent;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.fenvorix.spk.App;
import com.fenvorix.spk.R;
import com.fenvorix.spk.base.PresenterFragment;
import com.fenvorix.spk.gankao.model.response.GradesModel;
import com.fenvorix.spk.model.BaseModel;
import com.fenvorix.spk.model.xkw.XkwXkInfo;
import com.fenvorix.spk.model.xkw.XkwZsdInfo;
import com.fenvorix.spk.mvp.xkw_zsd.XkwZsdChosePresenter;
import com.fenvorix.spk.ui.video_play.KnowledgePlayActivity;
import com.fenvorix.spk.utils.ScreenMetrics;
import com.fenvorix.spk.utils.DensityUtils;
import com.fenvorix.spk.widget.KeyboardCloseEditText;

import contract.ChoseView;

import java.util.ArrayList;
import java.util.List;

/**
 * 知识点选择页：
 * 1. 科目为横向滑动 tab。
 * 2. 搜索框收起时为固定宽度，获得焦点时展开补齐剩余空间。
 * 3. 知识点列表根据搜索词实时过滤。
 */
public class KnowledgeChoseFragment extends PresenterFragment<XkwZsdChosePresenter> implements ChoseView {
    /**
     * Collapsed search-box width, used by the focus listener and as the starting width in
     * animateSearchWidth when the layout params hold no positive width.
     */
    public final int collapsedWidthDp = 90;
    public final int minItemWidthDp = 40;
    public final int paddingDp = 15;
    public RecyclerView subjectRecycler;
    public RecyclerView zsdRecycler;
    /**
     * Backing list of subjectAdapter; it is only cleared and refilled in place, so the adapter
     * keeps seeing the same instance.
     */
    public List<XkwXkInfo> subjectList;
    /**
     * zsdList is the filtered subset that zsdAdapter shows; allZsdList is the full result of the
     * last load, and filterZsdList rebuilds the first from the second.
     */
    public List<XkwZsdInfo> zsdList;
    public List<XkwZsdInfo> allZsdList;

    public CommonAdapter<XkwXkInfo> subjectAdapter;
    public CommonAdapter<XkwZsdInfo> zsdAdapter;

    /**
     * Cached ids that findSubjectIndex tries in order (course id first, then subject id);
     * requestGrades overwrites them with match results.
     */
    public String savedXkId;
    public String savedSubjectId;
    /**
     * Starts empty so no subject is highlighted until onSubjectsLoaded or selectSubject sets a
     * real id.
     */
    public String selectedId = "";
    public TextView titleView;
    public TextView countView;
    public TextView hintView;

    public KeyboardCloseEditText searchEdit;
    public View clearView;
    public ImageView emptyView;
    public ValueAnimator widthAnimator;
    /**
     * Target width when focused, set in setupListeners to the screen width minus 55dp.
     */
    public int expandedWidth;

    /** 用于检测键盘状态 */
    public View rootView2;
    /**
     * Last observed keyboard state, so focus is cleared only on the visible-to-hidden transition
     * and not on every layout pass.
     */
    public boolean keyboardVisible = false;
    public ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    /**
     * Needs rootView and activity to be ready; the adapter wraps subjectList by reference, so
     * later in-place updates only need a notify.
     */
    private void initSubjectList() {
        subjectList = new ArrayList<>();
        subjectRecycler = rootView.findViewById(R.id.subjectRecycler);

        (subjectAdapter = new CommonAdapter<XkwXkInfo>(activity, R.layout.xkw_chose_subject_item, subjectList) {
            @Override
            public void convert(ViewHolder holder, XkwXkInfo item, int position) {
                final TextView tv = holder.getView(R.id.tv_item);
                tv.setText(item.getName());//设置科目文字

                // Only the item whose id equals selectedId gets the white text and the highlighted
                // background; every other row is reset, because recycled holders keep old styling.
                if (item.getId() != null && item.getId().equals(selectedId)) {
                    tv.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), android.R.color.white));
                    tv.setBackgroundResource(R.drawable.shape_subject_new);
                } else {
                    tv.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.shop_color12));
                    tv.setBackgroundResource(R.color.transparent);
                }
            }
        }).setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Rejects stale or out-of-range positions, which can occur while the list is being
                // refreshed.
                if (position < 0 || position >= subjectList.size()) return;
                XkwXkInfo item = subjectList.get(position);
                // Tapping the current subject, or one with a null id, does nothing, so the same
                // list is not reloaded.
                if (item.getId() == null || item.getId().equals(selectedId)) return;
                selectSubject(item);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        subjectRecycler.setLayoutManager(layoutManager);
        subjectRecycler.setAdapter(subjectAdapter);
    }

    /**
     * 切换科目，更新标题、加载数据。
     */
    public final void selectSubject(XkwXkInfo item) {
        // selectedId must change before the notify, so convert repaints the new highlight;
        // scrolling then centers that item.
        selectedId = item.getId();
        subjectAdapter.notifyDataSetChanged();
        scrollToSelectedSubject();

        String stageName = XkwGradeMatcher.getSavedStageName();
        String stagePrefix = TextUtils.isEmpty(stageName) ? "" : stageName;
        // String.valueOf turns a null name into "null", which replace then removes, so a null name
        // yields only the stage prefix plus the suffix.
        String title = stagePrefix + String.valueOf(item.getName()).replace("null", "") + "知识点精讲";
        titleView.setText(title);
        // With no presenter the title still changes but no knowledge points are requested.
        if (getPresenter() != null) {
            getPresenter().getKbLists(item.getId());
        }
    }

    /**
     * 将选中的科目滚动到列表正中间。
     */
    private void scrollToSelectedSubject() {
        // Finds the first subject whose id equals selectedId; if none matches, nothing scrolls.
        if (subjectRecycler == null || subjectList == null || subjectList.isEmpty()) return;
        int targetIndex = -1;
        for (int i = 0; i < subjectList.size(); i++) {
            if (subjectList.get(i).getId() != null && subjectList.get(i).getId().equals(selectedId)) {
                targetIndex = i;
                break;
            }
        }
        if (targetIndex < 0) return;
        final int finalIndex = targetIndex;
        // Posted so the scroll runs after the layout pass triggered by notifyDataSetChanged, when
        // the recycler width and child views are measured.
        subjectRecycler.post(() -> scrollToCenter(finalIndex));
    }

    private void scrollToCenter(int position) {
        LinearLayoutManager lm = (LinearLayoutManager) subjectRecycler.getLayoutManager();
        if (lm == null) return;
        int rvWidth = subjectRecycler.getWidth();
        if (rvWidth <= 0) return;
        // item 实际宽度取该位置的 child；尚未测量好时回退到 56dp
        View child = lm.findViewByPosition(position);
        int itemWidth = (child != null && child.getWidth() > 0)
                ? child.getWidth()
                : DensityUtils.dpToPx(56);
        // Centers the item: with rvWidth 1080 and itemWidth 200, the offset is 440, so the item
        // sits 440px from the start edge. An item wider than the recycler clamps the offset to 0.
        int offset = Math.max(0, (rvWidth - itemWidth) / 2);
        lm.scrollToPositionWithOffset(position, offset);
    }

    /**
     * Returns before zsdList is created if the fragment has no context; filterZsdList then sees a
     * null list and does nothing.
     */
    public final void initZsdList() {
        if (getContext() == null) return;
        zsdList = new ArrayList<>();
        (zsdAdapter = new CommonAdapter<XkwZsdInfo>(getContext(), R.layout.xkw_chose_item, zsdList) {
            @Override
            public void convert(ViewHolder holder, XkwZsdInfo item, int position) {
                if (getContext() == null) return;
                holder.setText(R.id.tv_zsd, item.getName());
            }
        }).setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // position indexes zsdList, the filtered list, so it matches the row actually
                // shown while a search is active.
                if (activity != null) {
                    KnowledgePlayActivity.start(activity,
                            zsdList.get(position).getId(),
                            zsdList.get(position).getName(),
                            "", "");
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
        zsdRecycler.setAdapter(zsdAdapter);
    }

    /**
     * 空状态：清空数据、显示空占位图 + 提示文字。
     */
    private void showEmptyState(String hint) {
        // Clears both lists, so a later search finds nothing until the next successful load; the
        // count shows 0.
        if (allZsdList != null) allZsdList.clear();
        if (zsdList != null) zsdList.clear();
        if (zsdAdapter != null) zsdAdapter.notifyDataSetChanged();
        countView.setText(getString(R.string.knowledge_count_format, 0));
        emptyView.setVisibility(View.VISIBLE);
        // The hint stays visible only until the next filterZsdList call, which hides it again.
        hintView.setText(hint);
        hintView.setVisibility(View.VISIBLE);
    }

    public final void requestKmLists(String stageId) {
        if (getPresenter() != null) {
            getPresenter().getKmLists(stageId);
        }
    }

    public final void setupListeners() {
        // 计算搜索框展开后的目标宽度
        int screenWidth = ScreenMetrics.getScreenWidth();
        int margin24 = DensityUtils.dpToPx(55);
        expandedWidth = screenWidth - margin24;

        // 搜索框获得/失去焦点：显隐清空按钮 + 同步宽度动画
        searchEdit.setOnFocusChangeListener((v, hasFocus) -> {
            clearView.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
            // Focus both shows the clear button and starts the width animation, so every path that
            // clears focus also collapses the box.
            int targetWidth = hasFocus ? expandedWidth : DensityUtils.dpToPx(collapsedWidthDp);
            animateSearchWidth(targetWidth);
        });

        // 清空按钮：清焦点 + 收键盘
        clearView.setOnClickListener(v -> {
            // Only focus and the keyboard change here; the typed keyword stays, so the filter
            // remains applied.
            searchEdit.clearFocus();
            hideKeyboard();
        });

        // 自定义键盘收起回调：清焦点 + 收键盘
        searchEdit.setOnKeyboardCloseListener(() -> {
            searchEdit.clearFocus();
            hideKeyboard();
        });
        // 监听软键盘状态：键盘收起时清除输入框焦点
        if (getActivity() != null) {
            // The activity's content view is observed because its visible frame shrinks when the
            // soft keyboard opens.
            rootView2 = getActivity().findViewById(android.R.id.content);
        }
        if (rootView2 != null) {
            layoutListener = this::onGlobalLayoutChanged;
            // Registered here and removed in onDestroyView; leaving it would keep calling into a
            // destroyed view.
            rootView2.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        }

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Every edit re-filters the full list and jumps back to the top, so results always
                // start at their first match.
                String keyword = editable == null ? "" : editable.toString();
                filterZsdList(keyword);
                zsdRecycler.scrollToPosition(0);
            }
        });
    }

    public final void animateSearchWidth(int toWidth) {
        // Cancels any running animation first, so two animators never write the width at the same
        // time.
        if (widthAnimator != null) {
            widthAnimator.cancel();
        }
        ViewGroup.LayoutParams lp = searchEdit.getLayoutParams();
        // MATCH_PARENT and WRAP_CONTENT are negative, so those cases start from the collapsed
        // width.
        int fromWidth = lp.width > 0 ? lp.width : DensityUtils.dpToPx(collapsedWidthDp);
        // When there is nothing to animate, the width is simply written and no animator is
        // created.
        if (fromWidth == toWidth) {
            lp.width = toWidth;
            searchEdit.setLayoutParams(lp);
            return;
        }
        widthAnimator = ValueAnimator.ofInt(fromWidth, toWidth);
        widthAnimator.setDuration(180);
        widthAnimator.setInterpolator(new DecelerateInterpolator());
        widthAnimator.addUpdateListener(animation -> applyAnimatedWidth(animation));
        widthAnimator.start();
    }

    public final void applyAnimatedWidth(ValueAnimator animation) {
        ViewGroup.LayoutParams currentLp = searchEdit.getLayoutParams();
        // The value is an Integer because the animator was built with ofInt; each frame writes it
        // back into the layout params.
        currentLp.width = (int) animation.getAnimatedValue();
        searchEdit.setLayoutParams(currentLp);
    }

    @Override
    public XkwZsdChosePresenter createPresenter() {
        return new XkwZsdChosePresenter(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.xkw_knowledge_chose_1;
    }

    @Override
    public void loadData() {
        // Views must be bound before the init methods and setupListeners use them, and
        // loadInitialData runs last because its callbacks touch both adapters.
        titleView = rootView.findViewById(R.id.tv_title);
        countView = rootView.findViewById(R.id.tv_count);
        hintView = rootView.findViewById(R.id.tv_hint);
        zsdRecycler = (RecyclerView) rootView.findViewById(R.id.zsdRecycler);
        searchEdit = (KeyboardCloseEditText) rootView.findViewById(R.id.search_edit);
        clearView = rootView.findViewById(R.id.search_clear);
        emptyView = rootView.findViewById(R.id.img_empty);
        initSubjectList();
        initZsdList();
        setupListeners();
        loadInitialData();
    }

    /**
     * 加载初始数据：有缓存的学段 ID 则直接请求科目列表，否则先自动匹配。
     */
    public final void loadInitialData() {
        // The cached ids are read before loading so that findSubjectIndex can use them once the
        // subjects arrive.
        savedXkId = XkwGradeMatcher.getSavedCourseId();
        savedSubjectId = XkwGradeMatcher.getSavedSubjectId();
        String stageId = XkwGradeMatcher.getSavedStageId();

        if (!TextUtils.isEmpty(stageId)) {
            // 已有匹配的学段 ID：直接请求科目列表
            requestKmLists(stageId);
        } else {
            // 没有学段 ID：先自动匹配
            requestGrades();
        }
    }

    /**
     * 执行自动匹配并请求科目列表。
     */
    public final void requestGrades() {
        GradesModel grade = App.getGradesModel();
        String subjectName = XkwGradeMatcher.getSavedSubjectName();
        // Matching needs a grade with a name. Without it, the page goes straight to the empty state;
        // an empty subject name makes the matcher pick 语文 or the first subject.
        if (grade == null || TextUtils.isEmpty(grade.getName())) {
            showEmptyState(getString(R.string.knowledge_empty_param));
            return;
        }
        // The stage label comes from GradesPopup.resolveLabel, and the grade name gets the same
        // null-stripping as the title.
        String stage = GradesPopup.resolveLabel(grade);
        String gradeStr = String.valueOf(grade.getName()).replace("null", "");
        XkwGradeMatcher.getInstance().match(stage, gradeStr, subjectName, new GradeMatcher.Callback2() {
            @Override
            public void onSuccess(GradeMatcher.MatchResult result) {
                // The match result replaces the cached ids, so the matched subject becomes the
                // default selection when the subjects load.
                savedXkId = result.course;
                savedSubjectId = result.subject;
                requestKmLists(result.stage);
            }

            @Override
            public void onFailure(String error) {
                showEmptyState(getString(R.string.knowledge_empty_match));
            }
        });
    }

    @Override
    public void onSubjectsLoaded(BaseModel<List<XkwXkInfo>> baseModel) {
        // An empty or null subject list goes to the empty state and leaves the current subjectList
        // untouched.
        if (baseModel.getData() == null || baseModel.getData().isEmpty()) {
            showEmptyState(getString(R.string.knowledge_empty_subject));
            return;
        }

        subjectList.clear();
        subjectList.addAll(baseModel.getData());

        // 匹配选定科目
        int defaultIndex = findSubjectIndex(subjectList);
        XkwXkInfo selected = subjectList.get(defaultIndex);
        // Same steps as selectSubject, but without its guard against reselecting the current id.
        selectedId = selected.getId();
        subjectAdapter.notifyDataSetChanged();
        scrollToSelectedSubject();

        String stageName = XkwGradeMatcher.getSavedStageName();
        String stagePrefix = TextUtils.isEmpty(stageName) ? "" : stageName;
        String title = stagePrefix + String.valueOf(selected.getName()).replace("null", "") + "知识点精讲";
        titleView.setText(title);

        if (getPresenter() != null) {
            getPresenter().getKbLists(selected.getId());
        }
    }

    @Override
    public void onZsdLoaded(BaseModel<List<XkwZsdInfo>> voidBaseModel) {
        // The response list is kept directly as the full list; filtering with the current search
        // text keeps an active search applied across subject switches.
        allZsdList = voidBaseModel.getData();
        if (allZsdList == null) {
            allZsdList = new ArrayList<>();
        }
        String keyword = searchEdit == null ? "" : searchEdit.getText().toString();
        filterZsdList(keyword);
        zsdRecycler.scrollToPosition(0);
        emptyView.setVisibility(zsdList.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * 普通加载失败：保留已加载的科目列表，只重置知识点列表。
     */
    @Override
    public void onLoadFailed(String err) {
        showEmptyState(getString(R.string.knowledge_empty_subject));
    }

    /**
     * 知识点列表加载失败（科目列表仍保留）。
     */
    @Override
    public void onZsdLoadFailed(String err) {
        // A fresh empty list is set before showEmptyState clears it, so typing afterwards filters
        // to zero items.
        allZsdList = new ArrayList<>();
        showEmptyState(getString(R.string.knowledge_empty_zsd));
    }

    public final void filterZsdList(String keyword) {
        // Both are null after onDestroyView, which turns late text or load callbacks into no-ops.
        if (zsdList == null || zsdAdapter == null) return;
        zsdList.clear();
        if (allZsdList != null) {
            if (!TextUtils.isEmpty(keyword)) {
                for (XkwZsdInfo item : allZsdList) {
                    // A case-sensitive substring test: the keyword 函数 matches 二次函数, and items with
                    // null names never match.
                    if (item.getName() != null && item.getName().contains(keyword)) {
                        zsdList.add(item);
                    }
                }
            } else {
                // An empty keyword shows every loaded item.
                zsdList.addAll(allZsdList);
            }
        }
        zsdAdapter.notifyDataSetChanged();
        // The count always reflects the filtered size, not the total loaded.
        countView.setText(getString(R.string.knowledge_count_format, zsdList.size()));
        hintView.setVisibility(View.GONE);
        // 知识点为空时显示空占位图，提示文字保持隐藏
        boolean zsdEmpty = zsdList.isEmpty();
        emptyView.setVisibility(zsdEmpty ? View.VISIBLE : View.GONE);
    }

    /**
     * 根据缓存的 ID 在科目列表中匹配，找不到则使用第一条（index 0）。
     */
    public final int findSubjectIndex(List<XkwXkInfo> list) {
        // Priority runs course id, then subject id, then the first item; an empty list also
        // returns 0, so callers must check for emptiness first.
        if (!TextUtils.isEmpty(savedXkId)) {
            for (int i = 0; i < list.size(); i++) {
                if (savedXkId.equals(list.get(i).getId())) return i;
            }
        }
        if (!TextUtils.isEmpty(savedSubjectId)) {
            for (int i = 0; i < list.size(); i++) {
                // The subject id is compared as text, so a numeric 3 matches the saved string "3",
                // and a null id becomes "null".
                if (String.valueOf(list.get(i).getSubjectId()).equals(savedSubjectId)) return i;
            }
        }
        return 0;
    }

    /**
     * 键盘状态变化回调：键盘收起时清除输入框焦点。
     */
    public final void onGlobalLayoutChanged() {
        Rect r = new Rect();
        rootView2.getWindowVisibleDisplayFrame(r);
        int screenHeight = rootView2.getRootView().getHeight();
        // The keyboard counts as open when more than 15% of the height is hidden: with a height of
        // 2000 and r.bottom of 1200, 800 exceeds 300.
        boolean isNowVisible = (screenHeight - r.bottom) > (screenHeight * 0.15);
        if (isNowVisible != keyboardVisible) {
            keyboardVisible = isNowVisible;
            // Clearing focus on hide fires the focus listener, which collapses the search box and
            // hides the clear button.
            if (!isNowVisible) {
                searchEdit.clearFocus();
            }
        }
    }

    private void hideKeyboard() {
        if (activity == null) return;
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // Uses the search box's window token, which covers the keyboard whether it was opened by
        // the box or by the custom close callback.
        imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
    }

    @Override
    public void onDestroyView() {
        // Cancelling stops update callbacks from writing layout params on a detached view.
        if (widthAnimator != null) {
            widthAnimator.cancel();
            widthAnimator = null;
        }
        if (rootView2 != null && layoutListener != null) {
            ViewTreeObserver observer = rootView2.getViewTreeObserver();
            // A ViewTreeObserver that is no longer alive throws when used, hence the check before
            // removal.
            if (observer.isAlive()) {
                observer.removeOnGlobalLayoutListener(layoutListener);
            }
            layoutListener = null;
        }
        // Nulling the lists and adapters makes filterZsdList return early for any response that
        // arrives after the view is gone.
        zsdAdapter = null;
        zsdList = null;
        subjectList = null;
        subjectAdapter = null;
        allZsdList = null;
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        // The page end is reported here and its start in onResume, both keyed by the class name,
        // so each visit is counted as one page session.
        super.onPause();
        /**友盟统计**/
        MobclickAgent.onPageEnd(this.getClass().getName());
    }

    @Override
    public void onResume() {
        super.onResume();
        /**友盟统计**/
        MobclickAgent.onPageStart(this.getClass().getName());
    }
}
