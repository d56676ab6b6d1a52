// Server replacement for the app's servers: start and home (remote switches, device activation), the course service
// (grades, textbooks, catalogues, play URLs; signed requests), play authorisation, textbook favourites, the study
// record and favourite courses, and the play URLs of the xkw videos and of the micro-lessons (a played lesson puts its
// course into the user's study record of the day).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.mockwebserver.MockResponse;

class HomeModule implements Module {

    static final String APP = "api.example/appManage/app/";
    static final String COURSE = "www.gankao.com/api/service/";

    private final Users users;
    private final JsonObject data = Replies.data("home_course.json").getAsJsonObject();
    /** The course service's key secret: the "gankao_key" the app config hands out. */
    private final String keySecret = Replies.data("ai_config.json").getAsJsonObject().getAsJsonObject("keys")
            .getAsJsonArray("gankao_key").get(0).getAsJsonObject().get("keySecret").getAsString();
    /** The micro-lesson courses (lessons_evideo.json) by id, as the study record and favourites show them. */
    private final Map<String, JsonObject> evideoCourses = new HashMap<>();
    /** uid -> textbook ids kept as favourites, in the order added. */
    private final Map<String, List<String>> gkbookFavorites = new HashMap<>();
    /** uid -> collection entries (tag, category, type, course): tag 1 study record (category = date), 2 favourite. */
    private final Map<String, List<Map<String, Object>>> collections = new HashMap<>();
    /** Devices activated (advActivate), in order. */
    private final List<Map<String, String>> activations = new ArrayList<>();

    HomeModule(Users users) {
        this.users = users;
        for (Map.Entry<String, JsonElement> subject : Replies.data("lessons_evideo.json").getAsJsonObject()
                .getAsJsonObject("courses").entrySet()) {
            for (JsonElement course : subject.getValue().getAsJsonArray()) {
                evideoCourses.put(course.getAsJsonObject().get("id").getAsString(), course.getAsJsonObject());
            }
        }
    }

    @Override
    public void register(Router router) {
        router.add(APP + "config/u/isShow", req -> {
            JsonElement on = data.getAsJsonObject("switches").get(req.param("key"));
            return Replies.ok(on != null && on.getAsBoolean());
        });
        router.add(APP + "adv/u/advActivate", req -> {
            synchronized (this) {
                activations.add(new LinkedHashMap<>(req.params));
            }
            return Replies.ok(null);
        });
        router.add(COURSE + "criteria/list", req -> signed(req, this::criteria));
        router.add(COURSE + "course/showCourses", req -> signed(req, this::showCourses));
        router.add(COURSE + "course/detail", req -> signed(req, r -> detail(r.param("course_id"))));
        router.add(COURSE + "video/resource", req -> signed(req, this::videoResource));
        router.add(APP + "gankao/userAuthorization", this::userAuthorization);
        router.add(APP + "gkbook/u/favoriteStatus", req -> Replies.ok(favorites(req.param("uid")).contains(req.param("bookId"))));
        router.add(APP + "gkbook/u/toggleFavorite", this::toggleFavorite);
        router.add(APP + "gkbook/u/favoriteList", this::favoriteList);
        router.add(APP + "collection/u/listCollection", this::listCollection);
        router.add(APP + "collection/u/favoriteStatus", req -> {
            users.require(req.param("uid"));
            synchronized (this) {
                return Replies.ok(entry(req.param("uid"), "2", "", req.param("id")) != null);
            }
        });
        router.add(APP + "collection/u/toggleFavorite", this::toggleCourseFavorite);
        router.add(APP + "evideo/u/videoPlayUrl", req -> {
            users.require(req.param("uid"));
            if (!req.param("id").startsWith(req.param("courseId") + "-")) {
                throw new Replies.Fail("课时不存在");
            }
            addCollection(req.param("uid"), "1", req.param("courseId"));
            return Replies.ok(String.format(data.get("evideoMediaUrl").getAsString(), req.param("id")));
        });
        router.add(APP + "xkw/u/videoPlayUrl", req -> {
            users.require(req.param("uid"));
            return Replies.ok(String.format(data.get("xkwMediaUrl").getAsString(), req.param("videoId")));
        });
        // the textbook covers, on this server: the app loads them as they come
        for (JsonElement g : data.getAsJsonArray("grades")) {
            for (JsonElement s : g.getAsJsonObject().getAsJsonArray("subjects")) {
                for (JsonObject c : textbooks(g.getAsJsonObject().get("id").getAsString(), s.getAsString())) {
                    Pictures.add(router, String.format(data.get("coverRoute").getAsString(), c.get("id").getAsString()), null, 500, 324);
                }
            }
        }
    }

    // ---------------------------------------------------------------- course service

    interface CourseHandler {
        Object handle(Req req);
    }

    /** Course service: answers only a request whose sign matches its other fields and the key secret. */
    private MockResponse signed(Req req, CourseHandler handler) {
        Map<String, String> fields = new TreeMap<>(req.params);
        String sign = fields.remove("sign");
        StringBuilder s = new StringBuilder();
        for (Map.Entry<String, String> e : fields.entrySet()) {
            s.append(e.getKey()).append('=').append(e.getValue()).append('&');
        }
        s.append("key=").append(keySecret);
        if (sign == null || !sign.equals(md5(s.toString()))) {
            return courseFail(40001, "签名错误");
        }
        try {
            return Replies.course(handler.handle(req));
        } catch (Replies.Fail f) {
            return courseFail(f.statusCode, f.getMessage());
        }
    }

    private static MockResponse courseFail(int code, String msg) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("status", code);
        m.put("tokenOK", "NO");
        m.put("msg", msg);
        m.put("data", null);
        return Replies.json(m);
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private String subjectName(String id) {
        return data.getAsJsonObject("subjects").get(id).getAsString();
    }

    private JsonObject grade(String id) {
        for (JsonElement g : data.getAsJsonArray("grades")) {
            if (g.getAsJsonObject().get("id").getAsString().equals(id)) {
                return g.getAsJsonObject();
            }
        }
        throw new Replies.Fail(40004, "年级不存在");
    }

    /** Grades with their subjects (GradesModel), and the course types. */
    private Object criteria(Req req) {
        JsonArray grades = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("grades")) {
            JsonObject g = e.getAsJsonObject();
            JsonObject grade = new JsonObject();
            grade.addProperty("id", g.get("id").getAsString());
            grade.addProperty("name", g.get("name").getAsString());
            grade.addProperty("pId", g.get("pId").getAsString());
            JsonArray subjects = new JsonArray();
            for (JsonElement s : g.getAsJsonArray("subjects")) {
                JsonObject subject = new JsonObject();
                subject.addProperty("id", s.getAsString());
                subject.addProperty("name", subjectName(s.getAsString()));
                subject.addProperty("pId", g.get("id").getAsString());
                subjects.add(subject);
            }
            grade.add("subjects", subjects);
            grades.add(grade);
        }
        JsonObject result = new JsonObject();
        result.add("grades", grades);
        result.add("courseTypes", data.get("courseTypes"));
        return result;
    }

    /** The textbooks of a grade and subject: one per version guide and volume (CoursesModel). */
    private List<JsonObject> textbooks(String gradeId, String subjectId) {
        JsonObject grade = grade(gradeId);
        boolean hasSubject = false;
        for (JsonElement s : grade.getAsJsonArray("subjects")) {
            hasSubject |= s.getAsString().equals(subjectId);
        }
        List<JsonObject> list = new ArrayList<>();
        if (!hasSubject) {
            return list;
        }
        for (JsonElement guide : data.getAsJsonArray("guides")) {
            String guideId = guide.getAsJsonObject().get("id").getAsString();
            int volume = 0;
            for (JsonElement v : data.getAsJsonArray("volumes")) {
                String id = gradeId + "-" + subjectId + "-" + guideId + "-" + (++volume);
                JsonObject c = new JsonObject();
                c.addProperty("id", id);
                c.addProperty("name", guide.getAsJsonObject().get("name").getAsString() + subjectName(subjectId)
                        + grade.get("name").getAsString() + v.getAsString());
                c.addProperty("grade_id", gradeId);
                c.addProperty("subject_id", subjectId);
                c.addProperty("parent_cateId", guideId);
                c.addProperty("cateId", guideId);
                c.addProperty("cateName", guide.getAsJsonObject().get("name").getAsString());
                c.addProperty("title_pic", AppServer.here(String.format(data.get("coverRoute").getAsString(), id)));
                c.addProperty("version_pic_org", "");
                list.add(c);
            }
        }
        return list;
    }

    /** One page (page 1-based, take_number a page) of the textbooks, with the guides they belong to. */
    private Object showCourses(Req req) {
        List<JsonObject> all = textbooks(req.param("grade_id"), req.param("subject_id"));
        int size = req.param("take_number").matches("\\d+") ? Math.max(1, Integer.parseInt(req.param("take_number"))) : 20;
        int page = req.param("page").matches("\\d+") ? Math.max(1, Integer.parseInt(req.param("page"))) : 1;
        JsonArray courses = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) {
            courses.add(all.get(i));
        }
        JsonObject pageInfo = new JsonObject();
        pageInfo.addProperty("total", all.size());
        pageInfo.addProperty("page", page);
        JsonObject result = new JsonObject();
        result.add("guide", all.isEmpty() ? new JsonArray() : data.get("guides"));
        result.add("courses", courses);
        result.add("page", pageInfo);
        return result;
    }

    /** A textbook's header and catalogue (CourseDetailModel); the first section of the first unit is free. */
    private JsonObject detail(String courseId) {
        String[] parts = courseId.split("-");
        if (parts.length != 4) {
            throw new Replies.Fail(40004, "课程不存在");
        }
        JsonObject course = null;
        for (JsonObject c : textbooks(parts[0], parts[1])) {
            if (c.get("id").getAsString().equals(courseId)) {
                course = c;
            }
        }
        if (course == null) {
            throw new Replies.Fail(40004, "课程不存在");
        }
        JsonObject grade = grade(parts[0]);
        JsonObject d = new JsonObject();
        d.addProperty("courseId", courseId);
        d.addProperty("courseName", course.get("name").getAsString());
        d.addProperty("cateId", course.get("cateId").getAsString());
        d.addProperty("cateName", course.get("cateName").getAsString());
        d.addProperty("grade_id", parts[0]);
        d.addProperty("gradeName", grade.get("name").getAsString());
        d.addProperty("subject_id", parts[1]);
        d.addProperty("subjectName", subjectName(parts[1]));
        d.addProperty("parentCateId", grade.get("pId").getAsString());
        d.addProperty("parentCateName", data.getAsJsonObject("stages").get(grade.get("pId").getAsString()).getAsString());
        d.addProperty("version_pic", course.get("title_pic").getAsString());
        d.addProperty("description", data.get("description").getAsString());
        JsonArray lessons = new JsonArray();
        int u = 0;
        for (JsonElement e : data.getAsJsonArray("units")) {
            String unitId = courseId + "-u" + (++u);
            JsonObject unit = new JsonObject();
            unit.addProperty("id", unitId);
            unit.addProperty("name", e.getAsJsonObject().get("name").getAsString());
            JsonArray sections = new JsonArray();
            int n = 0;
            for (JsonElement name : e.getAsJsonObject().getAsJsonArray("sections")) {
                String sectionId = unitId + "-s" + (++n);
                JsonObject s = new JsonObject();
                s.addProperty("id", sectionId);
                s.addProperty("name", name.getAsString());
                s.addProperty("lesson_id", unitId);
                s.addProperty("video_id", "v" + sectionId);
                s.addProperty("cover_img", course.get("title_pic").getAsString());
                s.addProperty("free", u == 1 && n == 1 ? "1" : "0");
                sections.add(s);
            }
            unit.add("section", sections);
            lessons.add(unit);
        }
        d.add("lessons", lessons);
        return d;
    }

    /** The section of the course, or Fail. */
    private JsonObject section(String courseId, String sectionId) {
        for (JsonElement unit : detail(courseId).getAsJsonArray("lessons")) {
            for (JsonElement s : unit.getAsJsonObject().getAsJsonArray("section")) {
                if (s.getAsJsonObject().get("id").getAsString().equals(sectionId)) {
                    return s.getAsJsonObject();
                }
            }
        }
        throw new Replies.Fail(40004, "课时不存在");
    }

    /** The section's URL only for a free section or a VIP user. */
    private String playUrl(Users.User user, String courseId, String sectionId) {
        boolean free = "1".equals(section(courseId, sectionId).get("free").getAsString());
        return free || user.isVip ? String.format(data.get("mediaUrl").getAsString(), sectionId) : "";
    }

    private Object videoResource(Req req) {
        Users.User user = users.find(req.param("uid"));
        if (user == null) {
            throw new Replies.Fail(40002, "请先登录");
        }
        String url = playUrl(user, req.param("course_id"), req.param("section_id"));
        if (url.isEmpty()) {
            throw new Replies.Fail(40003, "该视频为会员专享");
        }
        JsonObject r = new JsonObject();
        r.addProperty("v2_mediaUrl", url);
        return r;
    }

    // ---------------------------------------------------------------- app server

    /** The logged-in user may play the section when it is free or the user is VIP (UserAuthorizationModel). */
    private MockResponse userAuthorization(Req req) {
        Users.User user = users.require(req.param("uid"));
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("isVip", user.isVip);
        r.put("uid", user.uid);
        r.put("playUrl", playUrl(user, req.param("course_id"), req.param("section_id")));
        return Replies.ok(r);
    }

    private synchronized List<String> favorites(String uid) {
        users.require(uid);
        return gkbookFavorites.computeIfAbsent(uid, k -> new ArrayList<>());
    }

    private MockResponse toggleFavorite(Req req) {
        String bookId = req.param("bookId");
        detail(bookId);
        List<String> list = favorites(req.param("uid"));
        synchronized (this) {
            if (!list.remove(bookId)) {
                list.add(0, bookId);
                return Replies.ok(true);
            }
        }
        return Replies.ok(false);
    }

    private static Map<String, Object> page(List<?> all, Req req) {
        int size = req.param("pageSize").matches("\\d+") ? Math.max(1, Integer.parseInt(req.param("pageSize"))) : 20;
        int pageNo = req.param("pageNo").matches("\\d+") ? Math.max(1, Integer.parseInt(req.param("pageNo"))) : 1;
        List<Object> list = new ArrayList<>();
        for (int i = (pageNo - 1) * size; i < Math.min(all.size(), pageNo * size); i++) {
            list.add(all.get(i));
        }
        Map<String, Object> page = new LinkedHashMap<>();
        page.put("count", all.size());
        page.put("pageNo", pageNo);
        page.put("pageSize", size);
        page.put("list", list);
        return page;
    }

    /** The favourite textbooks as GkFavoriteBookModel. */
    private MockResponse favoriteList(Req req) {
        List<Map<String, Object>> books = new ArrayList<>();
        for (String id : new ArrayList<>(favorites(req.param("uid")))) {
            JsonObject d = detail(id);
            Map<String, Object> b = new LinkedHashMap<>();
            b.put("bookId", id);
            b.put("bookName", d.get("courseName").getAsString());
            b.put("gradeName", d.get("gradeName").getAsString());
            b.put("subjectName", d.get("subjectName").getAsString());
            b.put("versionPicOrg", "");
            b.put("titlePic", d.get("version_pic").getAsString());
            books.add(b);
        }
        return Replies.ok(page(books, req));
    }

    /** The user's courses (KbInfo) of one tag and type; for the study record (tag 1) only those of the date. */
    private MockResponse listCollection(Req req) {
        users.require(req.param("uid"));
        List<Object> hits = new ArrayList<>();
        synchronized (this) {
            for (Map<String, Object> e : collections.getOrDefault(req.param("uid"), new ArrayList<>())) {
                if (e.get("tag").equals(req.param("tag")) && e.get("type").equals(req.param("type"))
                        && (req.param("category").isEmpty() || e.get("category").equals(req.param("category")))) {
                    hits.add(e.get("course"));
                }
            }
        }
        return Replies.ok(page(hits, req));
    }

    /** Adds the micro-lesson course to the user's favourites, or removes it; answers the new state. */
    private synchronized MockResponse toggleCourseFavorite(Req req) {
        users.require(req.param("uid"));
        Map<String, Object> e = entry(req.param("uid"), "2", "", req.param("id"));
        if (e != null) {
            collections.get(req.param("uid")).remove(e);
            return Replies.ok(false);
        }
        addCollection(req.param("uid"), "2", req.param("id"));
        return Replies.ok(true);
    }

    /** The user's entry of the course with the tag and category, or null. */
    private Map<String, Object> entry(String uid, String tag, String category, String courseId) {
        for (Map<String, Object> e : collections.getOrDefault(uid, new ArrayList<>())) {
            if (e.get("tag").equals(tag) && e.get("category").equals(category)
                    && ((JsonObject) e.get("course")).get("id").getAsString().equals(courseId)) {
                return e;
            }
        }
        return null;
    }

    /** Adds a micro-lesson course to the user's study record of today (tag 1) or favourites (tag 2), once per day: a
     * course already there moves to the front. */
    private synchronized void addCollection(String uid, String tag, String courseId) {
        JsonObject course = evideoCourses.get(courseId);
        if (course == null) {
            throw new Replies.Fail("课程不存在");
        }
        Map<String, Object> e = new HashMap<>();
        e.put("tag", tag);
        e.put("type", "2");
        e.put("category", "1".equals(tag) ? new SimpleDateFormat("yyyy-MM-dd").format(new Date()) : "");
        e.put("course", course);
        List<Map<String, Object>> list = collections.computeIfAbsent(uid, k -> new ArrayList<>());
        list.remove(entry(uid, tag, (String) e.get("category"), courseId));
        list.add(0, e);
    }

    // ---------------------------------------------------------------- for tests

    synchronized List<String> gkbookFavorites(String uid) {
        return new ArrayList<>(gkbookFavorites.getOrDefault(uid, new ArrayList<>()));
    }

    synchronized List<Map<String, String>> activations() {
        return new ArrayList<>(activations);
    }
}
