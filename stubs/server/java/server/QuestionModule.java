// Server replacement for the app's servers: question bank and practice of the app server (past papers with their
// filter menu, practice type and knowledge trees, the questions of a paper or a practice, synced practice by subject,
// textbook and chapter, answers saved per user and marked by the data, and the practice records built from them) and
// the practice screen's switch icon.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.mockwebserver.MockResponse;

class QuestionModule implements Module {

    static final String APP = "api.example/appManage/app/";

    private final JsonObject papers = Replies.data("question_papers.json").getAsJsonObject();
    private final JsonObject practice = Replies.data("question_practice.json").getAsJsonObject();
    private final JsonObject syn = Replies.data("question_synpractice.json").getAsJsonObject();
    /** examId -> {subjectId, bookName, chapterName, sectionName}, from the subjects' textbooks and chapters. */
    private final Map<String, String[]> exams = new HashMap<>();
    /** uid -> examId -> questionId -> {answer, isCorrect}, in the order answered. */
    private final Map<String, Map<String, Map<String, String[]>>> answers = new HashMap<>();
    /** uid -> examId -> date of the last answer. */
    private final Map<String, Map<String, String>> answerDates = new HashMap<>();

    QuestionModule(Users users) {
        for (JsonElement subject : syn.getAsJsonArray("subjects")) {
            String subjectId = str(subject, "id");
            for (JsonElement volume : listOf(syn.getAsJsonObject("books"), subjectId)) {
                for (JsonElement edition : volume.getAsJsonObject().getAsJsonArray("subList")) {
                    for (JsonElement book : edition.getAsJsonObject().getAsJsonArray("subList")) {
                        for (JsonElement chapter : listOf(syn.getAsJsonObject("chapters"), str(book, "bookId"))) {
                            for (JsonElement section : chapter.getAsJsonObject().getAsJsonArray("subList")) {
                                if (!str(section, "examId").isEmpty()) {
                                    exams.put(str(section, "examId"), new String[]{subjectId, str(book, "name"),
                                            str(chapter, "name"), str(section, "name")});
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void register(Router router) {
        router.add(APP + "question/u/paperMenuList", req -> Replies.ok(papers.get("menu")));
        router.add(APP + "question/u/paperList", this::paperList);
        router.add(APP + "question/u/paperTopicList", this::paperTopics);
        // The practice trees are also fetched with plain OkHttp from two other hosts; those callers decode Base64.
        for (String host : new String[]{"api.example", "api.practice.example"}) {
            router.add(host + "/appManage/app/exam/u/exTypeTree", req -> encoded(practice.get("typeTree")));
        }
        for (String host : new String[]{"api.example", "api.practice-service.example"}) {
            router.add(host + "/appManage/app/exam/u/exKnowTree", req -> encoded(listOf(practice.getAsJsonObject("knowTree"), req.param("id"))));
        }
        router.add(APP + "exam/u/exTopicList", this::practiceTopics);
        router.add(APP + "synpractice/u/subjectList", req -> Replies.ok(syn.get("subjects")));
        router.add(APP + "synpractice/u/bookTree", req -> Replies.ok(listOf(syn.getAsJsonObject("books"), req.param("subjectId"))));
        router.add(APP + "synpractice/u/chapterTree", req -> Replies.ok(listOf(syn.getAsJsonObject("chapters"), req.param("bookId"))));
        router.add(APP + "synpractice/u/questionPage", req -> Replies.ok(questionsOf(req.param("examId"))));
        router.add(APP + "synpractice/u/saveMemberAnswer", this::saveAnswer);
        router.add(APP + "synpractice/u/parentQuestionList", this::recordQuestions);
        router.add(APP + "synpractice/u/recordList", this::recordList);
        Pictures.add(router, "static.example/edu/applet/home/switch_drawk.png", null, 48, 48);
    }

    // ---- past papers ----

    /** Papers matching every filter given (area, year, paper type, subject, keyword in the title), one page. */
    private MockResponse paperList(Req req) {
        List<JsonElement> hits = new ArrayList<>();
        for (JsonElement e : papers.getAsJsonArray("papers")) {
            if (matches(req.param("area"), str(e, "areaName")) && matches(req.param("year"), str(e, "yearStr"))
                    && matches(req.param("paperType"), str(e, "paperType")) && matches(req.param("courseId"), str(e, "courseId"))
                    && str(e, "paperTitle").contains(req.param("keyword"))) {
                hits.add(e);
            }
        }
        return Replies.ok(page(hits, intParam(req, "pageNo", 1), intParam(req, "pageSize", 20)));
    }

    private static boolean matches(String filter, String value) {
        return filter.isEmpty() || filter.equals(value);
    }

    /** A paper and its questions (QuestionModel); papers without their own questions share the default set. */
    private MockResponse paperTopics(Req req) {
        for (JsonElement e : papers.getAsJsonArray("papers")) {
            if (str(e, "id").equals(req.param("id"))) {
                Map<String, Object> model = new LinkedHashMap<>();
                model.put("paper", e);
                model.put("topicList", listOrDefault(papers.getAsJsonObject("topics"), req.param("id")));
                return Replies.ok(model);
            }
        }
        throw new Replies.Fail("试卷不存在");
    }

    // ---- practice ----

    /** The questions of one knowledge point (QuestionModel titled with the point). */
    private MockResponse practiceTopics(Req req) {
        String title = findTitle(practice.getAsJsonObject("knowTree"), req.param("id"));
        if (title == null) {
            throw new Replies.Fail("知识点不存在");
        }
        JsonObject paper = new JsonObject();
        paper.addProperty("id", req.param("id"));
        paper.addProperty("paperTitle", title);
        Map<String, Object> model = new LinkedHashMap<>();
        model.put("paper", paper);
        model.put("topicList", listOrDefault(practice.getAsJsonObject("topics"), req.param("id")));
        return Replies.ok(model);
    }

    private static String findTitle(JsonObject trees, String id) {
        for (Map.Entry<String, JsonElement> tree : trees.entrySet()) {
            String title = findTitle(tree.getValue().getAsJsonArray(), id);
            if (title != null) {
                return title;
            }
        }
        return null;
    }

    private static String findTitle(JsonArray nodes, String id) {
        for (JsonElement n : nodes) {
            if (str(n, "id").equals(id)) {
                return str(n, "title");
            }
            if (n.getAsJsonObject().has("child")) {
                String title = findTitle(n.getAsJsonObject().getAsJsonArray("child"), id);
                if (title != null) {
                    return title;
                }
            }
        }
        return null;
    }

    // ---- synced practice ----

    private JsonArray questionsOf(String examId) {
        if (!exams.containsKey(examId)) {
            throw new Replies.Fail("练习不存在");
        }
        return listOrDefault(syn.getAsJsonObject("questions"), examId).deepCopy();
    }

    /** Keeps the answer and marks it against the question's answer in the data: "1" right, "2" wrong, "0" unmarked. */
    private MockResponse saveAnswer(Req req) {
        String examId = req.param("examId");
        JsonObject question = null;
        for (JsonElement q : questionsOf(examId)) {
            if (str(q, "id").equals(req.param("questionId"))) {
                question = q.getAsJsonObject();
            }
        }
        if (question == null || req.param("uid").isEmpty() || req.param("answer").isEmpty()) {
            throw new Replies.Fail("参数错误");
        }
        String correct = str(question, "answer");
        String mark = correct.isEmpty() ? "0" : keys(req.param("answer")).equals(keys(correct)) ? "1" : "2";
        synchronized (this) {
            answers.computeIfAbsent(req.param("uid"), k -> new LinkedHashMap<>()).computeIfAbsent(examId, k -> new LinkedHashMap<>())
                    .put(question.get("id").getAsString(), new String[]{req.param("answer"), mark});
            answerDates.computeIfAbsent(req.param("uid"), k -> new HashMap<>())
                    .put(examId, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        }
        return Replies.ok(mark);
    }

    private static Set<String> keys(String answer) {
        Set<String> keys = new HashSet<>();
        for (String k : Arrays.asList(answer.replace(" ", "").toUpperCase().split(","))) {
            if (!k.isEmpty()) {
                keys.add(k);
            }
        }
        return keys;
    }

    /** A record's questions with the user's answers and marks (record id "rec-" + examId). */
    private synchronized MockResponse recordQuestions(Req req) {
        String examId = req.param("recordId").replaceFirst("^rec-", "");
        Map<String, String[]> given = answersOf(req.param("uid")).get(examId);
        if (given == null) {
            throw new Replies.Fail("练习记录不存在");
        }
        JsonArray list = questionsOf(examId);
        for (JsonElement q : list) {
            String[] a = given.get(str(q, "id"));
            if (a != null) {
                q.getAsJsonObject().addProperty("memberAnswer", a[0]);
                q.getAsJsonObject().addProperty("isCorrect", a[1]);
            }
        }
        return Replies.ok(list);
    }

    /** The user's records of one subject (courseId), latest practice first, one page. */
    private synchronized MockResponse recordList(Req req) {
        List<Object> records = new ArrayList<>();
        Map<String, String> dates = answerDates.getOrDefault(req.param("uid"), new HashMap<>());
        for (Map.Entry<String, Map<String, String[]>> exam : answersOf(req.param("uid")).entrySet()) {
            String[] info = exams.get(exam.getKey());
            if (!info[0].equals(req.param("courseId"))) {
                continue;
            }
            int right = 0, wrong = 0;
            for (String[] a : exam.getValue().values()) {
                right += "1".equals(a[1]) ? 1 : 0;
                wrong += "2".equals(a[1]) ? 1 : 0;
            }
            int total = 0;
            for (JsonElement q : questionsOf(exam.getKey())) {
                total += "0".equals(str(q, "levelId")) ? 1 : 0;
            }
            Map<String, Object> record = new LinkedHashMap<>();
            record.put("id", "rec-" + exam.getKey());
            record.put("examId", exam.getKey());
            record.put("memberId", req.param("uid"));
            record.put("course", info[0]);
            record.put("bookName", info[1]);
            record.put("chapterName", info[2]);
            record.put("sectionName", info[3]);
            record.put("questionNum", total);
            record.put("trueNum", right);
            record.put("falseNum", wrong);
            record.put("notNum", Math.max(0, total - exam.getValue().size()));
            record.put("submitDate", dates.get(exam.getKey()));
            records.add(0, record);
        }
        return Replies.ok(page(records, intParam(req, "pageNo", 1), intParam(req, "pageSize", 20)));
    }

    private Map<String, Map<String, String[]>> answersOf(String uid) {
        return answers.getOrDefault(uid, new LinkedHashMap<>());
    }

    // ---- helpers ----

    /** The app server's envelope, Base64 encoded as the practice tree callers expect. */
    private static MockResponse encoded(Object data) {
        String json = Replies.ok(data).getBody().readUtf8();
        return new MockResponse().setHeader("Content-Type", "text/plain; charset=utf-8")
                .setBody(Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8)));
    }

    private static JsonArray listOf(JsonObject map, String key) {
        JsonElement list = map.get(key);
        return list == null ? new JsonArray() : list.getAsJsonArray();
    }

    private static JsonArray listOrDefault(JsonObject map, String key) {
        return map.has(key) ? map.getAsJsonArray(key) : map.getAsJsonArray("default");
    }

    private static String str(JsonElement e, String name) {
        JsonElement v = e.getAsJsonObject().get(name);
        return v == null || v.isJsonNull() ? "" : v.getAsString();
    }

    private static int intParam(Req req, String name, int fallback) {
        try {
            return Integer.parseInt(req.param(name));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static Map<String, Object> page(List<?> all, int pageNo, int pageSize) {
        int from = Math.min(all.size(), Math.max(0, (pageNo - 1) * pageSize));
        Map<String, Object> page = new LinkedHashMap<>();
        page.put("count", all.size());
        page.put("pageNo", pageNo);
        page.put("pageSize", pageSize);
        page.put("list", new ArrayList<>(all.subList(from, Math.min(all.size(), from + pageSize))));
        return page;
    }
}
