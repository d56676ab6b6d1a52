// Server replacement for the app's servers: the account part of module "member" (WeChat log-in, bind phone / WeChat,
// merge two accounts, profile, region list, log out, revoke consent, version check with its package, customer
// service), the help list and home banners of "article/bannerList", the protocol pages of every host and the feedback form.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.MediaType;
import okhttp3.MultipartReader;
import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

/**
 * In this stub, account, banner, protocol-page and feedback requests are answered from bundled
 * JSON data and in-memory maps, so profile edits, uploaded avatars and feedback last only while
 * this server runs.
 */
class AccountModule implements Module {

    static final String PREFIX = "api.example/appManage/app/member/u/";
    /** The hosts whose raw URLs open protocol pages. */
    static final String[] PROTOCOL_HOSTS = {"api.example", "api.vendor.example", "api.company.example",
            "api.service.example", "api.portal.example"};

    private final Users users;
    private final MemberModule member;
    private final JsonObject version = Replies.data("account_version.json").getAsJsonObject();
    private final JsonObject banners = Replies.data("account_banners.json").getAsJsonObject();
    private final JsonObject protocols = Replies.data("account_protocols.json").getAsJsonObject();
    /** uid -> the avatar picture last uploaded. */
    private final Map<String, byte[]> avatars = new HashMap<>();
    /** Feedback sent through the form: content, contact. */
    private final List<Map<String, String>> feedback = new ArrayList<>();
    private int avatarSeq;

    AccountModule(Users users, MemberModule member) {
        this.users = users;
        this.member = member;
    }

    @Override
    public void register(Router router) {
        router.add(PREFIX + "loginByWx", req -> Replies.ok(users.loginByWx(openIdOf(req.param("code")))));
        router.add(PREFIX + "bindWx", this::bindWx);
        router.add(PREFIX + "bindPhone", this::bindPhone);
        router.add(PREFIX + "bindingConfirm", this::bindingConfirm);
        router.add(PREFIX + "cityList", req -> Replies.ok(Replies.data("account_regions.json")));
        router.add(PREFIX + "updateInfo", this::updateInfo);
        router.add(PREFIX + "avatar", this::avatar);
        router.add(PREFIX + "logout", req -> {
            users.logout(req.param("uid"));
            return Replies.ok("已退出登录");
        });
        router.add(PREFIX + "cancelLink", req -> {
            users.require(req.param("uid"));
            users.logout(req.param("uid"));
            return Replies.ok("已撤回同意");
        });
        router.add(PREFIX + "checkVersion", req -> {
            int current = req.param("versionCode").matches("\\d+") ? Integer.parseInt(req.param("versionCode")) : 0;
            return Replies.ok(current < version.get("versionCode").getAsInt() ? version : null);
        });
        router.add(PREFIX + "apk/spk-" + version.get("version").getAsString() + ".apk", req -> updatePackage());
        router.add(PREFIX + "getapp", req -> Replies.ok(Replies.data("account_service.json")));
        // type "7": the help list; no type: the home banners (the title is the screen they open)
        router.add("api.example/appManage/app/article/u/bannerList", req -> {
            JsonElement list = banners.get(req.param("type"));
            return Replies.ok(list == null ? new JsonArray() : list);
        });
        for (Map.Entry<String, JsonElement> list : banners.entrySet()) {
            for (JsonElement e : list.getValue().getAsJsonArray()) {
                JsonObject banner = e.getAsJsonObject();
                if (!banner.get("showImg").getAsString().isEmpty()) {
                    Pictures.add(router, "api.example/" + banner.get("showImg").getAsString(), banner.get("title").getAsString(), 690, 280);
                }
            }
        }
        for (String host : PROTOCOL_HOSTS) {
            router.add(host + "/appManage/app/article/u/protocolInfo", this::protocol);
        }
        router.add("feedback.example/form", this::feedbackForm);
    }

    /** The offered version's package: an unsigned archive naming the version, so the app's signature check refuses it. */
    private MockResponse updatePackage() throws IOException {
        Buffer body = new Buffer();
        try (ZipOutputStream zip = new ZipOutputStream(body.outputStream())) {
            zip.putNextEntry(new ZipEntry("version.txt"));
            zip.write(version.get("version").getAsString().getBytes(StandardCharsets.UTF_8));
        }
        return new MockResponse().setHeader("Content-Type", "application/vnd.android.package-archive").setBody(body);
    }

    /** The stand-in's WeChat: an auth code names its WeChat user. */
    private static String openIdOf(String code) {
        if (code.isEmpty()) {
            throw new Replies.Fail("微信授权失败");
        }
        return "oWx_" + code;
    }

    private MockResponse bindWx(Req req) {
        Users.User user = users.require(req.param("uid"));
        String openId = openIdOf(req.param("code"));
        Users.User other = users.findByOpenId(openId);
        if (other == null || other == user) {
            if (!user.openId.isEmpty() && !user.openId.equals(openId)) {
                throw new Replies.Fail("当前账号已绑定其他微信");
            }
            users.bindOpenId(user, openId);
            return Replies.ok(user);
        }
        return Replies.ok(choice(user, other));
    }

    private MockResponse bindPhone(Req req) {
        Users.User user = users.require(req.param("uid"));
        String phone = req.param("phone");
        if (!phone.matches("1\\d{10}")) {
            throw new Replies.Fail("手机号格式不正确");
        }
        if (!member.spendSmsCode(phone, req.param("code"))) {
            throw new Replies.Fail("验证码错误");
        }
        Users.User other = users.findByPhone(phone);
        if (other == null || other == user) {
            if (!user.account.isEmpty() && !user.account.equals(phone)) {
                throw new Replies.Fail("当前账号已绑定其他手机号");
            }
            users.bindPhone(user, phone);
            return Replies.ok(user);
        }
        return Replies.ok(choice(other, user));
    }

    /** Both accounts (WxOrTelUserInfo): the phone's and the WeChat's. */
    private static Map<String, Object> choice(Users.User tel, Users.User wx) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("telMember", tel);
        m.put("telMemberId", tel.uid);
        m.put("wxMember", wx);
        m.put("wxMemberId", wx.uid);
        return m;
    }

    private MockResponse bindingConfirm(Req req) {
        Users.User tel = users.find(req.param("telMemberId"));
        Users.User wx = users.find(req.param("wxMemberId"));
        String keepId = req.param("memberId");
        if (tel == null || wx == null || (!keepId.equals(tel.uid) && !keepId.equals(wx.uid))) {
            throw new Replies.Fail("账号不存在");
        }
        Users.User keep = keepId.equals(tel.uid) ? tel : wx;
        users.merge(keep, keep == tel ? wx : tel);
        return Replies.ok(keep);
    }

    /** Multipart: uid, the fields to change, the avatar as part "file". */
    private MockResponse updateInfo(Req req) throws IOException {
        Map<String, String> fields = new HashMap<>();
        byte[] file = null;
        String boundary = MediaType.parse(req.contentType).parameter("boundary");
        try (MultipartReader reader = new MultipartReader(new Buffer().write(req.body), boundary)) {
            MultipartReader.Part part;
            while ((part = reader.nextPart()) != null) {
                String disposition = part.headers().get("Content-Disposition");
                Matcher m = Pattern.compile("(?:^|;)\\s*name=\"([^\"]*)\"").matcher(disposition);
                String name = m.find() ? m.group(1) : "";
                if ("file".equals(name)) {
                    file = part.body().readByteArray();
                } else {
                    fields.put(name, part.body().readUtf8().trim());
                }
            }
        }
        Users.User user = users.require(fields.getOrDefault("uid", ""));
        if (fields.containsKey("nickname")) {
            String nickname = fields.get("nickname");
            if (nickname.isEmpty() || nickname.length() > 20) {
                throw new Replies.Fail("昵称为1-20个字符");
            }
            user.nickname = nickname;
        }
        if (fields.containsKey("school")) {
            user.school = fields.get("school");
        }
        if (fields.containsKey("grade")) {
            user.grade = fields.get("grade");
        }
        if (fields.containsKey("provinceId")) {
            user.provinceId = fields.get("provinceId");
            user.cityId = fields.getOrDefault("cityId", "");
            user.districtId = fields.getOrDefault("districtId", "");
            user.cityName = fields.getOrDefault("cityName", "");
        }
        if (file != null) {
            if (file.length == 0) {
                throw new Replies.Fail("头像上传失败");
            }
            synchronized (this) {
                avatars.put(user.uid, file);
                user.avatar = AppServer.here(PREFIX + "avatar?uid=" + user.uid + "&v=" + (++avatarSeq));
            }
        }
        return Replies.ok(user);
    }

    private synchronized MockResponse avatar(Req req) {
        byte[] picture = avatars.get(req.param("uid"));
        if (picture == null) {
            return new MockResponse().setResponseCode(404);
        }
        return new MockResponse().setHeader("Content-Type", "image/jpeg").setBody(new Buffer().write(picture));
    }

    private MockResponse protocol(Req req) {
        JsonElement page = protocols.get(req.param("protocolId"));
        if (page == null) {
            return html("页面不存在", "<p>该页面不存在或已下线。</p>").setResponseCode(404);
        }
        JsonObject p = page.getAsJsonObject();
        return html(p.get("title").getAsString(), "<p>" + p.get("body").getAsString() + "</p>");
    }

    private MockResponse feedbackForm(Req req) {
        if ("POST".equals(req.method)) {
            if (req.param("content").isEmpty()) {
                return html("反馈建议", "<p>请填写反馈内容。</p>").setResponseCode(400);
            }
            Map<String, String> entry = new LinkedHashMap<>();
            entry.put("content", req.param("content"));
            entry.put("contact", req.param("contact"));
            synchronized (this) {
                feedback.add(entry);
            }
            return html("反馈建议", "<p>提交成功，感谢您的反馈！</p>");
        }
        return html("反馈建议", "<form method=\"post\">"
                + "<textarea name=\"content\" placeholder=\"请描述您遇到的问题或建议\"></textarea>"
                + "<input name=\"contact\" placeholder=\"手机号或邮箱（选填）\"/>"
                + "<button type=\"submit\">提交</button></form>");
    }

    private static MockResponse html(String title, String body) {
        return new MockResponse().setHeader("Content-Type", "text/html; charset=utf-8")
                .setBody("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>"
                        + title + "</h3>" + body + "</body></html>");
    }

    synchronized List<Map<String, String>> feedback() {
        return new ArrayList<>(feedback);
    }
}
