// Server replacement for the app's servers: one request, split into host, path and parameters.
package server;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.RecordedRequest;

class Req {

    final String method;
    /** The app's original host, e.g. "api.example". */
    final String host;
    /** The app's original path without the leading slash, e.g. "appManage/app/member/u/captcha". */
    final String path;
    /** host + "/" + path. */
    final String route;
    /** Query and url-encoded form parameters. */
    final Map<String, String> params = new LinkedHashMap<>();
    final byte[] body;
    final String contentType;
    /** The request headers (e.g. Authorization). */
    final okhttp3.Headers headers;

    Req(RecordedRequest request) {
        method = request.getMethod();
        HttpUrl url = request.getRequestUrl();
        List<String> segments = url.pathSegments();
        host = segments.get(0);
        path = String.join("/", segments.subList(1, segments.size()));
        String r = host + "/" + path;
        route = r.endsWith("/") ? r.substring(0, r.length() - 1) : r;
        for (String name : url.queryParameterNames()) {
            params.put(name, url.queryParameter(name));
        }
        body = request.getBody().clone().readByteArray();
        headers = request.getHeaders();
        String type = request.getHeader("Content-Type");
        contentType = type == null ? "" : type;
        if (contentType.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(body, java.nio.charset.StandardCharsets.UTF_8));
        }
    }

    private void parseForm(String form) {
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(decode(name), decode(value));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The parameter, or "" when absent. */
    String param(String name) {
        String v = params.get(name);
        return v == null ? "" : v.trim();
    }
}
