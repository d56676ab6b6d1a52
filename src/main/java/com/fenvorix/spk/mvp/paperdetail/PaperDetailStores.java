/*
 * Declares four form-encoded POST endpoints for a single exam paper, each keyed by the same uid
 * and paper id pair: the detail record, its page images, whether it is a favourite, and a toggle
 * of that favourite. All of them return Observables of BaseModel, and the two favourite calls
 * carry a Boolean.
 */
package com.fenvorix.spk.mvp.paperdetail;

import com.fenvorix.spk.model.BaseModel;
import com.fenvorix.spk.model.DataPaperDetailModel;
import com.fenvorix.spk.model.DataPaperImagesModel;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface PaperDetailStores {

    /**
     * 试卷详情
     */
    @POST("app/examdownload/u/paperDetail")
    @FormUrlEncoded
    Observable<BaseModel<DataPaperDetailModel>> paperDetail(@Field("uid") String uid, @Field("id") String id);

    /**
     * 试卷图片
     */
    @POST("app/examdownload/u/paperImages")
    @FormUrlEncoded
    Observable<BaseModel<DataPaperImagesModel>> paperImages(@Field("uid") String uid, @Field("id") String id);

    /**
     * 是否已收藏
     */
    @POST("app/examdownload/u/favoriteStatus")
    @FormUrlEncoded
    Observable<BaseModel<Boolean>> favoriteStatus(@Field("uid") String uid, @Field("id") String id);

    /**
     * 收藏 / 取消收藏，返回收藏后的状态
     */
    @POST("app/examdownload/u/toggleFavorite")
    @FormUrlEncoded
    Observable<BaseModel<Boolean>> toggleFavorite(@Field("uid") String uid, @Field("id") String id);
}
