/*
 * Records 16 kHz mono 16-bit PCM from the microphone and streams it over a WebSocket to a
 * speech-recognition service, then delivers the recognized text and language to a listener on the
 * main thread. Audio is collected into 6400-byte (200 ms) packets, and each packet is
 * gzip-compressed and wrapped in an 8-byte binary header. start opens the socket and starts a
 * reader thread; onOpen sends the JSON request and only then sets ready, which lets audio through.
 * stop drains the leftover audio into a last-flagged frame and waits up to 10 s; a final result, a
 * server error or the timeout then ends the session through finishSession. The volatile flags
 * recording, stopping and ready are shared by the caller's thread, the reader thread, OkHttp's
 * callback thread and the main handler, and bufferLock guards the packet buffer.
 */
package doubao.sse;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.fenvorix.spk.base.ApiClients;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import org.json.JSONArray;
import org.json.JSONObject;

import okio.ByteString;

/**
 * 流式语音识别客户端（豆包 ASR 大模型）
 * 直接使用 WebSocket 连接流式识别服务
 */
public class StreamingAsrClient {
    private static final String TAG = "DoubaoASRClient";
    /**
     * Passed through ApiClients.serverUrl when the request is built, so the address actually
     * dialed is whatever that call returns for this value.
     */
    private static final String WS_URL = "wss://openspeech.bytedance.com/api/v3/sauc/bigmodel";

    /**
     * appKey and resourceId are sent as the X-Api-Key and X-Api-Resource-Id headers on every
     * connection attempt.
     */
    private String appKey;
    private String resourceId;

    private AudioRecord recorder;
    /**
     * Cleared by stop and reset on the caller's thread; the reader loop checks it before each
     * read, so it exits after the read in progress returns.
     */
    private volatile boolean recording = false;
    private Thread recordThread;

    /** 每 200ms 的音频数据缓冲（3200 * 2 = 6400 字节） */
    private byte[] audioBuffer;
    /**
     * Count of valid bytes at the front of audioBuffer, from 0 to 6400; the reader thread appends
     * and sendFinalPacket drains, always under bufferLock.
     */
    private int bufferedLength = 0;
    private final Object bufferLock = new Object();

    /**
     * Null between sessions: finishSession, abortStart and reset clear it, and start treats a
     * non-null socket that is not CLOSED as a session still in progress.
     */
    private WebSocket socket;
    /**
     * Shares the connection pool of ApiClients' response-cache client but has its own timeouts;
     * shutdown cancels its calls through the dispatcher.
     */
    private OkHttpClient httpClient;
    /**
     * Every listener callback and the result timeout are posted here, so they run on the main
     * looper whatever thread produced them.
     */
    private Handler mainHandler;

    /** 连接状态 */
    public enum ConnectionState { IDLE, CONNECTING, CONNECTED, CLOSING, CLOSED }
    /**
     * Written both by this class's methods and by OkHttp's listener callbacks; only CLOSED lets
     * start discard a leftover socket.
     */
    private volatile ConnectionState state = ConnectionState.IDLE;
    private final Object sessionLock = new Object();

    /** full client request 已发送，可以发送音频 */
    private volatile boolean ready = false;

    /**
     * Assigned only in stop and never cleared, so a socket failure during recording goes to the
     * listener from the latest stop call, or is only logged if stop has never been called.
     */
    private ResultListener resultListener;
    /**
     * Replaced on every start; gets one level per recorder read, posted to the main thread.
     */
    private LevelListener levelListener;

    /** 识别超时定时器（停止录音后等待最终结果的上限） */
    private Runnable timeoutTask;

    private String lastText = "";
    /**
     * True once the session is being ended on purpose and reset to false by start; onFailure
     * checks it so that closing or cancelling the socket is not reported as an error.
     */
    private volatile boolean stopping = false;

    /**
     * Both methods are called on the main thread. onResult can fire several times per session with
     * partial text; when isLast is true, the socket has already been closed.
     */
    public interface ResultListener {
        void onResult(String text, String lang, boolean isLast);
        void onError(String message);
    }

    /**
     * level is the mean absolute amplitude of one read, scaled to 0–100 by calculateLevel.
     */
    public interface LevelListener {
        void onLevel(int level);
    }

    /**
     * Creates no recorder or socket; a Handler built on Looper.getMainLooper() can be made on any
     * thread.
     */
    public StreamingAsrClient(String appKey, String resourceId) {
        this.appKey = appKey;
        this.resourceId = resourceId;
        this.mainHandler = new Handler(Looper.getMainLooper());
        // Connections are pooled with the shared ApiClients client, while connect, read and write
        // timeouts are set here.
        this.httpClient = new OkHttpClient.Builder()
                .connectionPool(ApiClients.getResponseCacheClient().connectionPool())
                .connectTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
    }

    /**
     * 开始录音并流式识别
     * 先发起 WebSocket 连接，再开始录音
     */
    public boolean start(LevelListener levelListener) {
        // Re-entry is refused while recording, and while a stopped session still has an open
        // socket waiting for its final result or timeout.
        if (recording || (socket != null && state != ConnectionState.CLOSED)) return false;
        // A closed session (e.g. after a server error) may still have its 10 s result timeout
        // pending; it is removed with the old socket so it cannot end the new session.
        if (socket != null) finishSession();

        this.levelListener = levelListener;
        this.lastText = "";
        this.stopping = false;
        // ready stays false until onOpen has sent the full client request, and sendAudioChunk
        // drops packets until then.
        this.ready = false;

        // Must match the rate, bits and channel values sent in sendFullClientRequest, or the
        // server would misread the PCM.
        int sampleRate = 16000;
        // readAudioLoop reads chunks of exactly this many bytes, and the recorder gets twice this
        // for its internal buffer. An error value from getMinBufferSize makes the AudioRecord
        // constructor throw, and the generic catch below handles that.
        final int bufferSize = AudioRecord.getMinBufferSize(sampleRate,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);

        try {
            recorder = new AudioRecord(MediaRecorder.AudioSource.MIC,
                    sampleRate,
                    AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT,
                    bufferSize * 2);

            // The constructor does not throw on every failure, so the state is checked before any
            // socket is opened.
            if (recorder.getState() != AudioRecord.STATE_INITIALIZED) {
                Log.e(TAG, "AudioRecord初始化失败");
                abortStart();
                return false;
            }

            // 初始化音频缓冲区
            audioBuffer = new byte[6400]; // 3200 samples * 2 bytes
            bufferedLength = 0;

            // 先建立 WebSocket 连接
            state = ConnectionState.CONNECTING;
            // Only starts the handshake. Recording begins before onOpen sets ready, so audio
            // captured before the socket opens is dropped.
            boolean connected = connectWebSocket();

            if (!connected) {
                Log.e(TAG, "WebSocket连接失败");
                state = ConnectionState.IDLE;
                return false;
            }

            // 连接发起后再开始录音
            recording = true;
            recorder.startRecording();
            recordThread = new Thread(() -> readAudioLoop(bufferSize));
            recordThread.start();
            return true;
        } catch (SecurityException e) {
            Log.e(TAG, "录音权限未授予", e);
            abortStart();
            return false;
        } catch (Exception e) {
            Log.e(TAG, "启动录音失败", e);
            abortStart();
            return false;
        }
    }

    /**
     * stopping is set before cancel so the failure OkHttp reports for a cancelled socket is not
     * passed on to the result listener.
     */
    private void abortStart() {
        recording = false;
        stopping = true;
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
        if (socket != null) {
            socket.cancel();
            socket = null;
        }
        state = ConnectionState.IDLE;
    }

    /**
     * 读取音频数据循环（200ms 一包）
     */
    private void readAudioLoop(int minBufSize) {
        // Chunk size does not have to divide 6400; bytes left over from one chunk stay in
        // audioBuffer until the next packet fills.
        byte[] chunk = new byte[minBufSize];
        while (recording) {
            // A negative return is an AudioRecord error code; it is skipped and the loop checks
            // recording again.
            int read = recorder.read(chunk, 0, chunk.length);
            if (read > 0) {
                // Computed per chunk rather than per 200 ms packet, so the level updates at the
                // recorder's read rate.
                int level = calculateLevel(chunk, read);
                if (levelListener != null) {
                    mainHandler.post(() -> levelListener.onLevel(level));
                }
                // 累积到200ms再发送
                synchronized (bufferLock) {
                    // Example with 1280-byte chunks: if bufferedLength is 5760, the first copy
                    // moves 640 bytes, fills the packet, sends it and resets; the second copy
                    // moves the other 640, leaving bufferedLength at 640.
                    int offset = 0;
                    while (offset < read) {
                        int copyLen = Math.min(read - offset, audioBuffer.length - bufferedLength);
                        System.arraycopy(chunk, offset, audioBuffer, bufferedLength, copyLen);
                        bufferedLength += copyLen;
                        offset += copyLen;
                        if (bufferedLength >= audioBuffer.length) {
                            // Runs while bufferLock is held, so compression and send finish before
                            // audioBuffer is reused. The reuse works because sendAudioChunk copies
                            // the data into a new compressed array.
                            sendAudioChunk(audioBuffer, audioBuffer.length);
                            bufferedLength = 0;
                        }
                    }
                }
            }
        }
    }

    /**
     * 停止录音
     * 停止后启动 10s 超时定时器，等待识别结果
     */
    public void stop(ResultListener listener) {
        // A second stop, or a stop without a running session, returns here because recording is
        // cleared below.
        if (!recording) return;

        this.resultListener = listener;
        // Cleared on the caller's thread so the reader loop ends without waiting for the new
        // thread to start.
        recording = false;

        // 在独立线程中执行停止和等待，避免阻塞
        new Thread(() -> stopRecording(listener)).start();
    }

    /**
     * 停止录音并等待最终结果
     */
    private void stopRecording(ResultListener listener) {
        // The order matters: the reader is joined before sendFinalPacket so its last append to
        // audioBuffer is in the final frame, and the timeout is armed before the final frame is
        // sent.
        try {
            if (recorder != null) {
                recorder.stop();
                recorder.release();
                recorder = null;
            }

            if (recordThread != null) {
                recordThread.join(2000);
                recordThread = null;
            }

            // 设置超时：等待服务器返回最终结果，最多 10s
            timeoutTask = () -> {
                finishSession();
                if (resultListener != null) {
                    mainHandler.post(() -> resultListener.onError("等待识别结果超时"));
                }
            };
            // Posted before sendFinalPacket because finishSession, which may run on OkHttp's
            // thread as soon as the reply arrives, can only remove a task that is already set.
            mainHandler.postDelayed(timeoutTask, 10000L);

            // 发送最后一包（含结束标识）
            sendFinalPacket();

            // 注意：不要在这里关闭 socket，等待服务器返回最后一包 result
        } catch (Exception e) {
            Log.e(TAG, "停止录音失败", e);
            finishSession();
            // listener is the same object that stop stored in resultListener.
            mainHandler.post(() -> listener.onError("停止录音失败: " + e.getMessage()));
        }
    }

    /**
     * 发送音频数据包
     */
    private void sendAudioChunk(byte[] data, int length) {
        // Drops audio before onOpen sets ready and after the session has cleared the socket.
        if (socket == null || !ready) return;
        try {
            // Example: a 6400-byte packet that compresses to N bytes becomes a frame of 8 + N
            // bytes, with N in bytes 4–7.
            byte[] compressed = gzipCompressRange(data, 0, length);
            ByteBuffer buf = ByteBuffer.allocate(8 + compressed.length);
            buf.order(ByteOrder.BIG_ENDIAN);
            buf.put((byte) 0x11);          // [0] Protocol version + header size
            buf.put((byte) 0x20);          // [1] Message type: 0x2 (AUDIO_ONLY), Flags: 0x0 (NO_SEQUENCE)
            buf.put((byte) 0x01);          // [2] Serialization: 0x0 (none), Compression: 0x1 (GZIP)
            buf.put((byte) 0x00);          // [3] Reserved
            buf.putInt(compressed.length); // [4-7] Payload Size

            buf.put(compressed);
            // The backing array is exactly 8 + compressed.length bytes because of the allocate
            // call above, so the whole array is the frame.
            socket.send(ByteString.of(buf.array()));
        } catch (Exception e) {
            Log.e(TAG, "发送音频数据失败", e);
        }
    }

    /**
     * 发送 full client request（在 WebSocket onOpen 中调用）
     */
    private void sendFullClientRequest() {
        // Sent once per connection from onOpen, before ready is set, so it always precedes audio
        // frames on that socket.
        try {
            JSONObject params = new JSONObject();

            // 用户信息
            JSONObject user = new JSONObject();
            // The uid changes every session because it comes from the clock in milliseconds.
            user.put("uid", "user_" + System.currentTimeMillis());
            params.put("user", user);

            // 音频参数
            JSONObject audio = new JSONObject();
            audio.put("format", "pcm");
            audio.put("codec", "raw");
            audio.put("rate", 16000);
            audio.put("bits", 16);
            audio.put("channel", 1);
            params.put("audio", audio);

            // 请求参数
            JSONObject req = new JSONObject();
            req.put("model_name", "bigmodel");
            req.put("enable_itn", true);
            req.put("enable_punc", true);
            // parseResult reads the utterances array of each result for definite and
            // additions.lid_lang.
            req.put("show_utterances", true);
            params.put("request", req);

            String paramsStr = params.toString();
            // The JSON is encoded as UTF-8 and then gzipped, matching byte 2 = 0x11 below (JSON
            // serialization, GZIP compression).
            byte[] jsonBytes = paramsStr.getBytes("UTF-8");
            byte[] compressed = gzipCompress(jsonBytes);

            ByteBuffer buf = ByteBuffer.allocate(8 + compressed.length);
            buf.order(ByteOrder.BIG_ENDIAN);
            buf.put((byte) 0x11);          // [0] Protocol version + header size
            buf.put((byte) 0x10);          // [1] Message type: 0x1 (FULL_CLIENT_REQUEST), Flags: 0x0
            buf.put((byte) 0x11);          // [2] Serialization: 0x1 (JSON), Compression: 0x1 (GZIP)
            buf.put((byte) 0x00);          // [3] Reserved
            buf.putInt(compressed.length); // [4-7] Payload Size
            buf.put(compressed);

            socket.send(ByteString.of(buf.array()));
        } catch (Exception e) {
            Log.e(TAG, "发送full client request失败", e);
        }
    }

    /**
     * 发送最后一包（含结束标识和最后一段音频数据）
     */
    private void sendFinalPacket() {
        // With no socket nothing is sent, but the 10 s timeout armed in stopRecording still fires
        // and reports an error.
        if (socket == null) return;
        try {
            byte[] lastData = null;
            synchronized (bufferLock) {
                // The leftover audio is copied out and the count reset under the lock, so no
                // packet is sent twice.
                if (bufferedLength > 0) {
                    lastData = new byte[bufferedLength];
                    System.arraycopy(audioBuffer, 0, lastData, 0, bufferedLength);
                    bufferedLength = 0;
                }
            }

            if (lastData != null && lastData.length > 0) {
                // 先压缩，再封帧
                byte[] compressed = gzipCompress(lastData);
                ByteBuffer buf = ByteBuffer.allocate(8 + compressed.length);
                buf.order(ByteOrder.BIG_ENDIAN);
                buf.put((byte) 0x11);          // [0]
                buf.put((byte) 0x22);          // [1] Message type: 0x2, Flags: 0x2 (最后一包)
                buf.put((byte) 0x01);          // [2]
                buf.put((byte) 0x00);          // [3]
                buf.putInt(compressed.length); // [4-7]
                buf.put(compressed);

                socket.send(ByteString.of(buf.array()));
            } else {
                // 仅发送结束标识 Header
                ByteBuffer buf = ByteBuffer.allocate(8);
                buf.order(ByteOrder.BIG_ENDIAN);
                buf.put((byte) 0x11);
                buf.put((byte) 0x22);          // [1] Message type: 0x2, Flags: 0x2
                buf.put((byte) 0x00);
                buf.put((byte) 0x00);
                buf.putInt(0);                 // [4-7] Payload Size = 0
                socket.send(ByteString.of(buf.array()));
            }
        } catch (Exception e) {
            Log.e(TAG, "发送最后一包失败", e);
        }
    }

    // ========== WebSocket 连接 ==========

    /**
     * 发起 WebSocket 连接（异步建立，始终返回 true）
     */
    private boolean connectWebSocket() {
        // Fresh connect and request IDs are created for every connection attempt.
        String connectId = UUID.randomUUID().toString();
        String requestId = UUID.randomUUID().toString();

        Request request = new Request.Builder()
                .url(ApiClients.serverUrl(WS_URL))
                .addHeader("X-Api-Key", appKey)
                .addHeader("X-Api-Resource-Id", resourceId)
                .addHeader("X-Api-Connect-Id", connectId)
                .addHeader("X-Api-Request-Id", requestId)
                .addHeader("X-Api-Sequence", "-1")
                .build();

        // The listener methods run on OkHttp's thread, not the main thread; they change state and
        // ready directly, and reach listeners only through mainHandler.
        socket = httpClient.newWebSocket(request, new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                // The request goes out before ready becomes true, so sendAudioChunk cannot put an
                // audio frame ahead of it.
                sendFullClientRequest();
                state = ConnectionState.CONNECTED;
                ready = true;
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                // The protocol here uses only binary frames; text frames are logged and ignored.
                Log.w(TAG, "收到文本消息(非预期): " + text);
            }

            @Override
            public void onMessage(WebSocket webSocket, ByteString bytes) {
                handleResponseFrame(bytes);
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                state = ConnectionState.CLOSING;
            }

            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                // Setting CLOSED here lets a later start replace the leftover socket.
                state = ConnectionState.CLOSED;
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                // State becomes CLOSED even when the failure came from our own cancel; only the
                // report is suppressed.
                state = ConnectionState.CLOSED;
                // 会话已主动结束时不再上报失败
                if (stopping) return;
                StringBuilder sb = new StringBuilder();
                sb.append("WebSocket连接失败: ").append(t.getMessage());
                // OkHttp passes a response when the handshake got an HTTP reply, so a rejected
                // upgrade adds the status code, message, X-Tt-Logid header and body text to the
                // error.
                if (response != null) {
                    sb.append(", code=").append(response.code());
                    sb.append(", message=").append(response.message());
                    String logId = response.header("X-Tt-Logid", "");
                    if (!logId.isEmpty()) {
                        sb.append(", logid=").append(logId);
                    }
                    // 尝试读取 body 获取具体错误描述
                    try {
                        // string() reads and consumes the body; a read error is logged and the
                        // message is sent without it.
                        String body = response.body() != null ? response.body().string() : "";
                        if (!body.isEmpty()) {
                            sb.append(", body=").append(body);
                        }
                    } catch (IOException ex) {
                        Log.e(TAG, "读取错误响应体失败", ex);
                    }
                }
                Log.e(TAG, sb.toString(), t);
                // 连接失败时通知上层
                if (resultListener != null) {
                    String error = sb.toString();
                    mainHandler.post(() -> resultListener.onError(error));
                }
            }
        });
        return true;
    }

    /**
     * 处理 WebSocket 二进制响应
     *
     * 协议头部（4字节） 格式（大端序）：
     * [0] byte 0: Protocol Version (高4位) + Header Size (低4位)
     * [1] byte 1: Message Type (高4位) + Message Type Flags (低4位)
     * [2] byte 2: Message Serialization (高4位) + Compression Method (低4位)
     * [3] byte 3: Reserved Data (1字节)
     *
     * 服务器返回的数据格式:
     * ┌──────────────────┐
     * │    Header        │  4 字节
     * └──────────────────┘
     * ┌──────────────────┐
     * │ Sequence Number  │  4 字节 (可选，当 Flags=0x1/0x3 时存在)
     * └──────────────────┘
     * ┌──────────────────┐
     * │ Payload Size     │  4 字节 (大端序)
     * └──────────────────┘
     * ┌──────────────────┐
     * │ Payload Data     │  可能 GZIP 压缩
     * └──────────────────┘
     */
    private void handleResponseFrame(ByteString data) {
        // Byte 0 is read but not used; the header is always taken to be 4 bytes long.
        try {
            byte[] rawBytes = data.toByteArray();
            if (rawBytes.length < 4) {
                Log.e(TAG, "响应数据过短: " + rawBytes.length + " 字节");
                return;
            }

            // 使用 ByteBuffer 解析（大端序）
            ByteBuffer buf = ByteBuffer.wrap(rawBytes);
            buf.order(ByteOrder.BIG_ENDIAN);

            // 解析 Header (4 bytes)
            buf.get(); // byte0: Protocol Version + Header Size
            byte byte1 = buf.get();
            byte byte2 = buf.get();
            buf.get(); // byte3: Reserved, 跳过

            // byte1: Message Type (高4位) + Message Type Flags (低4位)
            int messageType = (byte1 >> 4) & 0xF;
            int flags = byte1 & 0xF;

            // byte2: Message Serialization (高4位) + Compression Method (低4位)
            int serialization = (byte2 >> 4) & 0xF;
            int compression = byte2 & 0xF;

            // ===== 根据消息类型处理 =====
            if (messageType == 0xF) {
                // 服务器错误响应
                handleErrorMessage(buf, flags, serialization, compression);
                return;
            }

            // Only type 0x9 frames are treated as recognition results; all other types are logged
            // and dropped.
            if (messageType != 0x9) {
                // 非预期的消息类型
                Log.w(TAG, String.format("未知消息类型: 0x%X", messageType));
                return;
            }

            // ===== 跳过 Sequence Number =====
            // 当 Flags = 0x1 或 0x3 时带有序列号
            if (flags == 0x1 || flags == 0x3) {
                if (buf.remaining() >= 4) {
                    buf.getInt();
                }
            }

            // ===== 读取 Payload Size (4 bytes) =====
            if (buf.remaining() < 4) {
                Log.e(TAG, "数据不足，无法读取Payload Size");
                return;
            }
            int payloadSize = buf.getInt();

            // Rejects a zero size, a negative size from bit 31 being set, and frames shorter than
            // their declared payload.
            if (payloadSize <= 0 || buf.remaining() < payloadSize) {
                Log.e(TAG, "Payload大小异常: size=" + payloadSize + ", remaining=" + buf.remaining());
                return;
            }

            // ===== 读取 Payload Data =====
            byte[] payloadData = new byte[payloadSize];
            buf.get(payloadData);

            // 解压（compression == 0x1 表示 GZIP）
            String jsonStr;
            // Any compression value other than 0x1 is decoded as plain UTF-8.
            if (compression == 0x1) {
                jsonStr = gzipDecompress(payloadData);
            } else {
                jsonStr = new String(payloadData, "UTF-8");
            }

            // 仅当序列化方式为 JSON (0x1) 时解析识别结果
            if (serialization == 0x1) {
                // Frames with any other serialization are decoded but dropped.
                parseResult(jsonStr, flags);
            }

        } catch (Exception e) {
            Log.e(TAG, "解析二进制响应失败", e);
        }
    }

    /**
     * 解析识别结果 JSON
     * Flags 为 0x2 或 0x3 时为最后一包结果
     */
    private void parseResult(String jsonStr, int flags) {
        // The text comes only from result.text; utterances supply only the language. A malformed
        // utterance, such as additions that is not an object, throws, and the whole frame is
        // dropped.
        try {
            JSONObject json = new JSONObject(jsonStr);
            if (!json.has("result")) {
                Log.w(TAG, "响应中无result字段: " + jsonStr);
                return;
            }

            JSONObject result = json.getJSONObject("result");
            String text = result.optString("text", "");
            boolean definite = false;
            String lang = "";

            if (result.has("utterances")) {
                JSONArray utterances = result.getJSONArray("utterances");
                for (int i = 0; i < utterances.length(); i++) {
                    JSONObject utterance = utterances.getJSONObject(i);
                    if (utterance.optBoolean("definite", false)) {
                        definite = true;
                    }
                    // The language comes from the first utterance whose additions holds a
                    // non-empty lid_lang; later utterances do not override it.
                    if (utterance.has("additions") && lang.isEmpty()) {
                        JSONObject additions = utterance.getJSONObject("additions");
                        lang = additions.optString("lid_lang", "");
                    }
                }
            }

            // Flags 为 0x2 或 0x3 时为最后一包
            boolean isLast = flags == 0x2 || flags == 0x3;

            if (!text.isEmpty()) {
                lastText = text;
            }

            if (isLast) {
                // Closes the socket and removes the timeout before the callback is posted, so the
                // listener never sees isLast while the timeout is still pending.
                finishSession();
            }

            // Posted even when text is empty, so the final callback can carry an empty string.
            if (resultListener != null) {
                String language = lang;
                mainHandler.post(() -> resultListener.onResult(text, language, isLast));
            }
        } catch (Exception e) {
            Log.e(TAG, "解析识别结果JSON失败", e);
        }
    }

    /**
     * 完成识别会话（关闭 WebSocket）
     */
    private void finishSession() {
        // Repeated calls are harmless because the timeout and the socket are nulled after the
        // first. stopping is set first so that a failure caused by this close is not reported.
        stopping = true;
        if (timeoutTask != null) {
            mainHandler.removeCallbacks(timeoutTask);
            timeoutTask = null;
        }
        if (socket != null) {
            // 1000 is the WebSocket normal-closure code; onClosed may later set CLOSED again from
            // OkHttp's thread.
            socket.close(1000, "识别完成");
            socket = null;
        }
        state = ConnectionState.CLOSED;
    }

    // ========== 工具方法 ==========

    // 计算 16 位小端 PCM 的平均振幅电平（0-100）
    private int calculateLevel(byte[] buffer, int read) {
        // Example: if every sample is bytes 0x00, 0x40 (little-endian 16384), avg = 16384 and the
        // level is 50. A sample of -32768 becomes 32768 after Math.abs on the int value, which
        // gives 100. Callers pass read > 0, so the divisor is never zero.
        long sum = 0;
        for (int i = 0; i < read; i += 2) {
            if (i + 1 < read) {
                short sample = (short) ((buffer[i + 1] << 8) | (buffer[i] & 0xFF));
                sum += Math.abs(sample);
            }
        }
        double avg = sum / (read / 2.0);
        double level = (avg / 32768.0) * 100;
        return Math.min(100, Math.max(0, (int) level));
    }

    /**
     * 立即中止录音和连接，恢复初始状态
     */
    public void reset() {
        // Runs synchronously on the caller's thread. stopping is set first so the cancelled
        // socket's failure stays silent, and ready is cleared so any packet the reader sends now
        // is dropped.
        recording = false;
        stopping = true;
        ready = false;

        if (timeoutTask != null) {
            mainHandler.removeCallbacks(timeoutTask);
            timeoutTask = null;
        }

        if (recorder != null) {
            // stop throws IllegalStateException on a recorder that never started; that is ignored
            // so release still runs.
            try { recorder.stop(); } catch (Exception ignored) {}
            recorder.release();
            recorder = null;
        }

        if (recordThread != null) {
            // The join is bounded to 500 ms; the loop itself exits when it sees recording false
            // after its current read.
            recordThread.interrupt();
            try { recordThread.join(500); } catch (InterruptedException e) { Log.e(TAG, "等待录音线程结束被中断", e); }
            recordThread = null;
        }

        if (socket != null) {
            // cancel drops the connection at once without the close handshake or any pending final
            // result.
            socket.cancel();
            socket = null;
        }

        // Cleared under the lock because the reader thread may still be appending.
        synchronized (bufferLock) {
            bufferedLength = 0;
        }

        // IDLE instead of CLOSED; with socket null, start's guard accepts either.
        state = ConnectionState.IDLE;
        lastText = "";
    }

    /**
     * 释放资源
     */
    public void shutdown() {
        // After reset, cancels every call queued or running on this client's dispatcher; the
        // shared connection pool is not touched.
        reset();
        if (httpClient != null) {
            httpClient.dispatcher().cancelAll();
        }
    }

    // ========== GZIP 工具 ==========

    private byte[] gzipCompress(byte[] data) throws Exception {
        return gzipCompressRange(data, 0, data.length);
    }

    /**
     * The stream must be closed before toByteArray, since close writes the remaining deflate data
     * and the gzip trailer.
     */
    private byte[] gzipCompressRange(byte[] data, int offset, int length) throws Exception {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        GZIPOutputStream gz = new GZIPOutputStream(bos);
        gz.write(data, offset, length);
        gz.close();
        return bos.toByteArray();
    }

    /**
     * Reads until end of stream in 1 KB steps and decodes the whole result as UTF-8; corrupt input
     * throws to the caller's catch.
     */
    private String gzipDecompress(byte[] data) throws Exception {
        ByteArrayInputStream bis = new ByteArrayInputStream(data);
        GZIPInputStream gz = new GZIPInputStream(bis);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int len;
        while ((len = gz.read(buf)) != -1) {
            bos.write(buf, 0, len);
        }
        gz.close();
        return bos.toString("UTF-8");
    }

    /**
     * 处理服务器错误消息 (Message Type 0xF)
     * 错误格式:
     * ┌─────────────────┐
     * │  Header         │  4 bytes
     * ├─────────────────┤
     * │  Error Code     │  4 bytes (大端序)
     * ├─────────────────┤
     * │  Error Size     │  4 bytes (大端序)
     * ├─────────────────┤
     * │  Error Message  │  变长（可能 GZIP 压缩）
     * └─────────────────┘
     */
    private void handleErrorMessage(ByteBuffer buf, int flags, int serialization, int compression) {
        // Code and size are read straight after the 4-byte header, with no sequence number
        // skipped, whatever the flags say.
        try {
            if (buf.remaining() < 8) {
                Log.e(TAG, "错误消息数据不足");
                if (resultListener != null) {
                    mainHandler.post(() -> resultListener.onError("服务器返回错误(数据不完整)"));
                }
                return;
            }

            int errorCode = buf.getInt();
            int errorSize = buf.getInt();

            String errorMessage = "";
            // If the size is 0 or larger than what remains, the message stays empty, but the
            // listener still gets the code-based text.
            if (errorSize > 0 && buf.remaining() >= errorSize) {
                byte[] errorData = new byte[errorSize];
                buf.get(errorData);
                if (compression == 0x1) {
                    errorMessage = gzipDecompress(errorData);
                } else {
                    errorMessage = new String(errorData, "UTF-8");
                }
            }

            // The code is logged in both decimal and hex, for example 45000002 as 0x02AEA542.
            Log.e(TAG, String.format("服务器错误: code=%d(0x%08X), msg=%s", errorCode, errorCode, errorMessage));

            // 根据错误码提供有意义的错误信息
            String userMessage;
            // Example: 45000002 maps to its own text; 55000099 / 1000000 = 55 is reported as an
            // internal error; 40300000 gives 识别错误(40300000).
            switch (errorCode) {
                case 45000001:
                    userMessage = "请求参数无效";
                    break;
                case 45000002:
                    userMessage = "空音频，请尝试说话";
                    break;
                case 45000081:
                    userMessage = "等包超时";
                    break;
                case 45000151:
                    userMessage = "音频格式不正确";
                    break;
                case 55000031:
                    userMessage = "服务器繁忙，请稍后重试";
                    break;
                default:
                    // Codes with no specific text in the decimal 55xxxxxx range are grouped as
                    // internal server errors.
                    if (errorCode / 1000000 == 55) {
                        userMessage = "服务器内部错误";
                    } else {
                        userMessage = "识别错误(" + errorCode + ")";
                    }
                    break;
            }

            if (resultListener != null) {
                // With an empty server message the text ends in ": ", for example "请求参数无效: ".
                String finalMsg = userMessage + ": " + errorMessage;
                mainHandler.post(() -> resultListener.onError(finalMsg));
            }

            // 收到错误后关闭会话
            finishSession();

        } catch (Exception e) {
            // If decoding fails here, for example bad gzip, the listener is told but the session
            // is not finished; a timeout that is already armed still ends it later.
            Log.e(TAG, "处理错误消息失败", e);
            if (resultListener != null) {
                mainHandler.post(() -> resultListener.onError("处理错误消息失败"));
            }
        }
    }
}
