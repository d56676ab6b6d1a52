// Server replacement for the app's servers: module "poetry" of the app server (types, dynasties, poets, forms, poems,
// poem and poet detail, favourites), answered from poetry_data.json; favourites are kept in memory per user.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okio.Buffer;

import okhttp3.mockwebserver.MockResponse;

class PoetryModule implements Module {

    static final String PREFIX = "api.example/appManage/app/poetry/u/";
    static final String VOICE = "media.example/poetry/voice/";

    private final Users users;
    private final JsonObject data;
    private final Map<String, JsonObject> authors = new LinkedHashMap<>();
    private final Map<String, JsonObject> poems = new LinkedHashMap<>();
    private final Map<String, String> chaodaiNames = new HashMap<>();
    /** uid -> collected poem ids, oldest first. */
    private final Map<String, Set<String>> collects = new HashMap<>();

    PoetryModule(Users users) {
        this.users = users;
        data = Replies.data("poetry_data.json").getAsJsonObject();
        for (JsonElement e : data.getAsJsonArray("chaodai")) {
            chaodaiNames.put(str(e.getAsJsonObject(), "id"), str(e.getAsJsonObject(), "name"));
        }
        for (JsonElement e : data.getAsJsonArray("authors")) {
            authors.put(str(e.getAsJsonObject(), "id"), e.getAsJsonObject());
        }
        for (JsonElement e : data.getAsJsonArray("poems")) {
            poems.put(str(e.getAsJsonObject(), "id"), e.getAsJsonObject());
        }
    }

    @Override
    public void register(Router router) {
        router.add(PREFIX + "typeList", req -> {
            List<Object> list = new ArrayList<>();
            int sort = 0;
            for (JsonElement e : data.getAsJsonArray("types")) {
                list.add(type(e.getAsJsonObject(), "0", ++sort, false));
            }
            return Replies.ok(list);
        });
        router.add(PREFIX + "typeContentList", req -> {
            JsonObject type = findType(req.param("typeId"));
            List<Object> list = new ArrayList<>();
            if (type.has("child")) {
                int sort = 0;
                for (JsonElement e : type.getAsJsonArray("child")) {
                    list.add(type(e.getAsJsonObject(), str(type, "id"), ++sort, true));
                }
            } else {
                list.add(type(type, "0", 1, true));
            }
            return Replies.ok(list);
        });
        router.add(PREFIX + "chaodaiList", req -> Replies.ok(data.getAsJsonArray("chaodai")));
        // the pictures: type and form tiles show nothing else, so they carry the name
        for (JsonElement e : data.getAsJsonArray("types")) {
            for (String id : typeAndChildren(str(e.getAsJsonObject(), "id"))) {
                Pictures.add(router, "api.example/upload/poetry/type/" + id + ".png", str(findType(id), "name"), 200, 180);
            }
        }
        for (JsonElement e : data.getAsJsonArray("forms")) {
            Pictures.add(router, "api.example/" + str(e.getAsJsonObject(), "backgroundImg"), str(e.getAsJsonObject(), "name"), 340, 160);
        }
        for (String id : authors.keySet()) {
            Pictures.add(router, "api.example/upload/poetry/author/" + id + ".png", null, 120, 120);
        }
        router.add(PREFIX + "xingshiList", req -> {
            List<Object> list = new ArrayList<>();
            for (JsonElement e : data.getAsJsonArray("forms")) {
                JsonObject form = e.getAsJsonObject().deepCopy();
                form.addProperty("sourceUrl", "");
                list.add(form);
            }
            return Replies.ok(list);
        });
        router.add(PREFIX + "authorList", req -> {
            String chaodaiId = req.param("chaodaiId");
            String name = req.param("authorName");
            List<Object> list = new ArrayList<>();
            for (JsonObject a : authors.values()) {
                if ((chaodaiId.isEmpty() || chaodaiId.equals(str(a, "chaodaiId"))) && str(a, "authorName").contains(name)) {
                    list.add(author(a));
                }
            }
            return Replies.ok(page(list, req, "authors"));
        });
        router.add(PREFIX + "contentList", req -> {
            String title = req.param("title");
            String authorId = req.param("authorId");
            String chaodaiId = req.param("chaodaiId");
            Set<String> typeIds = typeAndChildren(req.param("typeId"));
            String xingshiId = req.param("xingshiId");
            List<Object> list = new ArrayList<>();
            for (JsonObject p : poems.values()) {
                boolean match = (title.isEmpty() || str(p, "title").contains(title) || str(p, "content").contains(title))
                        && (authorId.isEmpty() || authorId.equals(str(p, "authorId")))
                        && (chaodaiId.isEmpty() || chaodaiId.equals(str(authors.get(str(p, "authorId")), "chaodaiId")))
                        && (typeIds.isEmpty() || hasAny(p.getAsJsonArray("typeIds"), typeIds))
                        && (xingshiId.isEmpty() || xingshiId.equals(str(p, "xingshiId")));
                if (match) {
                    list.add(poem(p, ""));
                }
            }
            return Replies.ok(page(list, req, "poems"));
        });
        router.add(PREFIX + "contentInfo", req -> {
            JsonObject p = poems.get(req.param("id"));
            if (p == null) {
                throw new Replies.Fail("诗词不存在");
            }
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("content", poem(p, req.param("uid")));
            info.put("author", author(authors.get(str(p, "authorId"))));
            List<Object> intros = new ArrayList<>();
            List<Object> keyed = new ArrayList<>();
            if (p.has("appreciate")) {
                intros.add(intro(p, "appreciate", "赏析", ""));
            }
            if (p.has("yi")) {
                keyed.add(intro(p, "yi", "译文", "yi"));
            }
            if (p.has("zhu")) {
                keyed.add(intro(p, "zhu", "注释", "zhu"));
            }
            if (p.has("yi") && p.has("zhu")) {
                Map<String, Object> both = intro(p, "yi", "译文及注释", "yizhu");
                both.put("intro", str(p, "yi") + "<br><br>" + str(p, "zhu"));
                keyed.add(both);
            }
            info.put("introList", intros);
            info.put("introKeyList", keyed);
            return Replies.ok(info);
        });
        router.add(PREFIX + "authorIntroList", req -> {
            JsonObject a = authors.get(req.param("authorId"));
            if (a == null) {
                throw new Replies.Fail("诗人不存在");
            }
            List<Object> list = new ArrayList<>();
            Map<String, Object> life = appreciate(str(a, "id") + "-life", "人物生平", str(a, "life"));
            life.put("voice", voiceUrl(a, str(a, "id")));
            list.add(life);
            StringBuilder works = new StringBuilder();
            for (JsonObject p : poems.values()) {
                if (str(a, "id").equals(str(p, "authorId"))) {
                    works.append(works.length() == 0 ? "" : "、").append("《").append(str(p, "title")).append("》");
                }
            }
            list.add(appreciate(str(a, "id") + "-works", "代表作品", works.toString()));
            return Replies.ok(list);
        });
        router.add(PREFIX + "collect", req -> {
            Users.User user = users.require(req.param("uid"));
            String id = req.param("contentId");
            if (!poems.containsKey(id)) {
                throw new Replies.Fail("诗词不存在");
            }
            synchronized (this) {
                Set<String> set = collects.computeIfAbsent(user.uid, k -> new LinkedHashSet<>());
                if (set.remove(id)) {
                    return done("已取消收藏");
                }
                set.add(id);
                return done("收藏成功");
            }
        });
        router.add(PREFIX + "collectList", req -> {
            Users.User user = users.require(req.param("uid"));
            List<String> ids;
            synchronized (this) {
                ids = new ArrayList<>(collects.getOrDefault(user.uid, Collections.emptySet()));
            }
            Collections.reverse(ids);
            List<Object> list = new ArrayList<>();
            for (String id : ids) {
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("id", user.uid + "-" + id);
                item.put("contentId", id);
                item.put("contentTitle", str(poems.get(id), "title"));
                item.put("authorName", str(authors.get(str(poems.get(id), "authorId")), "authorName"));
                list.add(item);
            }
            return Replies.ok(page(list, req, "collects"));
        });
        for (JsonObject p : poems.values()) {
            if (p.has("voice")) {
                router.add(VOICE + str(p, "id") + ".wav", req -> wav());
            }
        }
        for (JsonObject a : authors.values()) {
            if (a.has("voice")) {
                router.add(VOICE + str(a, "id") + ".wav", req -> wav());
            }
        }
    }

    /** Success with a message for the app to show. */
    private static MockResponse done(String message) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("success", true);
        m.put("statusCode", 1);
        m.put("message", message);
        m.put("data", null);
        return Replies.json(m);
    }

    private static String str(JsonObject o, String name) {
        return o != null && o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : "";
    }

    private static boolean hasAny(JsonArray values, Set<String> wanted) {
        for (JsonElement e : values) {
            if (wanted.contains(e.getAsString())) {
                return true;
            }
        }
        return false;
    }

    private JsonObject findType(String id) {
        for (JsonElement e : data.getAsJsonArray("types")) {
            JsonObject t = e.getAsJsonObject();
            if (str(t, "id").equals(id)) {
                return t;
            }
            if (t.has("child")) {
                for (JsonElement c : t.getAsJsonArray("child")) {
                    if (str(c.getAsJsonObject(), "id").equals(id)) {
                        return c.getAsJsonObject();
                    }
                }
            }
        }
        throw new Replies.Fail("诗词类型不存在");
    }

    /** The type id and its children's ids; empty for "". */
    private Set<String> typeAndChildren(String id) {
        Set<String> ids = new LinkedHashSet<>();
        if (id.isEmpty()) {
            return ids;
        }
        JsonObject type = findType(id);
        ids.add(id);
        if (type.has("child")) {
            for (JsonElement c : type.getAsJsonArray("child")) {
                ids.add(str(c.getAsJsonObject(), "id"));
            }
        }
        return ids;
    }

    /** A type as the app reads it (PoetryTypeBean); its poems only when withContent. */
    private Map<String, Object> type(JsonObject t, String pId, int sort, boolean withContent) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", str(t, "id"));
        m.put("name", str(t, "name"));
        m.put("pId", pId);
        m.put("parentId", pId);
        m.put("parentIds", "0".equals(pId) ? "0," : "0," + pId + ",");
        m.put("level", "0".equals(pId) ? 1 : 2);
        m.put("sort", sort);
        m.put("sourceUrl", "");
        m.put("isAppShow", "1");
        m.put("backgroundImg", "upload/poetry/type/" + str(t, "id") + ".png");
        List<Object> child = new ArrayList<>();
        if (t.has("child")) {
            int s = 0;
            for (JsonElement c : t.getAsJsonArray("child")) {
                child.add(type(c.getAsJsonObject(), str(t, "id"), ++s, false));
            }
        }
        m.put("child", child);
        List<Object> content = new ArrayList<>();
        if (withContent) {
            for (JsonObject p : poems.values()) {
                if (hasAny(p.getAsJsonArray("typeIds"), Collections.singleton(str(t, "id")))) {
                    content.add(poem(p, ""));
                }
            }
        }
        m.put("contentList", content);
        return m;
    }

    /** A poet as the app reads it (PoetBean). */
    private Map<String, Object> author(JsonObject a) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", str(a, "id"));
        m.put("authorName", str(a, "authorName"));
        m.put("heandImg", "upload/poetry/author/" + str(a, "id") + ".png");
        m.put("intro", str(a, "intro"));
        int works = 0;
        for (JsonObject p : poems.values()) {
            if (str(a, "id").equals(str(p, "authorId"))) {
                works++;
            }
        }
        m.put("shiwenNum", works);
        m.put("sourceUrl", "");
        m.put("shiwenUrl", "");
        m.put("mingjuNum", 0);
        m.put("mingjuUrl", "");
        m.put("voice", voiceUrl(a, str(a, "id")));
        return m;
    }

    /** A poem as the app reads it (PoetryBean); isLike for the user uid. */
    private Map<String, Object> poem(JsonObject p, String uid) {
        JsonObject a = authors.get(str(p, "authorId"));
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", str(p, "id"));
        m.put("title", str(p, "title"));
        m.put("content", str(p, "content"));
        m.put("authorName", str(a, "authorName"));
        m.put("chaodai", chaodaiNames.get(str(a, "chaodaiId")));
        m.put("voice", voiceUrl(p, str(p, "id")));
        boolean liked;
        synchronized (this) {
            liked = collects.getOrDefault(uid, Collections.emptySet()).contains(str(p, "id"));
        }
        m.put("isLike", liked ? 1 : 0);
        return m;
    }

    private Map<String, Object> intro(JsonObject p, String field, String title, String key) {
        Map<String, Object> m = appreciate(str(p, "id") + "-" + field, title, str(p, field));
        m.put("contentId", str(p, "id"));
        m.put("contentTitle", str(p, "title"));
        m.put("introKey", key);
        return m;
    }

    /** An appreciation row as the app reads it (PoetryAppreciateBean). */
    private static Map<String, Object> appreciate(String id, String title, String intro) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", id);
        m.put("contentId", "");
        m.put("contentTitle", "");
        m.put("title", title);
        m.put("intro", intro);
        m.put("introKey", "");
        m.put("introSource", "参考资料：古诗文注释选编");
        m.put("voice", "");
        m.put("createDate", "2024-03-01 10:00:00");
        m.put("updateDate", "2024-03-01 10:00:00");
        return m;
    }

    /** Voice files are served here, on the host media.example of this server. */
    private static String voiceUrl(JsonObject o, String id) {
        return o.has("voice") ? AppServer.here(VOICE + id + ".wav") : "";
    }

    /** The request's page (pageNo from 1) of list, in the app's page shape (BasePage). */
    private Map<String, Object> page(List<Object> list, Req req, String sizeKey) {
        int size = data.getAsJsonObject("pageSizes").get(sizeKey).getAsInt();
        int pageNo;
        try {
            pageNo = Math.max(1, Integer.parseInt(req.param("pageNo")));
        } catch (NumberFormatException e) {
            pageNo = 1;
        }
        int from = Math.min(list.size(), (pageNo - 1) * size);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("count", list.size());
        m.put("pageNo", pageNo);
        m.put("pageSize", size);
        m.put("firstResult", from);
        m.put("maxResults", size);
        m.put("list", list.subList(from, Math.min(list.size(), from + size)));
        return m;
    }

    /** One second of silence, 8 kHz 8-bit mono WAV. */
    private static MockResponse wav() {
        int samples = 8000;
        Buffer b = new Buffer();
        b.writeUtf8("RIFF").writeIntLe(36 + samples).writeUtf8("WAVE");
        b.writeUtf8("fmt ").writeIntLe(16).writeShortLe(1).writeShortLe(1).writeIntLe(8000).writeIntLe(8000)
                .writeShortLe(1).writeShortLe(8);
        b.writeUtf8("data").writeIntLe(samples);
        for (int i = 0; i < samples; i++) {
            b.writeByte(128);
        }
        return new MockResponse().setHeader("Content-Type", "audio/wav").setBody(b);
    }
}
