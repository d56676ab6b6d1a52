/*
 * Checks how the client from ApiClients.getResponseCacheClient rewrites response bodies. Each test
 * serves one canned body from a MockWebServer and compares it with the text the client returns.
 */
package com.fenvorix.spk.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.fenvorix.spk.model.BaseModel;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/** The app server client rewrites every body: Base64 JSON is decoded, plain JSON passes, an empty body becomes an error. */
@RunWith(RobolectricTestRunner.class)
public class ApiClientsTest {

    /**
     * A new server per test, so a response queued by one test is never served to another.
     */
    private MockWebServer web;

    @Before
    public void setUp() throws Exception {
        web = new MockWebServer();
        web.start();
    }

    @After
    public void tearDown() throws Exception {
        web.shutdown();
    }

    /**
     * Queues exactly one response and then makes one request, so the call always receives that
     * body; the path only tells requests apart.
     */
    private String fetch(String path, String body) throws Exception {
        web.enqueue(new MockResponse().setBody(body));
        Request request = new Request.Builder().url(web.url(path)).build();
        try (Response response = ApiClients.getResponseCacheClient().newCall(request).execute()) {
            return response.body().string();
        }
    }

    @Test
    public void base64JsonIsDecoded() throws Exception {
        String json = "{\"statusCode\":1,\"message\":\"好\"}";
        // The payload is sent as a quoted JSON string holding the Base64 of UTF-8 JSON, and must
        // come back as the exact original text, non-ASCII message included.
        String encoded = Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8));
        assertEquals(json, fetch("/a", "\"" + encoded + "\""));
    }

    @Test
    public void plainJsonPassesUnchanged() throws Exception {
        assertEquals("[{\"id\":\"1\"}]", fetch("/b", "[{\"id\":\"1\"}]"));
    }

    @Test
    public void anEmptyBodyBecomesAFailure() throws Exception {
        // An empty body must come back as JSON that Gson reads as a failed BaseModel with status
        // -1 and a fixed message.
        BaseModel<?> model = new Gson().fromJson(fetch("/c", ""), BaseModel.class);
        assertEquals(-1, model.getStatusCode());
        assertFalse(model.isSuccess());
        assertEquals("连接服务器失败！", model.getMessage());
    }
}
