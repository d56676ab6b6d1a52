/*
 * Shows the logged-in user's avatar, nickname, masked phone, WeChat binding, grade, school and
 * region, and lets the user edit each one. Taps go through onClick to dialogs or pickers, and
 * their results are handed to ProfilePresenter. The success callbacks persist the returned user
 * with PrefsUtils, reload App caches, post the user on EventBus and redraw through
 * refreshUserInfo. WeChat binding uses a second BindPhonePresenter, and the waitingWxAuth flag
 * makes sure only an authorization this screen started is acted on. An avatar change runs gallery
 * or camera, then UCrop, then onActivityResult, and pendingAvatarPath is held until the save
 * answers.
 */
package com.fenvorix.spk.ui.aty;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import app.image.GlideImageEngine;
import app.image.ImageFileUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.yalantis.ucrop.UCrop;
import com.fenvorix.spk.App;
import com.fenvorix.spk.R;
import com.fenvorix.spk.base.BaseMvpActivity;
import com.fenvorix.spk.event.WXEvent;
import com.fenvorix.spk.model.BaseModel;
import com.fenvorix.spk.model.CaptchaModel;
import com.fenvorix.spk.model.UserEntity;
import com.fenvorix.spk.model.WxOrTelUserInfo;
import com.fenvorix.spk.model.xkw.AreaModel;
import com.fenvorix.spk.mvp.bindphone.BindPhonePresenter;
import com.fenvorix.spk.mvp.profile.ProfilePresenter;
import com.fenvorix.spk.utils.DialogUtils;
import com.fenvorix.spk.utils.PrefsUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import account.AccountView;
import bindphone.CaptchaView;

/**
 * Serves as the view for both presenters and as the click listener for the rows registered in
 * initData. The captcha and SMS members return empty strings or do nothing here.
 */
public class ProfileActivity extends BaseMvpActivity<ProfilePresenter> implements AccountView, CaptchaView, View.OnClickListener {
    /**
     * Set when the region row is tapped before any regions have loaded. onRegionListLoaded opens
     * the picker once and clears it, and a failed load also clears it.
     */
    public boolean waitingForRegion;
    /**
     * True from the moment bindWechat sends an auth request until a bind result, the account
     * choice or a WXEvent outcome clears it. While it is false, onWXEvent ignores every event.
     */
    public boolean waitingWxAuth;
    public BindPhonePresenter bindPhonePresenter;
    public ImageView avatarView;
    public TextView nicknameView;
    public TextView accountView;
    public TextView bindPhoneView;
    public TextView gradeView;
    public TextView wechatView;
    public TextView wechatActionView;
    public TextView schoolView;
    public TextView regionView;
    /**
     * Local path of the freshly cropped avatar that is waiting for upload. onProfileSaved copies
     * it onto the saved user, and both that method and onAvatarSaveFailed reset it to null.
     */
    public String pendingAvatarPath;
    /**
     * Region tree from the presenter's city list. While it is null or empty the picker cannot
     * open.
     */
    public List<AreaModel> regions;

    @Override
    public int getLayoutId() {
        return R.layout.activity_profile;
    }

    @Override
    public ProfilePresenter createPresenter() {
        return new ProfilePresenter(this);
    }

    /**
     * 初始化界面
     */
    @Override
    public void initData(Bundle savedInstanceState) {
        avatarView = findViewById(R.id.iv_avatar);
        nicknameView = findViewById(R.id.tv_nickname);
        accountView = findViewById(R.id.tv_phone);
        bindPhoneView = findViewById(R.id.tv_phone_bind);
        wechatView = findViewById(R.id.tv_wechat);
        wechatActionView = findViewById(R.id.tv_wechat_bind);
        gradeView = findViewById(R.id.tv_grade);
        schoolView = findViewById(R.id.tv_school);
        regionView = findViewById(R.id.tv_area);

        // Rows are registered on their containers, but the phone and WeChat actions are registered
        // on their text views, which onClick matches as tv_phone_bind and tv_wechat_bind.
        findViewById(R.id.ll_nickname).setOnClickListener(this);
        findViewById(R.id.ll_grade).setOnClickListener(this);
        findViewById(R.id.ll_school).setOnClickListener(this);
        findViewById(R.id.ll_area).setOnClickListener(this);
        findViewById(R.id.ll_avatar).setOnClickListener(this);
        bindPhoneView.setOnClickListener(this);
        wechatActionView.setOnClickListener(this);

        // Second presenter, used for WeChat binding. It is detached by hand in onDestroy.
        bindPhonePresenter = new BindPhonePresenter(this);
        if (getPresenter() != null) {
            // Fetched up front so the region picker can usually open at once. The result arrives
            // in onRegionListLoaded or onRegionListFailed.
            getPresenter().getCityList();
        }
    }

    /**
     * 初始化事件
     */
    @Override
    public void initListeners() {

    }

    @Override
    public boolean allowsProjectionDisplay() {
        return false;
    }

    public String getSubTitle() {
        return "";
    }

    public void onEmpty() {

    }

    public void onNoop(String noop) {

    }

    public void onQuiet(String msg) {

    }

    @Override
    public void onRegionListLoaded(List<AreaModel> regions) {
        this.regions = regions;
        // The picker opens only if the user asked for it while loading. A null or empty result
        // leaves the flag set, so a later successful load can still open it.
        if (waitingForRegion && regions != null && !regions.isEmpty()) {
            waitingForRegion = false;
            showRegionDialog();
        }
    }

    @Override
    public void onNicknameSaved(String nickname) {
        hide(-1, "");
        // The nickname is written into the cached user, persisted, the caches are reloaded and the
        // user is broadcast. With no cached user, only the view refresh and the toast happen.
        UserEntity user = App.getUserEntity();
        if (user != null) {
            user.setNickname(nickname);
            PrefsUtils.putUserEntity(this, user);
            App.reloadAllCaches();
            EventBus.getDefault().post(user);
        }
        refreshUserInfo();
        showToast(R.string.save_success);
    }

    @Override
    public void onBindSuccess(BaseModel<UserEntity> userInfo) {
        // Clearing the flag first means a later WXEvent cannot start another bind.
        waitingWxAuth = false;
        hide(-1, "");
        if (userInfo != null && userInfo.getData() != null) {
            PrefsUtils.putUserEntity(this, userInfo.getData());
            App.reloadAllCaches();
            EventBus.getDefault().post(userInfo.getData());
        }
        refreshUserInfo();
        showToast(R.string.bind_wechat_success);
    }

    @Override
    public void onProfileSaved(UserEntity userInfo) {
        hide(-1, "");

        // Falls back to the cached user when the server returns none. A pending crop path replaces
        // the avatar field, so the local file is what gets persisted and drawn.
        UserEntity updated = userInfo != null ? userInfo : App.getUserEntity();
        if (!TextUtils.isEmpty(pendingAvatarPath)) {
            updated.setAvatar(pendingAvatarPath);
        }
        // Cleared after use so that a later nickname or school save does not reapply an old avatar
        // path.
        pendingAvatarPath = null;
        PrefsUtils.putUserEntity(this, updated);
        App.reloadAllCaches();
        EventBus.getDefault().post(updated);

        refreshUserInfo();
        showToast(R.string.save_success);
    }

    @Override
    public void onRegionListFailed(String tipMsg) {
        waitingForRegion = false;
        // Uses region_loading as the fallback text when the presenter gives no message.
        showToast(TextUtils.isEmpty(tipMsg) ? getString(R.string.region_loading) : tipMsg);
    }

    @Override
    public void onSaveFailed(String tipMsg) {
        hide(-1, "");
        showToast(TextUtils.isEmpty(tipMsg) ? getString(R.string.save_failed) : tipMsg);
    }

    @Override
    public void onAvatarSaveFailed(String tipMsg) {
        hide(-1, "");
        // Dropping the pending path and refreshing replaces the local preview drawn in
        // onActivityResult with the cached user's avatar.
        pendingAvatarPath = null;
        refreshUserInfo();
        showToast(TextUtils.isEmpty(tipMsg) ? getString(R.string.save_failed) : tipMsg);
    }

    @Override
    public void onBindFail(String tipMsg) {
        waitingWxAuth = false;
        hide(-1, "");
        showToast(TextUtils.isEmpty(tipMsg) ? getString(R.string.bind_wechat_failed) : tipMsg);
    }

    @Override
    public void onCaptchaSuccess(BaseModel<CaptchaModel> captcha) {

    }

    @Override
    public void onSendCodeSuccess(BaseModel<String> codeResult) {

    }

    @Override
    public void showAccountChoice(WxOrTelUserInfo info) {
        // Offers two options, the WeChat account first and then the phone account, each labelled
        // by pickDisplayName and vipLabel. The confirmed item's value, which is the matching
        // member id, goes to bindingConfirm with the original info. Cancelling does nothing.
        waitingWxAuth = false;
        List<DialogUtils.OptionItem> items = new ArrayList<>();
        items.add(new DialogUtils.OptionItem(pickDisplayName(info.getWxMember(), "微信账号"), vipLabel(info.getWxMember()), info.getWxMemberId()));
        items.add(new DialogUtils.OptionItem(pickDisplayName(info.getTelMember(), "手机号账号"), vipLabel(info.getTelMember()), info.getTelMemberId()));
        DialogUtils.showOptionDialog(this, items, new DialogUtils.OptionListener() {
            @Override
            public void onItemConfirmed(DialogUtils.OptionItem item, int position) {
                bindPhonePresenter.bindingConfirm(info, item.value);
            }

            @Override
            public void onCancel() {

            }
        });
    }

    public String getSmsScene() {
        return "";
    }

    @Override
    public String getUid() {
        UserEntity user = App.getUserEntity();
        if (user == null) {
            return "";
        }
        // Prefers uid and falls back to id when uid is empty. With no cached user it returns an
        // empty string.
        return TextUtils.isEmpty(user.getUid()) ? user.getId() : user.getUid();
    }

    @Override
    public String getPhone() {
        UserEntity user = App.getUserEntity();
        return user != null && user.getAccount() != null ? user.getAccount() : "";
    }

    @Override
    public String getCaptcha() {
        return "";
    }

    @Override
    public String getOpenId() {
        UserEntity user = App.getUserEntity();
        return user != null && user.getOpenId() != null ? user.getOpenId() : "";
    }

    @Override
    public String getSmsCode() {
        return "";
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws from the cached user each time the screen returns to the foreground, so changes
        // made while it was hidden show up.
        refreshUserInfo();
    }

    @Override
    public void onDestroy() {
        // The second presenter is detached and nulled before super.onDestroy runs.
        if (bindPhonePresenter != null) {
            bindPhonePresenter.detachView();
            bindPhonePresenter = null;
        }
        super.onDestroy();
    }

    /**
     * 用户信息变更后刷新页面显示。
     */
    @Subscribe
    public void onUserEntity(UserEntity event) {
        refreshUserInfo();
    }

    @Subscribe
    public void onWXEvent(WXEvent event) {
        // Events that arrive when no bind was started here are ignored.
        if (!waitingWxAuth) {
            return;
        }
        // An event that is already marked consumed ends the wait without another bind call.
        if (event != null && event.isBindConsumed()) {
            waitingWxAuth = false;
            return;
        }
        // Only status 3 leads to a bind. The event is marked consumed before bindWechat gets its
        // message, so the same event cannot start a second bind. Any other status, or a null
        // event, ends the wait with a failure toast. After status 3 the flag stays set until a
        // bind callback clears it.
        if (event != null && event.getStatus() == 3) {
            event.setBindConsumed(true);
            bindPhonePresenter.bindWechat(event.getMsg());
        } else {
            waitingWxAuth = false;
            showToast(R.string.wechat_authorize_failed);
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // Matches the view id against the registered targets. Any other id is ignored.
        if (viewId == R.id.ll_nickname) {
            showNicknameDialog();
        } else if (viewId == R.id.ll_grade) {
            showGradeDialog();
        } else if (viewId == R.id.ll_school) {
            showSchoolDialog();
        } else if (viewId == R.id.ll_area) {
            showRegionDialog();
        } else if (viewId == R.id.ll_avatar) {
            onAvatarSelected();
        } else if (viewId == R.id.tv_phone_bind) {
            onPhoneSelected();
        } else if (viewId == R.id.tv_wechat_bind) {
            onChatSelected();
        }
    }

    public final void showAvatarSheet() {
        // The album and camera buttons dismiss the sheet before launching the picker. tv_action
        // only dismisses it.
        BottomSheetDialog sheet = new BottomSheetDialog(this, R.style.KRBottomSheetDialogTheme);
        View content = LayoutInflater.from(this).inflate(R.layout.dialog_photo_library, null);
        content.findViewById(R.id.tv_album).setOnClickListener(v -> {
            sheet.dismiss();
            pickFromGallery();
        });
        content.findViewById(R.id.tv_camera).setOnClickListener(v -> {
            sheet.dismiss();
            takePhoto();
        });
        content.findViewById(R.id.tv_action).setOnClickListener(v -> sheet.dismiss());
        sheet.setContentView(content);
        sheet.setCanceledOnTouchOutside(true);
        sheet.show();
    }

    public final void showNicknameDialog() {
        if (!isLogin()) {
            gotoLogin();
            return;
        }
        // The current value is captured when the dialog opens, and onNicknameSave skips the
        // request if the entered text equals it.
        String current = App.getUserEntity() != null && App.getUserEntity().getNickname() != null ? App.getUserEntity().getNickname() : "";
        DialogUtils.showInputDialog(this, getString(R.string.edit_nickname), getString(R.string.hint_nickname), 20,
                nickname -> onNicknameSave(current, nickname));
    }

    public final void showGradeDialog() {
        // Two-slot buffer that splitGrade fills. For example, a stored grade "X-Y" preselects "X"
        // and "Y". There is no login check here, because onSaveGrade drops the pick for a
        // logged-out user.
        String[] grade = new String[2];
        UserEntity user = App.getUserEntity();
        splitGrade(user != null ? user.getGrade() : "", grade);
        DialogUtils.showPairPickerWithSelection(this, grade[0], grade[1], (primary, secondary) -> onSaveGrade(primary, secondary));
    }

    public final void showRegionDialog() {
        if (!isLogin()) {
            gotoLogin();
            return;
        }
        // With no regions yet, the tap is remembered and a new fetch starts. onRegionListLoaded
        // calls this method again once the list arrives.
        if (regions == null || regions.isEmpty()) {
            waitingForRegion = true;
            showToast(R.string.region_loading);
            if (getPresenter() != null) {
                getPresenter().getCityList();
            }
            return;
        }
        UserEntity user = App.getUserEntity();
        // The cached province, city and district ids preselect the picker, and the chosen levels
        // go to onSaveRegion.
        DialogUtils.showAreaPickerDialog(this, regions,
                user != null ? user.getProvinceId() : "",
                user != null ? user.getCityId() : "",
                user != null ? user.getDistrictId() : "",
                this::onSaveRegion);
    }

    public final void showSchoolDialog() {
        if (!isLogin()) {
            gotoLogin();
            return;
        }
        String current = App.getUserEntity() != null && App.getUserEntity().getSchool() != null ? App.getUserEntity().getSchool() : "";
        DialogUtils.showInputDialog(this, getString(R.string.edit_school), getString(R.string.hint_school), 30,
                school -> onSaveSchool(current, school));
    }

    /**
     * 头像选择走 PictureSelector，裁剪走 UCrop。
     */
    public final OnResultCallbackListener<LocalMedia> pictureCallback = new OnResultCallbackListener<LocalMedia>() {
        @Override
        public void onResult(ArrayList<LocalMedia> result) {
            // Only the first result is used. The path falls back to getRealPath when getPath is
            // empty, and an empty result or an empty path abandons the change silently.
            if (result == null || result.isEmpty()) {
                return;
            }
            LocalMedia media = result.get(0);
            String path = media.getPath();
            if (TextUtils.isEmpty(path)) {
                path = media.getRealPath();
            }
            if (TextUtils.isEmpty(path)) {
                return;
            }
            cropAvatar(path);
        }

        @Override
        public void onCancel() {
        }
    };

    public final void pickFromGallery() {
        // Picks a single image that returns directly, with the in-gallery camera tile hidden. The
        // camera is reached through takePhoto instead.
        PictureSelector.create(this)
                .openGallery(SelectMimeType.ofImage())
                .setImageEngine(GlideImageEngine.getInstance())
                .setMaxSelectNum(1)
                .isDirectReturnSingle(true)
                .isDisplayCamera(false)
                .forResult(pictureCallback);
    }

    public final void takePhoto() {
        PictureSelector.create(this)
                .openCamera(SelectMimeType.ofImage())
                .forResult(pictureCallback);
    }

    public final void cropAvatar(String sourcePath) {
        // Content-scheme paths are parsed as they are, and plain file paths go through toUri.
        Uri source = PictureMimeType.isContent(sourcePath) ? Uri.parse(sourcePath) : toUri(new File(sourcePath));
        // The millisecond timestamp gives each crop its own output file name.
        Uri destination = toUri(new File(getCropDirectory(), appendTimestamp("CROP_AVATAR_") + ".jpg"));
        UCrop crop = UCrop.of(source, destination);
        crop.withOptions(buildCropOptions());
        // The cropped result comes back through onActivityResult with UCrop.REQUEST_CROP.
        crop.start(this);
    }

    public final UCrop.Options buildCropOptions() {
        UCrop.Options options = new UCrop.Options();
        options.setHideBottomControls(false);
        // A fixed 1:1 ratio with a circular dimmed layer matches the CircleCrop that is used to
        // draw the avatar.
        options.setFreeStyleCropEnabled(false);
        options.setShowCropFrame(false);
        options.setShowCropGrid(false);
        options.setCircleDimmedLayer(true);
        options.withAspectRatio(1, 1);
        options.setMaxScaleMultiplier(100F);
        options.setStatusBarColor(ContextCompat.getColor(this, R.color.bar_color));
        options.setToolbarColor(ContextCompat.getColor(this, R.color.bar_color));
        options.setToolbarWidgetColor(ContextCompat.getColor(this, R.color.white));
        return options;
    }

    public final String getCropDirectory() {
        // Created on demand under the app-specific external files directory. The returned path
        // ends with a separator.
        File dir = new File(getExternalFilesDir(""), "avatarCrop");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath() + File.separator;
    }

    public final Uri toUri(File file) {
        // The authority must match the FileProvider declared for this app. If the file falls
        // outside that provider's configured paths, getUriForFile throws IllegalArgumentException
        // and a file Uri is returned instead.
        try {
            return FileProvider.getUriForFile(this, "com.fenvorix.spk.fileprovider", file);
        } catch (IllegalArgumentException e) {
            return Uri.fromFile(file);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes and cancelled crops are left to super.
        if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            if (data == null) {
                showToast(R.string.crop_failed);
                return;
            }
            Uri result = data.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
            // The output Uri is resolved back to a file path, and an empty path is reported as a
            // crop failure.
            String cropPath = ImageFileUtils.getFilePath(this, result);
            if (!TextUtils.isEmpty(cropPath)) {
                // The path stays pending until onProfileSaved or onAvatarSaveFailed consumes it. The
                // crop is previewed locally before the upload answers.
                pendingAvatarPath = cropPath;
                File file = new File(cropPath);
                ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) Glide.with(this)
                        .load(file)
                        .transform(new CircleCrop()))
                        .placeholder(R.mipmap.ic_default_avatar))
                        .error(R.mipmap.ic_default_avatar))
                        .into(avatarView);
                if (getPresenter() != null) {
                    // Only the avatar file is sent; the seven other fields are passed as null.
                    getPresenter().editUserInfo(file, null, null, null, null, null, null, null);
                }
            } else {
                showToast(R.string.crop_failed);
            }
        }
    }

    public final void refreshUserInfo() {
        // Grade is drawn first, even when no user is cached, and in that case it is cleared.
        refreshGrade();
        UserEntity user = App.getUserEntity();
        if (user == null) {
            return;
        }
        ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) Glide.with(this)
                .load(user.getAvatar())
                .transform(new CircleCrop()))
                .placeholder(R.mipmap.ic_default_avatar))
                .error(R.mipmap.ic_default_avatar))
                .into(avatarView);
        nicknameView.setText(TextUtils.isEmpty(user.getNickname()) ? "" : user.getNickname());
        // The phone counts as bound when the account is non-empty, and the button then shows the
        // unbind label. WeChat binding is judged the same way from openId.
        boolean phoneBind = !TextUtils.isEmpty(user.getAccount());
        accountView.setText(phoneBind ? maskPhone(user.getAccount()) : "");
        bindPhoneView.setText(phoneBind ? getString(R.string.dialog_unbind_btn) : getString(R.string.dialog_bind_btn));
        boolean wechatBind = !TextUtils.isEmpty(user.getOpenId());

        wechatView.setText(wechatBind ? getString(R.string.wechat_bound) : "");
        wechatActionView.setText(wechatBind ? getString(R.string.dialog_unbind_btn) : getString(R.string.dialog_bind_btn));

        String school = user.getSchool();
        schoolView.setText(TextUtils.isEmpty(school) ? "" : school);
        // Separators are unified before display; see normalizeSeparators.
        String cityName = normalizeSeparators(user.getCityName());
        regionView.setText(TextUtils.isEmpty(cityName) ? "" : cityName);
    }

    public final void onNicknameSave(String oldNickname, String nickname) {
        // Input equal to the value captured when the dialog opened sends nothing.
        if (nickname.equals(oldNickname)) {
            return;
        }
        getPresenter().updateNickname(nickname);
    }

    public final void onSaveGrade(String primary, String secondary) {
        if (!isLogin() || getPresenter() == null) {
            return;
        }
        // Stored joined by a hyphen, for example "X" and "Y" become "X-Y". splitGrade later splits
        // it at the last hyphen.
        getPresenter().updateGrade(primary + "-" + secondary);
    }

    public final void onSaveSchool(String oldSchool, String school) {
        // Input equal to the value captured when the dialog opened sends nothing.
        if (school.equals(oldSchool)) {
            return;
        }
        getPresenter().updateSchool(school);
    }

    public final void onSaveRegion(AreaModel province, AreaModel city, AreaModel district) {
        // A pick without a province is ignored. A missing city or district becomes an empty id,
        // and buildRegionName supplies the display name.
        if (province == null) {
            return;
        }
        if (getPresenter() != null) {
            getPresenter().updateRegion(
                    String.valueOf(province.getCityId()),
                    city == null ? "" : String.valueOf(city.getCityId()),
                    district == null ? "" : String.valueOf(district.getCityId()),
                    buildRegionName(province, city, district)
            );
        }
    }

    public final void onAvatarSelected() {
        if (!isLogin()) {
            gotoLogin();
            return;
        }
        showAvatarSheet();
    }

    public final void onChatSelected() {
        if (!isLogin()) {
            gotoLogin();
            return;
        }
        bindWechat();
    }

    public final void bindWechat() {
        // The API is created and registered on each tap. If the app is not installed, nothing is
        // sent and the wait flag stays false.
        IWXAPI wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        if (!wxApi.isWXAppInstalled()) {
            showToast(R.string.wechat_wx_no_installed);
            return;
        }
        // The flag is set just before sendReq so that the WXEvent answering this request is
        // accepted.
        waitingWxAuth = true;
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo_bind";
        wxApi.sendReq(req);
    }

    public final void onPhoneSelected() {
        if (!isLogin()) {
            gotoLogin();
            return;
        }
        UserEntity user = App.getUserEntity();
        // Only an account with a phone but no WeChat openId gets the already-bound toast. Every
        // other logged-in case, including no cached user, opens BindPhoneActivity.
        if (user != null && !TextUtils.isEmpty(user.getAccount()) && TextUtils.isEmpty(user.getOpenId())) {
            showToast(R.string.already_bind_phone);
            return;
        }
        BindPhoneActivity.start(this);
    }

    private String pickDisplayName(UserEntity user, String fallback) {
        String name = fallback;
        if (user != null) {
            if (!TextUtils.isEmpty(user.getNickname())) {
                name = user.getNickname();
            } else if (!TextUtils.isEmpty(user.getAccount())) {
                name = user.getAccount();
            }
        }
        // Literal "null" substrings are removed from the chosen name, so a nickname "nullTom"
        // shows as "Tom".
        return name.replace("null", "");
    }

    private String vipLabel(UserEntity user) {
        // A missing or non-VIP user gets the plain label. A VIP gets the end time appended when
        // vipEndTime still has text after "null" is removed.
        if (user == null || !user.isVip()) {
            return "普通用户";
        }
        String endTime = user.getVipEndTime() == null ? "" : user.getVipEndTime().replace("null", "");
        return TextUtils.isEmpty(endTime) ? "会员用户" : "会员用户：" + endTime + "到期";
    }

    public final String maskPhone(String phone) {
        if (phone == null) {
            return "";
        }
        String value = phone.trim();
        // Only 11-character values are masked, keeping three leading and four trailing characters,
        // so "13812345678" becomes "138****5678". Any other length is returned trimmed but
        // unmasked.
        if (value.length() != 11) {
            return value;
        }
        return value.substring(0, 3) + "****" + value.substring(7);
    }

    public final String normalizeSeparators(String value) {
        if (TextUtils.isEmpty(value)) {
            return value;
        }
        // Full-width commas, ASCII commas and enumeration commas each become a hyphen, so "A,B，C"
        // gives "A-B-C". Null or empty input is returned as is.
        return value.replace("，", "-").replace(",", "-").replace("、", "-").trim();
    }

    public final void splitGrade(String grade, String[] output) {
        output[0] = "";
        output[1] = "";
        if (TextUtils.isEmpty(grade)) {
            return;
        }
        // Splits at the last hyphen, so "G-7-A" gives "G-7" and "A". With no hyphen, or a hyphen
        // at either end such as "-A" or "A-", the whole string goes into the first slot.
        int pos = grade.lastIndexOf("-");
        if (pos <= 0 || pos >= grade.length() - 1) {
            output[0] = grade;
            return;
        }
        output[0] = grade.substring(0, pos);
        output[1] = grade.substring(pos + 1);
    }

    public final void refreshGrade() {
        UserEntity user = App.getUserEntity();
        String grade = user != null ? user.getGrade() : "";
        // A null or empty grade clears the view.
        gradeView.setText(TextUtils.isEmpty(grade) ? "" : grade);
    }

    private String appendTimestamp(String prefix) {
        // Timestamp to the millisecond in the default time zone, for example prefix plus 17
        // digits.
        return prefix + new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date());
    }

    public final String buildRegionName(AreaModel province, AreaModel city, AreaModel district) {
        // The deepest chosen level's mergerName is used when present. Otherwise the names are
        // joined with hyphens, so province P and city C with no district give "P-C".
        AreaModel last = district != null ? district : (city != null ? city : province);
        if (last != null && !TextUtils.isEmpty(last.getMergerName())) {
            return last.getMergerName();
        }
        StringBuilder builder = new StringBuilder();
        if (province != null) {
            builder.append(province.getName());
        }
        if (city != null) {
            builder.append("-").append(city.getName());
        }
        if (district != null) {
            builder.append("-").append(district.getName());
        }
        return builder.toString();
    }

}
