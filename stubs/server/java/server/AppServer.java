// Server replacement for the app's servers (app server api.example and the other *.example hosts, course service,
// AI chat, speech): one local HTTP server that answers every endpoint the app calls from the request and its data.
package server;

import java.io.IOException;
import java.net.InetAddress;
import java.net.URI;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The app sends each request to {@code <spk.server>/<original host><original path>}; the first path segment picks the
 * host, the rest the endpoint. Each app module is one {@link Module} class that registers its paths in the
 * {@link Router}; a new module is one new class and one entry in {@link #AppServer()}.
 */
public class AppServer {

    private static final Logger MOCK_LOG = Logger.getLogger(MockWebServer.class.getName());

    private final MockWebServer server = new MockWebServer();
    private final Router router = new Router();
    private final Users users = new Users();
    private final MemberModule member = new MemberModule(users);
    private final VipModule vip = new VipModule(users);
    private final HomeModule home = new HomeModule(users);
    private final AccountModule account = new AccountModule(users, member);

    AppServer() {
        for (Module module : new Module[]{new QuestionModule(users), home, new PoetryModule(users), new FormulaModule(users), new PaperModule(users), account, new LessonsModule(users), new AiModule(users), member, vip}) {
            module.register(router);
        }
    }

    /** Binds 127.0.0.1 on the port of the system property spk.server (default 18765). */
    public static AppServer start() {
        System.setProperty("java.awt.headless", "true");
        MOCK_LOG.setLevel(Level.WARNING);
        AppServer app = new AppServer();
        app.server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return app.router.dispatch(new Req(request));
            }
        });
        try {
            app.server.start(InetAddress.getByName("127.0.0.1"), port());
        } catch (IOException e) {
            throw new IllegalStateException("AppServer could not bind port " + port(), e);
        }
        return app;
    }

    static int port() {
        String url = System.getProperty("spk.server");
        if (url == null || url.isEmpty()) {
            return 18765;
        }
        int port = URI.create(url).getPort();
        return port > 0 ? port : 18765;
    }

    /** The address of a route ("host/path") on this server, for addresses the app loads without ApiClients.serverUrl. */
    static String here(String route) {
        return "http://127.0.0.1:" + port() + "/" + route;
    }

    public void stop() {
        try {
            server.shutdown();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + server.getPort();
    }

    // ---- for tests only ----

    /** The SMS code last issued to the phone and not yet spent, or null. */
    public String smsCode(String phone) {
        return member.smsCode(phone);
    }

    /** The digits of the captcha issued under captchaId and not yet used, or null. */
    public String captchaText(String captchaId) {
        return member.captchaText(captchaId);
    }

    /** The only way to make a user VIP (12 months from today) or take VIP away. */
    public void setVip(String uid, boolean isVip) {
        users.setVip(uid, isVip);
    }

    /** The user's orders in the order they were placed (orderNo, uid, vipId, name, amount, channel, paid). */
    public List<Map<String, Object>> orders(String uid) {
        return vip.orders(uid);
    }

    /** The feedback sent through the feedback form (content, contact), in order. */
    public List<Map<String, String>> feedback() {
        return account.feedback();
    }

    /** The textbook ids the user keeps as favourites, newest first. */
    public List<String> gkbookFavorites(String uid) {
        return home.gkbookFavorites(uid);
    }

    /** The device activations received (advActivate fields), in order. */
    public List<Map<String, String>> activations() {
        return home.activations();
    }

    /** Starts the server for hand tries: java ... server.AppServer (prints issued SMS codes and captchas). */
    public static void main(String[] args) throws InterruptedException {
        Router.verbose = true;
        AppServer app = start();
        System.out.println("AppServer listening on " + app.url() + "  (e.g. POST " + app.url()
                + "/api.example/appManage/app/member/u/captcha)");
        Thread.currentThread().join();
    }
}
