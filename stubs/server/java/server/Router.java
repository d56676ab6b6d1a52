// Server replacement for the app's servers: the registry of path -> handler.
package server;

import java.util.HashMap;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;

/** Routes on "host/path" (e.g. "api.example/appManage/app/member/u/captcha"), any method. */
class Router {

    /** Set by AppServer.main: logs every request. */
    static boolean verbose;

    interface Handler {
        MockResponse handle(Req req) throws Exception;
    }

    private final Map<String, Handler> routes = new HashMap<>();

    void add(String route, Handler handler) {
        if (routes.put(route, handler) != null) {
            throw new IllegalStateException("route registered twice: " + route);
        }
    }

    MockResponse dispatch(Req req) {
        Handler handler = routes.get(req.route);
        if (verbose) {
            System.err.println("[server] " + req.method + " " + req.route + " " + req.params);
        }
        if (handler == null) {
            System.err.println("[server] no handler for " + req.method + " " + req.route);
            return Replies.fail(0, "接口不存在：" + req.route).setResponseCode(404);
        }
        try {
            return handler.handle(req);
        } catch (Replies.Fail f) {
            return Replies.fail(f.statusCode, f.getMessage());
        } catch (Exception | Error e) {
            System.err.println("[server] error in " + req.route);
            e.printStackTrace();
            return Replies.fail(0, "服务器错误").setResponseCode(500);
        }
    }
}
