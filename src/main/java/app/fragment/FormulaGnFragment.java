/*
 * Shows the category tree for the category id passed in the arguments as an accordion. It is a
 * vertical list of top-level entries in which at most one entry is expanded, and the expanded
 * entry shows its children in a nested list. selectedPos ties the parts together: the parent click
 * listener toggles it and redraws, convert uses it to choose the expanded row, and the child click
 * listener uses it to pick the parent bean to send to the details screen. Without a category id,
 * no request is sent and a message is shown instead. Results arrive through showCategories or
 * showError, and the retry button repeats the same request.
 */
package app.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aries.ui.view.radius.RadiusTextView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.umeng.analytics.MobclickAgent;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.fenvorix.spk.R;
import com.fenvorix.spk.base.PresenterFragment;
import com.fenvorix.spk.model.BaseModel;
import com.fenvorix.spk.model.FormulaNjBean;
import com.fenvorix.spk.mvp.formula.FormulaGnPresenter;
import com.fenvorix.spk.ui.aty.FormulaDetailsActivity;

import java.util.ArrayList;
import java.util.List;

import formula.FormulaGnView;

/**
 * 分类 二级 功能
 */
public class FormulaGnFragment extends PresenterFragment<FormulaGnPresenter> implements FormulaGnView {

    public RecyclerView        recyclerView;
    public SmartRefreshLayout  refreshLayout;
    public List<FormulaNjBean> categories;
    public CommonAdapter<FormulaNjBean> categoryAdapter;
    public LinearLayout        emptyLayout;
    public TextView            emptyText;
    public RadiusTextView      retryButton;
    /**
     * -1 means no entry is expanded. Any other value is an index into categories.
     */
    public int                 selectedPos = -1;
    /**
     * Comes from the "select_Id" argument. Every request, including retries, uses this id.
     */
    public String              selectedId;

    @Override
    public int getLayoutId() { return R.layout.fragment_formula_gn; }

    @Override
    public FormulaGnPresenter createPresenter() { return new FormulaGnPresenter(this); }

    private void bindViews() {
        recyclerView   = rootView.findViewById(R.id.recycler);
        refreshLayout  = rootView.findViewById(R.id.refreshLayout);
        emptyLayout    = rootView.findViewById(R.id.empty_layout);
        emptyText      = rootView.findViewById(R.id.empty_text);
        retryButton    = rootView.findViewById(R.id.btn_retry);
    }

    @Override
    public void loadData() {
        Bundle b = getArguments();
        // A missing bundle or key leaves selectedId null, which leads to the no-category branch
        // below.
        if (b != null) selectedId = b.getString("select_Id");
        bindViews();
        // isEmpty treats null and "" the same way, so both skip the request.
        if (!TextUtils.isEmpty(selectedId)) {
            // Refresh and load-more are both turned off, so after the first request the list
            // changes only through reload.
            disableRefreshAndLoad();
            setupCategoryList();
            if (presenter != null) presenter.getCategoryTree(selectedId);
        } else {
            // In this branch, categories and categoryAdapter are never created and no request is
            // sent. The retry button is hidden because there is nothing to retry.
            emptyLayout.setVisibility(View.VISIBLE);
            emptyText.setText(R.string.err_ncat);
            retryButton.setVisibility(View.GONE);
        }
    }

    private void disableRefreshAndLoad() {
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(false);
    }

    private void setupCategoryList() {
        categories = new ArrayList<>();
        LinearLayoutManager layout = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layout);
        categoryAdapter = new CommonAdapter<FormulaNjBean>(activity, R.layout.content_formula_nj, categories) {
            @Override
            public void convert(ViewHolder holder, FormulaNjBean nj, final int p) {
                holder.setText(R.id.title, nj.getCname());
                ImageView expandIcon = holder.getView(R.id.ivExpand);
                RecyclerView childList = holder.getView(R.id.recyclerview);
                // Only the row at selectedPos can expand. For example, with selectedPos 2, row 2
                // shows its children and every other row is collapsed with the next arrow.
                if (selectedPos == p) {
                    childList.setVisibility(View.VISIBLE);
                    if (nj.getChild() != null && nj.getChild().size() > 0) {
                        // A new child adapter is built every time the expanded row is bound.
                        setupChildList(childList, nj.getChild());
                        holder.getView(R.id.recyclerview).setVisibility(View.VISIBLE);
                        expandIcon.setImageResource(R.drawable.ic_expand_more_black_24dp);
                    } else {
                        holder.getView(R.id.recyclerview).setVisibility(View.GONE);
                        expandIcon.setImageResource(R.drawable.ic_navigate_next_black_24dp);
                    }
                } else {
                    childList.setVisibility(View.GONE);
                    expandIcon.setImageResource(R.drawable.ic_navigate_next_black_24dp);
                }
            }
        };
        categoryAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override public boolean onItemLongClick(View v, RecyclerView.ViewHolder h, int p) { return false; }
            @Override public void onItemClick(View v, RecyclerView.ViewHolder h, int pos) {
                // Tapping the open entry sets selectedPos back to -1, and tapping another entry
                // moves the expansion there. Both the old and new rows change, so the whole list
                // is redrawn.
                if (selectedPos == pos) selectedPos = -1; else selectedPos = pos;
                categoryAdapter.notifyDataSetChanged();
            }
        });
        recyclerView.setAdapter(categoryAdapter);
    }

    public final void setupChildList(RecyclerView childList, List<FormulaNjBean> children) {
        // The child list gets its own layout manager and adapter, and the given children list is
        // used directly as that adapter's data.
        childList.setLayoutManager(new LinearLayoutManager(activity));
        CommonAdapter<FormulaNjBean> adapter = new CommonAdapter<FormulaNjBean>(activity, R.layout.item_formula_gn_child, children) {
            @Override
            public void convert(ViewHolder holder, FormulaNjBean child, int p) {
                holder.setText(R.id.title, child.getCname());
            }
        };
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override public boolean onItemLongClick(View v, RecyclerView.ViewHolder h, int p) { return false; }
            @Override public void onItemClick(View v, RecyclerView.ViewHolder h, int pos) {
                // Child rows only appear under the expanded entry, so selectedPos normally points
                // to their parent. When it is -1, the tap does nothing.
                if (selectedPos != -1) {
                    Bundle b = new Bundle();
                    // The parent bean is sent, not the child. pos is the child's index inside that
                    // parent's child list, so the third child sends 2.
                    b.putParcelable("Formula_GnBean", categories.get(selectedPos));
                    b.putInt("pos", pos);
                    activity.launchActivityWithBundle(FormulaDetailsActivity.class, b);
                }
            }
        });
        childList.setAdapter(adapter);
    }

    public static FormulaGnFragment newInstance(Bundle args) {
        FormulaGnFragment fragment = new FormulaGnFragment();
        // Null args leave the arguments unset, which loadData treats as having no category id.
        if (args != null) fragment.setArguments(args);
        return fragment;
    }

    /**
     * This catches a call made while the list or adapter is still null, as on the no-category
     * path. selectedPos is not reset, so the same position stays expanded when new data arrives.
     */
    @Override public void showCategories(BaseModel<List<FormulaNjBean>> model) {
        try {
            hide(-1, "");
            emptyLayout.setVisibility(View.GONE);
            categories.clear();
            categories.addAll(model.getData());
            categoryAdapter.notifyDataSetChanged();
        } catch (NullPointerException ignored) {
            Log.e("SPK_REC", "variable not attached");
        }
    }

    @Override public void showError(String error) {
        try {
            hide(-1, "");
            // If a load-more is running, it is finished as failed and the current list is kept.
            // Otherwise the list is emptied and the empty layout is shown.
            if (refreshLayout.isLoading()) {
                refreshLayout.finishLoadMore(false);
            } else {
                categories.clear();
                categoryAdapter.notifyDataSetChanged();
                // The fixed DATA_EMPTY string shows the no-data text without a retry button. Any
                // other error shows its own text and a retry button wired to reload.
                if ("com.fenvorix.spk.DATA_EMPTY".equals(error)) {
                    emptyLayout.setVisibility(View.VISIBLE);
                    emptyText.setText(R.string.err_nodata);
                    retryButton.setVisibility(View.GONE);
                } else {
                    emptyLayout.setVisibility(View.VISIBLE);
                    retryButton.setVisibility(View.VISIBLE);
                    emptyText.setText(error);
                    retryButton.setText(R.string.str_retry);
                    retryButton.setOnClickListener(this::reload);
                }
            }
        } catch (NullPointerException ignored) {
            Log.e("SPK_REC", "variable not attached");
        }
    }

    public final void reload(View v) {
        // Repeats the request with the same selectedId and leaves the list and selectedPos
        // untouched until the result arrives.
        if (getPresenter() != null) getPresenter().getCategoryTree(selectedId);
    }

    /**
     * Page start and end are paired with onResume and onPause for analytics page timing.
     */
    @Override public void onResume() { super.onResume(); MobclickAgent.onPageStart("FormulaGnFrangment"); }
    @Override public void onPause() { super.onPause(); MobclickAgent.onPageEnd("FormulaGnFrangment"); }
    @Override public void onDestroyView() { super.onDestroyView(); }
}
