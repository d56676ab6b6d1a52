package com.fenvorix.spk.mvp.xkw_video;

import com.fenvorix.spk.model.BaseModel;
import com.fenvorix.spk.model.xkw.XkwPreparationVideoInfo;
import com.fenvorix.spk.model.xkw.XkwZsdDesInfo;

import java.util.List;

import io.reactivex.Observable;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface XkwVideoStores {

    /** A preparation pack's video groups. */
    @FormUrlEncoded
    @POST("app/xkw/u/specialNodeVideos")
    Observable<BaseModel<List<XkwPreparationVideoInfo>>> getSpecialNodeVideos(@Field("specialId") String specialId);

    /** A knowledge point with its videos. */
    @GET("app/xkw/u/kpointById")
    Observable<BaseModel<XkwZsdDesInfo>> getKpoint(@Query("kpointId") String kpointId);

    /** The play URL of a video for the user. */
    @FormUrlEncoded
    @POST("app/xkw/u/videoPlayUrl")
    Observable<BaseModel<String>> getPlayUrl(@Field("uid") String uid, @Field("videoId") String videoId);
}
