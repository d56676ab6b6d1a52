/*
 * Shows a horizontal strip of dynasties above a three-column grid of poets, loaded through
 * ChaodaiPoetryPresenter with this fragment as its PoetsView. loadData binds the views and
 * adapters, then asks for the dynasty list. onCaodaiListSuccess selects the first dynasty and
 * starts a pull refresh, whose handler requests poet page 1; load-more requests the next page.
 * onPoetsSuccess and onPoetsError use the refresh layout's refreshing or loading flag to tell
 * which request answered, so that flag must still be set when a result arrives. selectedCaodai is
 * shared by the strip's highlight, both poet requests and the retry path.
 */
package app.fragment;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aries.ui.view.radius.RadiusLinearLayout;
import com.aries.ui.view.radius.RadiusTextView;
import com.bumptech.glide.Glide;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.umeng.analytics.MobclickAgent;
import com.weavey.loading.lib.LoadingLayout;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.fenvorix.spk.App;
import com.fenvorix.spk.R;
import com.fenvorix.spk.base.PresenterFragment;
import com.fenvorix.spk.model.BaseModel;
import com.fenvorix.spk.model.BasePage;
import com.fenvorix.spk.model.CaodaiBean;
import com.fenvorix.spk.model.PoetBean;
import com.fenvorix.spk.mvp.poetry.ChaodaiPoetryPresenter;
import com.fenvorix.spk.ui.aty.PoetDesActivity;
import com.fenvorix.spk.ui.aty.SearchPoetsActivity;
import com.fenvorix.spk.utils.IntentBundleBuilder;
import com.fenvorix.spk.utils.PrefsUtils;
import com.fenvorix.spk.utils.UrlUtils;
import com.fenvorix.spk.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

import app.view.PoetsView;
import com.fenvorix.spk.widget.transform.GridSpacingItemDecoration;

public class CaodaiPoetryFragment extends PresenterFragment<ChaodaiPoetryPresenter> implements PoetsView {
    /**
     * 搜索框
     */
    public RadiusLinearLayout caodaiLayout;
    /**
     * 朝代
     */
    public RecyclerView caodaiRecycler;
    /**
     * 诗人列表
     */
    public RecyclerView poetRecycler;
    /**
     * Status overlay that switches between Success, Error and Empty; its retry button calls
     * onReloadClick.
     */
    public LoadingLayout loadingLayout;
    /**
     * 下拉刷新
     */
    public SmartRefreshLayout refreshLayout;
    /**
     * 朝代数据源
     */
    public List<CaodaiBean> caodaiList;
    /**
     * 朝代适配器
     */
    public CommonAdapter<CaodaiBean> caodaiAdapter;
    /**
     * 选中朝代
     */
    public CaodaiBean selectedCaodai;
    /**
     * Backing list handed to poetAdapter. It is changed in place and then notified, never
     * reassigned.
     */
    public List<PoetBean> poetList;
    public CommonAdapter<PoetBean> poetAdapter;
    /**
     * Last page received. Its total count and page number decide whether load-more asks for
     * another page.
     */
    public BasePage<PoetBean> poetPage;

    /**
     * Must run before the other setup steps, since each later step and every callback reads these
     * fields. It also wires the search bar to onSearchClick.
     */
    private void bindViews() {
        caodaiLayout = rootView.findViewById(R.id.caodai_layout);
        caodaiRecycler = rootView.findViewById(R.id.caodai_recycler);
        poetRecycler = rootView.findViewById(R.id.poet_recycler);
        loadingLayout = rootView.findViewById(R.id.status_layout);
        refreshLayout = rootView.findViewById(R.id.refresh_layout);

        caodaiLayout.setOnClickListener(this::onSearchClick);
    }
    /**
     * Disabling content while refreshing or loading blocks touches on the grid until the pending
     * request ends.
     */
    private void setListeners() {
        refreshLayout.setDisableContentWhenRefresh(true);
        refreshLayout.setDisableContentWhenLoading(true);

        //下拉刷新
        refreshLayout.setOnRefreshListener(this::onRefreshPoets);
        //加载更多
        refreshLayout.setOnLoadMoreListener(this::onLoadMorePoets);
        loadingLayout.setOnReloadListener(this::onReloadClick);
    }

    /**
     * Builds the poet grid with three columns and 13 dp spacing. Each cell shows the poet's image
     * through Glide and the author name.
     */
    private void initPoetAdapter() {
        poetRecycler.setLayoutManager(new GridLayoutManager(getContext(), 3));
        poetRecycler.addItemDecoration(new GridSpacingItemDecoration(3, DensityUtils.dpToPx(13.0F), true));
        poetList = new ArrayList<>();
        poetAdapter = new CommonAdapter<PoetBean>(getContext(), R.layout.item_poet_view, poetList) {
            @Override
            public void convert(ViewHolder holder, PoetBean poet, final int position) {
                ImageView poetImg = holder.getView(R.id.poet_img);
                TextView poetName = holder.getView(R.id.poet_name);
                // A failed image falls back to the bundled poetry image, a plain color shows while
                // loading, and no transition animation plays.
                Glide.with(mContext)
                        .load(UrlUtils.getImageUrl(poet.getHeandImg()))
                        .error(R.mipmap.poetry_img)
                        .placeholder(R.color.color_ED)
                        .dontAnimate()
                        .into(poetImg);
                poetName.setText(poet.getAuthorName());
            }
        };
        poetAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, final int position) {
                // A logged-out user is sent to login before any other check.
                if (!isLogin()){
                    gotoLogin();
                    return;
                }
                // A VIP, or anyone whose stored POETRY_TRY_NUMB count is above zero, opens
                // PoetDesActivity with the tapped PoetBean under "Poet_Bean". Everyone else goes
                // to the VIP page. The count is only read here and is not changed.
                int numb = PrefsUtils.getInt2(activity, "POETRY_TRY_NUMB");
                if ((App.getUserEntity() != null && App.getUserEntity().isVip())|| numb > 0){
                    activity.launchActivityWithBundle(PoetDesActivity.class, new IntentBundleBuilder().putParcelable("Poet_Bean", poetList.get(position)).getBundle());
                    return;
                }
                gotoVip();
            }
            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, final int position) {
                return false;
            }
        });
        poetRecycler.setAdapter(poetAdapter);

    }
    /**
     * 下拉刷新
     *
     * @param refreshLayout RefreshLayout
     */
    private void onRefreshPoets(RefreshLayout refreshLayout) {
        if (getPresenter() != null) {
            // Always asks for page 1. onPoetsSuccess sees isRefreshing and replaces the list
            // instead of appending. selectedCaodai must be set first, which onCaodaiListSuccess
            // does before its autoRefresh. With no dynasty yet, the dynasty list is reloaded instead.
            if (selectedCaodai == null) {
                refreshLayout.finishRefresh();
                getPresenter().getCaodaiList();
                return;
            }
            getPresenter().getPoetsList(selectedCaodai.getId(), "", 1);
        }
    }

    /**
     * 上拉加载更多
     *
     * @param refreshLayout RefreshLayout
     */
    private void onLoadMorePoets(RefreshLayout refreshLayout) {
        // More poets remain when the server's total count exceeds the number loaded. For example,
        // with count 25, 18 poets loaded and pageNo 2, page 3 is requested. At 25 of 25, or before
        // any page has arrived, the load-more spinner is simply closed.
        if (poetPage != null && poetPage.getCount() > poetList.size() && getPresenter() != null) {
            getPresenter().getPoetsList(selectedCaodai.getId(), "", poetPage.getPageNo() + 1);
        } else {
            if (this.refreshLayout != null){
                this.refreshLayout.finishLoadMore(true);
            }
        }
    }

    /**
     * Ends a pending refresh and covers the screen with the Error page, whatever is already shown.
     * A NullPointerException from a field not yet bound is logged rather than thrown.
     */
    @Override
    public void showRefreshError(String error) {
        try {
            if (refreshLayout.isRefreshing()) {
                refreshLayout.finishRefresh();
            }
            loadingLayout.setStatus(LoadingLayout.Error);
        } catch (NullPointerException e) {
            Log.e("SPK_NAIN", "variable not attached");
        }
    }

    /**
     * Refills caodaiList in place. A null model or null data counts as no dynasties and ends on
     * the Empty page.
     */
    @Override
    public void onCaodaiListSuccess(BaseModel<List<CaodaiBean>> caodaiApiModel) {
        try {
            if (refreshLayout.isRefreshing()) {
                refreshLayout.finishRefresh();
            }
            loadingLayout.setStatus(LoadingLayout.Success);
            caodaiList.clear();
            if (caodaiApiModel != null && caodaiApiModel.getData() != null) {
                caodaiList.addAll(caodaiApiModel.getData());
            }
            caodaiAdapter.notifyDataSetChanged();
            // The first dynasty becomes selected before autoRefresh, because the refresh handler
            // reads selectedCaodai to request that dynasty's poets from page 1.
            if (!caodaiList.isEmpty()) {
                selectedCaodai = caodaiList.get(0);
                refreshLayout.autoRefresh();
            } else {
                loadingLayout.setStatus(LoadingLayout.Empty);
            }
        } catch (RuntimeException e) {
            Log.e("SPK_ERROR", "getCaodaiListSuccess: " + e.getMessage());
        }
    }


    @Override
    public int getLayoutId() {
        return R.layout.frag_caodai;
    }

    @Override
    public void onResume() {
        super.onResume();
        // onPageStart and onPageEnd carry the same page name so each start pairs with its end in
        // the analytics session.
        MobclickAgent.onPageStart("PoetsPoetryFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("PoetsPoetryFragment");
    }

    /**
     * Order matters here. Views are bound before listeners and adapters use them, and both
     * adapters exist before the dynasty request whose result fills them.
     */
    @Override
    public void loadData() {
        bindViews();
        setListeners();
        initCaodaiList();
        initPoetAdapter();

        // Lets the search bar take focus in touch mode as well.
        caodaiLayout.setFocusable(true);
        caodaiLayout.setFocusableInTouchMode(true);

        if (getPresenter() != null) {
            getPresenter().getCaodaiList();
        }
    }

    /**
     * The presenter reports back through the PoetsView callbacks of this fragment.
     */
    @Override
    public ChaodaiPoetryPresenter createPresenter() {
        return new ChaodaiPoetryPresenter(this);
    }
    /**
     * The refresh layout's state tells which request this page answers. A refresh replaces the
     * grid and scrolls to the top, a load-more appends, and a result that arrives with neither
     * flag set also replaces. For example, with 18 poets shown, a load-more page of 7 leaves 25.
     */
    @Override
    public void onPoetsSuccess(BaseModel<BasePage<PoetBean>> poetApiModel) {
        try {
            // The page is stored before branching, so the next load-more reads this page's number
            // and total count.
            poetPage = poetApiModel.getData();
            if (loadingLayout != null) {
                // Clears an Error or Empty page left by an earlier failure.
                if (loadingLayout.getStatus() != LoadingLayout.Success) {
                    loadingLayout.setStatus(LoadingLayout.Success);
                }
            }
            if (refreshLayout.isRefreshing()) {//下拉刷新
                refreshLayout.finishRefresh();
                poetList.clear();
                poetList.addAll(poetPage.getList());
                poetRecycler.scrollToPosition(0);
                poetAdapter.notifyDataSetChanged();
            } else if (refreshLayout.isLoading()) {//上拉加载
                refreshLayout.finishLoadMore();
                poetList.addAll(poetPage.getList());
                poetAdapter.notifyDataSetChanged();
            } else {
                refreshLayout.finishRefresh();
                poetList.clear();
                poetList.addAll(poetPage.getList());
                poetRecycler.scrollToPosition(0);
                poetAdapter.notifyDataSetChanged();
            }
        }catch (NullPointerException e){
            Log.e("SPK_ZW","variable not attached");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * 初始化朝代view
     */
    public final void initCaodaiList() {
        // Builds the horizontal dynasty strip over caodaiList, which is refilled in place by
        // onCaodaiListSuccess.
        caodaiRecycler.setVisibility(View.VISIBLE);
        caodaiRecycler.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        caodaiList = new ArrayList<>();
        caodaiAdapter = new CommonAdapter<CaodaiBean>(getContext(), R.layout.item_caodai_view, caodaiList) {
            @Override
            public void convert(ViewHolder holder, CaodaiBean caodaiBean, final int position) {
                RadiusTextView caodaiName = holder.getView(R.id.caodai_name);
                caodaiName.setText(caodaiBean.getName());
                // A row is highlighted when its name equals the selected dynasty's name, so the
                // match is by name rather than by id or position.
                caodaiName.setSelected(selectedCaodai.getName().equals(caodaiBean.getName()));
            }
        };
        caodaiAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, final int position) {
                // Tapping a dynasty selects it, redraws every row to move the highlight, and
                // starts a refresh that loads page 1 of that dynasty's poets.
                selectedCaodai = caodaiList.get(position);
                caodaiAdapter.notifyDataSetChanged();
                refreshLayout.autoRefresh();
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, final int position) {
                return false;
            }
        });
        caodaiRecycler.setAdapter(caodaiAdapter);
    }


    /**
     * 搜索
     *
     * @param v View
     */
    public final void onSearchClick(View v) {
        // Opens the poet search screen without passing any data.
        activity.launchActivity(SearchPoetsActivity.class);
    }

    @Override
    public void onPoetsError(String error) {
        // A failed refresh empties the grid, while a failed load-more keeps what is loaded.
        // "com.fenvorix.spk.DATA_EMPTY" marks a no-data result rather than a failure. It shows the
        // Empty page only when the grid is empty. Other errors show the full Error page only when
        // nothing is shown, otherwise a toast.
        try {
            if (refreshLayout.isRefreshing()) {
                refreshLayout.finishRefresh();
                poetList.clear();
                poetAdapter.notifyDataSetChanged();
            }
            if (refreshLayout.isLoading()) {
                refreshLayout.finishLoadMore();
            }
            if ("com.fenvorix.spk.DATA_EMPTY".equals(error)) {
                // A failed refresh has already cleared poetList above, so it always reaches the
                // full-page Empty or Error state here.
                if (poetList != null && poetList.size() <= 0) {//空白页
                    loadingLayout.setStatus(LoadingLayout.Empty);
                    loadingLayout.setEmptyText(getString(R.string.data_empty));
                } else {
                    if (loadingLayout.getStatus() != LoadingLayout.Success) {
                        loadingLayout.setStatus(LoadingLayout.Success);
                    }
                }
            } else {
                if (poetList != null && poetList.size() <= 0) {
                    loadingLayout.setStatus(LoadingLayout.Error);
                    loadingLayout.setErrorText(error);
                } else {
                    showToast(error);
                }
            }
        }catch (NullPointerException e){
            Log.e("SPK_ZW","variable not attached");
        }
    }

    /**
     * loadingLayout缺省页上点击重试
     *
     * @param v View
     */
    public final void onReloadClick(View v) {
        // Retry reruns the pull refresh, which reloads poets for selectedCaodai, or the dynasty
        // list when no dynasty is selected.
        if (refreshLayout != null) {
            refreshLayout.autoRefresh();
        }
    }


}
