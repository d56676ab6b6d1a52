/*
 * Runs the launch screen: it gates on the user agreement, asks the presenter for remote switches,
 * may show a full-screen splash ad, then loads API keys and opens MainActivity. Control moves
 * through callbacks. Presenter replies arrive in onKeyEvent or onSwitchChanged, the ad SDK start
 * result arrives in SplashAdCallback, and ad load, render and close events funnel into
 * handleAdResult. The paths into MainActivity go through enterMain, whose launched flag lets the
 * switch happen once per instance. Preferences written by the dialog and by switch replies are
 * read later in the flow, so each write must come before its read.
 */
package com.fenvorix.spk.ui.aty;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.CSJAdError;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.umeng.commonsdk.UMConfigure;
import com.fenvorix.spk.App;
import com.fenvorix.spk.R;
import com.fenvorix.spk.base.ApiClients;
import com.fenvorix.spk.model.AuthBean;
import com.fenvorix.spk.mvp.splash.SplashPresenter;
import com.fenvorix.spk.utils.DensityUtils;
import com.fenvorix.spk.utils.IntentBundleBuilder;
import com.fenvorix.spk.utils.PrefsUtils;
import com.fenvorix.spk.utils.ScreenMetrics;
import com.fenvorix.spk.utils.UrlUtils;
import com.fenvorix.spk.utils.VendorChannelUtils;

import app.dialog.ChoiceDialog;
import app.image.AuthConfigClient;
import device.AdvActivator;
import device.DeviceIds;
import api.ApiConstants;
import view.BaseView;
import ads.AdCodeIds;

import java.util.List;

public class SplashAd3Activity extends AppCompatActivity implements BaseView {

    public ChoiceDialog choiceDialog;
    public FrameLayout splashContainer;
    /**
     * Set once MainActivity has been started; later calls to enterMain, from an ad close, a resume
     * or the auth callback, return without starting it again.
     */
    public boolean launched;
    /**
     * Set in onStop and consumed in onResume, so the flow resumes with showNextStep after the
     * activity has been hidden and shown again.
     */
    public boolean stopped;
    /**
     * Guards handleOaid so device activation is requested at most once per instance.
     */
    public boolean oaidRequested;
    public TTAdNative adNative;
    /**
     * Holds the container's measured size after first layout and stays 0 until then; initAdNative
     * falls back to full screen metrics in that case.
     */
    public int screenWidth;
    public int screenHeight;
    public SplashPresenter presenter;
    /**
     * Filled with the device user agent only when enterMain decides activation is needed.
     */
    public String userAgent = "";
    /**
     * Static, so it survives across instances in the same process: once keys have been applied,
     * later launches skip the config request.
     */
    public static boolean authConfigLoaded;

    /**
     * Builds the dialog lazily and reuses it on later calls; touching outside does not dismiss it,
     * so the user must confirm or cancel.
     */
    private void showAgreementDialog() {
        if (choiceDialog == null) {
            choiceDialog = new ChoiceDialog(this, R.style.AgreementDialogStyle, new ChoiceDialog.ChoiceListener() {
                @Override
                public void onOptionPicked(int index) {
                    // Index 1 and 2 open the two agreement documents in WebActivity without
                    // closing the dialog; other indexes do nothing.
                    switch (index) {
                        case 1:
                            Intent protocolIntent = new Intent(SplashAd3Activity.this, WebActivity.class);
                            protocolIntent.putExtras(new IntentBundleBuilder()
                                    .putString("url", ApiClients.serverUrl("http://api.example/appManage/app/article/u/protocolInfo?protocolId=6848c8d19ee14b21aae68ec2dcde574b"))
                                    .getBundle());
                            startActivity(protocolIntent);
                            break;
                        case 2:
                            Intent privacyIntent = new Intent(SplashAd3Activity.this, WebActivity.class);
                            privacyIntent.putExtras(new IntentBundleBuilder()
                                    .putString("url", ApiClients.serverUrl("http://api.example/appManage/app/article/u/protocolInfo?protocolId=22b1960072d44f5c9ac1221726b79914"))
                                    .getBundle());
                            startActivity(privacyIntent);
                            break;
                    }

                }

                @Override
                public void onConfirm() {
                    // Seeds the trial counters and marks agreement, then initialises the app-level
                    // services that waited for consent and starts the splash flow.
                    PrefsUtils.putInt2(SplashAd3Activity.this, "TRY_NUMB", 5);
                    PrefsUtils.putInt2(SplashAd3Activity.this, "PRACTICE_TRY_NUMB", 2);
                    PrefsUtils.putInt2(SplashAd3Activity.this, "QUESTION_TRY_NUMB", 2);
                    PrefsUtils.putInt2(SplashAd3Activity.this, "POETRY_TRY_NUMB", 3);
                    PrefsUtils.putInt2(SplashAd3Activity.this, "NEW_PRACTICE_TRY_NUMB", 3);
                    PrefsUtils.putBoolean2(SplashAd3Activity.this, "isAgreement", true);
                    App.instance.initAfterAgreement();
                    startSplashFlow();
                }

                @Override
                public void onCancel() {
                    // Declining skips ads and switches and opens MainActivity directly; since
                    // isAgreement is false, enterMain also skips device activation.
                    PrefsUtils.putBoolean2(SplashAd3Activity.this, "isAgreement", false);
                    enterMain();
                }
            });
            choiceDialog.setCanceledOnTouchOutside(false);
        }
        choiceDialog.show();
    }

    /**
     * Stores true as a default, then for two vendor channels asks the presenter, whose reply
     * re-enters through onKeyEvent or onSwitchChanged and reaches continueWithAuth; other channels
     * go straight on.
     */
    public final void checkAiHelp() {
        PrefsUtils.putBoolean2(SplashAd3Activity.this, "ai_help_study_show", true);
        if (VendorChannelUtils.isHuawei() || VendorChannelUtils.isXiaomi()) {
            presenter.onShow("ai_help_study_show");
        } else {
            continueWithAuth();
        }
    }

    /**
     * Clears the ad preference first, so the ad stays off unless the presenter's switch reply
     * turns it on in onSwitchChanged; a plain onKeyEvent reply starts the ad flow with it still
     * off.
     */
    public final void showAdvertisement() {
        PrefsUtils.putBoolean2(this, "PREFERENCE_OPEN_ADV", false);
        presenter.onShow(VendorChannelUtils.getChannelName() + "_ad1_192");
    }

    /**
     * Both requests are sent without waiting; only the ad reply drives the rest of the flow, while
     * the needWeChat reply just stores a preference.
     */
    public final void startSplashFlow() {
        showAdvertisement();
        showWeChatPrompt();
    }

    public final void showWeChatPrompt() {
        PrefsUtils.putBoolean2(this, "needWeChat", false);
        presenter.onShow("needWeChat");
    }

    /**
     * Skips the network request when keys were already loaded in this process and both key strings
     * are non-empty.
     */
    public final void continueWithAuth() {
        if (authConfigLoaded && !TextUtils.isEmpty(ApiConstants.apiKeyId)
                && !TextUtils.isEmpty(ApiConstants.apiKeySecret)) {
            enterMain();
            return;
        }
        fetchAuthConfig();
    }

    public final void fetchAuthConfig() {
        AuthConfigClient.fetchAppConfig("gankao_key",
                response -> onAuthConfigLoaded(response));
    }

    public final void onAuthConfigLoaded(List<AuthBean> response) {
        runOnUiThread(() -> applyAuthConfig(response));
    }

    /**
     * Only the first entry is used; on a null or empty list the keys are left as they were and the
     * flow still enters MainActivity.
     */
    public final void applyAuthConfig(List<AuthBean> response) {
        if (response != null && !response.isEmpty()) {
            ApiConstants.apiKeyId = response.get(0).getKeyId();
            ApiConstants.apiKeySecret = response.get(0).getKeySecret();
            authConfigLoaded = true;
        }
        enterMain();
    }

    /**
     * Below Android 10 (API 29) no OAID is fetched and activation runs immediately.
     */
    public final void handleOaid() {
        oaidRequested = true;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            activateDevice();
            return;
        }
        fetchOaid();
    }

    /**
     * A stored OAID is reused; otherwise it is fetched asynchronously, saved, and activation runs
     * in the callback, which may come after this activity has finished.
     */
    public final void fetchOaid() {
        if (TextUtils.isEmpty(PrefsUtils.getString2(this, "Oaid"))) {
            UMConfigure.getOaid(this, (String oaid) -> onOaidLoaded(oaid));
        } else {
            activateDevice();
        }
    }

    public final void onOaidLoaded(String oaid) {
        PrefsUtils.putString2(this, "Oaid", oaid);
        activateDevice();
    }

    /**
     * Uses the application context because this can run after enterMain has finished the activity.
     */
    public final void activateDevice() {
        AdvActivator.activate(getApplicationContext(), userAgent);
    }

    public final void startAdvFlowOnUi() {
        runOnUiThread(() -> startAdvFlow());
    }

    /**
     * With the switch on, the ad SDK is initialised and started and SplashAdCallback continues the
     * flow; with it off, the ad is skipped.
     */
    public final void startAdvFlow() {
        boolean openAdv = PrefsUtils.getBoolean2(this, "PREFERENCE_OPEN_ADV");
        if (openAdv) {
            App.instance.initAdSdk();
            TTAdSdk.start(new SplashAdCallback(this));
        } else {
            showNextStep();
        }
    }

    /**
     * Falls back to full screen dimensions when the layout listener has not yet recorded the
     * container size.
     */
    public final void initAdNative() {
        adNative = TTAdSdk.getAdManager().createAdNative(this);
        if (screenWidth <= 0) {
            screenWidth = ScreenMetrics.getScreenWidth();
        }
        if (screenHeight <= 0) {
            screenHeight = ScreenMetrics.getScreenHeight();
        }
        buildAdSlot();
    }

    /**
     * Picks one splash code id at random; the image size is given in pixels and the express size
     * is the same area converted to dp.
     */
    public final void buildAdSlot() {
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(UrlUtils.randomElement(AdCodeIds.splashCodeIds))
                .setImageAcceptedSize(screenWidth, screenHeight)
                .setExpressViewAcceptedSize(DensityUtils.pxToDp(screenWidth), DensityUtils.pxToDp(screenHeight))
                .build();
        loadSplashAd(adSlot);
    }

    public final void loadSplashAd(AdSlot adSlot) {
        // Load and render failures both report status 0 and move on; a load success alone does
        // nothing because the ad is shown only after it renders. The 3500 passed last is the load
        // timeout in milliseconds.
        adNative.loadSplashAd(adSlot, new TTAdNative.CSJSplashAdListener() {
            @Override
            public void onSplashRenderSuccess(CSJSplashAd ad) {
                onSplashAdReady(ad);
            }

            @Override
            public void onSplashRenderFail(CSJSplashAd ad, CSJAdError error) {
                handleAdResult(0);
            }

            @Override
            public void onSplashLoadSuccess(CSJSplashAd ad) {
            }

            @Override
            public void onSplashLoadFail(CSJAdError error) {
                handleAdResult(0);
            }


        }, 3500);
    }

    public void onSplashAdReady(CSJSplashAd ad) {
        if (ad == null) {
            handleAdResult(0);
            return;
        }
        // Closing the ad destroys its mediation resources and reports status 2, which moves the
        // flow on; show and click events are ignored.
        ad.setSplashAdListener(new CSJSplashAd.SplashAdListener() {
            @Override
            public void onSplashAdShow(CSJSplashAd ad) {
            }

            @Override
            public void onSplashAdClick(CSJSplashAd ad) {
            }

            @Override
            public void onSplashAdClose(CSJSplashAd ad, int closeType) {
                if (null != ad) {
                    ad.getMediationManager().destroy();
                }
                handleAdResult(2);
            }
        });
        runOnUiThread(() -> showSplashAd(ad));
    }

    public final void showSplashAd(CSJSplashAd ad) {
        // Reports failure when onDestroy has cleared the container or the activity is finishing.
        if (splashContainer == null || isFinishing()) {
            handleAdResult(0);
            return;
        }
        View splashView = ad.getSplashView();
        splashContainer.removeAllViews();
        splashContainer.addView(splashView);
        // Status 1 keeps the activity waiting with the ad on screen; the flow continues only when
        // the ad is closed.
        handleAdResult(1);
    }

    // status: 0 = failed, 1 = shown, 2 = closed
    public final void handleAdResult(int status) {
        // Ignores results arriving after the activity is finishing or destroyed, so a late ad
        // callback cannot restart the flow; a status other than 0, 1 or 2 is also ignored.
        if (isFinish()) {
            return;
        }
        switch (status) {
            case 1:
                return;
            case 2:
            case 0:
                showNextStep();
                break;
        }
    }

    public final void showNextStep() {
        checkAiHelp();
    }

    public final void enterMain() {
        if (launched) {
            return;
        }
        // Activation is requested only when the user agreed, the user entity has no id, it was not
        // requested here before, "isPutActivate" is unset and the build is on an ad channel; it
        // starts before MainActivity opens and may finish after this activity is gone.
        if (PrefsUtils.getBoolean2(SplashAd3Activity.this, "isAgreement")
                && TextUtils.isEmpty(App.getUserEntity().getId())
                && !oaidRequested
                && !PrefsUtils.getBoolean2(SplashAd3Activity.this, "isPutActivate")
                && VendorChannelUtils.isAdvChannel()) {
            userAgent = DeviceIds.getUserAgent();
            handleOaid();
        }
        // Set before startActivity so any later path that reaches enterMain returns at the top.
        launched = true;
        startActivity(new Intent(SplashAd3Activity.this, MainActivity.class));
        overridePendingTransition(R.anim.as_zoom_enter, R.anim.as_alpha_exit);
        finish();
    }

    @Override
    public Context getMContext() {
        return this;
    }

    @Override
    public boolean isFinish() {
        return isFinishing() || isDestroyed();
    }

    @Override
    public void onKeyEvent(String tag, String key) {
        // A reply without a switch value just continues: the AI-help key goes to the auth step, an
        // ad key starts the ad flow with whatever ad preference is stored, and other keys are
        // ignored.
        if ("ai_help_study_show".equals(key)) {
            continueWithAuth();
        } else if (key != null && key.contains("_ad1_")) {
            startAdvFlowOnUi();
        }
    }

    @Override
    public void onSwitchChanged(Boolean checked, String key) {
        // A null value counts as off. Keys that match neither the AI-help key nor an ad key are
        // stored as the needWeChat switch.
        boolean on = checked != null && checked;
        if ("ai_help_study_show".equals(key)) {
            PrefsUtils.putBoolean2(SplashAd3Activity.this, "ai_help_study_show", on);
            continueWithAuth();
            return;
        }
        if (key != null && key.contains("_ad1_")) {
            PrefsUtils.putBoolean2(this, "PREFERENCE_OPEN_ADV", on);
            startAdvFlowOnUi();
            return;
        }
        PrefsUtils.putBoolean2(this, "needWeChat", on);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.as_splash_ad3_activity);
        presenter = new SplashPresenter(this);
        splashContainer = findViewById(R.id.splash_container);
        // Record the container's measured size once it has been laid out
        splashContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removes itself on first call so the size is recorded only once.
                splashContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                screenHeight = splashContainer.getMeasuredHeight();
                screenWidth = splashContainer.getMeasuredWidth();
            }
        });
        // A first launch, or one after declining, shows the dialog; otherwise the flow starts at
        // once.
        if (!PrefsUtils.getBoolean2(SplashAd3Activity.this, "isAgreement")) {
            showAgreementDialog();
        } else {
            startSplashFlow();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.detachView();
            presenter = null;
        }
        // Cancels the dialog if it was built; clearing splashContainer below makes a later
        // showSplashAd report failure instead of adding a view.
        if (choiceDialog != null) {
            choiceDialog.cancel();
        }
        adNative = null;
        splashContainer = null;
    }

    @Override
    public void onResume() {
        // Coming back after a stop restarts from showNextStep, and launched keeps this from
        // opening MainActivity twice; without agreement nothing happens, so returning from an
        // agreement page while the dialog is up leaves the dialog in place.
        if (stopped && PrefsUtils.getBoolean2(SplashAd3Activity.this, "isAgreement")) {
            stopped = false;
            showNextStep();
        }
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        stopped = true;
    }
}
