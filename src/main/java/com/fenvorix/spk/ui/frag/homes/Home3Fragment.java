/*
 * Shows a subject's textbooks for the stored grade as a paged vertical list, with a horizontal row
 * of version chips above it that filters that list locally. loadData binds the views, builds both
 * adapters and then asks the presenter for page 1; presenter callbacks fill verGuides, add each
 * page to allCourses and add the matching slice to courses. allCourses keeps every page loaded so
 * far, courses is the filtered list the adapter shows, and selectedIndex picks the version used
 * both for filtering and for the extras sent when a textbook is tapped. isRefresh tells a
 * first-page response, which clears the cache, from a next-page response, which appends.
 */
package com.fenvorix.spk.ui.frag.homes;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.utils.widget.ImageFilterView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import com.fenvorix.spk.gankao.mvp.home.HomeSubjectPresenter;
import com.fenvorix.spk.gankao.mvp.home.HomeSubjectView;
import com.fenvorix.spk.ui.video_play.ChapterPickActivity;
import com.fenvorix.spk.utils.IntentBundleBuilder;
import com.fenvorix.spk.utils.DensityUtils;
import com.fenvorix.spk.widget.CenterLayoutManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements HomeSubjectView so the presenter made in createPresenter can report results through
 * the callbacks at the end of the class.
 */
public class Home3Fragment extends BaseMvpFragment<HomeSubjectPresenter> implements HomeSubjectView {


	private RecyclerView verGuideRecycler;
	private RecyclerView coursesRecycler;
	private ImageView emptyView;

	private CommonAdapter<VerGuideModel> verGuideAdapter;
	private CommonAdapter<CoursesModel> coursesAdapter;

	// 版本指南列表
	private List<VerGuideModel> verGuides;
	// 当前显示的（筛选后）教材列表
	private List<CoursesModel> courses;
	// 服务器全量教材列表（用于本地版本筛选）
	private List<CoursesModel> allCourses;

	// 当前选中的版本索引
	private int selectedIndex = 0;

	private String subjectId; // 科目ID（Fragment参数传入）

	private GradesModel grade;

	/**
	 * Holds the total reported by the page callbacks; while it is null the scroll listener never
	 * asks for another page.
	 */
	private GankaoPageModel pageModel;

	/**
	 * loadingMore blocks a second next-page request until a course callback clears it; page is
	 * 1-based and is sent as a string.
	 */
	private boolean loadingMore;
	private int page = 1;
	private boolean isRefresh = false;

	/**
	 * Stores kmId under the "kmId" key that bindViews reads back.
	 */
	public static Home3Fragment newInstance(String kmId){
		Home3Fragment fragment = new Home3Fragment();
		Bundle bundle = new Bundle();
		bundle.putString("kmId", kmId);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public int getLayoutId() {
		return R.layout.fragment_layout_home3;
	}

	@Override
	public void loadData() {
		// Views must be bound before the adapters attach to them, and the request goes last so its
		// callbacks find both lists ready.
		bindViews();
		initCoursesList();
		initVerGuideList();
		loadGrade();
	}

	@Override
	public HomeSubjectPresenter createPresenter() {
		return new HomeSubjectPresenter(this);
	}

	// ========== 初始化 ==========

	/**
	 * 绑定视图控件
	 */
	private void bindViews() {
		verGuideRecycler = rootView.findViewById(R.id.fl_ver_guide_recycler);
		coursesRecycler = rootView.findViewById(R.id.kms_fl_Recycler);
		emptyView = rootView.findViewById(R.id.iv_null_container);

		// 从 Bundle 中读取科目ID
		if (getArguments() != null) {
			// A missing key yields ""; with no arguments at all subjectId stays null.
			subjectId = getArguments().getString("kmId", "");
		}
	}

	/**
	 * 初始化教材列表
	 */
	private void initCoursesList() {
		// Without a context the lists and adapter stay null, and the callbacks'
		// NullPointerException catches only log.
		if (getContext() == null) return;

		courses = new ArrayList<>();
		allCourses = new ArrayList<>();
		coursesAdapter = new CommonAdapter<CoursesModel>(getContext(), R.layout.item_layout_home3, courses) {
			@Override
			public void convert(ViewHolder holder, CoursesModel model, int position) {
				if (getContext() == null) return;

				holder.setText(R.id.tv_textbook_name, model.getName());
				// Cleared and hidden on every bind, so this item shows only the name and cover.
				holder.setText(R.id.tv_sub_name, "");
				holder.setText(R.id.tv_sub_text, "");
				holder.getView(R.id.tv_new_text).setVisibility(View.GONE);
				holder.getView(R.id.iv_book_chapters_text).setVisibility(View.GONE);

				// 根据版本图封面是否存在决定显示哪张图
				boolean hasVerPic = !TextUtils.isEmpty(model.getVersion_pic_org());
				// The version cover is preferred; title_pic is used when version_pic_org is null
				// or empty.
				String imgUrl = hasVerPic ? model.getVersion_pic_org() : model.getTitle_pic();

				ImageFilterView imageView = holder.getView(R.id.iv_item_layout_home3);
				ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) imageView.getLayoutParams();
				// Version covers are portrait, 351:531 at 75dp wide; other covers are landscape,
				// 500:324 at 100dp wide.
				layoutParams.dimensionRatio = hasVerPic ? "351:531" : "500:324";
				layoutParams.width = hasVerPic ? DensityUtils.dpToPx(75.0F) : DensityUtils.dpToPx(100.0F);
				imageView.setLayoutParams(layoutParams);

				// 图片加载尺寸：宽100dp，高按封面比例计算
				int maxWidthDp = 100;
				int maxWidthPx = (int) (maxWidthDp * getContext().getResources().getDisplayMetrics().density);
				// At density 3, maxWidthPx is 300, so a version cover loads at 300x453
				// (300*531/351 = 453.8, truncated) and another cover at 300x194; the load width
				// stays 100dp even when the view is 75dp.
				int heightPx = (int) (hasVerPic ? maxWidthPx * 531.0 / 351.0 : maxWidthPx * 324.0 / 500.0);
				Glide.with(getContext())

						.load(imgUrl)
						.override(maxWidthPx, heightPx) // 设置目标尺寸，保持宽高比
						.centerCrop()
						.error(R.color.course_cover_default)
						.placeholder(R.color.course_cover_default)
						.dontAnimate()
						.into(imageView);
			}
		};

		coursesAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
				if (activity == null){
					return;
				}
				// position indexes the filtered courses list; verId is "" when the "All" chip is
				// selected or no versions have arrived, and the grade IDs come from the grade read
				// in loadGrade.
				activity.launchActivityWithBundle(ChapterPickActivity.class, new IntentBundleBuilder()
						.put("textbookId", courses.get(position).getId())
						.put("textbookName", courses.get(position).getName())
						.put("verId", selectedIndex < verGuides.size() ? verGuides.get(selectedIndex).getId() : "")
						.put("xdID",grade.getpId())
						.put("njID",grade.getId())
						.put("kmID",subjectId)
						.build());
			}

			@Override
			public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
				return false;
			}
		});
		//无限滑动
		coursesRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
			// Updated in onScrolled and read on each scroll state change.
			private int lastVisiblePosition;

			@Override
			public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				// 接近末尾时加载下一页
				if (lastVisiblePosition + 3 >= courses.size()) {
					// The total is compared with every course loaded so far, not only the filtered
					// ones, so paging continues until the server's total is reached.
					if (pageModel != null && pageModel.getTotal() > allCourses.size() && !loadingMore){
						page++;
						loadingMore = true;
						// Marks the request as a next-page load, so the response appends and a
						// failure rolls page back.
						isRefresh = true;
						requestCourses();
					}
				}
			}

			@Override
			public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
				lastVisiblePosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
			}
		});
		coursesRecycler.setAdapter(coursesAdapter);
	}

	/**
	 * 初始化版本卡片列表（横向滚动布局）
	 */
	private void initVerGuideList() {
		if (getContext() == null) return;

		verGuides = new ArrayList<>();
		verGuideAdapter = new CommonAdapter<VerGuideModel>(getContext(), R.layout.item_layout_home4, verGuides) {
			@Override
			public void convert(ViewHolder holder, VerGuideModel model, int position) {
				TextView tvGuideName = holder.getView(R.id.tv_item_cpx_ver_guide);
				holder.setText(R.id.tv_item_cpx_ver_guide, model.getName());

				// Every chip is rebound after a click, so the previously selected chip loses its
				// highlight.
				if (selectedIndex == position) {
					// 选中状态
					tvGuideName.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.white));
					tvGuideName.setBackgroundResource(R.drawable.cpx_ver_guide_sel);
				} else {
					// 未选中状态
					tvGuideName.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.colorAccent));
					tvGuideName.setBackgroundResource(R.drawable.cpx_ver_guide_nor);
				}
			}
		};

		verGuideAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
				selectedIndex = position;
				// Scrolls the chip row toward the tapped chip.
				verGuideRecycler.smoothScrollToPosition(position);
				// Filtering rebuilds the shown list from the cached pages without a new request.
				applyFilter(verGuides.get(selectedIndex).getId());
				verGuideAdapter.notifyDataSetChanged();
			}

			@Override
			public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
				return false;
			}
		});

		CenterLayoutManager layoutManager = new CenterLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false, true);
		verGuideRecycler.setLayoutManager(layoutManager);
		verGuideRecycler.setAdapter(verGuideAdapter);
	}

	// ========== 数据加载 ==========

	private void loadGrade() {
		// The grade is read once here, and requestCourses later reads its ID; isRefresh false
		// makes the response replace the cache.
		grade = App.getGrade();
		isRefresh = false;
		requestCourses();
	}

	/**
	 * 请求当前页的教材数据
	 */
	private void requestCourses() {
		if (getPresenter() == null) return;
		// The page number is sent as a decimal string, for example "2".
		getPresenter().getShowCourses(grade.getId(), subjectId, page +"");
	}


	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onPause() {
		super.onPause();
		//手动统计Fragment页面
		MobclickAgent.onPageEnd(this.getClass().getName());
	}

	@Override
	public void onResume() {
		super.onResume();
		//手动统计Fragment页面
		MobclickAgent.onPageStart(this.getClass().getName());
	}

	// ========== 数据过滤 ==========

	/**
	 * 根据版本ID筛选教材
	 * @param versionId 选中的版本ID
	 */
	private void applyFilter(String versionId) {
		// Before any page arrives, a chip tap leaves the shown list as it is.
		if (allCourses == null || allCourses.isEmpty()) return;

		courses.clear();
		if (TextUtils.isEmpty(versionId)) {
			coursesRecycler.scrollToPosition(0);
			// 显示全部
			courses.addAll(allCourses);
		} else {
			// 按版本ID过滤（parent_cateId 匹配版本ID）
			for (CoursesModel item : allCourses) {
				// Items whose parent_cateId is null never match a non-empty version ID.
				if (versionId.equals(item.getParent_cateId())) {
					courses.add(item);
				}
			}
		}
		coursesAdapter.notifyDataSetChanged();
	}

	// ========== Presenter 回调 ==========

	@Override
	public void getVerGuideListSuccess(List<VerGuideModel> verGuideList) {
		try {

			verGuides.clear();
			// The "All" chip, with an empty ID, is added only when there are two or more versions;
			// with one version, index 0 is that version itself.
			if (verGuideList.size() > 1) {
				verGuides.add(new VerGuideModel("", "全部"));
			}
			verGuides.addAll(verGuideList);

			verGuideAdapter.notifyDataSetChanged();
		}catch (NullPointerException ee) {
			// Reached when a callback arrives before the lists exist.
			Log.e("JZJY_NAIN","variable not attached");
		}
	}

	@Override
	public void getVerGuideListFailure(String error) {
		try {

		verGuides.clear();
		verGuideAdapter.notifyDataSetChanged();
		}catch (NullPointerException ee) {
			Log.e("JZJY_NAIN","variable not attached");
		}
	}

	@Override
	public void getCoursesListSuccess(List<CoursesModel> coursesList) {
		try {
			loadingMore = false;
			// A first-page response scrolls to the top and drops the old cache; a next-page
			// response keeps it.
			if (!isRefresh){
				coursesRecycler.scrollToPosition(0);
				//清理掉原来的缓存
				allCourses.clear();
			}
			// 缓存全量数据用于本地筛选
			allCourses.addAll(coursesList);
			emptyView.setVisibility(View.GONE);
			// 按当前选中版本筛选显示
			appendCourses(selectedIndex < verGuides.size() ? verGuides.get(selectedIndex).getId() : "", coursesList);
		}catch (NullPointerException ee) {
			Log.e("JZJY_NAIN","variable not attached");
		}
	}

	private void appendCourses(String versionId, List<CoursesModel> coursesList) {
		if (coursesList != null) {
			if (!coursesList.isEmpty()){
				// start is taken before adding, so only new rows are announced: with 20 shown and
				// 5 new matches this calls notifyItemRangeInserted(20, 5), and with no matches the
				// count is 0.
				int start = courses.size();
				if (TextUtils.isEmpty(versionId)) {
					courses.addAll(coursesList);
				} else {
					for (CoursesModel item : coursesList) {
						if (versionId.equals(item.getParent_cateId())) {
							courses.add(item);
						}
					}
				}
				// 通知新插入的条目
				coursesAdapter.notifyItemRangeInserted(start, courses.size() - start);
			}
		}
	}

	@Override
	public void getCoursesListFailure(String error) {
		try {
			loadingMore = false;
		// A failed first page empties both lists and shows the empty image; a failed next page
		// lowers page, so the next scroll retries the same page.
		if (!isRefresh){
			allCourses.clear();
			courses.clear();
			coursesAdapter.notifyDataSetChanged();
			emptyView.setVisibility(View.VISIBLE);
		}else {
			page--;
		}
		}catch (NullPointerException ee) {
			Log.e("JZJY_NAIN","variable not attached");
		}
	}

	@Override
	public void getShowCoursesFailure(String error) {
		// Only the empty image is shown; the lists keep their contents.
		emptyView.setVisibility(View.VISIBLE);
	}

	@Override
	public void getGankaoPageSuccess(GankaoPageModel model) {
		pageModel = model;
	}

	@Override
	public void getGankaoPageFailure(String error) {
		// A fresh model replaces the null value, so the paging check then uses that model's
		// default total.
		pageModel = new GankaoPageModel();
	}
}
