// Server replacement for the app's servers: modules "formula" (category tree, formula pages) and "composition"
// (gaokao essays by year, analysis, model essays) of the app server.
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import okhttp3.mockwebserver.MockResponse;

class FormulaModule implements Module {

    static final String PREFIX = "api.example/appManage/app/";
    /** The formula page the app's web view opens (GET ?id=). */
    static final String FORMULA_PAGE = "api.formula.example/appManage/app/formula/u/formulaInfo";

    /** formula_tree.json: nodes {id, parentId, cname}; formulas (the leaves) also have "content". */
    private final List<JsonObject> nodes = new ArrayList<>();
    private final List<JsonObject> essays = new ArrayList<>();
    private final List<JsonObject> modelTexts = new ArrayList<>();

    FormulaModule(Users users) {
        for (JsonElement e : Replies.data("formula_tree.json").getAsJsonArray()) {
            nodes.add(e.getAsJsonObject());
        }
        for (JsonElement e : Replies.data("formula_essays.json").getAsJsonArray()) {
            essays.add(e.getAsJsonObject());
        }
        for (JsonElement e : Replies.data("formula_model_texts.json").getAsJsonArray()) {
            modelTexts.add(e.getAsJsonObject());
        }
    }

    @Override
    public void register(Router router) {
        // the children of pId, each with its own children (FormulaNjBean.child)
        router.add(PREFIX + "formula/u/categoryTree", req -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject node : children(req.param("pId"))) {
                JsonObject item = summary(node);
                List<JsonObject> grandChildren = new ArrayList<>();
                for (JsonObject child : children(node.get("id").getAsString())) {
                    grandChildren.add(summary(child));
                }
                item.add("child", Replies.GSON.toJsonTree(grandChildren));
                list.add(item);
            }
            return Replies.ok(list);
        });
        router.add(PREFIX + "formula/u/formulaInfo", req -> Replies.ok(formula(req.param("id"))));
        router.add(FORMULA_PAGE, req -> {
            JsonObject formula;
            try {
                formula = formula(req.param("id"));
            } catch (Replies.Fail f) {
                return html(f.getMessage(), "").setResponseCode(404);
            }
            return html(formula.get("cname").getAsString(), formula.get("content").getAsString());
        });

        router.add(PREFIX + "composition/u/yearsList", req -> {
            TreeSet<Integer> years = new TreeSet<>();
            for (JsonObject essay : essays) {
                years.add(essay.get("years").getAsInt());
            }
            List<String> list = new ArrayList<>();
            for (Integer year : years.descendingSet()) {
                list.add(String.valueOf(year));
            }
            return Replies.ok(list);
        });
        router.add(PREFIX + "composition/u/list", req -> {
            List<JsonObject> ofYear = new ArrayList<>();
            for (JsonObject essay : essays) {
                if (essay.get("years").getAsString().equals(req.param("years"))) {
                    ofYear.add(essaySummary(essay));
                }
            }
            int pageNo = Math.max(1, intParam(req, "pageNo", 1));
            int pageSize = Math.max(1, intParam(req, "pageSize", 10));
            int first = (pageNo - 1) * pageSize;
            JsonObject page = new JsonObject();
            page.addProperty("count", ofYear.size());
            page.addProperty("pageNo", pageNo);
            page.addProperty("pageSize", pageSize);
            page.addProperty("maxResults", pageSize);
            page.addProperty("firstResult", first);
            page.add("list", Replies.GSON.toJsonTree(ofYear.subList(Math.min(first, ofYear.size()),
                    Math.min(first + pageSize, ofYear.size()))));
            return Replies.ok(page);
        });
        router.add(PREFIX + "composition/u/info", req -> Replies.ok(find(essays, req.param("id"), "作文不存在")));
        router.add(PREFIX + "composition/u/modelTextList", req -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject text : modelTexts) {
                if (text.get("essayId").getAsString().equals(req.param("essayId"))) {
                    JsonObject item = text.deepCopy();
                    item.remove("essayContent");
                    item.remove("teacherReviews");
                    list.add(item);
                }
            }
            return Replies.ok(list);
        });
        router.add(PREFIX + "composition/u/modelTextInfo", req -> Replies.ok(find(modelTexts, req.param("id"), "范文不存在")));
    }

    private List<JsonObject> children(String pId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject node : nodes) {
            if (node.get("parentId").getAsString().equals(pId)) {
                list.add(node);
            }
        }
        return list;
    }

    /** A tree node as the app reads it (id, parentId, cname), without a formula's content. */
    private static JsonObject summary(JsonObject node) {
        JsonObject item = node.deepCopy();
        item.remove("content");
        return item;
    }

    private JsonObject formula(String id) {
        JsonObject node = find(nodes, id, "公式不存在");
        if (!node.has("content")) {
            throw new Replies.Fail("公式不存在");
        }
        return node;
    }

    /** The list item of an essay: no analysis (that comes from info, behind the app's trial/VIP check). */
    private static JsonObject essaySummary(JsonObject essay) {
        JsonObject item = essay.deepCopy();
        item.remove("erDetails");
        item.remove("erParsing");
        item.remove("writeGuide");
        return item;
    }

    private static JsonObject find(List<JsonObject> list, String id, String missing) {
        for (JsonObject item : list) {
            if (item.get("id").getAsString().equals(id)) {
                return item;
            }
        }
        throw new Replies.Fail(missing);
    }

    private static int intParam(Req req, String name, int fallback) {
        try {
            return Integer.parseInt(req.param(name));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static MockResponse html(String title, String content) {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"><title>" + title + "</title></head>"
                + "<body style=\"font-size:17px;padding:16px;color:#333\"><h3>" + title + "</h3><p>" + content + "</p></body></html>";
        return new MockResponse().setHeader("Content-Type", "text/html; charset=utf-8")
                .setBody(new okio.Buffer().writeString(page, StandardCharsets.UTF_8));
    }
}
