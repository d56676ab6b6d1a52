// Server replacement for the app's servers: module "vip" of the app server (plans, retention offer, orders) and the
// VIP screen's two banner pictures.
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.math.RoundingMode;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import okhttp3.mockwebserver.MockResponse;

class VipModule implements Module {

    static final String PREFIX = "api.example/appManage/app/vip/u/";
    /**
     * The app ID, partner ID and signing key are fixed values. A real WeChat Pay merchant server
     * signs with its own merchant key and gets the prepay ID from WeChat. Here the prepay ID is
     * built from the local order number, so the payment data returned only has the shape of a
     * WeChat Pay request.
     */
    private static final String WX_APPID = "wx5e1f0c2d3a4b6c7d";
    private static final String WX_PARTNER = "1600000001";
    private static final String SIGN_KEY = "spk-server-replacement";

    private final Users users;
    /** The plans of vip_plans.json in file order; the one with "offer": true is the retention offer. */
    private final List<JsonObject> plans = new ArrayList<>();
    /** Orders in the order placed. Nothing here pays them. */
    private final List<Map<String, Object>> orders = new ArrayList<>();
    private int orderSeq;

    VipModule(Users users) {
        this.users = users;
        for (JsonElement e : Replies.data("vip_plans.json").getAsJsonArray()) {
            plans.add(e.getAsJsonObject());
        }
    }

    @Override
    public void register(Router router) {
        router.add(PREFIX + "vipList", req -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject plan : plans) {
                if (!isOffer(plan)) {
                    list.add(view(plan));
                }
            }
            return Replies.ok(list);
        });
        router.add(PREFIX + "activityVip", req -> {
            for (JsonObject plan : plans) {
                if (isOffer(plan)) {
                    return Replies.ok(view(plan));
                }
            }
            throw new Replies.Fail("暂无优惠活动");
        });
        router.add(PREFIX + "wxPay", this::wxPay);
        router.add(PREFIX + "aliPay", this::aliPay);
        for (String banner : new String[]{"hyqy", "cjwt"}) {
            Pictures.add(router, "static.vendor.example/edu/applet/vip_new/" + banner + ".png", null, 340, 160);
        }
    }

    private static boolean isOffer(JsonObject plan) {
        return plan.has("offer") && plan.get("offer").getAsBoolean();
    }

    /** The plan as the app reads it (VipInfo), without the offer mark. */
    private static JsonObject view(JsonObject plan) {
        JsonObject copy = plan.deepCopy();
        copy.remove("offer");
        return copy;
    }

    private JsonObject plan(String vipId) {
        for (JsonObject plan : plans) {
            if (plan.get("id").getAsString().equals(vipId)) {
                return plan;
            }
        }
        throw new Replies.Fail("会员套餐不存在");
    }

    private synchronized Map<String, Object> newOrder(Req req, String channel) {
        Users.User user = users.require(req.param("uid"));
        JsonObject plan = plan(req.param("vipId"));
        Map<String, Object> order = new LinkedHashMap<>();
        order.put("orderNo", "SPK" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())
                + String.format("%04d", ++orderSeq));
        order.put("uid", user.uid);
        order.put("vipId", plan.get("id").getAsString());
        order.put("name", plan.get("name").getAsString());
        order.put("amount", plan.get("dPrice").getAsBigDecimal().setScale(2, RoundingMode.HALF_UP).toPlainString());
        order.put("channel", channel);
        order.put("paid", false);
        orders.add(order);
        return order;
    }

    private MockResponse wxPay(Req req) {
        Map<String, Object> order = newOrder(req, "wxpay");
        Map<String, String> pay = new TreeMap<>();
        pay.put("appid", WX_APPID);
        pay.put("partnerid", WX_PARTNER);
        pay.put("prepayid", "wx" + order.get("orderNo"));
        pay.put("noncestr", UUID.randomUUID().toString().replace("-", ""));
        pay.put("timestamp", String.valueOf(new Date().getTime() / 1000));
        pay.put("package", "Sign=WXPay");
        pay.put("sign", sign(pay));
        return Replies.ok(pay);
    }

    private MockResponse aliPay(Req req) {
        Map<String, Object> order = newOrder(req, "alipay");
        Map<String, String> info = new LinkedHashMap<>();
        info.put("out_trade_no", (String) order.get("orderNo"));
        info.put("vip_id", (String) order.get("vipId"));
        info.put("subject", (String) order.get("name"));
        info.put("total_amount", (String) order.get("amount"));
        info.put("product_code", "QUICK_MSECURITY_PAY");
        info.put("timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        // Alipay signs an app payment order string with the merchant's RSA key. This stub instead
        // signs it with the same MD5-and-fixed-key scheme as the WeChat reply and sends no
        // signature type.
        info.put("sign", sign(new TreeMap<>(info)));
        StringBuilder s = new StringBuilder();
        for (Map.Entry<String, String> e : info.entrySet()) {
            s.append(s.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(encode(e.getValue()));
        }
        return Replies.ok(s.toString());
    }

    /** Upper-case MD5 of the sorted key=value pairs and the key. */
    private static String sign(Map<String, String> sorted) {
        StringBuilder s = new StringBuilder();
        for (Map.Entry<String, String> e : sorted.entrySet()) {
            s.append(e.getKey()).append('=').append(e.getValue()).append('&');
        }
        s.append("key=").append(SIGN_KEY);
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(s.toString().getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : md5) {
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    synchronized List<Map<String, Object>> orders(String uid) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> order : orders) {
            if (order.get("uid").equals(uid)) {
                list.add(new LinkedHashMap<>(order));
            }
        }
        return list;
    }
}
