/*
 * Builds the "mine" tab: a profile header with the stored user's name, avatar and VIP state, and a
 * fixed nine-entry menu that opens screens, a share sheet or a cache clear. loadData binds the
 * views, fills the header through refreshUserInfo and then builds the menu. Header data always
 * comes from App.getUser(). onResume asks the presenter for fresh user info when logged in, and
 * onUserInfo stores the reply, reloads the app-wide user and redraws the header. The share dialog
 * is built on first use and dropped in onDestroyView.
 */
package com.fenvorix.spk.ui.frag;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.aries.ui.widget.BasisDialog;
import com.aries.ui.widget.action.sheet.UIActionSheetDialog;
import com.bumptech.glide.Glide;
import com.umeng.analytics.MobclickAgent;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.fenvorix.spk.App;
import com.fenvorix.spk.R;
import com.fenvorix.spk.base.BaseMvpFragment;
import com.fenvorix.spk.model.AppInfoBean;
import com.fenvorix.spk.model.BaseModel;
import com.fenvorix.spk.model.UserEntity;
import com.fenvorix.spk.mvp.mine.MinePresenter;
import com.fenvorix.spk.ui.aty.CollectionPoetrysActivity;
import com.fenvorix.spk.ui.aty.CustomerServiceActivity;
import com.fenvorix.spk.ui.aty.PracticeRecordActivity;
import com.fenvorix.spk.ui.aty.SettingActivity;
import com.fenvorix.spk.ui.aty.VipActivity;
import com.fenvorix.spk.ui.aty.WebActivity;
import com.fenvorix.spk.utils.BitmapUtils;
import com.fenvorix.spk.utils.BundleBuilder;
import com.fenvorix.spk.utils.CacheCleaner;
import com.fenvorix.spk.utils.DensityUtils;
import com.fenvorix.spk.utils.ShareHelper;
import com.fenvorix.spk.utils.SpUtils;

import transform.AvatarTransformation;
import contract.UserInfoView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.observers.DefaultObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class MineFragment extends BaseMvpFragment<MinePresenter> implements UserInfoView {
    public ImageView avatarImage;
    public TextView nameText;
    public TextView vipActionText;
    public TextView vipStatusText;
    public RecyclerView menuRecycler;

    /**
     * Null until the first share tap and reset to null in onDestroyView, so a null here means the
     * next openShareDialog builds a new one.
     */
    public UIActionSheetDialog shareDialog;

    @Override
    public int getLayoutId() {
        return R.layout.frag_mine;
    }

    @Override
    public void loadData() {
        // The views must be looked up before refreshUserInfo and initMenu run, because both write
        // to these fields.
        avatarImage = (ImageView) rootView.findViewById(R.id.img_avatar);
        nameText = (TextView) rootView.findViewById(R.id.txt_name);
        vipActionText = (TextView) rootView.findViewById(R.id.txt_vip_action);
        vipStatusText = (TextView) rootView.findViewById(R.id.txt_vip_status_text);
        menuRecycler = (RecyclerView) rootView.findViewById(R.id.recycler_menu);

        // A tap on the header only sends a logged-out user to login; a tap while logged in does
        // nothing.
        rootView.findViewById(R.id.layout_profile).setOnClickListener(this::onProfileClick);

        refreshUserInfo();
        initMenu();
    }

    private void initMenu() {
        List<AppInfoBean> userBeans = new ArrayList<>();
        userBeans.add(new AppInfoBean("练习记录", R.mipmap.mine_practice));
        userBeans.add(new AppInfoBean("诗词收藏", R.mipmap.mine_collection));
        userBeans.add(new AppInfoBean("分享好友", R.mipmap.mine_share));
        userBeans.add(new AppInfoBean("联系客服", R.mipmap.mine_service));
        userBeans.add(new AppInfoBean("投诉举报", R.mipmap.mine_feedback));
        userBeans.add(new AppInfoBean("清除缓存", R.mipmap.mine_clear_cache));
        userBeans.add(new AppInfoBean("用户协议", R.mipmap.mine_agreement));
        userBeans.add(new AppInfoBean("隐私政策", R.mipmap.mine_privacy));
        userBeans.add(new AppInfoBean("设置", R.mipmap.mine_setting));
        // Each AppInfoBean pairs a label with a drawable id; convert reads the id through
        // getUseable() for the icon and getName() for the text.
        CommonAdapter<AppInfoBean> menuAdapter = new CommonAdapter<AppInfoBean>(getContext(), R.layout.rv_item_setting_type_normal, userBeans) {
            @Override
            public void convert(ViewHolder holder, AppInfoBean appInfoBean, int position) {
                holder.setImageResource(R.id.icon, appInfoBean.getUseable());
                holder.setText(R.id.text, appInfoBean.getName());
            }
        };
        menuRecycler.setAdapter(menuAdapter);
        menuAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int itemPosition) {
                // The cases match entries by their index in the list built above, so inserting,
                // removing or reordering an entry shifts every action after it unless these cases
                // are renumbered to match.
                switch (itemPosition) {
                    case 0:
                        // Practice records and the poetry collection are the only entries that
                        // need login; a logged-out tap goes to login and opens nothing.
                        if (!isLogin()) {
                            gotoLogin();
                            return;
                        }
                        activity.openActivity(PracticeRecordActivity.class);
                        break;
                    case 1:
                        if (!isLogin()) {
                            gotoLogin();
                            return;
                        }
                        activity.openActivity(CollectionPoetrysActivity.class);
                        break;
                    case 2:
                        openShareDialog();
                        break;
                    case 3:
                        activity.openActivity(CustomerServiceActivity.class);
                        break;
                    case 4:
                        // The complaint page opens in WebActivity with a url and a title, while
                        // the two agreement pages below pass only a url.
                        activity.openActivityWithBundle(WebActivity.class, new BundleBuilder().putString("url", "http://complaint-form.example/report").putString("title", "投诉举报").build());
                        break;
                    case 5:
                        clearCache();
                        break;
                    case 6:
                        activity.openActivityWithBundle(WebActivity.class, new BundleBuilder()
                                .putString("url", "http://api.vendor.example/appManage/app/article/u/protocolInfo?protocolId=6848c8d19ee14b21aae68ec2dcde574b")
                                .build());
                        break;
                    case 7:
                        activity.openActivityWithBundle(WebActivity.class, new BundleBuilder()
                                .putString("url", "http://api.vendor.example/appManage/app/article/u/protocolInfo?protocolId=22b1960072d44f5c9ac1221726b79914")
                                .build());
                        break;
                    case 8:
                        activity.openActivity(SettingActivity.class);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int itemPosition) {
                // Returning false leaves long presses unhandled.
                return false;
            }
        });
    }

    private void onProfileClick(View view) {
        if (!isLogin()) {
            gotoLogin();
        }
    }

    /**
     * Runs the cache wipe on the io scheduler and reports back on the main thread. The
     * subscription is composed with the base class's bindToLifecycle(), so its lifetime is tied to
     * this fragment.
     */
    public final void clearCache() {
        Observable.create(e -> doClearCache(e))
                .subscribeOn(Schedulers.io())
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultObserver<Object>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        // onStart runs on the subscribing thread when subscribe is called, before
                        // the io work begins, so the loading dialog is already showing when the
                        // work starts.
                        showLoading("正在清除缓存...");
                    }

                    @Override
                    public void onNext(@NonNull Object o) {
                        // doClearCache emits exactly one item and never signals completion, so the
                        // loading dialog is hidden here on success and in onError on failure;
                        // onComplete never runs for this source.
                        hide(-1, "");
                        showToast("清除成功！");
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        hide(-1, "");
                        showToast("清除失败！");
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Runs on the io thread. If CacheCleaner throws, onNext is skipped and the exception, thrown
     * out of the create lambda, reaches the observer's onError.
     */
    public final void doClearCache(ObservableEmitter e) throws Exception {
        CacheCleaner.clearAllCache(activity.getApplicationContext());
        e.onNext("");
    }

    @Override
    public MinePresenter createPresenter() {
        return new MinePresenter(this);
    }

    @Override
    public void onUserInfo(BaseModel<UserEntity> baseModel) {
        // The reply is saved first and App.reloadUser() is called before the redraw, because
        // refreshUserInfo reads only App.getUser().
        SpUtils.saveUser(activity, baseModel.getData());
        App.reloadUser();
        refreshUserInfo();
        // If isLogin() is false right after the server's user data is stored, the session is
        // treated as taken over on another device: the user is sent to login and shown the
        // warning.
        if (!isLogin()) {
            gotoLogin();
            showWarning("您的账号在其他设备上登录");
        }
    }

    /**
     * Two grid items in two columns. Their click positions, 0 and 1, go straight to ShareHelper,
     * so reordering the items changes which target each one triggers.
     */
    public final void createShareDialog() {
        shareDialog = new UIActionSheetDialog.GridBuilder(getContext())
                .addItem("微信好友", R.mipmap.wechat)
                .addItem("朋友圈", R.mipmap.wxcircle).setItemsTextColorResource(com.aries.ui.widget.alert.R.color.colorActionSheetNormalItemText)
                .setTitle("")
                .setCancel(com.aries.ui.widget.R.string.cancel)
                .setCanceledOnTouchOutside(false)
                .setCancelTextColorResource(R.color.colorPrimary)
                .setCancelTextSize(17)
                .setCancelMarginTop(DensityUtils.dp2px(1))
                .setNumColumns(2)
                .setItemsTextSize(14)
                .setItemsImageWidth(DensityUtils.dp2px(45))
                .setItemsImageHeight(DensityUtils.dp2px(45))
                .setItemsClickBackgroundEnable(false)
                .setOnItemClickListener((dialog, itemView, position) -> onShareItemClick(dialog, itemView, position))
                .create()
                .setDimAmount(0.6F);
    }

    public final void onShareItemClick(BasisDialog dialog, View itemView, int position) {
        try {
            // Any exception, including one from decoding the logo bitmap, becomes a retry toast;
            // the dialog is left as it is.
            ShareHelper.shareWebPage("https://appgallery.huawei.com/app/YOUR_APP_ID", "中小学精品课", "中小学精品课，全方位掌握课本同步教学，让你随时随地学习", BitmapUtils.decodeResource(getResources(), R.mipmap.logo_middle), position);
        } catch (Exception e) {
            showToast("分享失败，请重试");
        }
    }

    /**
     * 刷新用户信息
     */
    public final void refreshUserInfo() {
        // The whole body is wrapped in a catch for NullPointerException, so a null user, account
        // or view ends the refresh at that point without an error reaching the caller. The avatar
        // load at the end runs in both branches, with R.mipmap.head passed as the image resource.
        try {
            if (isLogin()) {
                // 显示用户基本信息
                nameText.setText(TextUtils.isEmpty(App.getUser().getNickname())
                        ? maskPhone(App.getUser().getAccount())
                        : App.getUser().getNickname());
                // Login types 2 and 1 and any other value all pass the same three fields to
                // updateVipStatus.
                if (App.getUser() != null) {
                    if (App.getUser().getLoginType() == 2) {
                        updateVipStatus(App.getUser().isVip(), App.getUser().getVip(), App.getUser().getVipEndTime());
                    } else if (App.getUser().getLoginType() == 1) {
                        updateVipStatus(App.getUser().isVip(), App.getUser().getVip(), App.getUser().getVipEndTime());
                    } else {
                        updateVipStatus(App.getUser().isVip(), App.getUser().getVip(), App.getUser().getVipEndTime());
                    }
                } else {
                    nameText.setText("请登录/注册");
                    vipStatusText.setText("普通用户");
                    vipActionText.setText("立即开通");
                    vipActionText.setVisibility(View.VISIBLE);
                    vipActionText.setOnClickListener(this::onVipClickNoUser);
                }
            } else {
                // 未登录状态的处理
                nameText.setText("请登录/注册");
                vipStatusText.setText("普通用户");
                vipActionText.setText("立即开通");
                vipActionText.setVisibility(View.VISIBLE);
                // The logged-out button gets its own handler, which checks login again on click
                // and so sends the user to login first.
                vipActionText.setOnClickListener(this::onVipClickLoggedOut);
            }
            // 通用操作：加载头像
            Glide.with(activity)
                            .load(App.getUser().getAvatar())
                            .k0(new AvatarTransformation())
                            .Y(R.mipmap.head)
                            .j(R.mipmap.head)
                            .into(avatarImage);
        } catch (NullPointerException e) {
            new StringBuilder().append("Error msg:").append(e.getMessage());
        }

    }


    /**
     * 根据 VIP 状态加载右侧文本
     */
    public final void updateVipStatus(boolean isVip, int vipType, String vipEndTime) {
        // Three display states: vipType 2 is the permanent tier, any other VIP shows vipEndTime
        // with a renew button, and a non-VIP gets a buy button. For example, isVip=true with
        // vipType=1 and "2030-01-01" shows "到期时间：2030-01-01" with "立即续费".
        if (isVip) {
            // 已是 VIP：永久会员显示“你已经是尊贵会员”，否则显示到期时间
            if (vipType == 2) {
                vipStatusText.setText("永久会员-你已经是尊贵会员");
                // The hidden button still gets a listener. Every branch replaces the previous
                // listener because the same view is reused on each refresh.
                vipActionText.setVisibility(View.GONE);
                vipActionText.setOnClickListener(this::onPermanentVipClick);
            } else {
                vipStatusText.setText("到期时间：" + vipEndTime);
                vipActionText.setText("立即续费");
                vipActionText.setVisibility(View.VISIBLE);
                vipActionText.setOnClickListener(this::onRenewClick);
            }
        } else {
            // 非 VIP：显示“立即开通”
            vipStatusText.setText("普通用户");
            vipActionText.setText("立即开通");
            vipActionText.setVisibility(View.VISIBLE);
            vipActionText.setOnClickListener(this::onBuyVipClick);
        }
    }

    /**
     * All VIP handlers check login again at click time, because the state can change after the
     * listener was bound. A logged-in tap logs an analytics event and opens VipActivity.
     */
    public final void onVipClickNoUser(View v) {
        if (isLogin()) {
            MobclickAgent.onEvent(activity, "vip", "我的页面-进入VIP页面");
            activity.openActivity(VipActivity.class);
        } else {
            gotoLogin();
        }
    }

    public final void onVipClickLoggedOut(View v) {
        if (isLogin()) {
            MobclickAgent.onEvent(activity, "vip", "我的页面-进入VIP页面");
            activity.openActivity(VipActivity.class);
        } else {
            gotoLogin();
        }
    }

    public final void onPermanentVipClick(View v) {
        if (isLogin()) {
            MobclickAgent.onEvent(activity, "vip", "我的页面-进入VIP页面");
            startActivity(new Intent(getActivity(), VipActivity.class));
        } else {
            gotoLogin();
        }
    }

    public final void onRenewClick(View v) {
        if (isLogin()) {
            MobclickAgent.onEvent(activity, "vip", "我的页面-进入VIP页面");
            Bundle bundle = new Bundle();
            // The "renewal" extra is the only thing that sets this handler apart from the other
            // VIP handlers.
            bundle.putString("renewal", "renewal");
            Intent intent = new Intent(getActivity(), VipActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
        } else {
            gotoLogin();
        }
    }

    public final void onBuyVipClick(View v) {
        if (isLogin()) {
            MobclickAgent.onEvent(activity, "vip", "我的页面-进入VIP页面");
            activity.openActivity(VipActivity.class);
        } else {
            gotoLogin();
        }
    }

    /**
     * The dialog is built lazily, so the first share tap pays for building it and later taps reuse
     * the same instance.
     */
    public final void openShareDialog() {
        if (shareDialog == null) {
            createShareDialog();
        }
        shareDialog.show();
    }

    // 隐藏手机号中间四位
    public final String maskPhone(String phone) {
        // An 11-character value keeps its first 3 and last 4 characters, so "13812345678" becomes
        // "138****5678". Other values are returned unchanged unless they start with "tel". A null
        // phone throws here, and refreshUserInfo's catch absorbs that.
        if (phone.length() == 11) {
            String top = phone.substring(0, 3);
            String bottom = phone.substring(7);
            phone = top + "****" + bottom;
        } else {
            // A "tel" value keeps indices 0–6 and from 11 onward, so "tel13812345678" becomes
            // "tel1381****678".
            if (phone.startsWith("tel")) {
                String top = phone.substring(0, 7);
                String bottom = phone.substring(11);
                return top + "****" + bottom;
            } else {
                return phone;
            }
        }
        return phone;
    }

    @Override
    public void showMessage(String message) {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling dismisses the dialog, and nulling the field makes openShareDialog build a new
        // one against the recreated view.
        if (shareDialog != null) {
            shareDialog.cancel();
            shareDialog = null;
        }
    }

    /**
     * EventBus delivers any posted UserEntity here. The argument is ignored and the header is
     * redrawn from App.getUser().
     */
    @Subscribe
    public void onLoginEvent(UserEntity user) {
        refreshUserInfo();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with onPageStart in onResume under the same page name, so this page's time is
        // tracked between resume and pause.
        MobclickAgent.onPageEnd("MineFragment");
    }

    @Override
    public void onResume() {
        super.onResume();
        // The presenter was built with this fragment as its view. The refresh is requested only
        // while logged in, and onUserInfo is the view callback that stores the result.
        if (presenter != null) {
            if (isLogin()) {
                presenter.getUserInfo();
            }
        }
        MobclickAgent.onPageStart("MineFragment");
    }
}
