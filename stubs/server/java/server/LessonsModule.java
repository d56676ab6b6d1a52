// Server replacement for the app's servers: micro-lessons (module "evideo": grade tree, subjects of a grade, courses,
// course detail) and the xkw catalogue (stages and grades, subjects of a stage, knowledge points and a point's
// chapters and videos, exam-preparation packs and their video groups) of the app server.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;

class LessonsModule implements Module {

    static final String EVIDEO = "api.example/appManage/app/evideo/u/";
    static final String XKW = "api.example/appManage/app/xkw/u/";

    private final JsonObject evideo = Replies.data("lessons_evideo.json").getAsJsonObject();
    private final JsonObject xkw = Replies.data("lessons_xkw.json").getAsJsonObject();

    LessonsModule(Users users) {
    }

    @Override
    public void register(Router router) {
        router.add(EVIDEO + "treeCourseCategory", req -> Replies.ok(evideo.get("tree")));
        router.add(EVIDEO + "listCourseCategory", this::courseCategory);
        router.add(EVIDEO + "listCourseList", this::courseList);
        router.add(EVIDEO + "courseDetail", this::courseDetail);
        router.add(XKW + "stageList", req -> Replies.ok(xkw.get("stageList")));
        router.add(XKW + "courseList", req -> Replies.ok(listOf(xkw.getAsJsonObject("courseList"), req.param("stageId"))));
        router.add(XKW + "kpointList", this::kpointList);
        router.add(XKW + "kpointById", this::kpointById);
        router.add(XKW + "specialList", req -> Replies.ok(listOf(xkw.getAsJsonObject("specials"),
                req.param("stageId") + "-" + req.param("subjectId"))));
        router.add(XKW + "specialNodeVideos", req -> Replies.ok(listOf(xkw.getAsJsonObject("groups"), req.param("specialId"))));
    }

    private static JsonArray listOf(JsonObject map, String key) {
        JsonElement list = map.get(key);
        return list == null ? new JsonArray() : list.getAsJsonArray();
    }

    /** pid = a stage: its grades; pid = a grade: its subjects; else empty. */
    private MockResponse courseCategory(Req req) {
        String pid = req.param("pid");
        for (JsonElement stage : evideo.getAsJsonArray("tree")) {
            if (stage.getAsJsonObject().get("id").getAsString().equals(pid)) {
                return Replies.ok(stage.getAsJsonObject().get("child"));
            }
        }
        return Replies.ok(listOf(evideo.getAsJsonObject("subjects"), pid));
    }

    /** The courses of a subject (pid), whose name contains the name filter, one page (BasePage). */
    private MockResponse courseList(Req req) {
        String name = req.param("name");
        List<JsonElement> hits = new ArrayList<>();
        for (JsonElement course : listOf(evideo.getAsJsonObject("courses"), req.param("pid"))) {
            if (course.getAsJsonObject().get("name").getAsString().contains(name)) {
                hits.add(course);
            }
        }
        return Replies.ok(page(hits, intParam(req, "pageNo", 1), intParam(req, "pageSize", 20)));
    }

    /** A course (KcKsInfo): the course and one page of its lessons, as many as its "num". */
    private MockResponse courseDetail(Req req) {
        String id = req.param("id");
        for (Map.Entry<String, JsonElement> subject : evideo.getAsJsonObject("courses").entrySet()) {
            for (JsonElement e : subject.getValue().getAsJsonArray()) {
                JsonObject course = e.getAsJsonObject();
                if (!course.get("id").getAsString().equals(id)) {
                    continue;
                }
                List<JsonElement> lessons = new ArrayList<>();
                int num = Integer.parseInt(course.get("num").getAsString());
                for (int i = 1; i <= num; i++) {
                    JsonObject lesson = new JsonObject();
                    lesson.addProperty("id", id + "-" + i);
                    lesson.addProperty("name", "第" + i + "课时 " + course.get("name").getAsString().replaceFirst("^.*：", ""));
                    lessons.add(lesson);
                }
                Map<String, Object> detail = new LinkedHashMap<>();
                detail.put("course", course);
                detail.put("classHourList", page(lessons, intParam(req, "pageNo", 1), intParam(req, "pageSize", 20)));
                return Replies.ok(detail);
            }
        }
        throw new Replies.Fail("课程不存在");
    }

    private JsonObject kpoint(String id) {
        for (Map.Entry<String, JsonElement> course : xkw.getAsJsonObject("kpoints").entrySet()) {
            for (JsonElement e : course.getValue().getAsJsonArray()) {
                if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                    return e.getAsJsonObject();
                }
            }
        }
        throw new Replies.Fail("知识点不存在");
    }

    /** The knowledge points (id, name) of a subject of a stage (courseId). */
    private MockResponse kpointList(Req req) {
        JsonArray list = new JsonArray();
        for (JsonElement e : listOf(xkw.getAsJsonObject("kpoints"), req.param("courseId"))) {
            JsonObject point = new JsonObject();
            point.add("id", e.getAsJsonObject().get("id"));
            point.add("name", e.getAsJsonObject().get("name"));
            list.add(point);
        }
        return Replies.ok(list);
    }

    /** A point's videos (XkwZsdDesInfo). */
    private MockResponse kpointById(Req req) {
        JsonObject point = kpoint(req.param("kpointId"));
        Map<String, Object> des = new LinkedHashMap<>();
        des.put("videos", point.get("videos"));
        return Replies.ok(des);
    }

    private static int intParam(Req req, String name, int byDefault) {
        try {
            return Integer.parseInt(req.param(name));
        } catch (NumberFormatException e) {
            return byDefault;
        }
    }

    /** BasePage: count, pageNo, pageSize, firstResult, maxResults, list. */
    static Map<String, Object> page(List<JsonElement> all, int pageNo, int pageSize) {
        int from = Math.min(all.size(), Math.max(0, (pageNo - 1) * pageSize));
        int to = Math.min(all.size(), from + pageSize);
        Map<String, Object> page = new LinkedHashMap<>();
        page.put("count", all.size());
        page.put("pageNo", pageNo);
        page.put("pageSize", pageSize);
        page.put("firstResult", from);
        page.put("maxResults", pageSize);
        page.put("list", new ArrayList<>(all.subList(from, to)));
        return page;
    }
}
