/*
 * Runs a membership purchase screen: a three-column grid of plans, a live countdown to midnight, a
 * repeating popup notice, and a choice between two payment paths (payType 0 calls the presenter's
 * onPay, 1 calls onAlipayPay). initData binds views, starts the countdown and notice loops on
 * mainHandler3, and asks the presenter for the plan list and an offer; answers come back through
 * the VipView callbacks. selectedIndex and payType are shared state read by the grid adapter, the
 * pay buttons and startPay, and pendingAsk decides whether leaving shows a countdown dialog
 * instead of finishing. After a successful payment the user record is fetched again, stored,
 * posted on EventBus, and the screen closes.
 */
package com.fenvorix.spk.ui.aty;

import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.fenvorix.spk.App;
import com.fenvorix.spk.R;
import com.fenvorix.spk.base.ApiClients;
import com.fenvorix.spk.base.BaseMvpActivity;
import com.fenvorix.spk.event.CloseAskEvent;
import com.fenvorix.spk.event.WXPayResult;
import com.fenvorix.spk.model.BaseModel;
import com.fenvorix.spk.model.UserEntity;
import com.fenvorix.spk.model.VipInfo;
import com.fenvorix.spk.model.WxPayModel;
import com.fenvorix.spk.mvp.vip.VipPresenter;
import com.fenvorix.spk.mvp.vip.VipView;
import com.fenvorix.spk.utils.DensityUtils;
import com.fenvorix.spk.utils.DialogUtils;
import com.fenvorix.spk.utils.IntentBundleBuilder;
import com.fenvorix.spk.utils.PrefsUtils;
import com.fenvorix.spk.utils.SpanUtils;
import com.fenvorix.spk.utils.StatusBarUtils;
import com.fenvorix.spk.utils.VendorChannelUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import ga.PayUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import app.dialog.CountdownDialog;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.fenvorix.spk.widget.transform.GridSpacingItemDecoration;

import com.fenvorix.spk.widget.anim.ShowAnimator;

import com.fenvorix.spk.widget.anim.DismissAnimator;

/**
 * Implements VipView so the presenter can hand results back here, and View.OnClickListener for the
 * pay buttons, payment icons and contact links wired in bindViews.
 */
public class VipActivity extends BaseMvpActivity<VipPresenter> implements VipView, View.OnClickListener {

    private RecyclerView recyclerView;
    private TextView payButtonTop;
    private TextView payButtonBottom;
    private LinearLayout payContainer;
    /**
     * Shown by updateStickyBar only while the body's pay button has scrolled above the top of the
     * scroll view.
     */
    private LinearLayout stickyBar;

    /**
     * The two agreement boxes mirror each other through syncingAgree, and agreeChecked holds their
     * shared value.
     */
    private AppCompatCheckBox agreeCheckTop;
    private AppCompatCheckBox agreeCheckBottom;
    private ImageView avatarImage;
    private TextView nicknameText;
    private TextView vipStatusText;
    /**
     * Both icons act as the payment selector; the check2 image marks the chosen method and check1
     * the other.
     */
    private ImageView wechatCheckIcon;
    private ImageView alipayCheckIcon;

    private NestedScrollView scrollView;
    private LinearLayout alipayTipLayout;
    private TextView signInfoText;
    private LinearLayout headerLayout;

    private TextView hourText;
    private TextView minuteText;
    private TextView secondText;

    private LinearLayout noticePopup;
    private TextView noticeText;
    private TextView bannerTitleText;
    private TextView bannerText;

    private CommonAdapter<VipInfo> vipAdapter;
    /**
     * The adapter is built around this exact list, so onVipList refills it with clear and addAll
     * instead of assigning a new list.
     */
    private List<VipInfo> vipList;
    /**
     * Set in onVipInfo; the exit dialog pays for this plan, not for the one picked in the grid.
     */
    private VipInfo selectedVip;

    /**
     * Index into vipList of the highlighted plan; starts at 0 and is reset to 0 when a new list is
     * shorter.
     */
    private int selectedIndex;
    /**
     * Starts at 1 and is set back to 1 on every list load and whenever a signing plan is selected.
     */
    private int payType = 1;
    private boolean agreeChecked;
    private boolean syncingAgree;
    /**
     * When true, leaving the screen may show the countdown dialog; every successful payment path
     * clears it.
     */
    private boolean pendingAsk;
    /**
     * Allows exactly one repeat of getUserInfo after a failed or empty answer; it is reset once
     * that retry also fails.
     */
    private boolean retried;
    private IWXAPI wxApi;
    /**
     * Decided in initData from the stored "AlipaySign" value; when false, signing plans are
     * handled like ordinary ones.
     */
    private boolean alipaySignEnabled = true;

    /**
     * Carries the countdown tick and the two notice runnables; onDestroy removes everything queued
     * on it.
     */
    private final Handler mainHandler3 = new Handler(Looper.getMainLooper());
    private final Random random = new Random();

    /**
     * Placeholder pool for the notice text until buildPaymentNames replaces it with the loaded
     * plan names.
     */
    private String[] nameCandidates = new String[]{"3年会员"};

    /**
     * Redraws the clock and posts itself again one second later, so the loop runs until onDestroy
     * clears the handler.
     */
    private final Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            refreshCountdown();

            mainHandler3.postDelayed(this, 1000L);
        }
    };

    /**
     * Slides the popup 60dp up while fading it out; it stays VISIBLE at alpha 0, and showNotice
     * resets alpha and translation before the next round.
     */
    private final Runnable hideNoticeRunnable = new Runnable() {
        @Override
        public void run() {
            if (noticePopup.getVisibility() == View.VISIBLE) {
                noticePopup.animate()
                        .translationY(-DensityUtils.dpToPx(60))
                        .alpha(0f)
                        .setDuration(2800)
                        .start();
            }
        }
    };

    /**
     * Must run first in initData, because every later setup step reads these fields.
     */
    private void bindViews() {
        recyclerView = findViewById(R.id.recycler_view);
        payButtonTop = findViewById(R.id.btn_pay_top);
        payButtonBottom = findViewById(R.id.btn_pay_bottom);
        payContainer = findViewById(R.id.ll_pay_container);
        stickyBar = findViewById(R.id.sticky_bar);

        agreeCheckTop = findViewById(R.id.cb_agree_top);
        agreeCheckBottom = findViewById(R.id.cb_agree_bottom);
        avatarImage = findViewById(R.id.iv_avatar);
        nicknameText = findViewById(R.id.tv_nickname);
        vipStatusText = findViewById(R.id.tv_vip_status);
        wechatCheckIcon = findViewById(R.id.iv_wechat_check);
        alipayCheckIcon = findViewById(R.id.iv_alipay_check);

        headerLayout = findViewById(R.id.ll_header);
        scrollView = findViewById(R.id.scroll_view);
        signInfoText = findViewById(R.id.tv_sign_info);
        alipayTipLayout = findViewById(R.id.ll_alipay_tip);

        hourText = findViewById(R.id.tv_hour);
        minuteText = findViewById(R.id.tv_minute);
        secondText = findViewById(R.id.tv_second);

        noticePopup = findViewById(R.id.notice_popup);
        noticeText = findViewById(R.id.notice_text);
        bannerTitleText = findViewById(R.id.banner_title);
        bannerText = findViewById(R.id.banner_text);

        payButtonTop.setOnClickListener(this);
        payButtonBottom.setOnClickListener(this);
        wechatCheckIcon.setOnClickListener(this);
        alipayCheckIcon.setOnClickListener(this);
        findViewById(R.id.tv_my).setOnClickListener(this);
        findViewById(R.id.vip_constact).setOnClickListener(this);

        // Both links open the same page through openProtocol.
        findViewById(R.id.tv_service_protocol).setOnClickListener(this::onProtocolClick);
        findViewById(R.id.tv_privacy_policy).setOnClickListener(this::onPolicyClick);

        agreeCheckTop.setOnCheckedChangeListener(this::onAgreeTopChanged);
        agreeCheckBottom.setOnCheckedChangeListener(this::onAgreeBottomChanged);
        // The WeChat option appears only when the stored flag "needWeChat" is true.
        wechatCheckIcon.setVisibility(PrefsUtils.getBoolean2(this, "needWeChat") ? View.VISIBLE : View.GONE);

        scrollView.setOnScrollChangeListener(this::onScrollChanged);
    }

    private void setupRecycler() {
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 3));
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(3, DensityUtils.dpToPx(15), false));

        // Binds one plan card; the selected look comes from selectedIndex, which is why every
        // selection change calls notifyDataSetChanged.
        vipAdapter = new CommonAdapter<VipInfo>(activity, R.layout.item_vip, vipList) {
            @Override
            public void convert(ViewHolder holder, VipInfo item, int position) {
                holder.setText(R.id.tv_month, item.getName());

                double price = item.getDPrice();
                String priceText = formatOneDecimal(price);
                TextView priceView = holder.getView(R.id.tv_price);
                // Builds a small bold currency sign followed by a larger bold price, for example
                // 68 shows as ￥ then "68.0".
                priceView.setText(new SpanUtils()
                        .append("￥")
                        .setFontSize(12, true)
                        .setBold()
                        .append(priceText)
                        .setFontSize(24, true)
                        .setBold()
                        .create());

                TextView oldPriceView = holder.getView(R.id.tv_old_price);
                // setFlags replaces all paint flags, so anti-aliasing is included in the mask
                // along with the strike-through.
                oldPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                oldPriceView.setText(getString(R.string.payment_old_price, formatOneDecimal(item.getDOldPrice())));
                oldPriceView.getPaint().setAntiAlias(true);

                TextView dailyPriceView = holder.getView(R.id.tv_daily_price);
                // Per-day price from computeMonthlyPrice, for example 68 over 12 units gives 68 /
                // 364.8 ≈ 0.186, shown as "0.2".
                dailyPriceView.setText(getString(R.string.payment_daily_price, formatOneDecimal(computeMonthlyPrice(item))));

                TextView tagView = holder.getView(R.id.tv_tag);
                if (TextUtils.isEmpty(item.getJingle())) {
                    tagView.setVisibility(View.GONE);
                } else {
                    tagView.setVisibility(View.VISIBLE);
                    tagView.setText(item.getJingle());
                }

                TextView discountView = holder.getView(R.id.tv_discount);
                // Savings are clamped at zero, for example old 198 and price 68 give "130.0",
                // while an old price below the price gives "0.0".
                double discount = Math.max(item.getDOldPrice() - price, 0.0);
                discountView.setText(getString(R.string.payment_discount, formatOneDecimal(discount)));

                boolean checked = position == selectedIndex;
                holder.setBackgroundRes(R.id.ll_root, checked ? R.drawable.bg_vip_item_selected : R.drawable.bg_vip_item_normal);
                holder.<ImageView>getView(R.id.iv_selector).setImageResource(checked ? R.drawable.ic_regular_cb_select
                        : R.drawable.ic_regular_cb_def);
            }
        };
        vipAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                selectVip(position);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
        recyclerView.setAdapter(vipAdapter);
    }

    /**
     * Out-of-range positions and an empty list are ignored; otherwise the grid redraws and
     * pendingAsk is armed only if an offer has already arrived.
     */
    private void selectVip(int position) {
        if (vipList.isEmpty() || position < 0 || position >= vipList.size()) {
            return;
        }
        selectedIndex = position;
        if (vipAdapter != null) {
            vipAdapter.notifyDataSetChanged();
        }
        if (selectedVip != null) {
            pendingAsk = true;
        }

        VipInfo item = vipList.get(position);
        // A signing plan forces payType 1, shows its signing terms and disables the Alipay icon,
        // so the selection cannot leave this state by tapping it.
        if (alipaySignEnabled && "1".equals(item.getIsAlipaySign())) {
            alipayTipLayout.setVisibility(View.VISIBLE);
            alipayCheckIcon.setImageResource(R.mipmap.iv_alipay_check2);
            wechatCheckIcon.setImageResource(R.mipmap.iv_wechat_check1);
            payType = 1;
            alipayCheckIcon.setEnabled(false);
            signInfoText.setText(buildAlipaySignText(item));
        } else {
            alipayTipLayout.setVisibility(View.GONE);
            // Ordinary plans keep whatever method was chosen before and just redraw the two icons
            // to match it.
            if (payType == 1) {
                alipayCheckIcon.setImageResource(R.mipmap.iv_alipay_check2);
                wechatCheckIcon.setImageResource(R.mipmap.iv_wechat_check1);
            } else {
                wechatCheckIcon.setImageResource(R.mipmap.iv_wechat_check2);
                alipayCheckIcon.setImageResource(R.mipmap.iv_alipay_check1);
            }
            alipayCheckIcon.setEnabled(true);
        }
        updatePayButtons();
    }

    private void onProtocolClick(View view) {
        openProtocol();
    }

    private void onPolicyClick(View view) {
        openProtocol();
    }

    private void onBackClick(View view) {
        onExitRequested();
    }

    /**
     * Setting the other box fires its listener, which sees syncingAgree set and returns, so the
     * mirroring does not loop.
     */
    private void onAgreeTopChanged(CompoundButton buttonView, boolean isChecked) {
        if (syncingAgree) return;
        syncingAgree = true;
        agreeChecked = isChecked;
        agreeCheckBottom.setChecked(isChecked);
        syncingAgree = false;
    }

    private void onAgreeBottomChanged(CompoundButton buttonView, boolean isChecked) {
        if (syncingAgree) return;
        syncingAgree = true;
        agreeChecked = isChecked;
        agreeCheckTop.setChecked(isChecked);
        syncingAgree = false;
    }

    private void onScrollChanged(NestedScrollView v, int x, int y, int oldX, int oldY) {
        updateStickyBar();
    }

    @Override
    public void initListeners() {
        // Nothing extra to initialize here.
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_vip_upgrade;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        bindViews();
        titleBar.setStatusBarLightMode(false);
        titleBar.setOnLeftTextClickListener(this::onBackClick);

        String alipaySign = PrefsUtils.getString2(this, "AlipaySign");
        // An empty stored value counts as enabled, and any value other than "1" disables signing
        // handling.
        alipaySignEnabled = TextUtils.isEmpty(alipaySign) || "1".equals(alipaySign);

        // Created before setupRecycler because the adapter keeps this reference.
        vipList = new ArrayList<>();
        loadBannerImages();

        initHeaderPadding();
        setupRecycler();
        // The clock is drawn at once so it is not blank during the first second before the
        // repeating tick starts.
        refreshCountdown();
        mainHandler3.postDelayed(countdownRunnable, 1000L);
        showNotice();

        // Both requests answer through VipView callbacks such as onVipList and onVipInfo.
        if (getPresenter() != null) {
            getPresenter().getVipList();
            getPresenter().getActivityVip();
        }
    }

    public boolean isSwipeBackEnabled() {
        return true;
    }

    public boolean isFullScreen() {
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming the key stops the default back handling, so every back press goes through
        // onExitRequested.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            onExitRequested();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void onExitRequested() {
        // Shows the dialog only if pendingAsk is set, the vendor channel check is false and the
        // current user is not VIP; otherwise CloseAskEvent is posted and the screen finishes.
        if (pendingAsk && !VendorChannelUtils.isHuawei() && !App.getUserEntity().isVip()) {
            showVipDialog();
        } else {
            EventBus.getDefault().post(new CloseAskEvent());
            finish();
        }
    }

    private void showVipDialog() {
        // The dialog is shown at 83% of the screen width with custom show and dismiss animations
        // before its listener is attached.
        CountdownDialog dialog = new CountdownDialog(this);
        ShowAnimator anim = new ShowAnimator();
        DismissAnimator disAnim = new DismissAnimator();
        dialog.showAnim(anim).dismissAnim(disAnim).widthScale(0.83f).show();
        dialog.setListener(new CountdownDialog.CountdownListener() {
            @Override
            public void onDismissed() {
                // Clears pendingAsk and finishes the screen 300 ms after the dialog closes.
                pendingAsk = false;
                new Handler(Looper.getMainLooper()).postDelayed(() -> finishActivity(), 300);
            }

            @Override
            public void onConfirmed(int payType) {
                if (isLogin()) {
                    pendingAsk = false;
                    if (selectedVip != null && getPresenter() != null) {
                        if (payType == 0) {
                            getPresenter().onPay(selectedVip.getId());
                        } else {
                            getPresenter().onAlipayPay(selectedVip.getId());
                        }
                    }
                    dialog.dismiss();
                } else {
                    // A logged-out user is sent to login and the dialog is left open.
                    gotoLogin();
                }
            }

            private void finishActivity() {
                VipActivity.this.finish();
            }
        });
    }

    /**
     * Pays for the plan highlighted in the grid with the current payType; the view argument is not
     * read.
     */
    private void startPay(View view) {
        if (!isLogin()) {
            gotoLogin();
            return;
        }
        if (vipList.isEmpty() || selectedIndex >= vipList.size()) {
            showToast(R.string.common_prompt_no_order_data);
            return;
        }
        if (getPresenter() == null) return;

        String vipId = vipList.get(selectedIndex).getId();
        if (payType == 0) {
            getPresenter().onPay(vipId);
        } else {
            getPresenter().onAlipayPay(vipId);
        }
    }

    private void openProtocol() {
        // The page address goes through ApiClients.serverUrl and reaches WebActivity under the key
        // "url".
        launchActivityWithBundle(WebActivity.class, new IntentBundleBuilder()
                .putString("url",
                        ApiClients.serverUrl("http://api.vendor.example/appManage/app/article/u/protocolInfo?protocolId=fe239d71f0ae4479a846d3bd6d629e0a"))
                .getBundle());
    }

    /**
     * Refreshes and shows the notice, then schedules its own hide and its next run.
     */
    private void showNotice() {
        if (isFinishing() || noticePopup == null) return;

        // nextInt(90) gives 0–89, so the label ends in a two-digit number from 10 to 99.
        String userName = "user_**" + (10 + random.nextInt(90));
        String name = nameCandidates.length > 0
                ? nameCandidates[random.nextInt(nameCandidates.length)]
                : getString(R.string.payment_name_fallback);

        noticeText.setText(getString(R.string.payment_notice_main, userName));
        bannerText.setText(name);

        // Cancels any running fade before resetting alpha and translation, so a half-finished hide
        // cannot override the new state.
        noticePopup.animate().cancel();
        noticePopup.setVisibility(View.VISIBLE);
        noticePopup.setAlpha(0f);
        noticePopup.setTranslationY(0f);
        noticePopup.animate().alpha(1f).setDuration(300).start();

        // Removing both runnables first keeps a single notice loop even if showNotice is called
        // again early.
        mainHandler3.removeCallbacks(hideNoticeRunnable);
        mainHandler3.removeCallbacks(showNoticeRunnable);
        // Hides after 1200 ms, and the 2800 ms fade ends at 4000 ms, which is exactly when the
        // next notice starts.
        mainHandler3.postDelayed(hideNoticeRunnable, 1200);
        mainHandler3.postDelayed(showNoticeRunnable, 4000);
    }

    /**
     * Initialized with the instance, before initData first calls showNotice, so the post in
     * showNotice never sees it null.
     */
    private final Runnable showNoticeRunnable = this::showNotice;

    /**
     * Collects the non-empty plan names for the notice; if none are left, it uses the fallback
     * string.
     */
    private void buildPaymentNames() {
        List<String> names = new ArrayList<>();
        for (VipInfo vipInfo : vipList) {
            if (!TextUtils.isEmpty(vipInfo.getName())) {
                names.add(vipInfo.getName());
            }
        }
        nameCandidates = names.isEmpty()
                ? new String[]{getString(R.string.payment_name_fallback)}
                : names.toArray(new String[0]);
    }

    // Shows the time left until the next midnight.
    private void refreshCountdown() {
        // Sets today to 00:00:00.000 and adds one day; at 22:15:30 the gap is 1:44:30, shown as
        // "01", "44", "30".
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.set(Calendar.HOUR_OF_DAY, 0);
        tomorrow.set(Calendar.MINUTE, 0);
        tomorrow.set(Calendar.SECOND, 0);
        tomorrow.set(Calendar.MILLISECOND, 0);
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);

        // Clamped so a clock change can never produce negative fields.
        long diff = Math.max(tomorrow.getTimeInMillis() - System.currentTimeMillis(), 0L);

        long hours = diff / 3600000L;
        long minutes = diff % 3600000L / 60000L;
        long seconds = diff % 60000L / 1000L;

        hourText.setText(String.format(Locale.CHINA, "%02d", hours));
        minuteText.setText(String.format(Locale.CHINA, "%02d", minutes));
        secondText.setText(String.format(Locale.CHINA, "%02d", seconds));
    }

    /**
     * Uses the plain pay label unless the selected plan has a positive price; formatAmount turns
     * 68.0 into "68" and 68.5 into "68.5".
     */
    private void updatePayButtons() {
        String text = getString(R.string.pay_now);
        if (!vipList.isEmpty() && selectedIndex < vipList.size()) {
            VipInfo info = vipList.get(selectedIndex);
            if (info.getDPrice() > 0) {
                text = getString(R.string.payment_button_amount, formatAmount(info.getDPrice()));
            }
        }
        payButtonTop.setText(text);
        payButtonBottom.setText(text);
    }

    @Override
    public VipPresenter createPresenter() {
        return new VipPresenter(this);
    }

    @Override
    public void onErrorMessage(String msg) {
        showToast(msg);
    }

    @Override
    public void onError(String msg) {
        showToast(msg);
    }

    @Override
    public void onStringResult(BaseModel<String> model) {
        // The order string in the result is handed directly to PayUtils.
        handlePayMessage(model.getData());
    }

    public void handlePayMessage(String orderInfo) {
        // Both callback results are moved to the UI thread with runOnUiThread before showing a
        // toast or touching state.
        PayUtils.pay(this, orderInfo, new PayUtils.PayCallback() {
            @Override
            public void onPayFailed(String msg) {
                runOnUiThread(() -> showMessage(msg));
            }

            @Override
            public void onPaySucceeded(String orderInfo) {
                runOnUiThread(() -> onPaySuccess());
            }

            private void showMessage(String msg) {
                showToast(msg);
            }

            // Clears pendingAsk and fetches the user again; onUserInfo then stores the user and
            // leaves the screen.
            private void onPaySuccess() {
                pendingAsk = false;
                showToast(R.string.pay_success);
                if (getPresenter() != null) {
                    getPresenter().getUserInfo();
                }
            }
        });
    }

    @Override
    public void onFailure(String msg) {
        // This marker message is replaced by the "no data today" text; any other message is shown
        // as it is.
        if ("com.fenvorix.spk.DATA_EMPTY".equals(msg)) {
            showToast(R.string.today_no_data);
        } else {
            showToast(msg);
        }
    }

    @Override
    public void onVipList(BaseModel<List<VipInfo>> model) {
        // Refills the same list instance the adapter holds; if the result is empty, only the
        // button label is reset and the buttons are not enabled.
        vipList.clear();
        if (model != null && model.getData() != null) {
            vipList.addAll(model.getData());
        }
        if (vipList.isEmpty()) {
            updatePayButtons();
            return;
        }
        // Keeps the index valid when the new list is shorter than the old one.
        if (selectedIndex >= vipList.size()) {
            selectedIndex = 0;
        }
        buildPaymentNames();
        if (vipAdapter != null) {
            vipAdapter.notifyDataSetChanged();
        }

        payButtonTop.setEnabled(true);
        payButtonBottom.setEnabled(true);
        updatePayButtons();

        // Whether the signing tip appears is decided by the first plan, while payType is set to 1
        // in both branches.
        if (alipaySignEnabled && "1".equals(vipList.get(0).getIsAlipaySign())) {
            signInfoText.setText(buildAlipaySignText(vipList.get(0)));
            alipayTipLayout.setVisibility(View.VISIBLE);
            wechatCheckIcon.setImageResource(R.mipmap.iv_wechat_check1);
            alipayCheckIcon.setImageResource(R.mipmap.iv_alipay_check2);
            payType = 1;
            alipayCheckIcon.setEnabled(false);
        } else {
            payType = 1;
            alipayTipLayout.setVisibility(View.GONE);
            wechatCheckIcon.setImageResource(R.mipmap.iv_wechat_check1);
            alipayCheckIcon.setImageResource(R.mipmap.iv_alipay_check2);
            alipayCheckIcon.setEnabled(true);
        }
        // Posted so the positions are measured after the new items have been laid out.
        scrollView.post(this::updateStickyBar);
    }

    // Shows the sticky pay bar once the bottom pay button has scrolled out of view.
    private void updateStickyBar() {
        if (scrollView == null || payButtonBottom == null || stickyBar == null) return;
        // Compares window positions: with the scroll view's top at y=200 and the button at y=120
        // with height 80, 200 ≤ 200, so the bar shows.
        int[] loc1 = new int[2];
        int[] loc2 = new int[2];
        payButtonBottom.getLocationInWindow(loc1);
        scrollView.getLocationInWindow(loc2);
        boolean show = loc1[1] + payButtonBottom.getHeight() <= loc2[1];
        // Visibility and margin are changed only when they differ, so scroll events do not cause
        // repeated relayouts.
        if (stickyBar.getVisibility() != (show ? View.VISIBLE : View.GONE)) {
            stickyBar.setVisibility(show ? View.VISIBLE : View.GONE);
        }

        // Assumes the popup sits in a RelativeLayout; it is raised to 100dp while the bar shows
        // and sits at 50dp otherwise.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) noticePopup.getLayoutParams();
        int bottomMargin = DensityUtils.dpToPx(show ? 100 : 50);
        if (lp.bottomMargin != bottomMargin) {
            lp.bottomMargin = bottomMargin;
            noticePopup.setLayoutParams(lp);
        }
    }

    @Override
    public void onVipInfo(BaseModel<VipInfo> model) {
        selectedVip = model.getData();
        // An arriving offer arms the exit dialog.
        pendingAsk = true;
    }

    @Override
    public void onWxPayOrder(BaseModel<WxPayModel> model) {
        startWeChatPay(model.getData());
    }

    /**
     * Saves the user, reloads the app caches, broadcasts the entity and leaves; empty data gets
     * one retry, then a toast and finish.
     */
    @Override
    public void onUserInfo(BaseModel<UserEntity> model) {
        if (model != null && model.getData() != null) {
            PrefsUtils.putUserEntity(activity, model.getData());
            App.reloadAllCaches();
            EventBus.getDefault().post(model.getData());
            onBackPressed();
        } else if (!retried && getPresenter() != null) {
            retried = true;
            getPresenter().getUserInfo();
        } else {
            retried = false;
            showToast(R.string.today_no_data);
            finish();
        }
    }

    @Override
    public void onUserInfoError(String msg) {
        // Same single-retry rule as onUserInfo; an empty message falls back to the "no data today"
        // text.
        if (!retried && getPresenter() != null) {
            retried = true;
            getPresenter().getUserInfo();
        } else {
            retried = false;
            if (TextUtils.isEmpty(msg)) {
                showToast(R.string.today_no_data);
            } else {
                showToast(msg);
            }
            finish();
        }
    }

    private int getSafeUnit(VipInfo item) {
        // Units of zero or below count as 1, which keeps computeMonthlyPrice from dividing by
        // zero.
        return Math.max(item.getUnit(), 1);
    }

    private String formatOneDecimal(double value) {
        // Locale.CHINA fixes '.' as the decimal mark whatever the device locale.
        return String.format(Locale.CHINA, "%.1f", value);
    }

    private String formatAmount(double value) {
        // Whole values drop the decimal part, for example 68.0 becomes "68"; other values keep one
        // decimal.
        if (value == Math.floor(value)) {
            return String.valueOf((long) value);
        }
        return String.format(Locale.CHINA, "%.1f", value);
    }

    private String buildAlipaySignText(VipInfo item) {
        // A period of 1 uses a word string and other periods their number; "DAY" picks the daily
        // template, and every other type picks the monthly one.
        String period = item.getAlipayPeriod() == 1
                ? getString(R.string.payment_period_one)
                : String.valueOf(item.getAlipayPeriod());
        String amount = String.valueOf(item.getSignPrice());
        return "DAY".equals(item.getAlipayPeriodType())
                ? getString(R.string.payment_alipay_sign_day, period, amount)
                : getString(R.string.payment_alipay_sign_month, period, amount);
    }

    private double computeMonthlyPrice(VipInfo item) {
        // Divides by unit × 30.4 days, so 30 over 1 unit gives about 0.99.
        return item.getDPrice() / (getSafeUnit(item) * 30.4);
    }

    private void initHeaderPadding() {
        // Falls back to 24dp when the status bar height is unknown; status bar height plus 40dp is
        // only a first guess.
        int statusHeight = StatusBarUtils.getStatusBarHeight(this);
        if (statusHeight <= 0) statusHeight = DensityUtils.dpToPx(24);
        headerLayout.setPadding(0, statusHeight + DensityUtils.dpToPx(40), 0, 0);
        headerLayout.post(this::adjustHeaderPadding);
    }

    private void adjustHeaderPadding() {
        // Once the title bar has a height, that height replaces the guessed padding.
        if (titleBar != null && titleBar.getHeight() > 0) {
            if (titleBar.getHeight() != headerLayout.getPaddingTop()) {
                headerLayout.setPadding(0, titleBar.getHeight(), 0, 0);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_pay_bottom) {
            startPay(payContainer);
        } else if (id == R.id.btn_pay_top) {
            startPay(stickyBar);
        } else if (id == R.id.iv_wechat_check) {
            if (vipList.isEmpty() || selectedIndex >= vipList.size()) return;
            payType = 0;
            wechatCheckIcon.setImageResource(R.mipmap.iv_wechat_check2);
            alipayCheckIcon.setImageResource(R.mipmap.iv_alipay_check1);
            if ("1".equals(vipList.get(selectedIndex).getIsAlipaySign())) {
                for (int i = 0; i < vipList.size(); i++) {
                    if (!"1".equals(vipList.get(i).getIsAlipaySign())) {
                        selectedIndex = i;
                        if (vipAdapter != null) {
                            vipAdapter.notifyDataSetChanged();
                        }
                        if (selectedVip != null) {
                            pendingAsk = true;
                        }
                        alipayTipLayout.setVisibility(View.GONE);
                        alipayCheckIcon.setEnabled(true);
                        updatePayButtons();
                        return;
                    }
                }
            }
        } else if (id == R.id.iv_alipay_check) {
            payType = 1;
            wechatCheckIcon.setImageResource(R.mipmap.iv_wechat_check1);
            alipayCheckIcon.setImageResource(R.mipmap.iv_alipay_check2);
        } else if (id == R.id.tv_my) {
            // Does nothing for a user who is already logged in.
            if (!isLogin()) {
                gotoLogin();
            }
        } else if (id == R.id.vip_constact) {
            DialogUtils.showBottomDialog(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on each return to the screen, so a login or purchase made elsewhere shows up in the
        // header.
        refreshUserInfo();
    }

    private void refreshUserInfo() {
        if (isLogin()) {
            // Shows the nickname, or the masked account when the nickname is empty.
            nicknameText.setText(TextUtils.isEmpty(App.getUserEntity().getNickname())
                    ? maskPhone(App.getUserEntity().getAccount())
                    : App.getUserEntity().getNickname());
            if (App.getUserEntity().isVip()) {
                // VIP type 1 shows its end time, and any other VIP type shows the permanent text.
                if (App.getUserEntity().getVip() == 1) {
                    vipStatusText.setText(getString(R.string.vip_status_expire_prefix, App.getUserEntity().getVipEndTime()));
                } else {
                    vipStatusText.setText(R.string.vip_status_permanent);
                }
            } else {
                vipStatusText.setText(R.string.vip_status_non_vip);
            }
        } else {
            nicknameText.setText(R.string.app_name);
            vipStatusText.setText(R.string.vip_status_non_vip);
        }

        // The avatar loads even when logged out, with the launcher icon as placeholder and error
        // image.
        Glide.with(this).load(App.getUserEntity().getAvatar()).transform(new CircleCrop()).placeholder(R.mipmap.ic_launcher_round).error(R.mipmap.ic_launcher_round).into(avatarImage);
    }

    public void startWeChatPay(WxPayModel payModel) {
        // Created and registered once, on first use; onDestroy unregisters it.
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID");
            wxApi.registerApp("YOUR_WECHAT_APP_ID");
        }
        if (!wxApi.isWXAppInstalled()) {
            showToast("您的设备未安装微信客户端");
            return;
        }
        // Copies the server-signed order fields into the request; the result comes back as a
        // WXPayResult event.
        PayReq request = new PayReq();
        request.appId = payModel.getAppid();
        request.partnerId = payModel.getPartnerid();
        request.prepayId = payModel.getPrepayid();
        request.sign = payModel.getSign();
        request.nonceStr = payModel.getNoncestr();
        request.timeStamp = payModel.getTimestamp();
        request.packageValue = payModel.getPackage();
        wxApi.sendReq(request);
    }

    @Subscribe
    public void onWXPAayResult(WXPayResult event) {
        // getPayMsg holds a string resource id, and success is detected by comparing it with
        // errcode_success.
        if (event.getPayMsg() == R.string.errcode_success) {
            pendingAsk = false;
            showToast(R.string.pay_success);
            if (getPresenter() != null) {
                getPresenter().getUserInfo();
            }
        } else {
            showToast(event.getPayMsg());
        }
    }

    @Subscribe
    public void onLoginEvent(UserEntity user) {
        // Closes the screen when a logged-in user of VIP type 2 arrives.
        if (user != null && !TextUtils.isEmpty(user.getId()) && user.isVip() && user.getVip() == 2) {
            onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the countdown and the notice loops, which would otherwise keep posting after the
        // screen is gone.
        mainHandler3.removeCallbacksAndMessages(null);
        if (noticePopup != null) {
            noticePopup.animate().cancel();
        }
        if (wxApi != null) {
            wxApi.unregisterApp();
            wxApi = null;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    private void loadBannerImages() {
        Glide.with(this).load(ApiClients.serverUrl("https://static.vendor.example/edu/applet/vip_new/hyqy.png")).into((ImageView) findViewById(R.id.img_banner_left));
        Glide.with(this).load(ApiClients.serverUrl("https://static.vendor.example/edu/applet/vip_new/cjwt.png")).into((ImageView) findViewById(R.id.img_banner_right));
    }

    private String maskPhone(String phone) {
        // Null gives an empty string; an 11-character value keeps its first 3 and last 4
        // characters, so "12345678901" becomes "123****8901".
        if (phone == null) return "";
        if (phone.length() == 11) {
            return phone.substring(0, 3) + "****" + phone.substring(7);
        }
        // Values of length 11 are taken by the check above, so only longer ones starting with
        // "tel" reach here: "tel12345678901" becomes "tel1234****901"; anything else is returned
        // unchanged.
        if (phone.startsWith("tel") && phone.length() >= 11) {
            return phone.substring(0, 7) + "****" + phone.substring(11);
        }
        return phone;
    }
}
