/*
 * Shows the full text and teacher review of one model text received as "modelTextBean". initData
 * closes the screen when the id is missing, finds the views and calls loadDetails. loadDetails
 * requests the details only for a VIP user or a positive "TRY_NUMB"; otherwise it shows a VIP
 * dialog, and cancelling that dialog closes the screen. onDetailsLoaded consumes a try, hides the
 * cover and rebinds, while onError hides the loading indicator and either reopens the dialog on
 * "528" or shows a toast. A login event repeats loadDetails, and a CloseAskEvent finishes the
 * activity.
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

import com.umeng.analytics.MobclickAgent;
import com.fenvorix.spk.App;
import com.fenvorix.spk.R;
import com.fenvorix.spk.base.BaseMvpActivity;
import com.fenvorix.spk.event.CloseAskEvent;
import com.fenvorix.spk.model.BaseModel;
import com.fenvorix.spk.model.ModelTextBean;
import com.fenvorix.spk.model.UserEntity;
import com.fenvorix.spk.mvp.composition.CompositionDesPresenter;
import com.fenvorix.spk.utils.PrefsUtils;
import com.fenvorix.spk.utils.TextFormatUtil;
import com.fenvorix.spk.utils.TryCountUtils;

import org.greenrobot.eventbus.Subscribe;

import toast.ToastUtils;

import app.dialog.ImageChoiceDialog;

import contract.CompositionDesView;

public class CompositionDesActivity extends BaseMvpActivity<CompositionDesPresenter> implements CompositionDesView {
    public TextView titleView, contentView2, reviewView;
    public FrameLayout reviewLayout;
    public ModelTextBean modelText;
    public ImageView coverView;
    public ImageChoiceDialog vipDialog;


    @Override
    public void initListeners() {

    }

    private void loadDetails() {
        // Any open dialog is closed first, so a repeat after login does not stack prompts.
        if (vipDialog != null) {
            vipDialog.dismiss();
        }
        if ((App.getUserEntity() != null && App.getUserEntity().isVip()) ||
                PrefsUtils.getInt2(CompositionDesActivity.this, "TRY_NUMB") > 0) {
            if (getPresenter() != null){
                // The loading indicator shown here is hidden by hide(-1, "") in onError.
                showLoading(R.string.data_loading_tips);
                getPresenter().getDetails(modelText.getId());
            }
        } else {
            showVipDialog();
        }

    }

    public final void showVipDialog() {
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
                                MobclickAgent.onEvent(CompositionDesActivity.this, "vip", "作文内容详情-进入VIP页面");
                                gotoVip();
                            }
                        }

                        @Override
                        public void onCancel() {
                            // Without unlocking there is nothing to show, so cancelling leaves the
                            // screen.
                            finish();
                        }
                    });

            vipDialog.setCanceledOnTouchOutside(false);
        }

        vipDialog.show();
    }

    @Override
    public CompositionDesPresenter createPresenter() {
        return new CompositionDesPresenter(this);
    }

    @Override
    public void onError(String message) {
        try {
            hide(-1, "");
            // Error "528" reopens the VIP dialog; any other failure only shows the unlock-failure
            // toast.
            if ("528".equals(message)) {
                showVipDialog();
            } else {
                ToastUtils.show(R.string.unlock_failure);
            }
        } catch (NullPointerException e) {
            Log.e("SPK_NAIN", "variable not attached");
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.aty_composition_des;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            this.modelText = bundle.getParcelable("modelTextBean");
        }

        if (modelText == null || TextUtils.isEmpty(modelText.getId())) {
            this.finish();
            return;
        }

        this.titleView = findViewById(R.id.tv_title);
        this.contentView2 = findViewById(R.id.tv_details);
        this.reviewLayout = findViewById(R.id.framelayout_parsing);
        this.reviewView = findViewById(R.id.tv_parsing);
        // Looked up by the iv_close_vip id and hidden once the details load.
        this.coverView = findViewById(R.id.iv_close_vip);

        loadDetails();
    }

    public final void bindData() {
        titleView.setText(TextFormatUtil.format(modelText.getTitle()));

        // Empty content still passes through formatHtml, so the view receives an empty string
        // rather than keeping old text.
        if (TextUtils.isEmpty(modelText.getEssayContent())) {
            contentView2.setText(formatHtml(""));
        } else {
            contentView2.setText(formatHtml(modelText.getEssayContent()));
        }

        // The review frame and text are hidden together when there is no review.
        if (TextUtils.isEmpty(modelText.getTeacherReviews())) {
            reviewLayout.setVisibility(View.GONE);
            reviewView.setVisibility(View.GONE);
        } else {
            if (TextUtils.isEmpty(modelText.getTeacherReviews())) {
                reviewView.setText(formatHtml(""));
            } else {
                reviewView.setText(formatHtml(modelText.getTeacherReviews()));
            }
        }
    }

    // Decodes again while markup is still left after a pass that changed the text
    public final String formatHtml(String content) {
        // A single decoding pass in legacy mode with no space stripping. It repeats only while "<"
        // remains and the pass changed the text, for example "&lt;i&gt;y&lt;/i&gt;" becomes
        // "<i>y</i>" and then "y".
        String  text = Html.fromHtml(content, Html.FROM_HTML_MODE_LEGACY).toString();
        if (text.contains("<") && !text.equals(content)) {
            text = formatHtml(text);
        }
        return text;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (vipDialog != null) {
            vipDialog.detach();
            vipDialog = null;
        }
    }

    @Subscribe
    public void onFinishEvent(CloseAskEvent event) {
        // Any CloseAskEvent posted on the bus closes this screen.
        finish();
    }

    @Subscribe
    public void onLoginEvent(UserEntity event) {
        // The dialog is dismissed and access is checked again, so after a login as a VIP the
        // details are requested directly.
        if (vipDialog != null) {
            vipDialog.dismiss();
        }
        loadDetails();
    }

    @Override
    public void onDetailsLoaded(BaseModel<ModelTextBean> details) {
        // One try is consumed before the fetched bean replaces the passed one and is bound.
        TryCountUtils.consumeTryCount(this);
        coverView.setVisibility(View.GONE);
        modelText = details.getData();
        bindData();
    }
}
