/*
 * Lets the user pick a grade from a two-level tree: parents in a vertical list and the selected
 * parent's children in a two-column grid. NjChosePresenter loads the tree, and onNjListLoaded
 * fills parentList, preselects the parent that matches the saved grade and fills childList from
 * it. Both adapters read selectedIndex while binding, so every selection change rebinds both.
 * Picking a child saves it and leaves the screen, opening MainActivity first when no grade was
 * saved on entry. An agreement dialog is shown until the user confirms it.
 */
package com.fenvorix.spk.ui.aty;

import androidx.core.content.ContextCompat;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog.ChoiceDialog;

import com.weavey.loading.lib.LoadingLayout;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.fenvorix.spk.App;
import com.fenvorix.spk.base.ApiClients;
import com.fenvorix.spk.R;
import com.fenvorix.spk.base.BaseMvpActivity;
import com.fenvorix.spk.model.BaseModel;
import com.fenvorix.spk.model.NjInfo;
import com.fenvorix.spk.mvp.nj_chose.NjChosePresenter;
import com.fenvorix.spk.utils.DensityUtils;
import com.fenvorix.spk.utils.IntentBundleBuilder;
import com.fenvorix.spk.utils.PrefsUtils;

import com.fenvorix.spk.widget.transform.GridSpacingItemDecoration;
import njchose.NjChoseView;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择年级、课程
 */
public class NjChoseActivity extends BaseMvpActivity<NjChosePresenter> implements NjChoseView {

    /**
     * Index into parentList of the highlighted parent; it also decides which parent's children are
     * in childList. It starts at 0 and is not reset between loads.
     */
    public int selectedIndex;
    public RecyclerView parentRecycler;
    public RecyclerView childRecycler;
    public List<NjInfo> parentList;
    public List<NjInfo> childList;
    public CommonAdapter<NjInfo> parentAdapter;
    public CommonAdapter<NjInfo> childAdapter;
    // 尚未保存年级时为 true，选择后进入首页
    public boolean isFirstChoose;
    public LoadingLayout loadingLayout;
    /**
     * Created on first use in showAgreementDialog, reused after that, and canceled in onDestroy.
     */
    public ChoiceDialog agreementDialog;

    @Override
    public void initListeners() {
    }


    @Override
    public void onNjListLoaded(BaseModel<List<NjInfo>> njInfoList) {
        // A null NPE from null data, a null child list or unbound views is logged, and the error
        // state is shown so the list can be reloaded.
        try {
            loadingLayout.setStatus(LoadingLayout.Success);
            parentList.clear();
            // parentList is cleared first, so a reload replaces the tree; null data makes addAll
            // throw the NPE handled below.
            parentList.addAll(njInfoList.getData());
            // When the saved grade has a parent id, selectedIndex becomes the last parent whose id
            // matches it; with no match it keeps its current value, which is 0 on the first load.
            // For example, a saved parent id equal to entry 2's id scrolls to position 2 and loads
            // entry 2's children.
            if (App.getNjInfo() != null && !TextUtils.isEmpty(App.getNjInfo().getParentId()))
                for (int i = 0; i < parentList.size(); i++) {
                    if (App.getNjInfo().getParentId().equals(parentList.get(i).getId()))
                        selectedIndex = i;
                }
            parentRecycler.scrollToPosition(selectedIndex);
            childList.clear();
            childList.addAll(njInfoList.getData().get(selectedIndex).getChild());
            // Both adapters are notified only after both lists are replaced, so the parent
            // highlight and the child grid stay in step.
            parentAdapter.notifyDataSetChanged();
            childAdapter.notifyDataSetChanged();
        } catch (NullPointerException e) {
            Log.e("SPK_njchoose", "variable not attached");
            if (loadingLayout != null)
                loadingLayout.setStatus(LoadingLayout.Error);
        }
    }


    @Override
    public void showLoadError(String errMsg) {
        // The empty-data marker shows the empty state with a no-grade hint; any other message is
        // shown as the error text, and the reload listener from setupReload can retry.
        if ("com.fenvorix.spk.DATA_EMPTY".equals(errMsg)) {
            loadingLayout.setStatus(LoadingLayout.Empty);
            loadingLayout.setEmptyText(getString(R.string.not_nj_tip));
        } else {
            loadingLayout.setStatus(LoadingLayout.Error);
            loadingLayout.setErrorText(errMsg);
        }
    }


    @Override
    public NjChosePresenter createPresenter() {
        return new NjChosePresenter(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_nj_chose_layout;
    }

    @Override
    public void initData(Bundle saveIntentDataBundleState) {
        // This is fixed on entry: true when no grade is saved or the saved grade has an empty id.
        isFirstChoose = App.getNjInfo() == null || TextUtils.isEmpty(App.getNjInfo().getId());
        parentRecycler = findViewById(R.id.parent_recycler);
        childRecycler = findViewById(R.id.chile_recycler);
        loadingLayout = findViewById(R.id.loading_layout);

        // The reload listener and both lists are set up before the request, because onNjListLoaded
        // clears and fills parentList and childList, which would still be null otherwise.
        setupReload();
        initViews();
        loadNjList();

        // The dialog is shown whenever the stored "isAgreement" flag is not true.
        if (!PrefsUtils.getBoolean2(activity, "isAgreement"))
            showAgreementDialog();
    }

    private void setupReload() {
        loadingLayout.setOnReloadListener(this::onReload);
    }

    private void initViews() {
        initParentList();
        initChildList();
    }

    private void onReload(View v) {
        loadNjList();
    }

    private void initChildList() {
        childList = new ArrayList<>();

        GridLayoutManager managerChild = new GridLayoutManager(activity, 2);
        childRecycler.setLayoutManager(managerChild);
        // Two columns with 15dp spacing, converted to pixels by DensityUtils.
        childRecycler.addItemDecoration(new GridSpacingItemDecoration(2, DensityUtils.dpToPx(15f), true));
        childAdapter = new CommonAdapter<NjInfo>(activity, R.layout.item_njinfo_child_layout, childList) {
            @Override
            public void convert(ViewHolder holder, NjInfo njInfo, int position) {
                holder.setText(R.id.njchild_txt, njInfo.getCname());
                TextView tv = holder.getView(R.id.njchild_txt);
                
                // 检查是否与App.getNjInfo()中的年级信息匹配
                if (App.getNjInfo() != null && !TextUtils.isEmpty(App.getNjInfo().getCname())) {
                    // 检查当前年级是否与App中保存的年级匹配
                    if (njInfo.getCname().equals(App.getNjInfo().getCname())) {
                        // 匹配时显示选中状态
                        tv.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.c_3251ee));
                        tv.setBackground(ContextCompat.getDrawable(holder.itemView.getContext(), R.drawable.shape_222d96a8c));
                    } else {
                        // 不匹配时显示普通状态
                        tv.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.c_333333));
                        tv.setBackground(ContextCompat.getDrawable(holder.itemView.getContext(), R.drawable.shape_222c3053));
                    }
                } else {
                    // 如果App中没有保存年级信息，则使用默认逻辑（以第一个为默认选中）
                    if (selectedIndex == 0 && position == 0) {
                        tv.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.c_3251ee));
                        tv.setBackground(ContextCompat.getDrawable(holder.itemView.getContext(), R.drawable.shape_222d96a8c));
                    } else {
                        tv.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.c_333333));
                        tv.setBackground(ContextCompat.getDrawable(holder.itemView.getContext(), R.drawable.shape_222c3053));
                    }
                }
            }
        };
        childAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // The chosen child is posted on the default EventBus and saved to prefs, then
                // App.reloadNjInfo runs. On a first choice MainActivity is launched before
                // onBackPressed closes this screen; otherwise the screen just closes.
                EventBus.getDefault().post(childList.get(position));
                PrefsUtils.putNjInfo(activity, childList.get(position));
                App.reloadNjInfo();
                if (isFirstChoose) launchActivity(MainActivity.class);
                onBackPressed();
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
        childRecycler.setAdapter(childAdapter);
    }

    private void loadNjList() {
        if (getPresenter() != null)
            getPresenter().getNjList();
    }

    private void initParentList() {
        parentList = new ArrayList<>();

        LinearLayoutManager manager = new LinearLayoutManager(activity);
        parentRecycler.setLayoutManager(manager);
        parentAdapter = new CommonAdapter<NjInfo>(activity, R.layout.item_njinfo_parent_layout, parentList) {
            @Override
            public void convert(ViewHolder holder, NjInfo njInfo, int position) {
                holder.setText(R.id.njparent_item_txt, njInfo.getCname());
                // The parent whose position equals selectedIndex is drawn in the highlight color;
                // the others use the normal color.
                if (position == selectedIndex) {
                    holder.setTextColor(R.id.njparent_item_txt,
                            ContextCompat.getColor(holder.itemView.getContext(), R.color.c_3251ee));
                } else {
                    holder.setTextColor(R.id.njparent_item_txt,
                            ContextCompat.getColor(holder.itemView.getContext(),R.color.c_333333));
                }
            }
        };
        parentAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Tapping the parent that is already selected does nothing. Another parent moves
                // selectedIndex, swaps in its children and rebinds both adapters so the highlight
                // colors follow.
                if (selectedIndex != position) {
                    selectedIndex = position;
                    childList.clear();
                    childList.addAll(parentList.get(position).getChild());
                    parentAdapter.notifyDataSetChanged();
                    childAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
        parentRecycler.setAdapter(parentAdapter);
    }

    public final void showAgreementDialog() {
        // Built only once; later calls show the same dialog again.
        if (agreementDialog == null) {
            agreementDialog = new ChoiceDialog(activity,
                    R.style.dialog_show,
                    new ChoiceDialog.ChoiceListener() {
                        @Override
                        public void onOptionPicked(int picked) {
                            // Options 1 and 2 each open a different agreement page in WebActivity,
                            // with the address built by ApiClients.serverUrl; other values are
                            // ignored.
                            if (picked == 1) {
                                launchActivityWithBundle(WebActivity.class, new IntentBundleBuilder().putString("url",
                                        ApiClients.serverUrl("http://api.portal.example/appManage/app/article/u/protocolInfo?protocolId=6848c8d19ee14b21aae68ec2dcde574b")).build());
                            } else if (picked == 2) {
                                launchActivityWithBundle(WebActivity.class, new IntentBundleBuilder().putString("url",
                                        ApiClients.serverUrl("http://api.portal.example/appManage/app/article/u/protocolInfo?protocolId=22b1960072d44f5c9ac1221726b79914")).build());
                            }
                        }

                        @Override
                        public void onConfirm() {
                            // Confirming stores true, so initData skips the dialog on later
                            // visits.
                            PrefsUtils.putBoolean2(activity, "isAgreement", true);
                        }

                        @Override
                        public void onCancel() {
                            // Canceling stores false, so initData shows the dialog again next
                            // time.
                            PrefsUtils.putBoolean2(activity, "isAgreement", false);
                        }
                    });
            // Outside taps cannot dismiss the dialog, so it closes only through its own options.
            agreementDialog.setCanceledOnTouchOutside(false);
        }
        agreementDialog.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The dialog is detached and then canceled after super.onDestroy, but only if it was
        // created.
        if (agreementDialog != null){
            agreementDialog.detach();
            agreementDialog.cancel();
        }
    }
}
