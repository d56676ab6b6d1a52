/*
 * Concrete matcher backed by a remote service: stages come from xkwNjList, grades from the
 * children embedded in the chosen stage object, and subjects from getXkwKmList keyed by stage id.
 * Both network calls run on an io scheduler and deliver on the Android main thread, so listeners
 * and callbacks run there. The entry points first store the raw names in preferences and then run
 * match; saveResult later stores the resolved ids, which the static getters read back. A single
 * shared instance keeps one request counter across all calls.
 */
package mirobex;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.fenvorix.spk.App;
import com.fenvorix.spk.base.ApiClients;
import com.fenvorix.spk.model.BaseModel;
import com.fenvorix.spk.model.xkw.XkwNjInfo;
import com.fenvorix.spk.model.xkw.XkwXkInfo;
import com.fenvorix.spk.mvp.xkw_zsd.XkwZsdChoseStores;
import com.fenvorix.spk.utils.LogUtils;
import com.fenvorix.spk.utils.PrefsUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public final class XkwGradeMatcher extends GradeMatcher {
    private static final String TAG = "XKW_MATCH";
    /**
     * The *_id keys hold resolved ids written by saveResult; the *_name keys hold the raw input
     * written by saveNames.
     */
    private static final String PREF_STAGE_ID = "xkw_match_stage_id";
    private static final String PREF_GRADE_ID = "xkw_match_grade_id";
    private static final String PREF_SUBJECT_ID = "xkw_match_subject_id";
    private static final String PREF_COURSE_ID = "xkw_match_course_id";
    private static final String PREF_STAGE_NAME = "xkw_match_stage_name";
    private static final String PREF_GRADE_NAME = "xkw_match_grade_name";
    private static final String PREF_SUBJECT_NAME = "xkw_match_subject_name";

    /**
     * volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    public static volatile XkwGradeMatcher instance;
    /**
     * Service client created once per instance and used for both list requests.
     */
    public final XkwZsdChoseStores store = ApiClients.getAppManageService().create(XkwZsdChoseStores.class);

    public static XkwGradeMatcher getInstance() {
        if (instance == null) {
            synchronized (XkwGradeMatcher.class) {
                if (instance == null) {
                    instance = new XkwGradeMatcher();
                }
            }
        }
        return instance;
    }

    @Override
    public String getLogTag() {
        return TAG;
    }

    /**
     * Each getter returns an empty string when App.instance is null, otherwise whatever
     * PrefsUtils.getString2 returns for its key.
     */
    public static String getSavedStageId() {
        return getPref(PREF_STAGE_ID);
    }

    public static String getSavedSubjectId() {
        return getPref(PREF_SUBJECT_ID);
    }

    public static String getSavedCourseId() {
        return getPref(PREF_COURSE_ID);
    }

    public static String getSavedStageName() {
        return getPref(PREF_STAGE_NAME);
    }

    public static String getSavedSubjectName() {
        return getPref(PREF_SUBJECT_NAME);
    }

    /**
     * Names are stored at once, ids only when the asynchronous match finishes as the newest
     * request; with no callback, failures are only logged.
     */
    public void saveSelection(String stage, String grade, String subject) {
        saveNames(stage, grade, subject);
        match(stage, grade, subject, null);
    }

    public void saveAndMatch(String stage, String grade, String subject, Callback2 callback) {
        saveNames(stage, grade, subject);
        match(stage, grade, subject, callback);
    }

    public void saveNames(String stage, String grade, String subject) {
        // Without an application instance nothing is written, though the callers still run match.
        if (App.instance == null) return;
        PrefsUtils.putString2(App.instance, PREF_STAGE_NAME, nonNull(stage));
        PrefsUtils.putString2(App.instance, PREF_GRADE_NAME, nonNull(grade));
        PrefsUtils.putString2(App.instance, PREF_SUBJECT_NAME, nonNull(subject));
    }

    @Override
    public void saveResult(MatchResult result) {
        // Reached only for the newest request; null fields are written as empty strings.
        if (App.instance == null) return;
        PrefsUtils.putString2(App.instance, PREF_STAGE_ID, nonNull(result.stage));
        PrefsUtils.putString2(App.instance, PREF_GRADE_ID, nonNull(result.grade));
        PrefsUtils.putString2(App.instance, PREF_SUBJECT_ID, nonNull(result.subject));
        PrefsUtils.putString2(App.instance, PREF_COURSE_ID, nonNull(result.course));
        LogUtils.logVerbose(TAG, "缓存已更新: stage=" + result.stage + ", grade=" + result.grade +
                ", subject=" + result.subject + ", course=" + result.course);
    }

    @Override
    public void fetchStages(ListCallback listCallback) {
        store.xkwNjList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<BaseModel<List<XkwNjInfo>>>() {
                    @Override
                    public void onNext(@NonNull BaseModel<List<XkwNjInfo>> listBaseModel) {
                        // A response that fails checkResponse is reported as an empty stage list;
                        // a successful but empty list passes through and is rejected by the stage
                        // listener.
                        if (checkResponse(listBaseModel)) {
                            listCallback.onLoaded(toOptionList(listBaseModel.getData()));
                        } else {
                            listCallback.onError("学段列表为空");
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        listCallback.onError(e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    public void fetchGrades(Option stage, ListCallback listCallback) {
        List<Option> options = new ArrayList<>();
        // Synchronous, no request is made: a stage without an XkwNjInfo payload or without
        // children yields an empty list, which the grade listener turns into a failure.
        if (stage.payload instanceof XkwNjInfo) {
            List<XkwNjInfo> grades = ((XkwNjInfo) stage.payload).getChild();
            if (grades != null) {
                for (XkwNjInfo grade : grades) {
                    options.add(new Option(grade.getId(), grade.getName(), grade));
                }
            }
        }
        listCallback.onLoaded(options);
    }

    @Override
    public void fetchSubjects(Option stage, Option grade, ListCallback listCallback) {
        // Subjects are requested per stage only; the chosen grade is not sent.
        String stageId = getStageId(stage);
        if (TextUtils.isEmpty(stageId)) {
            listCallback.onError("学段id为空");
            return;
        }
        store.getXkwKmList(stageId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<BaseModel<List<XkwXkInfo>>>() {
                    @Override
                    public void onNext(@NonNull BaseModel<List<XkwXkInfo>> listBaseModel) {
                        if (checkResponse(listBaseModel)) {
                            List<Option> options = new ArrayList<>();
                            List<XkwXkInfo> subjects = listBaseModel.getData();
                            // The code comes from String.valueOf and so is never null or empty,
                            // which makes the result's subject this code and its course the
                            // subject option id.
                            for (XkwXkInfo info : subjects) {
                                options.add(new Option(info.getId(), info.getName(),
                                        String.valueOf(info.getSubjectId()), info));
                            }
                            listCallback.onLoaded(options);
                        } else {
                            listCallback.onError("科目列表为空");
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        listCallback.onError(e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    public String getStageId(Option option) {
        // Prefers the stage id carried in the payload; falls back to the option id when there is
        // no XkwNjInfo payload or its stage id is empty.
        if (option.payload instanceof XkwNjInfo) {
            String stageId = ((XkwNjInfo) option.payload).getStageId();
            if (!TextUtils.isEmpty(stageId)) {
                return stageId;
            }
        }
        return option.id;
    }

    @Override
    public boolean matches(String query, String target) {
        // Looser than the base rule: a substring in either direction counts, so query 数学 matches
        // target 初中数学, and the first such option in list order wins.
        return !TextUtils.isEmpty(query) && !TextUtils.isEmpty(target) &&
                (target.equals(query) || target.contains(query) || query.contains(target));
    }

    /**
     * A response counts only when it exists, reports success, has status code 1 and carries
     * non-null data.
     */
    private static boolean checkResponse(BaseModel<?> response) {
        return response != null && response.isSuccess() &&
                response.getStatusCode() == 1 && response.getData() != null;
    }

    private static List<Option> toOptionList(List<XkwNjInfo> list) {
        List<Option> options = new ArrayList<>();
        if (list == null) return options;
        for (XkwNjInfo info : list) {
            options.add(new Option(info.getId(), info.getName(), info));
        }
        return options;
    }

    private static String getPref(String key) {
        if (App.instance == null) return "";
        return PrefsUtils.getString2(App.instance, key);
    }

    /**
     * Keeps null out of preferences by storing an empty string instead.
     */
    private static String nonNull(String value) {
        return value == null ? "" : value;
    }
}
