// Server replacement for the app's servers: JSON answers in the envelopes of the app server and the course service.
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;

final class Replies {

    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    static final int EXPIRED = -101;

    /** Thrown by a handler: answered as the app server's failure envelope. */
    static class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int statusCode;

        Fail(int statusCode, String message) {
            super(message);
            this.statusCode = statusCode;
        }

        Fail(String message) {
            this(0, message);
        }
    }

    private Replies() {
    }

    /** App server success: {"success":true,"statusCode":1,"message":"","data":…}. */
    static MockResponse ok(Object data) {
        return envelope(true, 1, "", data);
    }

    static MockResponse fail(int statusCode, String message) {
        return envelope(false, statusCode, message, null);
    }

    private static MockResponse envelope(boolean success, int statusCode, String message, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("success", success);
        m.put("statusCode", statusCode);
        m.put("message", message);
        m.put("data", data);
        return json(m);
    }

    /** Course service success: {"code":10000,"status":10000,"tokenOK":"YES","data":…}. */
    static MockResponse course(Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", 10000);
        m.put("status", 10000);
        m.put("tokenOK", "YES");
        m.put("data", data);
        return json(m);
    }

    static MockResponse json(Object body) {
        return new MockResponse()
                .setHeader("Content-Type", "application/json; charset=utf-8")
                .setBody(GSON.toJson(body));
    }

    /** A JSON data file from the class path folder /server/. */
    static JsonElement data(String name) {
        InputStream in = Replies.class.getResourceAsStream("/server/" + name);
        if (in == null) {
            throw new IllegalStateException("missing data file /server/" + name);
        }
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
