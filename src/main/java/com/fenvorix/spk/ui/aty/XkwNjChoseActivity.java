/*
 * Lets the user pick a grade from two levels: a stage list and a two-column grid of that stage's
 * children. The presenter loads the stages. onStagesLoaded selects the stage whose id matches the
 * cached choice's parent id, and selectedIndex is shared by both adapters to highlight the stage
 * and decide which children fill the grid. Tapping a child copies the stage id onto it, posts it
 * on the event bus, stores it as the cached choice and goes back; the main screen is opened first
 * when no choice was cached on entry. An agreement dialog appears on each entry until its confirm
 * button has stored true.
 */
package com.fenvorix.spk.ui.aty;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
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
import com.fenvorix.spk.model.xkw.XkwNjInfo;
import com.fenvorix.spk.mvp.xkw_nj_chose.XkwNjChosePresenter;
import com.fenvorix.spk.utils.DensityUtils;
import com.fenvorix.spk.utils.IntentBundleBuilder;
import com.fenvorix.spk.utils.PrefsUtils;

import org.greenrobot.eventbus.EventBus;

import com.fenvorix.spk.widget.transform.GridSpacingItemDecoration;

import grade.XkwNjChoseView;

import java.util.ArrayList;
import java.util.List;

public class XkwNjChoseActivity extends BaseMvpActivity<XkwNjChosePresenter> implements XkwNjChoseView {

    public RecyclerView stageRecycler, childRecycler;
    public LoadingLayout loadingLayout;

    public List<XkwNjInfo> stageList, childList;
    public CommonAdapter<XkwNjInfo> stageAdapter, childAdapter;

    /**
     * Index into stageList of the highlighted stage; it also decides whose children fill
     * childList. It starts at 0 and changes only through a stage tap or a match with the cached
     * parent id.
     */
    public int selectedIndex = 0;
    /**
     * True when no cached grade with an id existed on entry; then a child tap also opens
     * MainActivity.
     */
    public boolean needLogin;
    /**
     * Built on first use and reused afterwards; detached and cancelled in onDestroy.
     */
    public ChoiceDialog agreementDialog;

    private void showAgreementDialog() {
        if (agreementDialog == null) {
            agreementDialog = new ChoiceDialog(activity, R.style.dialog2, new ChoiceDialog.ChoiceListener() {
                @Override
                public void onOptionPicked(int position) {
                    // Positions 1 and 2 open the two documents in WebActivity; any other position
                    // does nothing.
                    switch (position) {
                        case 1:
                            launchActivityWithBundle(WebActivity.class, new IntentBundleBuilder()
                                    .putString("url", ApiClients.serverUrl("http://api.service.example/appManage/app/article/u/protocolInfo?protocolId=6848c8d19ee14b21aae68ec2dcde574b"))
                                    .getBundle());
                            break;
                        case 2:
                            launchActivityWithBundle(WebActivity.class, new IntentBundleBuilder()
                                    .putString("url", ApiClients.serverUrl("http://api.service.example/appManage/app/article/u/protocolInfo?protocolId=22b1960072d44f5c9ac1221726b79914"))
                                    .getBundle());
                            break;
                    }
                }

                @Override
                public void onConfirm() {
                    // Only confirm stores true. While the stored flag is false, initData shows the
                    // dialog on every entry.
                    PrefsUtils.putBoolean2(activity, "isAgreement", true);
                }

                @Override
                public void onCancel() {
                    PrefsUtils.putBoolean2(activity, "isAgreement", false);
                }
            });
            // Touching outside the dialog does not dismiss it.
            agreementDialog.setCanceledOnTouchOutside(false);
        }
        agreementDialog.show();
    }

    @Override
    public void initListeners() {}

    private void initLoadingListener() {
        //点击重新加载
        loadingLayout.setOnReloadListener(this::onReload);
    }

    private void initViews() {
        initStageList();
        initChildList();
    }

    private void onReload(View view) {
        // A reload repeats the full stage request.
        loadStageList();
    }

    private void initChildList() {
        childList = new ArrayList<>();
        GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, 2);
        childRecycler.setLayoutManager(gridLayoutManager);
        // Added once here, since initChildList runs once per screen.
        childRecycler.addItemDecoration(new GridSpacingItemDecoration(2, DensityUtils.dpToPx(15.0F), true));
        (childAdapter = new CommonAdapter<XkwNjInfo>(activity, R.layout.item_njchose_child, childList) {
            @Override
            public void convert(ViewHolder holder, XkwNjInfo xkwNjInfo, int position) {
                holder.setText(R.id.tv_name, xkwNjInfo.getName());
                TextView tv_name = holder.getView(R.id.tv_name);
                // With a cached choice that has a name, highlighting goes by name. Without one,
                // only the first child is highlighted, and only while stage 0 is selected.
                // Example: no cache and stage 0 give a blue position 0; after a tap on stage 2, no
                // child is blue.
                if (App.getXkwNjInfo() != null && !TextUtils.isEmpty(App.getXkwNjInfo().getName())) {
                    //根据缓存信息，设置选中效果
                    if (xkwNjInfo.getName().equals(App.getXkwNjInfo().getName())) {
                        //选中
                        tv_name.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.text_blue_3390ff));
                        tv_name.setBackground(ContextCompat.getDrawable(holder.itemView.getContext(), R.drawable.bg_dcebff_corner30));
                    } else {
                        //未选中
                        tv_name.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.text_black_333333));
                        tv_name.setBackground(ContextCompat.getDrawable(holder.itemView.getContext(), R.drawable.bg_f5f5f5_corner30));
                    }
                } else {
                    if (selectedIndex == 0 && position == 0) {
                        //选中
                        tv_name.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.text_blue_3390ff));
                        tv_name.setBackground(ContextCompat.getDrawable(holder.itemView.getContext(), R.drawable.bg_dcebff_corner30));
                    } else {
                        //未选中
                        tv_name.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.text_black_333333));
                        tv_name.setBackground(ContextCompat.getDrawable(holder.itemView.getContext(), R.drawable.bg_f5f5f5_corner30));
                    }
                }
            }
        }).setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder viewHolder2, int i) {
                // i is a position in childList, which holds the children of stageList at
                // selectedIndex, so both lookups refer to the same stage.
                XkwNjInfo newXkwNjInfo = childList.get(i);
                XkwNjInfo parentXkwNjInfo = stageList.get(selectedIndex);
                // From here on the child carries its parent stage's id, in the cache as well.
                newXkwNjInfo.setStageId(parentXkwNjInfo.getStageId());//赋值父级
                newXkwNjInfo.setExcludeActivity(XkwNjChoseActivity.this.getClass().getSimpleName());
                EventBus.getDefault().post(newXkwNjInfo);
                // The object just posted is also stored, and App then reloads its cached copy.
                PrefsUtils.putXkwNjInfo(activity, newXkwNjInfo); //存储到缓存
                App.reloadXkwNjInfo();
                // needLogin was fixed in initData, so it reflects the cache on entry, not this new
                // write.
                if (needLogin) {
                    //跳转到首页
                    launchActivity(MainActivity.class);
                }
                // onBackPressed runs in both cases, including after MainActivity is launched.
                onBackPressed();
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder viewHolder2, int i) {
                return false;
            }
        });
        childRecycler.setAdapter(childAdapter);
    }

    private void loadStageList() {
        if (getPresenter() != null) {
            getPresenter().getXkwNjList();
        }
    }

    private void initStageList() {
        stageList = new ArrayList<>();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        stageRecycler.setLayoutManager(linearLayoutManager);
        (stageAdapter = new CommonAdapter<XkwNjInfo>(activity, R.layout.item_njchose_stage, stageList) {
            @Override
            public void convert(ViewHolder holder, XkwNjInfo xkwNjInfo, int position) {
                holder.setText(R.id.tv_stage_name, xkwNjInfo.getName());
                if (position == selectedIndex) {
                    holder.setTextColor(R.id.tv_stage_name, ContextCompat.getColor(holder.itemView.getContext(), R.color.text_blue_3390ff));
                } else {
                    holder.setTextColor(R.id.tv_stage_name, ContextCompat.getColor(holder.itemView.getContext(), R.color.text_black_333333));
                }
            }
        }).setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder viewHolder2, int i) {
                // Tapping the selected stage again does nothing. A new stage swaps childList to
                // its children and redraws both lists so the highlights move.
                if (selectedIndex != i) {
                    selectedIndex = i;
                    childList.clear();
                    childList.addAll(stageList.get(i).getChild());
                    stageAdapter.notifyDataSetChanged();
                    childAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder viewHolder2, int i) {
                return false;
            }
        });
        stageRecycler.setAdapter(stageAdapter);
    }

    @Override
    public XkwNjChosePresenter createPresenter() {
        return new XkwNjChosePresenter(this);
    }

    @Override
    public void onStagesLoaded(BaseModel<List<XkwNjInfo>> data) {
        try {
            loadingLayout.setStatus(0);
            stageList.clear();
            stageList.addAll(data.getData());
            // Only a cached choice with a non-empty parent id moves the selection, and the loop
            // keeps the last matching stage. Example: a parent id equal to
            // stageList.get(2).getId() gives selectedIndex 2.
            if (App.getXkwNjInfo() != null && !TextUtils.isEmpty(App.getXkwNjInfo().getpId())) {
                for (int i = 0; i < stageList.size(); i++) {
                    if (App.getXkwNjInfo().getpId().equals(stageList.get(i).getId())) {
                        selectedIndex = i;
                    }
                }
            }
            // Scrolls so that the selected stage is visible.
            stageRecycler.scrollToPosition(selectedIndex);
            childList.clear();
            // Reads children from data, whose items were just copied into stageList, so the index
            // points at the same stage.
            childList.addAll(data.getData().get(selectedIndex).getChild());
            stageAdapter.notifyDataSetChanged();
            childAdapter.notifyDataSetChanged();
        } catch (NullPointerException e) {
            Log.e("SPK_njchoose", "variable not attached");
            loadingLayout.setStatus(2);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_njchose;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        if (App.getXkwNjInfo() == null || TextUtils.isEmpty(App.getXkwNjInfo().getId())) {
            needLogin = true;
        } else {
            needLogin = false;
        }
        stageRecycler = findViewById(R.id.rv_njchose_stage);
        childRecycler = findViewById(R.id.rv_njchose_child);
        loadingLayout = findViewById(R.id.loadingLayout);
        //初始化一些监听
        initLoadingListener();
        //初始化界面
        initViews();
        //加载数据
        loadStageList();
        // The request has already been sent, so the dialog appears while loading runs, whatever
        // the answer.
        boolean isAgreement = PrefsUtils.getBoolean2(activity, "isAgreement");
        if (!isAgreement) {
            showAgreementDialog();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only a dialog that was created is detached and cancelled.
        if (agreementDialog != null) {
            agreementDialog.detach();
            agreementDialog.cancel();
        }
    }

    @Override
    public void onLoadFailed(String message) {
        //失败
        if ("com.fenvorix.spk.DATA_EMPTY".equals(message)) {
            //数据为空
            loadingLayout.setStatus(1);
            loadingLayout.setEmptyText(getString(R.string.loading_fuxi_two));
        } else {
            //失败
            loadingLayout.setStatus(2);
            loadingLayout.setErrorText(message);
        }
    }
}
