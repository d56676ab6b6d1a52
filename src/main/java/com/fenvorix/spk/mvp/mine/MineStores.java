/*
 * Declares the form POST that fetches one user's account data by uid as a BaseModel of UserEntity,
 * used by MinePresenter.
 */
package com.fenvorix.spk.mvp.mine;

import com.fenvorix.spk.model.BaseModel;
import com.fenvorix.spk.model.UserEntity;

import io.reactivex.Observable;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface MineStores {

    /**
     * 用户信息
     */
    @POST("app/member/u/userInfo")
    @FormUrlEncoded
    Observable<BaseModel<UserEntity>> userInfo(@Field("uid") String uid);
}
