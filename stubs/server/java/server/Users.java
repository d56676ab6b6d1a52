// Server replacement for the app's servers: the users, kept in memory and shared by all modules.
package server;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

class Users {

    /** The user as the app reads it (UserEntity). */
    static class User {
        String id;
        String uid;
        String account;
        String nickname;
        String avatar = "";
        String openId = "";
        /** 0 none, 1 member, 2 permanent. */
        int vip;
        boolean isVip;
        String vipEndTime = "";
        /** 1 = phone. */
        int loginType = 1;
        String grade = "";
        String school = "";
        String provinceId = "";
        String cityId = "";
        String districtId = "";
        String cityName = "";
    }

    private final Map<String, User> byUid = new HashMap<>();
    private final Map<String, User> byPhone = new HashMap<>();
    private final Map<String, User> byOpenId = new HashMap<>();
    /** Users with a live session. */
    private final Set<String> online = new HashSet<>();
    private int nextId = 1001;

    /** Finds or creates the user of the phone and opens a session; a new user is not VIP. */
    synchronized User loginByPhone(String phone) {
        User user = byPhone.get(phone);
        if (user == null) {
            user = new User();
            user.id = user.uid = "u" + nextId++;
            user.account = phone;
            user.nickname = "用户" + phone.substring(phone.length() - 4);
            byPhone.put(phone, user);
            byUid.put(user.uid, user);
        }
        online.add(user.uid);
        return user;
    }

    /** Finds or creates the user of the WeChat openId and opens a session; a new user is not VIP. */
    synchronized User loginByWx(String openId) {
        User user = byOpenId.get(openId);
        if (user == null) {
            user = new User();
            user.id = user.uid = "u" + nextId++;
            user.account = "";
            user.openId = openId;
            user.loginType = 2;
            user.nickname = "微信用户" + openId.substring(Math.max(0, openId.length() - 4));
            byOpenId.put(openId, user);
            byUid.put(user.uid, user);
        }
        online.add(user.uid);
        return user;
    }

    /** Any user by uid (logged in or not), or null. */
    synchronized User find(String uid) {
        return byUid.get(uid);
    }

    synchronized User findByPhone(String phone) {
        return byPhone.get(phone);
    }

    synchronized User findByOpenId(String openId) {
        return byOpenId.get(openId);
    }

    synchronized void bindPhone(User user, String phone) {
        user.account = phone;
        byPhone.put(phone, user);
    }

    synchronized void bindOpenId(User user, String openId) {
        user.openId = openId;
        byOpenId.put(openId, user);
    }

    /** keep takes drop's phone and WeChat; drop is deleted. keep stays logged in. */
    synchronized void merge(User keep, User drop) {
        if (keep.account.isEmpty()) {
            keep.account = drop.account;
        }
        if (keep.openId.isEmpty()) {
            keep.openId = drop.openId;
        }
        byUid.remove(drop.uid);
        online.remove(drop.uid);
        if (!keep.account.isEmpty()) {
            byPhone.put(keep.account, keep);
        }
        if (!keep.openId.isEmpty()) {
            byOpenId.put(keep.openId, keep);
        }
        online.add(keep.uid);
    }

    /** Ends the session of uid. */
    synchronized void logout(String uid) {
        online.remove(uid);
    }

    /** The logged-in user, else Fail with statusCode -101. */
    synchronized User require(String uid) {
        User user = byUid.get(uid);
        if (user == null || !online.contains(uid)) {
            throw new Replies.Fail(Replies.EXPIRED, "登录已过期，请重新登录");
        }
        return user;
    }

    synchronized void setVip(String uid, boolean isVip) {
        User user = byUid.get(uid);
        if (user == null) {
            throw new IllegalArgumentException("no user " + uid);
        }
        user.isVip = isVip;
        user.vip = isVip ? 1 : 0;
        if (isVip) {
            Calendar end = Calendar.getInstance();
            end.add(Calendar.MONTH, 12);
            user.vipEndTime = new SimpleDateFormat("yyyy-MM-dd").format(end.getTime());
        } else {
            user.vipEndTime = "";
        }
    }
}
