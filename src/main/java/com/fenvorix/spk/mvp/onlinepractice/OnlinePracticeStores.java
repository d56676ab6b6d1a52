/*
 * Declares three form-encoded POST endpoints for synced practice, each returning an Observable of
 * a BaseModel-wrapped list: subjects by uid, the book tree by subjectId, and the chapter tree by
 * bookId. The ids form a chain, in which a subject id selects books and a book id selects
 * chapters.
 */
package com.fenvorix.spk.mvp.onlinepractice;

import com.fenvorix.spk.model.BaseModel;
import com.fenvorix.spk.model.BookTreeInfo;
import com.fenvorix.spk.model.ChapterInfo;
import com.fenvorix.spk.model.xkw.XkwXkInfo;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface OnlinePracticeStores {

    /**
     * 同步练习的科目
     */
    @POST("app/synpractice/u/subjectList")
    @FormUrlEncoded
    Observable<BaseModel<List<XkwXkInfo>>> subjectList(@Field("uid") String uid);

    /**
     * 某科目的教材树（年级册次 → 教材）
     */
    @POST("app/synpractice/u/bookTree")
    @FormUrlEncoded
    Observable<BaseModel<List<BookTreeInfo>>> bookTree(@Field("subjectId") String subjectId);

    /**
     * 某教材的章节树
     */
    @POST("app/synpractice/u/chapterTree")
    @FormUrlEncoded
    Observable<BaseModel<List<ChapterInfo>>> chapterTree(@Field("bookId") String bookId);
}
