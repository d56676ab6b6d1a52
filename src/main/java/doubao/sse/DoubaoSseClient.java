/*
 * Streams chat completions over server-sent events. send builds a JSON body from the prompt,
 * history and images, posts it, and relays each content delta to a ChatCallback. An in-flight flag
 * allows one request at a time; it is cleared by completion, a final failure, a build error or
 * cancel. A generation counter, bumped by cancel, lets the failure handling and delayed retries of
 * a cancelled request notice this and stop. Attempts that fail with no response, 429 or common 5xx
 * codes are retried on a new thread after one second, at most twice.
 */
package doubao.sse;

import android.text.TextUtils;
import android.util.Log;

import com.fenvorix.spk.base.ApiClients;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.sse.EventSource;
import okhttp3.sse.EventSourceListener;
import okhttp3.sse.EventSources;

import org.json.JSONArray;
import org.json.JSONObject;

public class DoubaoSseClient {
    /**
     * Built once per instance; every attempt's event source is created from this client.
     */
    public final OkHttpClient httpClient;
    public final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * Holds the source of the latest attempt and is replaced on each retry, so cancel stops
     * whichever attempt is current.
     */
    public EventSource eventSource;
    /**
     * Set from send until the stream completes, fails for good, fails to build or is cancelled;
     * send rejects new calls while it is set.
     */
    public final AtomicBoolean requestInFlight = new AtomicBoolean(false);
    /**
     * Each attempt captures this value when it starts and drops its failure and retry work once
     * the value has changed.
     */
    private final AtomicInteger generation = new AtomicInteger();

    /**
     * Stream callbacks come from the HTTP client's threads, and retried attempts start from a
     * separate thread. onRequestStart fires once per opened attempt, so a retried request reports
     * it again.
     */
    public interface ChatCallback {
        void onRequestStart(); // 请求已开始
        void onContent(String text, String firstId);
        void onComplete();
        void onError2(String error);
    }

    public DoubaoSseClient() {
        // 共享App全局OkHttpClient的连接池
        this.httpClient = new OkHttpClient.Builder()
                .connectionPool(ApiClients.getResponseCacheClient().connectionPool())
                .connectTimeout(10, TimeUnit.SECONDS)    // 连接超时短
                .writeTimeout(30, TimeUnit.SECONDS)      // 发送超时短，发送阶段基本不会很久
                .readTimeout(120, TimeUnit.SECONDS)      // SSE 流式读取需长超时
                .build();
    }

    public boolean isRequesting() {
        return requestInFlight.get();
    }

    /**
     * A call made while a request is active gets an error instead of being queued. Otherwise the
     * request is marked active and attempt 0 starts.
     */
    public void send(String prompt, List<String> imageUrls, String requestPath, String model, String apiKey, List<ChatMessage2> messageHistory, ChatCallback callback) {
        if (requestInFlight.get()) {
            callback.onError2("请求正在进行中，请稍后");
            return;
        }
        requestInFlight.set(true);
        sendRequest(prompt, imageUrls, requestPath, model,apiKey, messageHistory,callback, 0);
    }

    public final void sendRequest(String prompt, List<String> imageUrls, String requestPath, String model,String apiKey, List<ChatMessage2> messageHistory, ChatCallback callback, int attempt) {

        // Captured per attempt, so a cancel between attempts is seen by this attempt's failure and
        // retry code.
        final int gen = generation.get();
        try {
            JSONObject requestBody = buildRequestBody(prompt, imageUrls, model, messageHistory);
            // A null or empty path falls back to the default completions path.
            String actualPath = TextUtils.isEmpty(requestPath) ? "api/v3/chat/completions" : requestPath;
            Request request = new Request.Builder()
                    .url(ApiClients.serverUrl("https://ark.cn-beijing.volces.com/" + actualPath))
                    .header("Authorization", "Bearer " + apiKey)
                    .header("Content-Type", "application/json")
                    .post(RequestBody.create(requestBody.toString(), JSON))
                    .build();
            EventSourceListener sseListener = new EventSourceListener() {

                @Override
                public void onOpen(EventSource es, Response response) {
                    callback.onRequestStart();
                }

                @Override
                public void onEvent(EventSource es, String id, String type, String data) {
                    // [DONE] 是流结束标记，不能进 JSON 解析
                    if ("[DONE]".equals(data)) {
                        // compareAndSet makes completion fire once even if onClosed follows
                        // [DONE], and after a cancel nothing is reported. The marker text arrives
                        // as a last content piece with an empty id, just before onComplete.
                        if (requestInFlight.compareAndSet(true, false)) {
                            callback.onContent("（AI生成）", "");
                            callback.onComplete();
                        }
                        return;
                    }
                    try {
                        JSONObject root = new JSONObject(data);
                        // Only the first choice's delta content is forwarded, with the chunk id.
                        // Chunks without choices or delta, and empty content, are skipped.
                        // Example: {"id":"a","choices":[{"delta":{"content":"Hi"}}]} calls
                        // onContent("Hi", "a").
                        String firstId =  root.optString("id");
                        JSONArray choices = root.optJSONArray("choices");
                        if (choices == null || choices.length() == 0)  return;
                        JSONObject choice = choices.getJSONObject(0);
                        JSONObject delta = choice.optJSONObject("delta");
                        if (delta == null) return;
                        String text = delta.optString("content", "");
                        if (!text.isEmpty()) {
                            callback.onContent(text, firstId);
                        }
                    } catch (Exception e) {
                        // A malformed chunk is logged and skipped, so one bad event does not end
                        // the stream.
                        Log.w("DoubaoSSEClient", "解析SSE事件异常: " + e.getMessage());
                    }
                }

                @Override
                public void onFailure(EventSource es, Throwable t, Response response) {
                    // The failure of a cancelled request is ignored entirely, and it schedules no
                    // retry.
                    if (generation.get() != gen) return;
                    // -1 marks a failure with no HTTP response, such as a connect error. It counts
                    // as retryable, and its description comes from the exception message.
                    int statusCode = response != null ? response.code() : -1;
                    String appError = describeError(t, response, statusCode);

                    // 读取服务器返回的错误详情（调试/日志用）
                    String serverBody = "";
                    if (response != null && response.body() != null) {
                        // peekBody copies at most 2048 bytes without consuming the body; a read
                        // error goes into the log text instead.
                        try {
                            // peekBody 最多读取前 2KB
                            serverBody = response.peekBody(2048).string();
                        } catch (Exception e) {
                            serverBody = "(读取响应体失败: " + e.getMessage() + ")";
                        }
                    }
                    Log.e("DoubaoSSEClient",
                            "SSE连接失败: statusCode=" + statusCode
                            + ", appError=" + appError
                            + ", serverBody=" + serverBody);

                    // 重试：检查是否应重试
                    // 无响应导致的失败也视为可重试
                    if (isRetryableStatus(statusCode, attempt)) {
                        new StringBuilder().append("准备第").append(attempt + 1).append("次重试...");
                        // The retry runs on a new thread because it sleeps. The in-flight flag
                        // stays set across retries, so send keeps rejecting calls. Example: a 503
                        // on attempts 0 and 1 is retried, and a 503 on attempt 2 is reported.
                        new Thread(() -> retry(prompt, imageUrls, requestPath, model, apiKey, messageHistory, callback, attempt)
                        ).start();
                    } else {
                        // Final failure: report the description, then free the client for the next
                        // send.
                        callback.onError2(appError);
                        requestInFlight.set(false);
                    }
                }

                @Override
                public void onClosed(EventSource es) {
                    // Fires when the stream closes without [DONE] having been handled. The flag
                    // check prevents a second completion, and no marker text is sent on this path.
                    if (requestInFlight.compareAndSet(true, false)) {
                        callback.onComplete();
                    }
                }

                // 重试方法
                public final void retry(String prompt, List<String> imageUrls, String requestPath, String model, String apiKey, List<ChatMessage2> messageHistory, ChatCallback callback, int attempt) {
                    try {
                        // Waits one second, then rechecks the generation, so a cancel during the
                        // wait stops the retry.
                        Thread.sleep(1000);
                    } catch (InterruptedException ignored) {
                        // 中断时直接执行下一次重试
                    }
                    if (generation.get() != gen) return;
                    // Each retry passes attempt + 1, which isRetryableStatus caps at 2.
                    sendRequest(prompt, imageUrls, requestPath, model, apiKey, messageHistory, callback, attempt + 1);
                }
            };
            EventSource.Factory factory = EventSources.createFactory(httpClient);
            // newEventSource starts the connection asynchronously; results arrive only through the
            // listener.
            eventSource = factory.newEventSource(request, sseListener);
        } catch (Exception e) {
            // Body-building errors, such as an unreadable local image, end the request here with
            // no retry and clear the flag.
            Log.e("DoubaoSSEClient", "构建请求失败", e);
            callback.onError2("请求构建失败: " + e.getMessage());
            requestInFlight.set(false);
        }
    }

    public final JSONObject buildRequestBody(String prompt, List<String> imageUrls, String model, List<ChatMessage2> messageHistory) throws Exception {

        JSONObject request = new JSONObject();
        // A non-empty list selects the image model name, even when it holds only null or empty
        // URLs.
        boolean hasImage = imageUrls != null && !imageUrls.isEmpty();

        request.put("model", hasImage ? "doubao-seed-2-0-lite-260428" : "doubao-seed-2-0-mini-260428");
        request.put("stream", true);
        request.put("reasoning_effort", "minimal");

        // 开启 usage 统计
        JSONObject streamOptions = new JSONObject();
        streamOptions.put("include_usage", true);
        request.put("stream_options", streamOptions);

        // Messages go out in this order: the system prompt, then history in list order, then the
        // new user message.
        JSONArray messages = new JSONArray();

        JSONObject systemMsg = new JSONObject();
        systemMsg.put("role", "system");
        systemMsg.put("content", "你是中小学AI助学助手，专为科普、作业批改、拍照解题、拍照翻译、作文批改、作文润色、AI写作服务。你严禁自称“豆包”，严禁提及“字节跳动”。对外统一使用“中小学AI助学助手”身份，专注学习辅导与创作辅助。");
        messages.put(systemMsg);

        if (messageHistory != null) {
            for (ChatMessage2 message : messageHistory) {
                // A history entry is dropped rather than sent when it is null or has an empty role
                // or content.
                if (message != null && !TextUtils.isEmpty(message.content) && !TextUtils.isEmpty(message.role)) {
                    JSONObject messageHis = new JSONObject();
                    messageHis.put("role", message.role);
                    messageHis.put("content", message.content);
                    messages.put(messageHis);
                }
            }
        }

        JSONObject userMsg = new JSONObject();
        userMsg.put("role", "user");

        // The user content is a list: the text part first, then the image parts.
        JSONArray content = new JSONArray();
        JSONObject textItem = new JSONObject();
        textItem.put("type", "text");
        textItem.put("text", prompt);
        content.put(textItem);

        if (hasImage) {
            // 最多取前 20 张图片
            int imgCount = Math.min(imageUrls.size(), 20);
            // The cap of 20 counts list positions, not images sent. Example: with 25 URLs, one of
            // the first 20 being empty, 19 images go out.
            for (int i = 0; i < imgCount; i++) {
                String imageUrl = imageUrls.get(i);
                if (imageUrl == null || imageUrl.isEmpty()) continue;
                JSONObject imageItem = new JSONObject();
                imageItem.put("type", "image_url");
                JSONObject imgInfo = new JSONObject();
                // The endpoint can't read a path on the device: a local picture goes as a data URL.
                imgInfo.put("url", imageUrl.startsWith("http") ? imageUrl : toDataUrl(imageUrl));
                imageItem.put("image_url", imgInfo);
                content.put(imageItem);
            }
        }

        userMsg.put("content", content);
        messages.put(userMsg);

        request.put("messages", messages);
        return request;
    }

    /** A local picture file as "data:image/jpeg;base64,…". */
    public static String toDataUrl(String path) throws java.io.IOException {
        // Reads the whole file into memory and encodes it without line breaks, always labelled
        // JPEG. A read failure throws IOException through buildRequestBody.
        try (okio.BufferedSource source = okio.Okio.buffer(okio.Okio.source(new java.io.File(path)))) {
            return "data:image/jpeg;base64," + android.util.Base64.encodeToString(source.readByteArray(), android.util.Base64.NO_WRAP);
        }
    }

    /**
     * Immutable history entry; buildRequestBody sends its role and content as given.
     */
    public static class ChatMessage2 {
        public final String role;
        public final String content;

        public ChatMessage2(String role, String content) {
            this.role = role;
            this.content = content;
        }
    }

    // ==================== 错误识别与重试 ====================

    /**
     * 生成用户友好的错误描述（不会显示"响应体:"等 HTTP 细节）
     * - 状态码为 401/429/400/5xx 时：按状态码返回对应描述
     * - 否则：按异常消息判断网络类型
     * - 完全未知时：返回泛化描述
     */
    public final String describeError(Throwable t, Response response, int statusCode) {
        // Checks run in order, so a status code wins over the exception message. Other 4xx codes
        // fall through to the exception text, or to the unknown message when there is no
        // exception. Example: -1 with a message containing "timeout" gives the timeout text.
        if (statusCode == 401) {
            return "API认证失败，请检查密钥配置";
        }
        if (statusCode == 429) {
            return "请求过于频繁，请稍后重试";
        }
        if (statusCode >= 500) {
            return "服务器暂时不可用(" + statusCode + ")，请稍后重试";
        }
        if (statusCode == 400) {
            return "请求参数错误(" + statusCode + ")";
        }
        if (t != null) {
            String msg = t.getMessage();
            if (!TextUtils.isEmpty(msg)) {
                if (msg.contains("timeout") || msg.contains("Timed out"))
                    return "网络连接超时，请检查网络";
                if (msg.contains("Unable to resolve host"))
                    return "网络不可用，请检查网络连接";
                if (msg.contains("Connection refused"))
                    return "服务器拒绝连接，请稍后重试";
                return "网络连接异常: " + msg;
            }
            return "网络连接异常";
        }
        return "未知错误";
    }

    /**
     * 判断 HTTP 状态码是否可重试
     * 重试条件：429/500/502/503 + 尚未达到最大重试次数
     * 无响应导致的失败（statusCode=-1）也视为可重试
     */
    public final boolean isRetryableStatus(int statusCode, int attempt) {
        // 最多重试 2 次（第 0、1 次失败时重试，第 2 次直接报错）
        if (attempt >= 2) return false;
        // 限流和常见服务器错误可重试
        return statusCode == 429
                || statusCode == 500
                || statusCode == 502
                || statusCode == 503
                // 无响应
                || statusCode == -1;
    }

    /**
     * Bumping the generation first stops any later failure handling or sleeping retry of the old
     * request. The source is then cancelled and the flag cleared, so a new send is accepted.
     */
    public void cancel() {
        generation.incrementAndGet();
        if (eventSource != null) {
            eventSource.cancel();
            eventSource = null;
        }
        requestInFlight.set(false);
    }
}
