/*
 * Retrofit declaration of the student authorization call: each map entry is sent as a form field
 * in a POST, and the wrapped result arrives as an Observable that must be subscribed to.
 */
package com.fenvorix.spk.gankao.mvp.course_detail;

import com.fenvorix.spk.gankao.model.response.UserAuthorizationModel;
import com.fenvorix.spk.model.BaseModel;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface UserAuthStores {

    @FormUrlEncoded
    @POST("app/gankao/userAuthorization")
    Observable<BaseModel<UserAuthorizationModel>> userAuthorization(@FieldMap Map<String, String> map);
}
