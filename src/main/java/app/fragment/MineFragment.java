/*
 * Drives the profile tab. It binds the header views and renders login and VIP state from App's
 * cached user entity. It also builds a fixed menu whose clicks are dispatched by label, and
 * rotates three benefit tips in a ViewFlipper. refreshUserInfo is the shared render path: it runs
 * on load, on EventBus login and network events, and in showUser, which receives MinePresenter's
 * answer to the getUserInfo request that onResume issues for logged-in users. Cache clearing runs
 * on an RxJava io thread, with loading and toast feedback on the main thread. loadData must run
 * first, since the render and menu methods read the view fields it assigns.
 */
package app.fragment;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.recyclerview.widget.RecyclerView;

import com.aries.ui.widget.action.sheet.UIActionSheetDialog;
import com.bumptech.glide.Glide;
import com.umeng.analytics.MobclickAgent;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.fenvorix.spk.App;
import com.fenvorix.spk.R;
import com.fenvorix.spk.base.ApiClients;
import com.fenvorix.spk.base.PresenterFragment;
import com.fenvorix.spk.event.NetEvent;
import com.fenvorix.spk.event.WXEvent;
import com.fenvorix.spk.model.AppInfoBean;
import com.fenvorix.spk.model.BaseModel;
import com.fenvorix.spk.model.UserEntity;
import com.fenvorix.spk.mvp.mine.MinePresenter;
import com.fenvorix.spk.ui.aty.CollectionActivity;
import com.fenvorix.spk.ui.aty.CustomerServiceActivity;
import com.fenvorix.spk.ui.aty.DownloadAppActivity;
import com.fenvorix.spk.ui.aty.FeedBackActivity;
import com.fenvorix.spk.ui.aty.MyDownloadActivity;
import com.fenvorix.spk.ui.aty.PracticeRecordActivity;
import com.fenvorix.spk.ui.aty.ProfileActivity;
import com.fenvorix.spk.ui.aty.SettingActivity;
import com.fenvorix.spk.ui.aty.VipActivity;
import com.fenvorix.spk.ui.aty.WebActivity;
import com.fenvorix.spk.utils.CacheUtils;
import com.fenvorix.spk.utils.IntentBundleBuilder;
import com.fenvorix.spk.utils.LogUtils;
import com.fenvorix.spk.utils.MiniProgramLauncher;
import com.fenvorix.spk.utils.PrefsUtils;
import com.fenvorix.spk.utils.WeChatBindHelper;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;

import org.greenrobot.eventbus.Subscribe;
import user.view.UserView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.observers.DefaultObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

public class MineFragment extends PresenterFragment<MinePresenter> implements UserView
{

    public ImageView avatarView;
    public ImageView vipIcon;
    public ImageView vipEntry;
    public ImageView vipBadge;
    public ImageView loginBadge;
    public TextView nicknameText;
    public TextView vipStatusText;
    public RecyclerView menuList;
    public UIActionSheetDialog actionSheet;
    /**
     * Set true at the start of onResume and false at the start of onPause; not read within this
     * class.
     */
    public boolean visible;
    /**
     * Created lazily by the first WXEvent that no existing helper consumes, then reused for later
     * events.
     */
    public WeChatBindHelper wxEventHandler;

    /**
     * Clears caches on an io thread and reports on the main thread. onStart shows the loading
     * indicator, then onNext or onError hides it and toasts success or failure. bindToLifecycle
     * ties the subscription to the fragment's lifecycle.
     */
    private void clearCacheInBackground()
    {
        Observable.create(emitter -> this.initCache(emitter)).subscribeOn(Schedulers.io()).compose(this.bindToLifecycle()).observeOn(AndroidSchedulers.mainThread()).subscribe(new DefaultObserver<Object>()
        {
            public void onError(@NonNull Throwable e)
            {
                MineFragment.this.hide(-1, "");
                MineFragment.this.showToast(R.string.tips_clear_cache_fail);
            }

            // initCache emits one value and never completes the emitter, so all success feedback
            // is handled in onNext.
            public void onComplete()
            {
            }

            public void onNext(@NonNull Object o)
            {
                MineFragment.this.hide(-1, "");
                MineFragment.this.showToast(R.string.tips_clear_cache_completed);
            }

            public void onStart()
            {
                super.onStart();
                MineFragment.this.showLoading(R.string.label_loading);
            }
        });
    }

    /**
     * Builds the six-entry menu; each entry pairs a label with its icon drawable, shown in
     * item_application_main rows.
     */
    private void setupMenu()
    {
        ArrayList<AppInfoBean> items = new ArrayList();
        items.add(new AppInfoBean("我的收藏", R.drawable.mine_icon_collection));
        items.add(new AppInfoBean("我的下载", R.drawable.mine_icon_download));
        items.add(new AppInfoBean("分享好友", R.drawable.mine_share));
        items.add(new AppInfoBean("联系客服", R.drawable.mine_icon_kefu));
        items.add(new AppInfoBean("投诉建议", R.drawable.mine_icon_tousujianyi));
        items.add(new AppInfoBean("设置", R.drawable.mine_icon_shezhi));
        MultiItemTypeAdapter<AppInfoBean> adapter = new CommonAdapter<AppInfoBean>(this.getContext(), R.layout.item_application_main, items)
        {
            public void convert(ViewHolder holder, AppInfoBean filterBean, int position)
            {
                holder.setImageResource(R.id.useableIcon, filterBean.getUseable());
                holder.setText(R.id.nameView, filterBean.getName());
            }
        };
        this.menuList.setAdapter(adapter);
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener()
        {
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position)
            {
                // Dispatch is by label text, not by position, so a label in the list must match
                // its case string exactly; reordering the list does not change which screen an
                // entry opens.
                String name = items.get(position).getName();
                switch (name)
                {
                    case "我的下载":
                        // Downloads, collection and practice records require login; without it the
                        // user is sent to the login flow instead.
                        if (!isLogin())
                        {
                            gotoLogin();
                            return;
                        }
                        MineFragment.this.activity.launchActivity(MyDownloadActivity.class);
                        break;
                    case "我的收藏":
                        if (!isLogin())
                        {
                            gotoLogin();
                        } else
                        {
                            MineFragment.this.activity.launchActivity(CollectionActivity.class);
                        }
                        break;
                    case "反馈建议":
                        MineFragment.this.activity.launchActivityWithBundle(WebActivity.class, (new IntentBundleBuilder()).putString("url", ApiClients.serverUrl("http://feedback.example/form")).putString("title", "反馈建议").getBundle());
                        break;
                    case "用户协议":
                        MineFragment.this.activity.launchActivityWithBundle(WebActivity.class, (new IntentBundleBuilder()).putString("url", ApiClients.serverUrl("http://api.example/appManage/app/article/u/protocolInfo?protocolId=6848c8d19ee14b21aae68ec2dcde574b")).getBundle());
                        break;
                    case "隐私政策":
                        MineFragment.this.activity.launchActivityWithBundle(WebActivity.class, (new IntentBundleBuilder()).putString("url", ApiClients.serverUrl("http://api.example/appManage/app/article/u/protocolInfo?protocolId=22b1960072d44f5c9ac1221726b79914")).getBundle());
                        break;
                    case "学习记录":
                        if (!isLogin())
                        {
                            gotoLogin();
                            return;
                        }
                        break;
                    case "练习记录":
                        if (!isLogin())
                        {
                            gotoLogin();
                            return;
                        }
                        MineFragment.this.activity.launchActivity(PracticeRecordActivity.class);
                        break;
                    case "设置":
                        MineFragment.this.activity.launchActivity(SettingActivity.class);
                        break;
                    case "关注我们":
                        MiniProgramLauncher.launchMiniProgram(MineFragment.this.getMContext(), "");
                        break;
                    case "分享好友":
                        MineFragment.this.activity.launchActivity(DownloadAppActivity.class);
                        break;
                    case "联系客服":
                        MineFragment.this.activity.launchActivity(CustomerServiceActivity.class);
                        break;
                    case "投诉建议":
                        MineFragment.this.activity.launchActivity(FeedBackActivity.class);
                        break;
                    case "清除缓存":
                        MineFragment.this.clearCacheInBackground();
                }

            }

            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position)
            {
                return false;
            }
        });
    }

    /**
     * Bound to the mine_profile header area; opens the profile when logged in, otherwise the login
     * flow.
     */
    private void onProfileClick(View v)
    {
        if (!isLogin())
        {
            gotoLogin();
        } else
        {
            activity.launchActivity(ProfileActivity.class);
        }
    }

    /**
     * Records a vip analytics event before opening VipActivity; logged-out users go to login and
     * no event is recorded.
     */
    private void onVipClick(View v)
    {
        if (isLogin())
        {
            MobclickAgent.onEvent(activity, "vip", "我的页面-进入VIP页面");
            activity.launchActivity(VipActivity.class);
        } else
        {
            gotoLogin();
        }
    }

    /**
     * Same behaviour as onVipClick, but bound to the VIP icon rather than the VIP card.
     */
    private void onVipIconClick(View v)
    {
        if (isLogin())
        {
            MobclickAgent.onEvent(activity, "vip", "我的页面-进入VIP页面");
            activity.launchActivity(VipActivity.class);
        } else
        {
            gotoLogin();
        }
    }

    // Hides the middle digits of an 11-digit number or a "tel"-prefixed account
    public final String maskPhone(String num)
    {
        if (num == null) return "";
        // Example: "12345678901" keeps indexes 0-2 and 7-10, giving "123****8901".
        if (num.length() == 11)
        {
            return num.substring(0, 3) + "****" + num.substring(7);
        } else if (num.startsWith("tel") && num.length() >= 11)
        {
            return num.substring(0, 7) + "****" + num.substring(11);
        }
        // Any other length, including the empty string, is returned unchanged.
        return num;
    }

    @Override
    public void loadData()
    {
        // The view fields must be bound before refreshUserInfo and setupMenu run, because both
        // read them.
        avatarView = rootView.findViewById(R.id.user_photo);
        vipEntry = rootView.findViewById(R.id.vip_card);
        vipBadge = rootView.findViewById(R.id.center_button);
        vipIcon = rootView.findViewById(R.id.vip_icon);
        loginBadge = rootView.findViewById(R.id.login_text);
        nicknameText = rootView.findViewById(R.id.user_name);
        vipStatusText = rootView.findViewById(R.id.vip_info);
        menuList = rootView.findViewById(R.id.morefunction);
        rootView.findViewById(R.id.mine_profile).setOnClickListener(v -> onProfileClick(v));
        vipEntry.setOnClickListener(v -> onVipClick(v));
        vipIcon.setOnClickListener(v -> onVipIconClick(v));
        refreshUserInfo();
        setupMenu();
        setupViewFlipper();
    }

    @Override
    public void showError4(String msg)
    {
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Cancels any open action sheet and drops the reference, so the next view starts without
        // one.
        if (actionSheet != null)
        {
            actionSheet.cancel();
            actionSheet = null;
        }
    }

    /**
     * EventBus handler: a posted UserEntity and a NetEvent both re-render the header from the
     * cached user.
     */
    @Subscribe
    public void onLoginEvent(UserEntity entity)
    {
        refreshUserInfo();
    }

    @Subscribe
    public void onNet(NetEvent netEvent)
    {
        refreshUserInfo();
    }

    @Override
    public void onPause()
    {
        visible = false;
        super.onPause();
        MobclickAgent.onPageEnd("MineFragment");
        // The instanceof check also rejects a missing view, so a layout without the flipper is
        // skipped rather than failing.
        View flipper = rootView.findViewById(R.id.vip_benefits_flipper);
        if (flipper instanceof ViewFlipper) {
            ((ViewFlipper) flipper).stopFlipping();
        }
    }

    @Override
    public void onResume()
    {
        visible = true;
        super.onResume();
        // Refetches the user only when a presenter exists and the user is logged in; the answer
        // arrives through showUser.
        if (presenter != null && isLogin()) presenter.getUserInfo();
        MobclickAgent.onPageStart("MineFragment");
        View flipper = rootView.findViewById(R.id.vip_benefits_flipper);
        if (flipper instanceof ViewFlipper) {
            ((ViewFlipper) flipper).startFlipping();
        }
    }

    @Subscribe
    public void onWXEvent(WXEvent event)
    {
        // The existing helper sees the event first; if it reports the auth response as handled,
        // nothing else runs.
        if (wxEventHandler != null && wxEventHandler.handleAuthResponse(event))
        {
            return;
        }
        if (wxEventHandler == null)
        {
            // Created on first need with finish-on-exit turned off, then asked to resume any
            // pending bind with this event.
            wxEventHandler = new WeChatBindHelper(activity);
            wxEventHandler.setFinishOnExit(false);
        }
        wxEventHandler.resumePendingBind(event);
    }

    @Override
    public int getLayoutId()
    {
        return R.layout.frag_mine;
    }

    @Override
    public MinePresenter createPresenter()
    {
        return new MinePresenter(this);
    }

    /**
     * Adds one TextView per tip to the flipper and sets slide animations and a 5000 ms interval,
     * so each tip stays five seconds. Flipping starts in onResume and stops in onPause. Each call
     * adds three more views, so this runs once, from loadData.
     */
    public final void setupViewFlipper()
    {
        ViewFlipper flipper = (ViewFlipper) rootView.findViewById(R.id.vip_benefits_flipper);
        String[] tips = {"会员专享全学段全科同步课、专项提升课免费学", "开通会员AI学习助手无限使用", "开通会员海量试卷无限下载"};
        for (String tip : tips)
        {
            TextView tv = new TextView(getContext());
            tv.setText(tip);
            tv.setTextColor(android.graphics.Color.parseColor("#7C4805"));
            tv.setTextSize(android.util.TypedValue.COMPLEX_UNIT_SP, 12);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.CENTER_VERTICAL);
            flipper.addView(tv, lp);
        }
        flipper.setInAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_bottom));
        flipper.setOutAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_top));
        flipper.setFlipInterval(5000);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void showUser(BaseModel<UserEntity> entity)
    {
        // Stores the fetched user, reloads App caches, then re-renders. isLogin is checked only
        // after the store; if it fails, the user is sent to login with a warning that the account
        // was signed in on another device.
        PrefsUtils.putUserEntity(activity, entity.getData());
        App.reloadAllCaches();
        this.refreshUserInfo();
        if (!isLogin())
        {
            gotoLogin();
            showWarning("您的账号在其他设备上登录");
        }

    }

    /**
     * Renders the header. A logged-in user with a cached entity gets a nickname or masked account,
     * the login badge and VIP state; otherwise the logged-out texts and the entry-1 icon are
     * shown. The avatar load runs in both cases. Any NullPointerException in the block is logged
     * under SPK_ERROR instead of being thrown.
     */
    public final void refreshUserInfo()
    {
        try
        {
            if (this.isLogin() && App.getUserEntity() != null)
            {
                // Falls back to the masked account whenever the nickname is null or empty.
                nicknameText.setText(TextUtils.isEmpty(App.getUserEntity().getNickname()) ? maskPhone(App.getUserEntity().getAccount()) : App.getUserEntity().getNickname());
                loginBadge.setVisibility(0);
                if (App.getUserEntity() != null)
                {
                    if (App.getUserEntity().getLoginType() == 2)
                    {
                        updateVipStatus(App.getUserEntity().isVip(), App.getUserEntity().getVip(), App.getUserEntity().getVipEndTime());
                    } else if (App.getUserEntity().getLoginType() == 1)
                    {
                        updateVipStatus(App.getUserEntity().isVip(), App.getUserEntity().getVip(), App.getUserEntity().getVipEndTime());
                    } else
                    {
                        updateVipStatus(App.getUserEntity().isVip(), App.getUserEntity().getVip(), App.getUserEntity().getVipEndTime());
                    }
                } else
                {
                    vipBadge.setVisibility(8);
                    nicknameText.setText(R.string.tips_unlogin);
                    vipStatusText.setText(R.string.vip_tips_not_vip);
                    vipIcon.setImageResource(R.drawable.mine_vip_entry_1);
                }
            } else
            {
                vipBadge.setVisibility(8);
                loginBadge.setVisibility(8);
                nicknameText.setText(R.string.tips_unlogin);
                vipStatusText.setText(R.string.vip_tips_not_vip);
                vipIcon.setImageResource(R.drawable.mine_vip_entry_1);
            }

            // Loads a circle-cropped avatar, showing the launcher icon while loading and on error.
            Glide.with(activity).load(App.getUserEntity().getAvatar()).transform(new CircleCrop()).placeholder(R.mipmap.icon_launcher).error(R.mipmap.icon_launcher).into(avatarView);
        } catch (NullPointerException e)
        {
            LogUtils.logInfo("SPK_ERROR", "Error msg:" + e.getMessage());
        }

    }

    /**
     * For a VIP, vipType 2 shows vip_tips_fixed; any other type shows vip_tips_valid filled with
     * endTime. The badge is shown (0 is VISIBLE) with the entry-2 icon. A non-VIP gets the badge
     * hidden (8 is GONE), the not-VIP text and the entry-1 icon.
     */
    public final void updateVipStatus(boolean isVip, int vipType, String endTime)
    {
        if (isVip)
        {
            if (vipType == 2)
            {
                vipStatusText.setText(R.string.vip_tips_fixed);
            } else
            {
                vipStatusText.setText(getString(R.string.vip_tips_valid, endTime));
            }
            this.vipBadge.setVisibility(0);
            vipIcon.setImageResource(R.drawable.mine_vip_entry_2);
        } else
        {
            this.vipBadge.setVisibility(8);
            vipStatusText.setText(R.string.vip_tips_not_vip);
            vipIcon.setImageResource(R.drawable.mine_vip_entry_1);
        }
    }

    /**
     * Runs on the io thread from clearCacheInBackground. An exception thrown here reaches onError,
     * and the single emitted value triggers the success toast.
     */
    public final void initCache(ObservableEmitter emitter) throws Exception
    {
        CacheUtils.clearAllCaches(this.activity.getApplicationContext());
        emitter.onNext("");
    }
}
