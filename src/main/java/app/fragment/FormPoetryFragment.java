/*
 * Shows a two-column grid of poetry form cards, each drawn as a center-cropped image with rounded
 * corners, and supports pull-to-refresh and a reload action. loadData binds the views, wires the
 * listeners, builds the grid and then sends the first request. The presenter answers through
 * showForms or showError. Both stop any running refresh and rewrite the forms list that backs the
 * adapter. Tapping a card requires login and passes that card's bean to the works screen. The
 * search bar's click handler is wired, but the bar is hidden.
 */
package app.fragment;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aries.ui.view.radius.RadiusLinearLayout;
import com.bumptech.glide.Glide;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.umeng.analytics.MobclickAgent;
import com.weavey.loading.lib.LoadingLayout;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.fenvorix.spk.R;
import com.fenvorix.spk.base.PresenterFragment;
import com.fenvorix.spk.model.BaseModel;
import com.fenvorix.spk.model.FormBean;
import com.fenvorix.spk.mvp.poetry.FormPoetryPresenter;
import com.fenvorix.spk.ui.aty.PoetWorksActivity;
import com.fenvorix.spk.ui.aty.SearchPoetryActivity;
import com.fenvorix.spk.utils.DensityUtils;
import com.fenvorix.spk.utils.IntentBundleBuilder;
import com.fenvorix.spk.utils.UrlUtils;

import poetry.FormPoetryView;

import java.util.ArrayList;
import java.util.List;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.fenvorix.spk.widget.transform.CornerTransform;
import com.fenvorix.spk.widget.transform.GridSpacingItemDecoration;

public class FormPoetryFragment extends PresenterFragment<FormPoetryPresenter> implements FormPoetryView {

    public LoadingLayout          loadingLayout;
    public SmartRefreshLayout     refreshLayout;
    public CommonAdapter<FormBean> adapter;
    public List<FormBean>         forms;
    public RadiusLinearLayout     searchLayout;
    public RecyclerView           recyclerView;

    @Override
    public int getLayoutId() { return R.layout.fragment_form_poetry; }

    @Override
    public FormPoetryPresenter createPresenter() { return new FormPoetryPresenter(this); }

    @Override
    public void loadData() {
        super.loadData();
        searchLayout  = rootView.findViewById(R.id.llSearch);
        recyclerView  = rootView.findViewById(R.id.recycler);
        loadingLayout = rootView.findViewById(R.id.loadingLayout);
        refreshLayout = rootView.findViewById(R.id.refreshLayout);

        // The click handler is attached even though the next line hides the bar, so making the bar
        // visible is all that is needed to enable search.
        searchLayout.setOnClickListener(this::openSearch);
        searchLayout.setVisibility(View.GONE);

        setupRefresh();
        setupRecycler();
        // The first request is sent directly, not through the refresh listener, so it does not
        // depend on the refresh layout being triggered.
        getPresenter().getXingshiList();
    }

    private void setupRefresh() {
        // Only pull-to-refresh is enabled, and no load-more path exists here. Each response
        // replaces the whole list.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(this::requestForms);
        // A reload calls onReload, which calls autoRefresh. That fires the refresh listener and so
        // requestForms, so reload and pull-to-refresh share one request method.
        loadingLayout.setOnReloadListener(this::onReload);
    }

    private void setupRecycler() {
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        // The span count of 2 passed to the decoration must match the grid's span count, or the
        // spacing will not line up with the columns.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(2, DensityUtils.dpToPx(13f), true));
        // forms is created once and is only ever changed in place (clear and addAll), so the
        // adapter and the click listener keep reading the same list object.
        forms = new ArrayList<>();
        adapter = new CommonAdapter<FormBean>(getContext(), R.layout.item_form_poetry, forms) {
            @Override
            public void convert(ViewHolder holder, FormBean form, int pos) {
                ImageView iv = holder.getView(R.id.iv);
                // The stored image path is made absolute first. The same color resource is shown
                // while loading and on failure, and dontAnimate skips the fade-in when cells are
                // rebound.
                Glide.with(mContext)
                        .load(UrlUtils.toAbsoluteUrl(form.getBackgroundImg()))
                        .transform(new CenterCrop(), new CornerTransform(mContext))
                        .error(R.color.error)
                        .placeholder(R.color.error)
                        .dontAnimate()
                        .into(iv);
            }
        };
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override public boolean onItemLongClick(View v, RecyclerView.ViewHolder h, int p) { return false; }
            @Override public void onItemClick(View v, RecyclerView.ViewHolder h, int pos) {
                // A tap without login opens the login flow and does not open the works screen.
                if (!isLogin()) { gotoLogin(); return; }
                // pos indexes forms directly. This matches what the grid shows because the adapter
                // displays that same list.
                activity.launchActivityWithBundle(PoetWorksActivity.class,
                        new IntentBundleBuilder().putParcelable("Form_Bean", forms.get(pos)).getBundle());
            }
        });
        recyclerView.setAdapter(adapter);
    }

    private void requestForms(RefreshLayout l) { getPresenter().getXingshiList(); }
    private void onReload(View v) { if (refreshLayout != null) refreshLayout.autoRefresh(); }
    private void openSearch(View v) { activity.launchActivity(SearchPoetryActivity.class); }

    @Override public void showForms(BaseModel<List<FormBean>> model) {
        // finishRefresh is called only when a refresh is in progress, such as after a pull or a
        // reload. The first direct request leaves the refresh state untouched.
        if (refreshLayout.isRefreshing()) refreshLayout.finishRefresh();
        loadingLayout.setStatus(0);
        // Entries with a null or empty background image are dropped. For example, 5 returned
        // entries with 2 missing images show 3 cards, and tap positions refer to those 3.
        List<FormBean> validForms = new ArrayList<>();
        for (FormBean form : model.getData()) {
            if (!TextUtils.isEmpty(form.getBackgroundImg())) validForms.add(form);
        }
        forms.clear();
        forms.addAll(validForms);
        adapter.notifyDataSetChanged();
    }

    @Override public void showError(String error) {
        try {
            if (refreshLayout.isRefreshing()) refreshLayout.finishRefresh();
            // The fixed DATA_EMPTY string selects status 1, and any other message selects status
            // 2. The message text itself is not displayed.
            if ("com.fenvorix.spk.DATA_EMPTY".equals(error)) loadingLayout.setStatus(1);
            else loadingLayout.setStatus(2);
            // Old cards are cleared on error, so taps cannot open entries from an earlier
            // response.
            forms.clear();
            adapter.notifyDataSetChanged();
        } catch (NullPointerException ignored) {
            Log.e("SPK_NAIN", "variable not attached");
        }
    }

    /**
     * Page start and end are paired with onResume and onPause for analytics page timing.
     */
    @Override public void onResume() { super.onResume(); MobclickAgent.onPageStart("FormPoetryFragment"); }
    @Override public void onPause() { super.onPause(); MobclickAgent.onPageEnd("FormPoetryFragment"); }
}
