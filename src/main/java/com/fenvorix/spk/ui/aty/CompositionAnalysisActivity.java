/*
 * Shows the analysis of one composition received as "mCompositionBean": its title, its location,
 * up to three HTML sections and a list of related model texts. initData closes the screen when the
 * bean or its id is missing, binds what the bean already holds, builds the related list, checks
 * access and requests the related items. checkVipAccess fetches full details only for a VIP user
 * or when the stored "TRY_NUMB" is positive; otherwise it shows an unlock view that opens a VIP
 * dialog. When the details arrive, one try is consumed and the page is rebound with the fetched
 * bean. A login event repeats the access check.
 */
package com.fenvorix.spk.ui.aty;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.umeng.analytics.MobclickAgent;
import com.weavey.loading.lib.LoadingLayout;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.fenvorix.spk.App;
import com.fenvorix.spk.R;
import com.fenvorix.spk.base.BaseMvpActivity;
import com.fenvorix.spk.model.BaseModel;
import com.fenvorix.spk.model.CompositionBean;
import com.fenvorix.spk.model.ModelTextBean;
import com.fenvorix.spk.model.UserEntity;
import com.fenvorix.spk.mvp.composition.CompositionPresenter;
import com.fenvorix.spk.utils.IntentBundleBuilder;
import com.fenvorix.spk.utils.PrefsUtils;
import com.fenvorix.spk.utils.TextFormatUtil;
import com.fenvorix.spk.utils.TryCountUtils;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

import app.dialog.ImageChoiceDialog;

import contract.CompositionView;

public class CompositionAnalysisActivity extends BaseMvpActivity<CompositionPresenter> implements CompositionView {
    /**
     * Starts as the bean from the intent and is replaced by the fetched bean in
     * onCompositionLoaded; bindData always reads from this field.
     */
    public CompositionBean composition;
    public TextView titleView, locationView, erDetailsView, erParsingView, writeGuideView;
    public FrameLayout erDetailsLayout, erParsingLayout, writeGuideLayout, relatedLayout;
    public RecyclerView relatedRecycler;
    public LoadingLayout loadingLayout;
    public List<ModelTextBean> relatedList;
    public CommonAdapter<ModelTextBean> relatedAdapter;
    public ImageChoiceDialog vipDialog;
    /**
     * vipCloseView is shown while the VIP dialog is open and hidden again when the dialog is
     * cancelled or dismissed by checkVipAccess.
     */
    public ImageView unlockView, vipCloseView;


    @Override
    public void initListeners() {

    }

    @Override
    public CompositionPresenter createPresenter() {
        return new CompositionPresenter(this);
    }

    @Override
    public void onError(String message) {
        try {
            // The empty-data marker means there are no related items. The related section and the
            // loading layout are hidden entirely instead of showing an empty state.
            if ("com.fenvorix.spk.DATA_EMPTY".equals(message)) {
                loadingLayout.setStatus(LoadingLayout.Success);
                relatedLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.GONE);
            } else {
                loadingLayout.setStatus(LoadingLayout.Error);
            }
        } catch (NullPointerException e) {
            Log.e("SPK_NAIN", "variable not attached");
        }
    }

    private void onReloadClick(View v) {
        // The loading layout is switched to Loading before the related list is requested again.
        // Nothing happens without a composition or a presenter.
        if (getPresenter() != null && composition != null && loadingLayout != null){
            loadingLayout.setStatus(LoadingLayout.Loading);
            getPresenter().getModelTextBeanList(composition.getId());
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.aty_composition_analysis;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            this.composition = bundle.getParcelable("mCompositionBean");
        }

        // Finishes and returns before any view lookup, so no request is ever made without an id.
        if (composition == null || TextUtils.isEmpty(composition.getId())) {
            finish();
            return;
        }
        // initViews must run before bindData, initRelatedList and checkVipAccess because all of
        // them use the views. bindData shows the passed bean immediately, before any full details
        // arrive.
        initViews();
        bindData();

        initRelatedList();

        checkVipAccess();

        if (getPresenter() != null && composition != null){
            getPresenter().getModelTextBeanList(composition.getId());
        }

        loadingLayout.setOnReloadListener(v -> onReloadClick(v));
    }

    private void initViews() {
        this.titleView = findViewById(R.id.tv_title);
        this.locationView = findViewById(R.id.tv_location);
        this.erDetailsLayout = findViewById(R.id.framelayout_details);
        this.erDetailsView = findViewById(R.id.tv_details);
        this.erParsingLayout = findViewById(R.id.framelayout_parsing);
        this.erParsingView = findViewById(R.id.tv_parsing);
        this.writeGuideLayout = findViewById(R.id.framelayout_guide);
        this.writeGuideView = findViewById(R.id.tv_guide);
        this.relatedLayout = findViewById(R.id.framelayout_result);
        this.relatedRecycler = findViewById(R.id.recycler_result);
        this.loadingLayout = findViewById(R.id.loading_layout);
        this.unlockView = findViewById(R.id.iv_unlock);
        this.vipCloseView = findViewById(R.id.iv_close_vip);
    }

    private void bindData() {
        titleView.setText(TextFormatUtil.format(composition.getTitle()));
        locationView.setText(TextFormatUtil.format(composition.getLocation()));

        // Each section is hidden together with its frame when its text is empty, and shown through
        // formatHtml otherwise. The same rule applies to the parsing and guide sections below.
        if (TextUtils.isEmpty(composition.getErDetails())) {
            erDetailsLayout.setVisibility(View.GONE);
            erDetailsView.setVisibility(View.GONE);
        } else {
            erDetailsLayout.setVisibility(View.VISIBLE);
            erDetailsView.setVisibility(View.VISIBLE);
            erDetailsView.setText(formatHtml(composition.getErDetails()));
        }

        if (TextUtils.isEmpty(composition.getErParsing())) {
            erParsingLayout.setVisibility(View.GONE);
            erParsingView.setVisibility(View.GONE);
        } else {
            erParsingLayout.setVisibility(View.VISIBLE);
            erParsingView.setVisibility(View.VISIBLE);
            erParsingView.setText(formatHtml(composition.getErParsing()));
        }

        if (TextUtils.isEmpty(composition.getWriteGuide())) {
            writeGuideLayout.setVisibility(View.GONE);
            writeGuideView.setVisibility(View.GONE);
        } else {
            writeGuideLayout.setVisibility(View.VISIBLE);
            writeGuideView.setVisibility(View.VISIBLE);
            writeGuideView.setText(formatHtml(composition.getWriteGuide()));
        }
    }


    public final void initRelatedList() {

        this.relatedList = new ArrayList<>();

        this.relatedAdapter = new CommonAdapter<ModelTextBean>(CompositionAnalysisActivity.this, R.layout.item_model_text, relatedList) {
            @Override
            public void convert(ViewHolder holder, final ModelTextBean modelTextBean, int position) {
                TextView tvTitle = holder.getView(R.id.tv_title);
                tvTitle.setText(TextFormatUtil.format(modelTextBean.getTitle()));
            }
        };
        relatedAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Tapping a related item opens CompositionDesActivity with that item under
                // "modelTextBean", the key that activity reads.
                Bundle bundle = new IntentBundleBuilder()
                        .putParcelable("modelTextBean", relatedList.get(position))
                        .build();
                launchActivityWithBundle(CompositionDesActivity.class, bundle);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
        relatedRecycler.setAdapter(relatedAdapter);
    }

    private void onUnlockClick(View view) {
        showVipDialog();
    }

    public final void onUnlockError(View view) {
        // Runs when the unlock view was shown for error "528". It repeats the access check instead
        // of opening the dialog.
        checkVipAccess();
    }

    private void showVipDialog() {
        // The dialog is created once and reused. Choice 0 requires login, logs an analytics event
        // and opens the VIP page; cancelling hides the close view. Touches outside the dialog do
        // not dismiss it.
        if (this.vipDialog == null) {
            vipDialog = new ImageChoiceDialog(this, R.style.transparentFrameWindowStyle,
                    new ImageChoiceDialog.ImageChoiceListener() {
                        @Override
                        public void onChoice(int whichChoice) {
                            if (whichChoice == 0) {
                                if (!isLogin()) {
                                    gotoLogin();
                                    return;
                                }
                                MobclickAgent.onEvent(CompositionAnalysisActivity.this, "vip", "高考作文解析-进入VIP页面");
                                gotoVip();
                            }
                        }

                        @Override
                        public void onCancel() {
                            vipCloseView.setVisibility(View.GONE);
                        }
                    });

            vipDialog.setCanceledOnTouchOutside(false);
        }

        vipCloseView.setVisibility(View.VISIBLE);
        vipDialog.show();
    }

    private void checkVipAccess() {
        // Any open dialog is closed first, so after a login the user is not left facing the VIP
        // prompt.
        if (vipDialog != null && vipCloseView != null) {
            vipCloseView.setVisibility(View.GONE);
            vipDialog.dismiss();
        }
        if (unlockView != null) {
            if (getPresenter() != null){
                if ((App.getUserEntity() != null && App.getUserEntity().isVip()) ||
                        PrefsUtils.getInt2(CompositionAnalysisActivity.this, "TRY_NUMB") > 0) {
                    unlockView.setVisibility(View.GONE);
                    getPresenter().getInfoDetails(composition.getId());
                } else {
                    unlockView.setVisibility(View.VISIBLE);
                    unlockView.setOnClickListener(this::onUnlockClick);
                }
            }
        }
    }

    // Decodes again while markup is still left and the last pass changed the text
    private String formatHtml(String content) {
        // Runs of spaces are stripped only when the content has no "<p>". With "<p>", body is
        // rebuilt from the unstripped content with four tabs after each tag, for example "a  b"
        // becomes "ab" but "<p>a  b" keeps its spaces.
        String body = content.replaceAll(" +", "");
        if (content.contains("<p>")) {
            body = content.replace("<p>", "<p>\t\t\t\t");
        }
        String text = Html.fromHtml(body, Html.FROM_HTML_MODE_COMPACT).toString();
        // The comparison is against the original content, not body. Example:
        // "&lt;b&gt;x&lt;/b&gt;" decodes to "<b>x</b>", which still holds "<" and differs, so a
        // second pass returns "x".
        if (text.contains("<") && !text.equals(content)) {
            text = formatHtml(text);
        }
        return text;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The dialog is detached and cleared so that a later checkVipAccess skips dismissing it.
        if (vipDialog != null) {
            vipDialog.detach();
            vipDialog = null;
        }
    }

    @Subscribe
    public void onLoginEvent(UserEntity event) {
        checkVipAccess();
    }

    @Override
    public void onCompositionLoaded(BaseModel<CompositionBean> compositionModel) {
        try {
            // One try is consumed before the fetched bean replaces the passed one and the sections
            // are rebound.
            TryCountUtils.consumeTryCount(this);
            composition = compositionModel.getData();
            bindData();
        } catch (NullPointerException e) {
            Log.e("SPK_NAIN", "variable not attached");
        }
    }

    @Override
    public void onCompositionError(String message) {
        try {
            // Error "528" brings the unlock view back, with a click action that repeats the access
            // check. Any other error hides the unlock view.
            if ("528".equals(message)) {
                unlockView.setVisibility(View.VISIBLE);
                unlockView.setOnClickListener(this::onUnlockError);
            } else {
                unlockView.setVisibility(View.GONE);
            }
        } catch (NullPointerException e) {
            Log.e("SPK_NAIN", "variable not attached");
        }
    }

    @Override
    public void onRelatedLoaded(BaseModel<List<ModelTextBean>> modelTextList) {
        try {
            relatedLayout.setVisibility(View.VISIBLE);
            // Appends to the adapter's list, then marks the loading layout Success before
            // notifying.
            relatedList.addAll(modelTextList.getData());
            loadingLayout.setStatus(LoadingLayout.Success);
            relatedAdapter.notifyDataSetChanged();
        } catch (NullPointerException e) {
            Log.e("SPK_NAIN", "variable not attached");
        }
    }
}
