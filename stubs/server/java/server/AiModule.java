// Server replacement for the app's servers: the AI helper. Module "aiChat" of the app server (question quota, chat
// records with uploaded images, chat list per mode), the service keys (app/config), the AI chat endpoint (streams a
// server-sent-events answer made from the question and the images' count) and the speech endpoint (a websocket that
// answers the streaming recognition protocol; it makes its text from the data, not from the audio).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import okhttp3.MediaType;
import okhttp3.MultipartReader;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;
import okio.ByteString;

/**
 * In this stub, quota, chat records, uploaded images and chat ids live only in memory, and the
 * chat and speech endpoints have no model or recognizer behind them. Their output is built from
 * ai_config.json and ai_answers.json, checked only against the configured keys.
 */
class AiModule implements Module {

    static final String PREFIX = "api.example/appManage/app/aiChat/u/";
    static final String CONFIG = "api.example/appManage/app/config/u/authConfig";
    static final String CHAT = "ark.cn-beijing.volces.com/api/v3/chat/completions";
    static final String SPEECH = "openspeech.bytedance.com/api/v3/sauc/bigmodel";
    static final String IMAGES = "static.example/aichat/";

    private final Users users;
    private final JsonObject config = Replies.data("ai_config.json").getAsJsonObject();
    private final JsonArray answers = Replies.data("ai_answers.json").getAsJsonArray();
    private final int freeQuestions = config.get("freeQuestions").getAsInt();
    /** uid -> questions left for a non-VIP user. */
    private final Map<String, Integer> quota = new HashMap<>();
    /** Every saved turn, oldest first. */
    private final List<Map<String, String>> records = new ArrayList<>();
    private Router router;
    private int seq;

    AiModule(Users users) {
        this.users = users;
    }

    @Override
    public void register(Router router) {
        this.router = router;
        router.add(CONFIG, req -> {
            JsonElement keys = config.getAsJsonObject("keys").get(req.param("key"));
            if (keys == null) {
                throw new Replies.Fail("配置不存在");
            }
            return Replies.ok(keys);
        });
        router.add(PREFIX + "questionState", req -> Replies.ok(state(users.require(req.param("uid")))));
        router.add(PREFIX + "saveUserMessage", req -> Replies.ok(saveUser(req.params, "")));
        router.add(PREFIX + "saveUserMessageWithImages", this::saveUserWithImages);
        router.add(PREFIX + "saveAiMessage", req -> Replies.ok(saveAi(req.params)));
        router.add(PREFIX + "chatRecordPage", this::chatRecordPage);
        router.add(PREFIX + "chatPage", this::chatPage);
        router.add(CHAT, this::chat);
        router.add(SPEECH, this::speech);
    }

    // ---- quota ----

    private synchronized Map<String, Object> state(Users.User user) {
        int left = quota.containsKey(user.uid) ? quota.get(user.uid) : freeQuestions;
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("isVip", user.isVip);
        m.put("questionNumber", left);
        m.put("isQuestion", user.isVip || left > 0);
        return m;
    }

    /** A question from a non-VIP user spends one free question; none left refuses it. */
    private synchronized void spend(Users.User user) {
        if (user.isVip) {
            return;
        }
        int left = quota.containsKey(user.uid) ? quota.get(user.uid) : freeQuestions;
        if (left <= 0) {
            throw new Replies.Fail("免费提问次数已用完，开通会员可继续提问");
        }
        quota.put(user.uid, left - 1);
    }

    // ---- records ----

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private synchronized Map<String, String> newRecord(Map<String, String> params, Users.User user, String sender) {
        String chatId = value(params, "chatId");
        String time = now();
        String start = time;
        if (chatId.isEmpty()) {
            chatId = "chat" + (++seq);
        } else {
            for (Map<String, String> r : records) {
                if (r.get("chatId").equals(chatId)) {
                    if (!r.get("memberId").equals(user.uid)) {
                        throw new Replies.Fail("会话不存在");
                    }
                    start = r.get("chatStartTime");
                    break;
                }
            }
        }
        Map<String, String> r = new LinkedHashMap<>();
        r.put("id", "rec" + (++seq));
        r.put("chatId", chatId);
        r.put("memberId", user.uid);
        r.put("chatType", value(params, "chatType").isEmpty() ? "ai_qa" : value(params, "chatType"));
        r.put("chatTitle", value(params, "chatTitle"));
        r.put("chatSubTitle", value(params, "chatSubTitle"));
        r.put("senderType", sender);
        r.put("userContent", "");
        r.put("userImage", "");
        r.put("aiReply", "");
        r.put("lastResponseId", "");
        r.put("chatStartTime", start);
        r.put("createDate", time);
        r.put("updateDate", time);
        records.add(r);
        for (Map<String, String> other : records) {
            if (other.get("chatId").equals(chatId)) {
                other.put("chatLastTime", time);
                if (r.get("chatTitle").isEmpty()) {
                    r.put("chatTitle", other.get("chatTitle"));
                }
            }
        }
        return r;
    }

    private static String value(Map<String, String> params, String name) {
        String v = params.get(name);
        return v == null ? "" : v.trim();
    }

    private synchronized Map<String, String> saveUser(Map<String, String> params, String images) {
        Users.User user = users.require(value(params, "uid"));
        String content = value(params, "userContent");
        if (content.isEmpty() && images.isEmpty()) {
            throw new Replies.Fail("提问内容不能为空");
        }
        spend(user);
        Map<String, String> r = newRecord(params, user, "user");
        r.put("userContent", content);
        r.put("userImage", images);
        if (r.get("chatTitle").isEmpty()) {
            String title = content.isEmpty() ? "图片提问" : content;
            r.put("chatTitle", title.length() > 50 ? title.substring(0, 50) : title);
        }
        return new LinkedHashMap<>(r);
    }

    private synchronized Map<String, String> saveAi(Map<String, String> params) {
        Users.User user = users.require(value(params, "uid"));
        if (value(params, "aiReply").isEmpty()) {
            throw new Replies.Fail("回复内容不能为空");
        }
        Map<String, String> r = newRecord(params, user, "ai");
        r.put("aiReply", value(params, "aiReply"));
        r.put("lastResponseId", value(params, "lastResponseId"));
        return new LinkedHashMap<>(r);
    }

    /** Multipart: text parts as in saveUserMessage, images as parts named "files"; stores and serves each image. */
    private MockResponse saveUserWithImages(Req req) throws IOException {
        String boundary = MediaType.get(req.contentType).parameter("boundary");
        Map<String, String> params = new HashMap<>();
        StringBuilder urls = new StringBuilder();
        try (MultipartReader reader = new MultipartReader(new Buffer().write(req.body), boundary)) {
            MultipartReader.Part part;
            while ((part = reader.nextPart()) != null) {
                String disposition = part.headers().get("Content-Disposition");
                String name = disposition == null ? "" : between(disposition, "name=\"", "\"");
                if ("files".equals(name)) {
                    byte[] bytes = part.body().readByteArray();
                    if (bytes.length > 0) {
                        urls.append(urls.length() == 0 ? "" : ",").append(storeImage(bytes));
                    }
                } else {
                    params.put(name, part.body().readUtf8());
                }
            }
        }
        if (urls.length() == 0) {
            throw new Replies.Fail("图片上传失败");
        }
        return Replies.ok(saveUser(params, urls.toString()));
    }

    private static String between(String s, String start, String end) {
        int i = s.indexOf(start);
        if (i < 0) {
            return "";
        }
        int j = s.indexOf(end, i + start.length());
        return j < 0 ? "" : s.substring(i + start.length(), j);
    }

    /** Serves the image at static.example/aichat/<name> on this server and returns its address. */
    private synchronized String storeImage(byte[] bytes) {
        String name = "img" + (++seq) + ".jpg";
        router.add(IMAGES + name, req -> new MockResponse()
                .setHeader("Content-Type", "image/jpeg").setBody(new Buffer().write(bytes)));
        return AppServer.here(IMAGES + name);
    }

    private static int intParam(Req req, String name, int fallback) {
        try {
            int v = Integer.parseInt(req.param(name));
            return v > 0 ? v : fallback;
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static Map<String, Object> page(List<?> all, int pageNo, int pageSize) {
        int from = Math.min(all.size(), (pageNo - 1) * pageSize);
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

    /** The turns of one chat of the user, oldest first. */
    private synchronized MockResponse chatRecordPage(Req req) {
        Users.User user = users.require(req.param("uid"));
        List<Map<String, String>> list = new ArrayList<>();
        for (Map<String, String> r : records) {
            if (r.get("chatId").equals(req.param("chatId")) && r.get("memberId").equals(user.uid)) {
                list.add(new LinkedHashMap<>(r));
            }
        }
        return Replies.ok(page(list, intParam(req, "pageNo", 1), intParam(req, "pageSize", 100)));
    }

    /** The user's chats of one mode, the latest first: each its first turn with the chat's last time. */
    private synchronized MockResponse chatPage(Req req) {
        Users.User user = users.require(req.param("uid"));
        Map<String, Map<String, String>> chats = new LinkedHashMap<>();
        for (Map<String, String> r : records) {
            if (r.get("memberId").equals(user.uid) && r.get("chatType").equals(req.param("chatType"))
                    && !chats.containsKey(r.get("chatId"))) {
                chats.put(r.get("chatId"), new LinkedHashMap<>(r));
            }
        }
        List<Map<String, String>> list = new ArrayList<>(chats.values());
        java.util.Collections.reverse(list);
        list.sort((a, b) -> b.get("chatLastTime").compareTo(a.get("chatLastTime")));
        return Replies.ok(page(list, intParam(req, "pageNo", 1), intParam(req, "pageSize", 10)));
    }

    // ---- AI chat (server-sent events) ----

    private String key(String name, String field) {
        return config.getAsJsonObject("keys").getAsJsonArray(name).get(0).getAsJsonObject().get(field).getAsString();
    }

    private static MockResponse chatError(int code, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("message", message);
        JsonObject body = new JsonObject();
        body.add("error", error);
        return Replies.json(body).setResponseCode(code);
    }

    private synchronized MockResponse chat(Req req) {
        if (!("Bearer " + key("DOUBAO_SSE_API_KEY", "keySecret")).equals(req.headers.get("Authorization"))) {
            return chatError(401, "The API key in the request is missing or invalid");
        }
        JsonObject body = JsonParser.parseString(new String(req.body, StandardCharsets.UTF_8)).getAsJsonObject();
        JsonArray messages = body.getAsJsonArray("messages");
        JsonObject last = messages.get(messages.size() - 1).getAsJsonObject();
        String question = "";
        int images = 0;
        for (JsonElement e : last.getAsJsonArray("content")) {
            JsonObject item = e.getAsJsonObject();
            if ("text".equals(item.get("type").getAsString())) {
                question = item.get("text").getAsString().trim();
            } else if ("image_url".equals(item.get("type").getAsString())) {
                String url = item.getAsJsonObject("image_url").get("url").getAsString();
                if (!url.startsWith("http://") && !url.startsWith("https://") && !url.startsWith("data:image/")) {
                    return chatError(400, "Invalid image url: " + url);
                }
                images++;
            }
        }
        if (question.isEmpty() && images == 0) {
            return chatError(400, "The message content is empty");
        }
        String answer = answer(question.isEmpty() ? "图片中的题目" : question, images);
        String id = "chatcmpl-" + (++seq);
        StringBuilder sse = new StringBuilder();
        // The canned answer goes out in 12-character deltas, and the body is throttled to 512
        // bytes per 20 ms, so the client sees it arrive bit by bit. For example, a 30-character
        // answer gives deltas of 12, 12 and 6 characters, then a "stop" chunk and "[DONE]".
        for (int i = 0; i < answer.length(); i += 12) {
            sse.append(event(id, answer.substring(i, Math.min(answer.length(), i + 12)), null));
        }
        sse.append(event(id, "", "stop"));
        sse.append("data: [DONE]\n\n");
        return new MockResponse()
                .setHeader("Content-Type", "text/event-stream; charset=utf-8")
                .setBody(sse.toString())
                .throttleBody(512, 20, TimeUnit.MILLISECONDS);
    }

    /**
     * A real chat model writes a reply. Here the reply is the answer of the first entry in
     * ai_answers.json that has no keywords or has a keyword found in the full question. Its
     * {question} is filled with the question cut to 200 characters plus "…", and its {images} with
     * a note of the image count, or with nothing when there are no images. If no entry matches,
     * the request fails with an IllegalStateException.
     */
    private String answer(String question, int images) {
        String q = question.length() > 200 ? question.substring(0, 200) + "…" : question;
        for (JsonElement e : answers) {
            JsonObject a = e.getAsJsonObject();
            boolean match = a.getAsJsonArray("keywords").size() == 0;
            for (JsonElement k : a.getAsJsonArray("keywords")) {
                match |= question.contains(k.getAsString());
            }
            if (match) {
                return a.get("answer").getAsString().replace("{question}", q)
                        .replace("{images}", images > 0 ? "已收到你发送的 " + images + " 张图片。\n\n" : "");
            }
        }
        throw new IllegalStateException("ai_answers.json needs an entry without keywords");
    }

    private static String event(String id, String content, String finish) {
        JsonObject delta = new JsonObject();
        delta.addProperty("content", content);
        JsonObject choice = new JsonObject();
        choice.addProperty("index", 0);
        choice.add("delta", delta);
        choice.addProperty("finish_reason", finish);
        JsonArray choices = new JsonArray();
        choices.add(choice);
        JsonObject chunk = new JsonObject();
        chunk.addProperty("id", id);
        chunk.addProperty("object", "chat.completion.chunk");
        chunk.add("choices", choices);
        return "data: " + Replies.GSON.toJson(chunk) + "\n\n";
    }

    // ---- speech (websocket, binary frames: 4-byte header, [sequence], payload size, gzip payload) ----

    private MockResponse speech(Req req) {
        if (!key("DOUBAO_ASR_API_KEY_RESOURCE_ID", "keyId").equals(req.headers.get("X-Api-Key"))
                || !key("DOUBAO_ASR_API_KEY_RESOURCE_ID", "keySecret").equals(req.headers.get("X-Api-Resource-Id"))) {
            return new MockResponse().setResponseCode(401).setBody("{\"error\":\"invalid X-Api-Key\"}");
        }
        String sentence = config.getAsJsonArray("speech").get(0).getAsString();
        return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
            boolean configured;
            long audioBytes;
            long loud;
            int packets;

            @Override
            public void onClosing(WebSocket socket, int code, String reason) {
                socket.close(1000, null);
            }

            @Override
            public void onMessage(WebSocket socket, ByteString frame) {
                ByteBuffer buf = ByteBuffer.wrap(frame.toByteArray());
                int type = (buf.get(1) >> 4) & 0xF;
                int flags = buf.get(1) & 0xF;
                boolean gzip = (buf.get(2) & 0xF) == 1;
                buf.position(4);
                byte[] payload = new byte[buf.getInt()];
                buf.get(payload);
                try {
                    byte[] data = gzip && payload.length > 0 ? gunzip(payload) : payload;
                    if (type == 0x1) {
                        configured = JsonParser.parseString(new String(data, StandardCharsets.UTF_8))
                                .getAsJsonObject().has("audio");
                        if (!configured) {
                            error(socket, 45000001, "missing audio config");
                        }
                        return;
                    }
                    if (type != 0x2 || !configured) {
                        error(socket, 45000001, "audio before the full client request");
                        return;
                    }
                    audioBytes += data.length;
                    for (int i = 0; i + 1 < data.length; i += 2) {
                        // Samples are read as little-endian signed 16-bit values. A sample counts
                        // as loud when its absolute value is over 500. For example, the bytes 0xF4
                        // 0x01 give 500 and do not count.
                        loud += Math.abs((short) ((data[i + 1] << 8) | (data[i] & 0xFF))) > 500 ? 1 : 0;
                    }
                    packets++;
                    boolean last = (flags & 0x2) != 0;
                    if (!last) {
                        // A real recognizer transcribes the audio. Here a non-final packet returns
                        // the first n characters of the configured sentence, n being the number of
                        // audio packets so far; for example, the third packet gives three
                        // characters. The last packet returns the whole sentence with a negated
                        // sequence number, or an empty-audio error if no loud sample was ever
                        // seen.
                        String partial = sentence.substring(0, Math.min(sentence.length(), packets));
                        result(socket, packets, partial, false);
                    } else if (audioBytes == 0 || loud == 0) {
                        error(socket, 45000002, "empty audio");
                    } else {
                        result(socket, -packets, sentence, true);
                    }
                } catch (IOException e) {
                    error(socket, 45000151, "bad audio frame");
                }
            }
        });
    }

    private static void result(WebSocket socket, int sequence, String text, boolean last) throws IOException {
        JsonObject utterance = new JsonObject();
        utterance.addProperty("text", text);
        utterance.addProperty("definite", last);
        JsonObject additions = new JsonObject();
        additions.addProperty("lid_lang", "zh-CN");
        utterance.add("additions", additions);
        JsonArray utterances = new JsonArray();
        utterances.add(utterance);
        JsonObject result = new JsonObject();
        result.addProperty("text", text);
        result.add("utterances", utterances);
        JsonObject json = new JsonObject();
        json.add("result", result);
        byte[] payload = gzip(Replies.GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
        ByteBuffer buf = ByteBuffer.allocate(12 + payload.length);
        buf.put((byte) 0x11).put((byte) (last ? 0x93 : 0x91)).put((byte) 0x11).put((byte) 0);
        buf.putInt(sequence).putInt(payload.length).put(payload);
        socket.send(ByteString.of(buf.array()));
    }

    private static void error(WebSocket socket, int code, String message) {
        byte[] text = message.getBytes(StandardCharsets.UTF_8);
        ByteBuffer buf = ByteBuffer.allocate(12 + text.length);
        buf.put((byte) 0x11).put((byte) 0xF0).put((byte) 0x10).put((byte) 0);
        buf.putInt(code).putInt(text.length).put(text);
        socket.send(ByteString.of(buf.array()));
        socket.close(1000, "error");
    }

    private static byte[] gzip(byte[] data) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPOutputStream gz = new GZIPOutputStream(out)) {
            gz.write(data);
        }
        return out.toByteArray();
    }

    private static byte[] gunzip(byte[] data) throws IOException {
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            for (int n; (n = in.read(b)) > 0; ) {
                out.write(b, 0, n);
            }
            return out.toByteArray();
        }
    }
}
