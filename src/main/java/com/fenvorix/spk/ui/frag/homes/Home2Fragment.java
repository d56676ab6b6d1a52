/*
 * Builds a home screen with three parts: an image banner carousel, a horizontal strip of
 * version-guide chips, and a paged vertical list of course cards. loadData finds the views,
 * attaches the adapters and then asks the presenter for banners and the first page of courses. The
 * presenter reports back through the GankaoHomeView callbacks. allCourses collects every loaded
 * page, and displayCourses holds the subset that matches the selected guide. The page, loading and
 * appending fields, together with the server total in pageModel, control paging. Shortcut tiles
 * and banner taps launch other activities through the host activity.
 */
package com.fenvorix.spk.ui.frag.homes;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.utils.widget.ImageFilterView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.bgabanner.BGABanner;

import com.bumptech.glide.Glide;
import com.umeng.analytics.MobclickAgent;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.fenvorix.spk.App;
import com.fenvorix.spk.R;
import com.fenvorix.spk.base.BaseMvpFragment;
import com.fenvorix.spk.gankao.model.response.CoursesModel;
import com.fenvorix.spk.gankao.model.response.GankaoPageModel;
import com.fenvorix.spk.gankao.model.response.GradesModel;
import com.fenvorix.spk.gankao.model.response.VerGuideModel;
import com.fenvorix.spk.gankao.mvp.home.GankaoHomePresenter;
import com.fenvorix.spk.gankao.mvp.home.GankaoHomeView;
import com.fenvorix.spk.login_mobile.LoginByPhoneActivity;
import com.fenvorix.spk.model.BannerInfo;
import com.fenvorix.spk.model.BaseModel;
import com.fenvorix.spk.ui.aty.FormulaActivity;
import com.fenvorix.spk.ui.aty.MainActivity;
import com.fenvorix.spk.ui.aty.OldKcVideoActivity;
import com.fenvorix.spk.ui.aty.PoetryActivity;
import com.fenvorix.spk.ui.aty.QuestionBankActivity;
import com.fenvorix.spk.ui.aty.VipActivity;
import com.fenvorix.spk.ui.aty.ZsdActivity;
import com.fenvorix.spk.ui.video_play.ChapterPickActivity;
import com.fenvorix.spk.utils.IntentBundleBuilder;
import com.fenvorix.spk.utils.ScreenMetrics;
import com.fenvorix.spk.utils.UrlUtils;
import com.fenvorix.spk.utils.DensityUtils;
import com.fenvorix.spk.widget.CenterLayoutManager;
import com.fenvorix.spk.widget.NestedBGABanner;
import com.fenvorix.spk.widget.transform.CornerTransform;

import java.util.ArrayList;
import java.util.List;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;

public class Home2Fragment extends BaseMvpFragment<GankaoHomePresenter> implements GankaoHomeView {
    public NestedBGABanner banner;
    public RecyclerView verGuideRecycler;
    public RecyclerView coursesRecycler;

    /**
     * Backing list of the guide adapter; its contents are replaced in getVerGuideListSuccess, and
     * index 0 holds an empty-id entry whenever more than one guide arrived.
     */
    public List<VerGuideModel> verGuides;
    public CommonAdapter<VerGuideModel> verGuideAdapter;
    /**
     * Not reset when verGuides is reloaded or cleared, so every reader checks it against
     * verGuides.size() first and falls back to an empty guide id.
     */
    public int verGuideIndex = 0; // 当前选中的版本指引

    /**
     * Ownership: displayCourses is the same list object handed to courseAdapter, so it is only
     * mutated in place, never reassigned.
     */
    public List<CoursesModel> allCourses; // 已加载的全部课程
    public List<CoursesModel> displayCourses; // 当前版本指引下显示的课程
    public CommonAdapter<CoursesModel> courseAdapter;
    public String kmId;
    public GradesModel grades;
    /**
     * Page number sent to the server, starting at 1; it is incremented before a load-more request
     * and decremented again if that request fails.
     */
    public int page = 1;
    /**
     * Holds the server total used by the paging check; while it is null no further page is
     * requested.
     */
    public GankaoPageModel pageModel;
    /**
     * True from the moment a next-page request is sent until the success or failure callback
     * clears it.
     */
    public boolean loading;
    /**
     * True means the next course result is a later page to add to the lists; false means it
     * replaces them.
     */
    public boolean appending = false;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_home;
    }

    @Override
    public void loadData() {
        // Order matters: views must be found before adapters are attached, and data is requested
        // last because its callbacks touch the adapters.
        initViews();
        initBanner();
        initVerGuideList();
        initCoursesList();
        loadInitialData();
    }

    @Override
    public GankaoHomePresenter createPresenter() {
        return new GankaoHomePresenter(this);
    }

    private void initViews() {
        banner = rootView.findViewById(R.id.banner);
        verGuideRecycler = rootView.findViewById(R.id.rv_ver_guide);
        coursesRecycler = rootView.findViewById(R.id.rv_courses);

        // 点击事件监听
        rootView.findViewById(R.id.kc_video_root).setOnClickListener(view -> openOldKcVideo(view));
        rootView.findViewById(R.id.qb_root).setOnClickListener(view -> openQuestionBank(view));
        rootView.findViewById(R.id.zsd_root).setOnClickListener(view -> openZsd(view));
        rootView.findViewById(R.id.gs_root).setOnClickListener(view -> openPoetry(view));

        // getString with a default gives "" when the key is absent; kmId stays null only when the
        // fragment has no arguments at all.
        Bundle bundle = getArguments();
        if (bundle != null) {
            kmId = bundle.getString("kmId", "");
        }
    }

    public final void initBanner() {
        // The banner is 24dp narrower than the screen, and its height keeps a 345:130 ratio; for a
        // 1035px width the height is 130*1035/345 = 390px, with integer division truncating.
        int bannerWidth = ScreenMetrics.getScreenWidth() - DensityUtils.dpToPx(24.0F);
        int bannerHeight = (130 * bannerWidth) / 345;
        ViewGroup.LayoutParams layoutParams = banner.getLayoutParams();
        layoutParams.height = bannerHeight;
        layoutParams.width = bannerWidth;
        banner.setAdapter((BGABanner.Adapter<ImageView, BannerInfo>) (banner1, itemView, model, position) -> {
            loadBannerImage(banner1, itemView, model, position);
        });
        banner.setDelegate((BGABanner.Delegate<View, BannerInfo>) (banner1, itemView, model, position) -> {
            onBannerClick(banner1, itemView, model, position);
        });

        banner.setFocusableInTouchMode(true);
        banner.requestFocus();
    }

    public final void initVerGuideList() {
        // Without a context the guide list and adapter stay null, so later callbacks that touch
        // them hit the NullPointerException catches.
        if (getContext() == null) {
            return;
        }
        verGuides = new ArrayList<>();
        verGuideAdapter = new CommonAdapter<VerGuideModel>(getContext(), R.layout.item_ver_guide, verGuides) {
            @Override
            public void convert(ViewHolder holder, VerGuideModel model, int i) {
                TextView tv = (TextView) holder.getView(R.id.item_tv_name);
                holder.setText(R.id.item_tv_name, model.getName());
                // Each bind compares its position with verGuideIndex, so a full
                // notifyDataSetChanged is needed to repaint both the old and new chip after a
                // selection change.
                if (verGuideIndex == i) {
                    tv.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.white));
                    tv.setBackgroundResource(R.drawable.bg_ver_guide_selected);
                } else {
                    tv.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.color_99A3B5));
                    tv.setBackgroundResource(R.drawable.bg_ver_guide_normal);
                }
            }
        };

        // 版本指引点击事件
        verGuideAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // The index is set before filtering and notifying so the rebind sees the new
                // selection; filtering works on allCourses only and makes no network request.
                verGuideIndex = position;
                verGuideRecycler.smoothScrollToPosition(position);
                filterCourses(verGuides.get(verGuideIndex).getId());
                verGuideAdapter.notifyDataSetChanged();
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });

        CenterLayoutManager centerLayoutManager = new CenterLayoutManager(getContext(), RecyclerView.HORIZONTAL, false, true);
        verGuideRecycler.setLayoutManager(centerLayoutManager);
        verGuideRecycler.setAdapter(verGuideAdapter);
    }

    public final void initCoursesList() {
        if (getContext() == null) {
            return;
        }

        displayCourses = new ArrayList<>();
        allCourses = new ArrayList<>();
        // The adapter reads displayCourses directly, which is why filterCourses and appendCourses
        // mutate that list and then notify.
        courseAdapter = new CommonAdapter<CoursesModel>(getContext(), R.layout.item_course_card, displayCourses) {
            @Override
            public void convert(ViewHolder holder, CoursesModel model, int i) {
                if (getContext() == null) {
                    return;
                }
                holder.setText(R.id.course_name, model.getName());
                // Year and chapter count are blanked, and the divider and icon hidden, on every
                // bind because views are recycled.
                holder.setText(R.id.course_year, "");
                holder.setText(R.id.course_chapter_count, "");
                holder.getView(R.id.course_divide).setVisibility(View.GONE);
                holder.getView(R.id.course_lesson_icon).setVisibility(View.GONE);

                // A non-empty version_pic_org selects the portrait cover (351:531, 75dp wide);
                // otherwise title_pic is shown landscape (500:324, 100dp wide).
                boolean showNewCover = !TextUtils.isEmpty(model.getVersion_pic_org());
                String coverUrl;
                if (showNewCover) {
                    coverUrl = model.getVersion_pic_org();
                } else {
                    coverUrl = model.getTitle_pic();
                }

                // 重置比例
                ImageFilterView coverIv = (ImageFilterView) holder.getView(R.id.course_ifv);
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) coverIv.getLayoutParams();
                layoutParams.dimensionRatio = showNewCover ? "351:531" : "500:324";
                layoutParams.width = showNewCover ? DensityUtils.dpToPx(75.0F) : DensityUtils.dpToPx(100.0F);
                coverIv.setLayoutParams(layoutParams);

                // 手动指定加载尺寸
                int overrideSize = (int) (100 * getContext().getResources().getDisplayMetrics().density);
                int overrideHeight;
                if (showNewCover) {
                    overrideHeight = (int) ((overrideSize * 531.0) / 351.0);
                } else {
                    overrideHeight = (int) ((overrideSize * 324.0) / 500.0);
                }
                Glide.with(getContext())
                        .load(coverUrl)
                        .override(overrideSize, overrideHeight)
                        .centerCrop()
                        .error(R.color.course_cover_default)
                        .placeholder(R.color.course_cover_default)
                        .dontAnimate()
                        .into(coverIv);
            }
        };
        courseAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                if (activity != null) {
                    // The extras carry the course id and name, the selected guide id ("" when the
                    // index is out of range), the grade's pId and id, and kmId.
                    activity.launchActivityWithBundle(ChapterPickActivity.class, new IntentBundleBuilder()
                            .put("textbookId", displayCourses.get(position).getId())
                            .put("textbookName", displayCourses.get(position).getName())
                            .put("verId", verGuideIndex < verGuides.size() ? verGuides.get(verGuideIndex).getId() : "")
                            .put("xdID", grades.getpId())
                            .put("njID", grades.getId())
                            .put("kmID", kmId)
                            .build()
                    );
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
        coursesRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Written in onScrolled and read in onScrollStateChanged, so the paging check uses the
            // last position seen while scrolling.
            public int lastVisiblePosition;

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // A next page is requested only when the last visible item is the third from the
                // end of the displayed list or later, the server total exceeds what is loaded, and
                // no request is in flight. The loading flag stops a second request for the same
                // page.
                if (lastVisiblePosition + 3 >= displayCourses.size()
                        && pageModel != null
                        && pageModel.getTotal() > allCourses.size()
                        && !loading) {
                    // The increment is undone in getCoursesListFailure when appending, so a failed
                    // page is retried on the next scroll.
                    page++;
                    loading = true;
                    appending = true;
                    requestShowCourses();
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
            }
        });
        coursesRecycler.setAdapter(courseAdapter);
    }

    public final void loadInitialData() {

        // The grade is read from App on each initial load; its id is the request parameter and its
        // ids are passed on course clicks.
        grades = App.getGradesModel();
        // Cleared so that the first course result replaces the lists instead of adding to them.
        appending = false;

        if (getPresenter() != null) {
            // 加载轮播列表
            getPresenter().getBannerList();
        }

        // showCourses 请求
        requestShowCourses();
    }

    public final void requestShowCourses() {
        if (getPresenter() != null) {
            getPresenter().getShowCourses(grades.getId(), kmId, page + "");
        }
    }

    /**
     * Only the new page is filtered and added, so rows already shown keep their positions.
     * Example: with 10 rows displayed and 20 results of which 6 match the guide, rows 10 to 15 are
     * added and notifyItemRangeInserted(10, 6) is called. If none match, the count is 0.
     */
    private void appendCourses(String verGuideId, List<CoursesModel> result) {
        if (result == null || result.isEmpty()) {
            return;
        }

        // Captured before adding so the inserted range starts at the first new row.
        int start = displayCourses.size();
        if (TextUtils.isEmpty(verGuideId)) {
            displayCourses.addAll(result);
        } else {
            for (CoursesModel model : result) {
                if (verGuideId.equals(model.getParent_cateId())) {
                    displayCourses.add(model);
                }
            }
        }
        courseAdapter.notifyItemRangeInserted(start, displayCourses.size() - start);
    }

    private void filterCourses(String verGuideId) {
        // With nothing loaded yet, the current display is left untouched.
        if (allCourses == null || allCourses.isEmpty()) {
            return;
        }
        displayCourses.clear();
        if (TextUtils.isEmpty(verGuideId)) {
            // Only the show-all case scrolls back to the top.
            coursesRecycler.scrollToPosition(0);
            displayCourses.addAll(allCourses);
        } else {
            for (CoursesModel model : allCourses) {
                if (verGuideId.equals(model.getParent_cateId())) {
                    displayCourses.add(model);
                }
            }
        }
        // The whole list content was replaced, so a full refresh is used instead of range
        // notifications.
        courseAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Page timing for the analytics SDK is ended here and started in onResume, with the class
        // name as the page name.
        MobclickAgent.onPageEnd(this.getClass().getName());
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(this.getClass().getName());
    }

    @Override
    public void getBannerListSuccess(BaseModel<List<BannerInfo>> model) {
        // Any NullPointerException, for example when the views are not attached, is logged and
        // swallowed.
        try {
            if (getContext() != null) {
                banner.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_F2F2F2));
            }
            // 大于一张才可以滑动
            banner.setBannerSlideable(model.getData() != null && model.getData().size() > 1);
            banner.setData(model.getData(), null);
            // 大于一张才可以自动播放
            banner.setAutoPlayAble(model.getData() != null && model.getData().size() > 1);
        } catch (NullPointerException e) {
            Log.e("SPK_NAIN", "variable not attached");
        }
    }

    @Override
    public void getBannerListFailure(String msg) {
        try {
            // INVISIBLE hides the banner but keeps its space in the layout.
            banner.setVisibility(View.INVISIBLE);
        } catch (NullPointerException e) {
            Log.e("SPK_NAIN", "variable not attached");
        }
    }

    @Override
    public void getCoursesListSuccess(List<CoursesModel> list) {
        try {
            // Cleared first so paging can resume even if the list update below throws.
            loading = false;
            // 若不是加载更多，置空数据
            if (!appending) {
                coursesRecycler.scrollToPosition(0);
                allCourses.clear();
            }
            // allCourses always takes the whole page, while only the rows matching the selected
            // guide are added to the display; an empty guide id adds every row.
            allCourses.addAll(list);
            appendCourses(verGuideIndex < verGuides.size() ? verGuides.get(verGuideIndex).getId() : "", list);
        } catch (NullPointerException e) {
            Log.e("JZJY_NAIN", "variable not attached");
        }
    }

    @Override
    public void getCoursesListFailure(String msg) {
        try {
            loading = false;
            // A failed initial load empties both lists and the screen; a failed append keeps the
            // rows and rolls the page number back.
            if (!appending) {
                allCourses.clear();
                displayCourses.clear();
                courseAdapter.notifyDataSetChanged();
            } else {
                page--;
            }
        } catch (NullPointerException e) {
            Log.e("JZJY_NAIN", "variable not attached");
        }
    }

    @Override
    public void getShowCoursesFailure(String msg) {

    }

    @Override
    public void getGankaoPageSuccess(GankaoPageModel model) {
        // Supplies the total that decides whether scrolling near the end requests another page.
        pageModel = model;
    }

    @Override
    public void getGankaoPageFailure(String msg) {
        // A fresh model replaces any previous total when the page request fails.
        pageModel = new GankaoPageModel();
    }

    @Override
    public void getVerGuideListSuccess(List<VerGuideModel> list) {
        try {
            verGuides.clear();
            // An entry with an empty id is put first only when there are at least two guides; its
            // empty id makes filtering show every course.
            if (list.size() > 1) {
                verGuides.add(new VerGuideModel("", "全部"));
            }
            verGuides.addAll(list);
            verGuideAdapter.notifyDataSetChanged();
        } catch (NullPointerException e) {
            Log.e("JZJY_NAIN", "variable not attached");
        }
    }

    @Override
    public void getVerGuideListFailure(String msg) {
        try {
            // After clearing, verGuideIndex is out of range, so course lookups fall back to an
            // empty guide id.
            verGuides.clear();
            verGuideAdapter.notifyDataSetChanged();
        } catch (NullPointerException e) {
            Log.e("JZJY_NAIN", "variable not attached");
        }
    }

    private void openOldKcVideo(View view) {
        activity.launchActivity(OldKcVideoActivity.class);
    }

    private void openQuestionBank(View view) {
        activity.launchActivity(QuestionBankActivity.class);
    }

    private void openZsd(View view) {
        activity.launchActivity(ZsdActivity.class);
    }

    private void openPoetry(View view) {
        activity.launchActivity(PoetryActivity.class);
    }

    // Banner 图片加载
    public final void loadBannerImage(BGABanner bgaBanner, ImageView itemView, BannerInfo model, int position) {
        // Skipped when detached. The image URL is built from showImg, then center-cropped before
        // the corner transform is applied.
        if (getContext() != null) {
            Glide.with(getContext())
                    .load(UrlUtils.getImageUrl(model.getShowImg()))
                    .transform(new CenterCrop(), new CornerTransform(activity))
                    .error(R.color.color_F2F2F2)
                    .placeholder(R.color.color_F2F2F2)
                    .dontAnimate()
                    .into(itemView);
        }
    }

    public final void onBannerClick(BGABanner bgaBanner, View itemView, BannerInfo model, int position) {
        // The banner's title picks the action; titles with no matching case do nothing.
        String category = model.getTitle();
        switch (category) {
            case "微课":
                activity.launchActivity(OldKcVideoActivity.class);
                break;
            case "shuati":
                activity.launchActivity(QuestionBankActivity.class);
                break;
            case "知识点":
                activity.launchActivity(ZsdActivity.class);
                break;
            case "gongshi":
                activity.launchActivity(FormulaActivity.class);
                break;
            case "备考":
                ((MainActivity) activity).selectTab(3);
                break;
            case "vip":
                // Logged-in users get an analytics event and the VIP screen; everyone else is sent
                // to phone login.
                if (isLogin()) {
                    MobclickAgent.onEvent(activity, "vip", "首页-进入VIP页面");
                    activity.launchActivity(VipActivity.class);
                } else {
                    LoginByPhoneActivity.start(activity);
                }
                break;
            default:
                break;
        }
    }

    /**
     * kmId travels through the arguments bundle, so initViews reads it back.
     */
    public static Home2Fragment newInstance(String kmId) {
        Home2Fragment fragment = new Home2Fragment();
        Bundle bundle = new Bundle();
        bundle.putString("kmId", kmId);
        fragment.setArguments(bundle);
        return fragment;
    }
}
