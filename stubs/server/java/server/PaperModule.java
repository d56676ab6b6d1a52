// Server replacement for the app's servers: module "examdownload" of the app server (paper library, detail, page
// images, favourites, file URLs, search, my downloads) and the paper files and page images it names.
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import okio.Buffer;
import okhttp3.mockwebserver.MockResponse;

class PaperModule implements Module {

    static final String PREFIX = "api.example/appManage/app/examdownload/u/";
    /** The host that serves the files and page images. */
    static final String FILES = "api.papers.example/examdownload/";

    /** Papers in file order (paper fields as the app reads them: ExamPaperModel). */
    private final List<JsonObject> papers = new ArrayList<>();
    private final JsonObject filters;
    /** uid -> paper ids, in the order favourited. */
    private final Map<String, Set<String>> favourites = new HashMap<>();
    /** uid -> paper ids, the latest download first. */
    private final Map<String, List<String>> downloads = new HashMap<>();
    private final Users users;

    PaperModule(Users users) {
        this.users = users;
        for (JsonElement e : Replies.data("papers_papers.json").getAsJsonArray()) {
            JsonObject paper = e.getAsJsonObject();
            paper.addProperty("extension", "pdf");
            papers.add(paper);
        }
        filters = Replies.data("papers_filters.json").getAsJsonObject();
    }

    @Override
    public void register(Router router) {
        router.add(PREFIX + "filters", req -> Replies.ok(filterLists()));
        router.add(PREFIX + "regionList", req -> Replies.ok(regions(req.param("parentId"))));
        router.add(PREFIX + "paperList", this::paperList);
        router.add(PREFIX + "hotList", req -> Replies.ok(page(select(p -> true, "download"), req)));
        router.add(PREFIX + "search", req -> {
            String keyword = req.param("keyword");
            if (keyword.isEmpty()) {
                throw new Replies.Fail("请输入搜索内容");
            }
            return Replies.ok(page(select(p -> matches(p, keyword), "latest"), req));
        });
        router.add(PREFIX + "paperDetail", req -> {
            Map<String, Object> data = new LinkedHashMap<>();
            JsonObject paper = paper(req.param("id"));
            data.put("favorited", favouritesOf(req.param("uid")).contains(str(paper, "id")));
            data.put("paper", paper);
            return Replies.ok(data);
        });
        router.add(PREFIX + "paperImages", req -> Replies.ok(images(paper(req.param("id")))));
        router.add(PREFIX + "favoriteStatus", req -> {
            users.require(req.param("uid"));
            return Replies.ok(favouritesOf(req.param("uid")).contains(str(paper(req.param("id")), "id")));
        });
        router.add(PREFIX + "toggleFavorite", req -> {
            users.require(req.param("uid"));
            String id = str(paper(req.param("id")), "id");
            synchronized (this) {
                Set<String> set = favouritesOf(req.param("uid"));
                boolean favourite = !set.remove(id);
                if (favourite) {
                    set.add(id);
                }
                return Replies.ok(favourite);
            }
        });
        router.add(PREFIX + "favoriteList", req -> {
            users.require(req.param("uid"));
            return Replies.ok(page(byIds(new ArrayList<>(favouritesOf(req.param("uid")))), req));
        });
        router.add(PREFIX + "downloadUrl", req -> {
            users.require(req.param("uid"));
            JsonObject paper = paper(req.param("id"));
            String id = str(paper, "id");
            synchronized (this) {
                List<String> list = downloads.computeIfAbsent(req.param("uid"), k -> new ArrayList<>());
                list.remove(id);
                list.add(0, id);
                paper.addProperty("downloadCount", paper.get("downloadCount").getAsLong() + 1);
            }
            return Replies.ok("http://" + FILES + "file/" + id + ".pdf");
        });
        router.add(PREFIX + "myDownloads", req -> {
            users.require(req.param("uid"));
            List<String> ids;
            synchronized (this) {
                ids = new ArrayList<>(downloads.getOrDefault(req.param("uid"), new ArrayList<>()));
            }
            return Replies.ok(page(byIds(ids), req));
        });
        for (JsonObject paper : papers) {
            String id = str(paper, "id");
            router.add(FILES + "file/" + id + ".pdf", req -> file(paper));
            for (int n = 1; n <= paper.get("pageCount").getAsInt(); n++) {
                int page = n;
                router.add(FILES + "img/" + id + "/" + n + ".png", req -> pageImage(paper, page));
            }
        }
    }

    /** Provinces (level 1), subjects, paper types and grades, each with its number of papers. */
    private Map<String, Object> filterLists() {
        Map<String, Object> data = new LinkedHashMap<>();
        List<Map<String, Object>> provinces = new ArrayList<>();
        for (JsonElement e : filters.getAsJsonArray("provinces")) {
            JsonObject p = e.getAsJsonObject();
            provinces.add(region(str(p, "id"), str(p, "name"), 1, p.get("sortNo").getAsLong()));
        }
        data.put("provinceList", provinces);
        data.put("subjectList", counted("subjects", "subject"));
        data.put("paperTypeList", counted("paperTypes", "paperType"));
        data.put("gradeList", counted("grades", "grade"));
        return data;
    }

    private List<Map<String, Object>> counted(String list, String field) {
        List<Map<String, Object>> out = new ArrayList<>();
        int i = 1;
        for (JsonElement e : filters.getAsJsonArray(list)) {
            String name = e.getAsString();
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("id", field + i++);
            item.put(field, name);
            item.put("fileCount", select(p -> name.equals(str(p, field)), "latest").size());
            out.add(item);
        }
        return out;
    }

    /** The regions (level 2) of a province; none for an unknown id. */
    private List<Map<String, Object>> regions(String provinceId) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (JsonElement e : filters.getAsJsonArray("provinces")) {
            JsonObject p = e.getAsJsonObject();
            if (str(p, "id").equals(provinceId)) {
                int i = 1;
                for (JsonElement r : p.getAsJsonArray("regions")) {
                    out.add(region(provinceId + String.format("%02d", i), r.getAsString(), 2, i++));
                }
            }
        }
        return out;
    }

    private static Map<String, Object> region(String id, String name, int level, long sortNo) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", id);
        m.put("name", name);
        m.put("level", level);
        m.put("sortNo", sortNo);
        return m;
    }

    /** Filters: province, city (region), year (the grade), halfYear (上/下 of the term), paper type, subject, keyword. */
    private MockResponse paperList(Req req) {
        String province = req.param("province");
        String city = req.param("city");
        String grade = req.param("year");
        String half = req.param("halfYear");
        String type = req.param("paperType");
        String subject = req.param("subject");
        String keyword = req.param("keyword");
        Predicate<JsonObject> filter = p -> (province.isEmpty() || province.equals(str(p, "province")))
                && (city.isEmpty() || city.equals(str(p, "region")))
                && (grade.isEmpty() || grade.equals(str(p, "grade")))
                && (half.isEmpty() || str(p, "term").contains(half))
                && (type.isEmpty() || type.equals(str(p, "paperType")))
                && (subject.isEmpty() || subject.equals(str(p, "subject")))
                && (keyword.isEmpty() || matches(p, keyword));
        return Replies.ok(page(select(filter, req.param("sort")), req));
    }

    private static boolean matches(JsonObject p, String keyword) {
        for (String field : Arrays.asList("fileName", "subject", "province", "region", "paperType", "grade")) {
            if (str(p, field).contains(keyword)) {
                return true;
            }
        }
        return false;
    }

    /** Sort "download": most downloads first; anything else: latest update first. */
    private synchronized List<JsonObject> select(Predicate<JsonObject> filter, String sort) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject p : papers) {
            if (filter.test(p)) {
                list.add(p.deepCopy());
            }
        }
        Comparator<JsonObject> order = "download".equals(sort)
                ? Comparator.comparingLong((JsonObject p) -> p.get("downloadCount").getAsLong()).reversed()
                : Comparator.comparing((JsonObject p) -> str(p, "updateDate")).reversed();
        list.sort(order);
        return list;
    }

    private synchronized List<JsonObject> byIds(List<String> ids) {
        List<JsonObject> list = new ArrayList<>();
        for (String id : ids) {
            list.add(paper(id).deepCopy());
        }
        return list;
    }

    /** BasePage of pageNo (from 1) and pageSize (default 20). */
    private static Map<String, Object> page(List<JsonObject> all, Req req) {
        int pageNo = Math.max(1, parse(req.param("pageNo"), 1));
        int pageSize = Math.max(1, parse(req.param("pageSize"), 20));
        int from = Math.min(all.size(), (pageNo - 1) * pageSize);
        Map<String, Object> page = new LinkedHashMap<>();
        page.put("count", all.size());
        page.put("pageNo", pageNo);
        page.put("pageSize", pageSize);
        page.put("list", all.subList(from, Math.min(all.size(), from + pageSize)));
        return page;
    }

    private static int parse(String s, int fallback) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private JsonObject paper(String id) {
        for (JsonObject p : papers) {
            if (str(p, "id").equals(id)) {
                return p;
            }
        }
        throw new Replies.Fail("试卷不存在");
    }

    private synchronized Set<String> favouritesOf(String uid) {
        return favourites.computeIfAbsent(uid, k -> new LinkedHashSet<>());
    }

    /** All page images of the paper; the app shows a non-VIP user the first two. */
    private static Map<String, Object> images(JsonObject paper) {
        List<Map<String, Object>> images = new ArrayList<>();
        int pages = paper.get("pageCount").getAsInt();
        for (int n = 1; n <= pages; n++) {
            Map<String, Object> image = new LinkedHashMap<>();
            image.put("id", str(paper, "id") + "-" + n);
            image.put("paperId", str(paper, "id"));
            image.put("paperName", str(paper, "fileName"));
            image.put("sort", n);
            // Glide loads these as they come, so they name this server itself.
            image.put("imageUrl", AppServer.here(FILES + "img/" + str(paper, "id") + "/" + n + ".png"));
            images.add(image);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("images", images);
        data.put("total", pages);
        return data;
    }

    /** A PDF of the paper's stated size (fileSizeMb), so the app's size check accepts it. */
    private static MockResponse file(JsonObject paper) {
        int size = (int) Math.round(paper.get("fileSizeMb").getAsDouble() * 1024 * 1024);
        byte[] body = new byte[size];
        Arrays.fill(body, (byte) ' ');
        byte[] head = ("%PDF-1.4\n% " + str(paper, "fileName") + "\n").getBytes(StandardCharsets.UTF_8);
        System.arraycopy(head, 0, body, 0, Math.min(head.length, size));
        byte[] tail = "\n%%EOF\n".getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(tail, 0, body, Math.max(0, size - tail.length), Math.min(tail.length, size));
        return new MockResponse().setHeader("Content-Type", "application/pdf").setBody(new Buffer().write(body));
    }

    /** A white A4-shaped page with grey lines standing for the questions. */
    private static MockResponse pageImage(JsonObject paper, int page) throws IOException {
        BufferedImage image = new BufferedImage(420, 594, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 420, 594);
        g.setColor(new Color(0xCCCCCC));
        for (int y = 60 + page * 4; y < 560; y += 28) {
            g.fillRect(36, y, 348 - (y * 7 % 120), 6);
        }
        g.dispose();
        return Pictures.reply(image);
    }

    private static String str(JsonObject o, String field) {
        JsonElement e = o.get(field);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }
}
