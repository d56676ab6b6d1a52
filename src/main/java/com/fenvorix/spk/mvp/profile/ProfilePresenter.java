/*
 * Edits the user's profile and loads the province, city and district list. Every profile edit goes
 * through editUserInfo. It builds a multipart request from only the non-null fields plus an
 * optional avatar file, and the single-field update methods pass null for everything else. Which
 * view callback fires depends on what was sent: a file selects the avatar failure callback, and a
 * nickname selects onNicknameSaved.
 */
package com.fenvorix.spk.mvp.profile;

import com.fenvorix.spk.base.BaseObserver;
import com.fenvorix.spk.base.BasePresenter;
import com.fenvorix.spk.model.BaseModel;
import com.fenvorix.spk.model.UserEntity;
import com.fenvorix.spk.model.xkw.AreaModel;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import account.AccountView;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class ProfilePresenter extends BasePresenter<AccountView, ProfileStores> {

    public ProfilePresenter(AccountView mvpView) {
        attachView(mvpView);
    }

    public void getCityList() {
        // The region list is passed on as returned, even if empty; only a null reply or a failed
        // status reaches onRegionListFailed.
        addSubscription(getAppStores().cityList(), new BaseObserver<BaseModel<List<AreaModel>>>(getMvpView()) {
            @Override
            public void showError(String msg) {
                if (getMvpView() == null) return;
                getMvpView().onRegionListFailed(msg);
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(BaseModel<List<AreaModel>> data) {
                if (getMvpView() == null) return;
                if (data != null && data.isSuccess() && data.getStatusCode() == 1) {
                    getMvpView().onRegionListLoaded(data.getData());
                } else {
                    getMvpView().onRegionListFailed(data == null ? "" : data.getMessage());
                }
            }
        });
    }

    /**
     * Sends the fields that are not null; file is the new avatar.
     */
    public void editUserInfo(File file, String nickname, String grade, String school, String provinceId,
                             String cityId, String districtId, String cityName) {
        // LinkedHashMap keeps insertion order, so the parts go out in the order they are added
        // below.
        Map<String, RequestBody> fields = new LinkedHashMap<>();
        // uid is taken from the attached view, so a view must be attached when this runs.
        putField(fields, "uid", getMvpView().getUid());
        putField(fields, "nickname", nickname);
        putField(fields, "grade", grade);
        putField(fields, "school", school);
        putField(fields, "provinceId", provinceId);
        putField(fields, "cityId", cityId);
        putField(fields, "districtId", districtId);
        putField(fields, "cityName", cityName);
        // With no file the part is null and Retrofit omits it, so a text-only edit sends no file
        // part. Otherwise the file is sent as image/jpeg under the part name file.
        MultipartBody.Part part = file == null ? null : MultipartBody.Part.createFormData("file", file.getName(),
                RequestBody.create(MediaType.parse("image/jpeg"), file));
        addSubscription(getAppStores().updateInfo(fields, part), new BaseObserver<BaseModel<UserEntity>>(getMvpView()) {
            @Override
            public void showError(String msg) {
                if (getMvpView() == null) return;
                // The callback is chosen by whether a file was sent, so an avatar failure and a
                // text-field failure reach different view methods.
                if (file != null) {
                    getMvpView().onAvatarSaveFailed(msg);
                } else {
                    getMvpView().onSaveFailed(msg);
                }
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(BaseModel<UserEntity> data) {
                if (getMvpView() == null) return;
                if (data != null && data.isSuccess() && data.getStatusCode() == 1) {
                    // When a nickname was sent, the view gets back that nickname rather than the
                    // returned user; otherwise the returned UserEntity goes to onProfileSaved.
                    // Example: updateNickname("Ann") ends in onNicknameSaved("Ann"), while
                    // updateGrade ends in onProfileSaved.
                    if (nickname != null) {
                        getMvpView().onNicknameSaved(nickname);
                    } else {
                        getMvpView().onProfileSaved(data.getData());
                    }
                } else {
                    showError(data == null ? "" : data.getMessage());
                }
            }
        });
    }

    public void updateNickname(String nickname) {
        editUserInfo(null, nickname, null, null, null, null, null, null);
    }

    public void updateGrade(String grade) {
        editUserInfo(null, null, grade, null, null, null, null, null);
    }

    public void updateSchool(String school) {
        editUserInfo(null, null, null, school, null, null, null, null);
    }

    public void updateRegion(String provinceId, String cityId, String districtId, String cityName) {
        editUserInfo(null, null, null, null, provinceId, cityId, districtId, cityName);
    }

    /**
     * Leaves null values out of the map, so fields not being changed are not sent.
     */
    private static void putField(Map<String, RequestBody> fields, String name, String value) {
        if (value != null) {
            fields.put(name, RequestBody.create(MediaType.parse("text/plain"), value));
        }
    }
}
