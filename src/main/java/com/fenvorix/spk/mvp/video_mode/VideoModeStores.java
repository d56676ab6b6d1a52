/*
 * Declares the app-server calls for the course player. userAuthorization posts whatever map of
 * form fields the caller builds. The two favourite calls post the uid and the course id as bookId,
 * and the title as bookName when toggling. Each returns an Observable of a BaseModel.
 */
package com.fenvorix.spk.mvp.video_mode;

import com.fenvorix.spk.gankao.model.response.UserAuthorizationModel;
import com.fenvorix.spk.model.BaseModel;

import java.util.Map;

import io.reactivex.Observable;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface VideoModeStores {

    @FormUrlEncoded
    @POST("app/gankao/userAuthorization")
    Observable<BaseModel<UserAuthorizationModel>> userAuthorization(@FieldMap Map<String, String> map);

    /** Whether the user keeps the textbook in favourites. */
    @POST("app/gkbook/u/favoriteStatus")
    @FormUrlEncoded
    Observable<BaseModel<Boolean>> favoriteStatus(@Field("uid") String uid, @Field("bookId") String bookId);

    /** Adds or removes the textbook; answers the new state. */
    @POST("app/gkbook/u/toggleFavorite")
    @FormUrlEncoded
    Observable<BaseModel<Boolean>> toggleFavorite(@Field("uid") String uid, @Field("bookId") String bookId,
                                                  @Field("bookName") String bookName);
}
