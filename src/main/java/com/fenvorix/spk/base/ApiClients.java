/*
 * Builds the shared OkHttp clients and Retrofit services for the app's back ends, and decodes
 * their responses. Each client or service lives in a static holder class, so its getter creates it
 * on first use and then reuses it. The two appManage services share one client. That client's
 * interceptor, interceptResponse, replaces Base64-encoded bodies with their decoded JSON before
 * Gson parses them. Base URLs pass through serverUrl, so the spk.server system property takes
 * effect only if it is set before a holder is first touched. Each cached client keeps up to 10 MiB
 * in its own named folder under the app cache directory.
 */
package com.fenvorix.spk.base;

import com.google.gson.GsonBuilder;
import com.fenvorix.spk.App;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 网络请求客户端
 * **/
public class ApiClients {

    /**
     * Wraps interceptResponse as an OkHttp interceptor; it is added only to the client built in
     * ResponseCacheClientHolder.
     */
    public static Interceptor responseInterceptor = (chain) -> interceptResponse(chain);

    /**
     * Points a server URL at the server replacement named by the system property spk.server:
     * http://api.example/appManage/x?y=1 becomes &lt;spk.server&gt;/api.example/appManage/x?y=1.
     * Without the property the URL is returned unchanged.
     */
    public static String serverUrl(String url) {
        String server = System.getProperty("spk.server");
        // A null URL, or one without "://", gives -1 and is returned as is, as is any URL when the
        // property is unset or empty.
        int schemeEnd = url == null ? -1 : url.indexOf("://");
        if (server == null || server.isEmpty() || schemeEnd < 0) {
            return url;
        }
        String rest = url.substring(schemeEnd + 3);
        int hostEnd = rest.length();
        // The host ends at whichever of '/', '?' or '#' comes first, or at the end of the string;
        // for "h?q=1" the host is "h" and "?q=1" is kept after it.
        for (char c : new char[]{'/', '?', '#'}) {
            int i = rest.indexOf(c);
            if (i >= 0 && i < hostEnd) {
                hostEnd = i;
            }
        }
        String host = rest.substring(0, hostEnd);
        // The port is dropped with everything after the host's colon, so "h:8443" becomes "h"; the
        // original scheme is dropped too, and the property supplies the new one.
        if (host.indexOf(':') >= 0) {
            host = host.substring(0, host.indexOf(':'));
        }
        return (server.endsWith("/") ? server.substring(0, server.length() - 1) : server) + "/" + host + rest.substring(hostEnd);
    }

    /**
     * Same as builderWithCacheDir; both return a fresh builder on each call.
     */
    public static OkHttpClient.Builder builderWithCache(String cacheDirName) {
        return builderWithCacheDir(cacheDirName);
    }

    public static OkHttpClient.Builder builderWithCacheDir(String cacheDirName) {
        OkHttpClient.Builder builder = defaultBuilder();
        // App.instance must already be set here, since the cache folder lives under its cache
        // directory.
        File file = new File(App.instance.getCacheDir(), cacheDirName);
        // 10 * 1024 * 1024 bytes caps this folder at 10 MiB.
        Cache cache = new Cache(file, 10 * 1024 * 1024);
        builder.cache(cache);
        return builder;
    }

    /**
     * All three timeouts are 20 seconds; PlainClientHolder does not use this builder, so its
     * client keeps OkHttp's default timeouts.
     */
    public static OkHttpClient.Builder defaultBuilder() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(20, TimeUnit.SECONDS);
        builder.writeTimeout(20, TimeUnit.SECONDS);
        builder.readTimeout(20, TimeUnit.SECONDS);
        return builder;
    }

    public static Retrofit getAppManageService() {
        return AppManageServiceHolder.getAppManageService();
    }

    public static Retrofit getGankaoService() {
        return GankaoServiceHolder.getGankaoService();
    }

    public static OkHttpClient getGankaoCacheClient() {
        return GankaoCacheClientHolder.getGankaoCacheClient();
    }

    public static OkHttpClient getResponseCacheClient() {
        return ResponseCacheClientHolder.getResponseCacheClient();
    }

    public static Retrofit getPcAppManageService() {
        return PcAppManageServiceHolder.getPcAppManageService();
    }

    public static OkHttpClient getPlainClient() {
        return PlainClientHolder.getPlainClient();
    }

    public static Response interceptResponse(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        // The request is sent unchanged; only the response body is rewritten.
        Response rawResponse = chain.proceed(request);

        ResponseBody rawResponseBody = rawResponse.body();

        // 非正常响应结果不处理
        if (null == rawResponseBody) {
            return rawResponse;
        }

        // 原responseBody毕竟是一次性的，不放到内存中读取了该如何使用？
        long contentLength = rawResponseBody.contentLength();
        BufferedSource source = rawResponseBody.source();
        // Requesting up to Long.MAX_VALUE loads the whole body into memory, since the body can be
        // read only once and is replaced below.
        source.request(Long.MAX_VALUE); // Buffer the entire body.
        Buffer buffer = source.getBuffer();

        String rawResponseBodyString = null;
        String responseBodyString = null;

        MediaType contentType = rawResponseBody.contentType();

        // contentLength is -1 when the length is unknown, so such bodies are still read; only a
        // declared length of 0 takes the else branch.
        if (contentLength != 0) {
            rawResponseBodyString = buffer.readUtf8();
            try {
                // Quotes are stripped because the body may arrive as a JSON string.
                // Base64Util.decode returns null for non-Base64 text such as plain JSON, which
                // makes new String throw; the catch then leaves responseBodyString null.
                responseBodyString = new String(Base64Util.decode(rawResponseBodyString.replace("\"", "")), StandardCharsets.UTF_8);
            } catch (Exception ee) {
                // not Base64: the raw body is used below
            }

            // Decoded text is kept only if it starts like a JSON object or array; otherwise,
            // including when decoding failed, the raw text is passed on unchanged.
            if (responseBodyString == null || (!responseBodyString.startsWith("{") && !responseBodyString.startsWith("["))) {
                responseBodyString = rawResponseBodyString;
            }
        } else {
            String errString = "连接服务器失败！";
            // An empty body is replaced by a JSON error object with statusCode -1 and success
            // false, both written as strings, so callers still get a parseable body.
            responseBodyString = "{\"message\":\"" + errString + "\",\"statusCode\":\"" + -1 + "\",\"success\":\"" + false + "\"}";
        }

        // The new body keeps the original content type; the response has to be rebuilt because its
        // original body has been consumed.
        ResponseBody newResponseBody = ResponseBody.create(contentType, responseBodyString);
        rawResponse = rawResponse.newBuilder()
                .body(newResponseBody)
                .build();

        return rawResponse;
    }

    public static class AppManageServiceHolder {
        /**
         * Built once, when the JVM first initializes this holder class, even if several threads
         * call the getter. It uses the shared response-decoding client, and Gson reads dates in
         * the yyyy-MM-dd HH:mm:ss form.
         */
        public static final Retrofit appManageService =
                new Retrofit.Builder()
                        .baseUrl(serverUrl("http://api.example/appManage/"))
                        .addConverterFactory(GsonConverterFactory.create(
                                new GsonBuilder()
                                        .setDateFormat("yyyy-MM-dd HH:mm:ss")
                                        .create()
                                )
                        )
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .client(getResponseCacheClient())
                        .build();

        /**
         * get service for AppManage
         */
        public static Retrofit getAppManageService() {
            return appManageService;
        }
    }

    public static class GankaoServiceHolder {
        /**
         * Unlike the appManage services, this one uses the Gankao cache client, which has no
         * response interceptor, so bodies reach Gson undecoded.
         */
        public static final Retrofit gankaoService =
                new Retrofit.Builder()
                        .baseUrl(serverUrl("https://www.gankao.com/api/service/"))
                        .addConverterFactory(GsonConverterFactory.create(
                                new GsonBuilder()
                                        .setDateFormat("yyyy-MM-dd HH:mm:ss")
                                        .create()
                                )
                        )
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .client(getGankaoCacheClient())
                        .build();

        /**
         * get service for gankao
         */
        public static Retrofit getGankaoService() {
            return gankaoService;
        }
    }

    public static class GankaoCacheClientHolder {
        /**
         * Caches in the "responses_gankao" folder, apart from the "responses" folder used by the
         * decoding client.
         */
        public static final OkHttpClient gankaoCacheClient =
                builderWithCache("responses_gankao")
                        .build();

        /**
         * get cache client for gankao
         */
        public static OkHttpClient getGankaoCacheClient() {
            return gankaoCacheClient;
        }
    }

    public static class ResponseCacheClientHolder {
        /**
         * One instance serves both AppManageServiceHolder and PcAppManageServiceHolder, so they
         * share its cache and connection pool.
         */
        public static final OkHttpClient responseCacheClient =
                builderWithCache("responses")
                        .addInterceptor(responseInterceptor)
                        .build();

        /**
         * get cache client for AppManage
         */
        public static OkHttpClient getResponseCacheClient() {
            return responseCacheClient;
        }
    }

    public static class PcAppManageServiceHolder {
        /**
         * Same converter, call adapter and client as AppManageServiceHolder; only the base URL
         * differs.
         */
        public static final Retrofit pcAppManageService =
                new Retrofit.Builder()
                        .baseUrl(serverUrl("https://apipc.example/appManage/"))
                        .addConverterFactory(GsonConverterFactory.create(
                                new GsonBuilder()
                                        .setDateFormat("yyyy-MM-dd HH:mm:ss")
                                        .create()
                                )
                        )
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .client(getResponseCacheClient())
                        .build();

        /**
         * get service for PC AppManage
         */
        public static Retrofit getPcAppManageService() {
            return pcAppManageService;
        }
    }

    public static class PlainClientHolder {
        /**
         * Has no cache, no interceptor and no custom timeouts.
         */
        public static final OkHttpClient plainClient =
                new OkHttpClient.Builder().build();

        /**
         * get plain client without cache
         */
        public static OkHttpClient getPlainClient() {
            return plainClient;
        }
    }
}
