/*
 * Declares the Retrofit calls for member data: a body-less POST for the region list, and a
 * multipart POST that updates profile fields and the avatar.
 */
package com.fenvorix.spk.mvp.profile;

import com.fenvorix.spk.model.BaseModel;
import com.fenvorix.spk.model.UserEntity;
import com.fenvorix.spk.model.xkw.AreaModel;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;

/**
 * updateInfo sends each map entry as its own part, named by its key.
 */
public interface ProfileStores {

    /**
     * 省市区列表（省 → 市 → 区，children 嵌套）
     */
    @POST("app/member/u/cityList")
    Observable<BaseModel<List<AreaModel>>> cityList();

    /**
     * 修改资料：uid 加上要改的字段（nickname、grade、school、provinceId、cityId、districtId、cityName），头像为 file
     */
    @POST("app/member/u/updateInfo")
    @Multipart
    Observable<BaseModel<UserEntity>> updateInfo(@PartMap Map<String, RequestBody> fields, @Part MultipartBody.Part file);
}
