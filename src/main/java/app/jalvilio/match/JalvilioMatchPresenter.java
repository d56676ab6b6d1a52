/*
 * Supplies the network and storage steps for the matcher inherited from GradeMatcher. Each fetch
 * method calls the HomeKcStores service on an io thread and switches back to the Android main
 * thread. It then checks the reply with hasValidData and hands the ListCallback either the NjInfo
 * entries mapped to Option objects or an error message. saveResult and saveMatchNames write the
 * chosen ids and names to app preferences, which the static getters read back. Every preference
 * access is skipped when App.instance is null.
 */
package app.jalvilio.match;

import com.fenvorix.spk.App;
import com.fenvorix.spk.base.ApiClients;
import com.fenvorix.spk.model.BaseModel;
import com.fenvorix.spk.model.NjInfo;
import com.fenvorix.spk.mvp.home.HomeKcStores;
import com.fenvorix.spk.utils.LogUtils;
import com.fenvorix.spk.utils.PrefsUtils;

import mirobex.GradeMatcher;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * 微课匹配 Presenter
 * 继承 GradeMatcher 抽象类，实现网络获取逻辑
 */
public final class JalvilioMatchPresenter extends GradeMatcher {
    
    /**
     * Volatile so that a thread reading it outside the lock in getInstance sees a fully built
     * presenter.
     */
    public static volatile JalvilioMatchPresenter instance;
    public final HomeKcStores kcStores;
    
    public JalvilioMatchPresenter() {
        kcStores = ApiClients.getAppManageService().create(HomeKcStores.class);
    }
    
    public static JalvilioMatchPresenter getInstance() {
        // The unlocked check serves the common case; the second check inside the lock stops two
        // threads racing on first use from each creating a presenter.
        if (instance == null) {
            synchronized (JalvilioMatchPresenter.class) {
                if (instance == null) {
                    instance = new JalvilioMatchPresenter();
                }
            }
        }
        return instance;
    }

    @Override
    public String getLogTag() {
        return "JALVILIO_MATCH";
    }

    @Override
    public void fetchStages(final ListCallback callback) {
        // subscribeOn runs the request on an io thread and observeOn delivers onNext and onError
        // on the main thread, so every callback here runs on the main thread.
        kcStores.njList("02d420261a3240b282a78fd660e9a9cf")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<BaseModel<List<NjInfo>>>() {
                    @Override
                    public void onComplete() {
                    }
                    
                    @Override
                    public void onError(Throwable e) {
                        // Throwable.getMessage may return null, so the callback can receive a null
                        // message.
                        callback.onError(e.getMessage());
                    }
                    
                    @Override
                    public void onNext(BaseModel<List<NjInfo>> response) {
                        // A reply that fails any check, for example success with status 1 but an
                        // empty list, is reported as an error rather than as an empty list.
                        if (!hasValidData(response)) {
                            callback.onError("学段列表为空");
                            return;
                        }
                        callback.onLoaded(mapNjItems(response.getData()));
                    }
                });
    }
    
    @Override
    public void fetchGrades(Option stage, final ListCallback callback) {
        // Queries getKcList with the selected stage's id; the reply has the same NjInfo shape as
        // the stage list, so the same checks and mapping apply.
        kcStores.getKcList("02d420261a3240b282a78fd660e9a9cf", stage.id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<BaseModel<List<NjInfo>>>() {
                    @Override
                    public void onComplete() {
                    }
                    
                    @Override
                    public void onError(Throwable e) {
                        callback.onError(e.getMessage());
                    }
                    
                    @Override
                    public void onNext(BaseModel<List<NjInfo>> response) {
                        if (!hasValidData(response)) {
                            callback.onError("年级列表为空");
                            return;
                        }
                        callback.onLoaded(mapNjItems(response.getData()));
                    }
                });
    }
    
    @Override
    public void fetchSubjects(Option stage, Option grade, final ListCallback callback) {
        // The query key is the chosen grade's id; the reply is checked and mapped just as for
        // stages and grades.
        kcStores.getKcList("02d420261a3240b282a78fd660e9a9cf", grade.id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<BaseModel<List<NjInfo>>>() {
                    @Override
                    public void onComplete() {
                    }
                    
                    @Override
                    public void onError(Throwable e) {
                        callback.onError(e.getMessage());
                    }
                    
                    @Override
                    public void onNext(BaseModel<List<NjInfo>> response) {
                        if (!hasValidData(response)) {
                            callback.onError("科目列表为空");
                            return;
                        }
                        callback.onLoaded(mapNjItems(response.getData()));
                    }
                });
    }

    @Override
    public void saveResult(MatchResult result) {
        // Without an application instance nothing is stored and no error is raised.
        if (App.instance == null) {
            return;
        }
        PrefsUtils.putString2(App.instance, "jalvilio_grade_id", result.grade);
        PrefsUtils.putString2(App.instance, "jalvilio_subject_id", result.subject);
        LogUtils.logVerbose("JALVILIO_MATCH", "缓存已更新: grade=" + result.grade + ", subject=" + result.subject);
    }

    public static String getGradeId() {
        return getAppPreference("jalvilio_grade_id");
    }

    public static String getSubjectId() {
        return getAppPreference("jalvilio_subject_id");
    }

    public void saveMatchNames(String stageName, String gradeName, String subjectName) {
        if (App.instance == null) {
            return;
        }
        // orEmpty turns null names into empty strings before storing.
        PrefsUtils.putString2(App.instance, "jalvilio_stage_name", orEmpty(stageName));
        PrefsUtils.putString2(App.instance, "jalvilio_grade_name", orEmpty(gradeName));
        PrefsUtils.putString2(App.instance, "jalvilio_subject_name", orEmpty(subjectName));
    }

    /**
     * Adapts Callback2 to grade and subject ids. A null listener is allowed and the outcome is
     * then discarded.
     */
    public void matchWithListener(String stageName, String gradeName, String subjectName, final MatchListener listener) {
        // Bridges to the four-argument match inherited from GradeMatcher, unpacking MatchResult
        // into its grade and subject strings.
        match(stageName, gradeName, subjectName, new Callback2() {
            @Override
            public void onSuccess(MatchResult result) {
                MatchListener callback = listener;
                if (callback != null) {
                    callback.onSuccess(result.grade, result.subject);
                }
            }

            @Override
            public void onFailure(String msg) {
                MatchListener callback = listener;
                if (callback != null) {
                    callback.onError(msg);
                }
            }
        });
    }

    public void match(String stageName, String gradeName, String subjectName) {
        // For callers that need no outcome: forwards a null Callback2 to the four-argument match.
        match(stageName, gradeName, subjectName, null);
    }

    /**
     * Receives the grade and subject strings from a successful match, or the failure message.
     */
    public interface MatchListener {
        void onSuccess(String grade, String subject);
        void onError(String msg);
    }

    /**
     * Always returns a new list: null input gives an empty one, otherwise each NjInfo becomes one
     * Option built from its id, cname and the item itself, in input order.
     */
    public static List<Option> toNjItems(List<NjInfo> list) {
        List<Option> options = new ArrayList<>();
        if (list == null) {
            return options;
        }
        for (NjInfo item : list) {
            options.add(new Option(item.getId(), item.getCname(), item));
        }
        return options;
    }

    /**
     * All five conditions must hold, and the null checks come first so the later calls never run
     * on null; for example, isSuccess true with status code 2 gives false.
     */
    public static boolean hasValidData(BaseModel<List<NjInfo>> response) {
        return response != null
                && response.isSuccess()
                && response.getStatusCode() == 1
                && response.getData() != null
                && !response.getData().isEmpty();
    }

    public static List<Option> mapNjItems(List<NjInfo> njInfoList) {
        return toNjItems(njInfoList);
    }

    public static String getAppPreference(String key) {
        // Gives an empty string, without reading preferences, when App.instance is null.
        if (App.instance == null) {
            return "";
        }
        return PrefsUtils.getString2(App.instance, key);
    }

    public static String orEmpty(String value) {
        return value == null ? "" : value;
    }
}
