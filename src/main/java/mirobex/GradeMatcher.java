/*
 * Resolves free-text stage, grade and subject names into ids in three chained asynchronous steps.
 * match fetches the stage list. The grade listener then fetches grades for the chosen stage, and
 * the subject listener fetches subjects and builds a MatchResult. At each level a name with no
 * match falls back to the first option (subjects first try 语文), while a null or empty list or a
 * fetch error ends the chain through notifyFailure. Subclasses supply the three fetch methods, the
 * log tag and saveResult, and may override getStageId and matches; requestCounter tags each match
 * call so only the newest call's result is saved.
 */
package mirobex;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.fenvorix.spk.utils.LogUtils;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 学段/年级/科目匹配的抽象骨架。
 * <p>
 * 子类提供各级列表的查询、日志标签以及匹配结果的保存方式。
 */
public abstract class GradeMatcher {
    /**
     * Output of one match call: stage comes from getStageId, grade from the grade option's id, and
     * subject and course both come from the chosen subject option.
     */
    public static final class MatchResult {
        public String stage, grade, subject, course;
    }

    /**
     * Reply channel for the fetch methods; every listener built here treats a null or empty list
     * in onLoaded as a failure, the same as onError.
     */
    public interface ListCallback {
        void onLoaded(List<Option> options);

        void onError(String message);
    }

    /**
     * Final outcome of match; the callback may be null, in which case results are still saved and
     * failures are only logged.
     */
    public interface Callback2 {
        void onSuccess(GradeMatcher.MatchResult result);

        void onFailure(String message);
    }

    @Nullable
    public static GradeMatcher.Option findItem(List<GradeMatcher.Option> options, String value) {
        return findMatch(options, value);
    }

    /**
     * Incremented once per match call; each chain keeps its own id and compares it with the
     * current value before saving, so only the newest call saves.
     */
    public final AtomicInteger requestCounter = new AtomicInteger();

    /**
     * 列表选项：id、名称、可选编码以及原始数据。
     */
    public static final class Option {
        public final String id;
        public final String name;
        /**
         * Optional; when non-empty it becomes the result's subject, and whenever it is non-null
         * the option id becomes the result's course.
         */
        public final String code;
        /**
         * Source object behind the option, read back by subclasses, for example to list a stage's
         * children or find its stage id.
         */
        public final Object payload;

        public Option(String id, String name, Object payload) {
            this(id, name, null, payload);
        }

        public Option(String id, String name, String code, Object payload) {
            this.id = id;
            this.name = name;
            this.code = code;
            this.payload = payload;
        }
    }

    /**
     * Starts a chain by taking a new request id and fetching stages; every later step runs inside
     * the listeners, so match returns before any result exists.
     */
    public final void match(String stage, String grade, String subject, GradeMatcher.Callback2 callback) {
        final int requestId = requestCounter.incrementAndGet();
        LogUtils.logVerbose(getLogTag(), "开始匹配: stage=" + stage + ", grade=" + grade + ", subject=" + subject);
        fetchStages(new ListCallback() {
            @Override
            public void onLoaded(List<Option> options) {
                if (options == null || options.isEmpty()) {
                    notifyFailure("学段列表为空", callback);
                    return;
                }
                // Exact name or GradeUtils.sameGrade match; an empty or null stage name always
                // yields null and therefore the first stage.
                Option selectedStage = findMatch(options, stage);
                if (selectedStage == null) {
                    selectedStage = options.get(0);
                    LogUtils.logVerbose(getLogTag(), "学段未匹配到, 取第一个: " + selectedStage.id + "(" + selectedStage.name + ")");
                } else {
                    LogUtils.logVerbose(getLogTag(), "学段匹配成功: " + stage + " -> " + selectedStage.id + "(" + selectedStage.name + ")");
                }
                // The request id and the raw grade and subject names travel with the listener to
                // the next step.
                fetchGrades(selectedStage, gradeListenerOf(GradeMatcher.this, requestId, selectedStage, grade, subject, callback));
            }

            @Override
            public void onError(String message) {
                notifyFailure("学段查询失败: " + message, callback);
            }
        });
    }

    public abstract void fetchStages(GradeMatcher.ListCallback listCallback);

    public static GradeMatcher.ListCallback gradeListenerOf(GradeMatcher matcher, int requestId, GradeMatcher.Option selectedStage, String grade, String subject, Callback2 callback) {
        return matcher.createGradeListener(requestId, selectedStage, grade, subject, callback);
    }

    public abstract void fetchGrades(GradeMatcher.Option stage, GradeMatcher.ListCallback listCallback);

    public final GradeMatcher.ListCallback createGradeListener(int requestId, GradeMatcher.Option selectedStage, String grade, String subject, Callback2 callback) {
        return new ListCallback() {
            @Override
            public void onLoaded(List<Option> options) {
                if (options == null || options.isEmpty()) {
                    notifyFailure("年级列表为空", callback);
                    return;
                }
                // Uses the same grade-aware lookup, so a grade of 七年级 matches an option named 初一
                // because both normalize to 初一.
                Option selectedGrade = findItem(options, grade);
                if (selectedGrade == null) {
                    selectedGrade = options.get(0);
                    LogUtils.logVerbose(getLogTag(), "年级未匹配到, 取第一个: " + selectedGrade.id + "(" + selectedGrade.name + ")");
                } else {
                    LogUtils.logVerbose(getLogTag(), "年级匹配成功: " + grade + " -> " + selectedGrade.id + "(" + selectedGrade.name + ")");
                }
                fetchSubjects(selectedStage, selectedGrade, subjectListenerOf(GradeMatcher.this, requestId, selectedStage, selectedGrade, subject, callback));
            }

            @Override
            public void onError(String message) {
                notifyFailure("年级查询失败: " + message, callback);
            }
        };
    }

    public abstract void fetchSubjects(GradeMatcher.Option stage, GradeMatcher.Option grade, GradeMatcher.ListCallback listCallback);

    public static GradeMatcher.ListCallback subjectListenerOf(GradeMatcher matcher, int requestId, GradeMatcher.Option selectedStage, GradeMatcher.Option selectedGrade, String subject, Callback2 callback) {
        return matcher.createSubjectListener(requestId, selectedStage, selectedGrade, subject, callback);
    }

    public final GradeMatcher.ListCallback createSubjectListener(int requestId, GradeMatcher.Option selectedStage, GradeMatcher.Option selectedGrade, String subject, Callback2 callback) {
        return new ListCallback() {
            @Override
            public void onLoaded(List<Option> options) {
                if (options == null || options.isEmpty()) {
                    notifyFailure("科目列表为空", callback);
                    return;
                }
                // Subject matching uses the overridable matches rather than findMatch, so grade
                // normalization does not apply here.
                Option selectedSubject = null;
                for (Option item : options) {
                    if (matches(subject, item.name)) {
                        selectedSubject = item;
                        break;
                    }
                }
                // When the requested subject is not found, the first option matching 语文 is chosen;
                // the explicit equals keeps this working even if an override of matches compares
                // differently.
                if (selectedSubject == null) {
                    for (Option item : options) {
                        if (matches("语文", item.name) || "语文".equals(item.name)) {
                            selectedSubject = item;
                            break;
                        }
                    }
                }
                if (selectedSubject == null) {
                    selectedSubject = options.get(0);
                    LogUtils.logVerbose(getLogTag(), "科目未匹配到, 取第一个: " + selectedSubject.id + "(" + selectedSubject.name + ")");
                } else {
                    LogUtils.logVerbose(getLogTag(), "科目匹配成功: " + subject + " -> " + selectedSubject.id + "(" + selectedSubject.name + ")");
                }
                MatchResult result = new MatchResult();
                // The stage id comes from `getStageId`, so subclasses can supply a different id
                // than `Option.id`.
                result.stage = getStageId(selectedStage);
                result.grade = selectedGrade.id;
                // Example: an option with id 12 and code 3 gives subject 3 and course 12; with a
                // null code it gives subject 12 and an empty course; an empty non-null code gives
                // subject 12 and course 12.
                result.subject = TextUtils.isEmpty(selectedSubject.code) ? selectedSubject.id : selectedSubject.code;
                result.course = selectedSubject.code == null ? "" : selectedSubject.id;
                // 只有最新一次匹配请求的结果才保存
                if (requestId == counterOf(GradeMatcher.this).get()) {
                    saveResult(result);
                }
                LogUtils.logVerbose(getLogTag(), "匹配完成: stage=" + result.stage + ", grade=" + result.grade +
                        ", subject=" + result.subject + ", course=" + result.course);
                // An outdated request still delivers its result here; only the saving step is
                // skipped for it.
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onError(String message) {
                notifyFailure("科目查询失败: " + message, callback);
            }
        };
    }

    public String getStageId(GradeMatcher.Option option) {
        return option.id;
    }

    /**
     * Exact equality; a null target gives false, and a null subject matches no option.
     */
    public boolean matches(String item, String finded) {
        return finded != null && finded.equals(item);
    }

    public abstract void saveResult(GradeMatcher.MatchResult result);

    public abstract String getLogTag();

    /**
     * Single failure exit for every step: logs a warning and, if a callback was given, calls
     * onFailure for that chain.
     */
    public final void notifyFailure(String message, Callback2 callback) {
        LogUtils.logWarning(getLogTag(), "匹配失败: " + message);
        if (callback != null) {
            callback.onFailure(message);
        }
    }

    /**
     * Returns the live counter rather than a snapshot; the subject listener reads it at completion
     * time.
     */
    public static AtomicInteger counterOf(GradeMatcher matcher) {
        return matcher.requestCounter;
    }

    public static void reportFailure(GradeMatcher matcher, String message, Callback2 callback) {
        matcher.notifyFailure(message, callback);
    }

    /**
     * Linear scan in list order: the first option whose non-empty name equals value or passes
     * sameGrade wins, so list order decides between several candidates.
     */
    public static GradeMatcher.Option findMatch(List<GradeMatcher.Option> options, @Nullable String value) {
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        for (GradeMatcher.Option option : options) {
            if (!TextUtils.isEmpty(option.name)) {
                if (option.name.equals(value) || GradeUtils.sameGrade(value, option.name)) {
                    return option;
                }
            }
        }
        return null;
    }
}
