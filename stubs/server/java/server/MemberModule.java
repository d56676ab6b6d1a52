// Server replacement for the app's servers: module "member" of the app server (captcha, SMS code, log-in, user).
package server;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import javax.imageio.ImageIO;

import okhttp3.mockwebserver.MockResponse;

class MemberModule implements Module {

    static final String PREFIX = "api.example/appManage/app/member/u/";

    /** Lit segments a..g of each digit, bit 6 = a … bit 0 = g. */
    private static final int[] SEGMENTS = {0x7E, 0x30, 0x6D, 0x79, 0x33, 0x5B, 0x5F, 0x70, 0x7F, 0x7B};

    private final Users users;
    private final Random random = new SecureRandom();
    /** captchaId -> digits, until used once. */
    private final Map<String, String> captchas = new HashMap<>();
    /** phone -> last SMS code issued, until spent. */
    private final Map<String, String> smsCodes = new HashMap<>();

    MemberModule(Users users) {
        this.users = users;
    }

    @Override
    public void register(Router router) {
        router.add(PREFIX + "captcha", this::captcha);
        router.add(PREFIX + "sendSms", this::sendSms);
        router.add(PREFIX + "loginByCode", this::loginByCode);
        router.add(PREFIX + "userInfo", req -> Replies.ok(users.require(req.param("uid"))));
    }

    private MockResponse captcha(Req req) throws IOException {
        StringBuilder digits = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            digits.append(random.nextInt(10));
        }
        String id = UUID.randomUUID().toString().replace("-", "");
        synchronized (this) {
            captchas.put(id, digits.toString());
        }
        if (Router.verbose) {
            System.err.println("[server] captcha " + id + " = " + digits);
        }
        Map<String, Object> data = new HashMap<>();
        data.put("captchaId", id);
        data.put("image", Base64.getEncoder().encodeToString(drawCaptcha(digits.toString())));
        return Replies.ok(data);
    }

    /** Draws the digits as slanted seven-segment figures on a noisy background (needs no fonts). */
    private byte[] drawCaptcha(String digits) throws IOException {
        int w = 120, h = 44;
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(new Color(0xF2F4F8));
        g.fillRect(0, 0, w, h);
        for (int i = 0; i < 40; i++) {
            g.setColor(new Color(150 + random.nextInt(100), 150 + random.nextInt(100), 150 + random.nextInt(100)));
            g.fillRect(random.nextInt(w), random.nextInt(h), 2, 2);
        }
        for (int i = 0; i < digits.length(); i++) {
            AffineTransform saved = g.getTransform();
            g.translate(10 + i * 27 + random.nextInt(4), 6 + random.nextInt(5));
            g.shear(-0.15 + random.nextDouble() * 0.3, 0);
            g.setColor(new Color(random.nextInt(120), random.nextInt(120), 60 + random.nextInt(140)));
            drawDigit(g, digits.charAt(i) - '0', 17, 30, 4);
            g.setTransform(saved);
        }
        g.setStroke(new BasicStroke(1.5f));
        for (int i = 0; i < 3; i++) {
            g.setColor(new Color(100 + random.nextInt(120), 100 + random.nextInt(120), 100 + random.nextInt(120)));
            g.drawLine(0, random.nextInt(h), w, random.nextInt(h));
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static void drawDigit(Graphics2D g, int digit, int w, int h, int t) {
        int m = h / 2;
        int[][] rects = {
                {0, 0, w, t}, {w - t, 0, t, m}, {w - t, m, t, h - m}, {0, h - t, w, t},
                {0, m, t, h - m}, {0, 0, t, m}, {0, m - t / 2, w, t}};
        for (int s = 0; s < 7; s++) {
            if ((SEGMENTS[digit] & (0x40 >> s)) != 0) {
                g.fillRect(rects[s][0], rects[s][1], rects[s][2], rects[s][3]);
            }
        }
    }

    private MockResponse sendSms(Req req) {
        String phone = req.param("phone");
        if (!phone.matches("1\\d{10}")) {
            throw new Replies.Fail("手机号格式不正确");
        }
        String code;
        synchronized (this) {
            String digits = captchas.remove(req.param("captchaId"));
            if (digits == null || !digits.equalsIgnoreCase(req.param("captcha"))) {
                throw new Replies.Fail("图形验证码错误");
            }
            code = String.format("%06d", random.nextInt(1000000));
            smsCodes.put(phone, code);
        }
        if (Router.verbose) {
            System.err.println("[server] SMS to " + phone + ": " + code);
        }
        return Replies.ok("验证码已发送至" + phone.substring(0, 3) + "****" + phone.substring(7) + "，请注意查收");
    }

    private MockResponse loginByCode(Req req) {
        String phone = req.param("phone");
        String code = req.param("code");
        synchronized (this) {
            if (code.isEmpty() || !code.equals(smsCodes.get(phone))) {
                throw new Replies.Fail("验证码错误");
            }
            smsCodes.remove(phone);
        }
        return Replies.ok(users.loginByPhone(phone));
    }

    /** True when code is the SMS code last issued to phone; the code is then spent. */
    synchronized boolean spendSmsCode(String phone, String code) {
        if (code.isEmpty() || !code.equals(smsCodes.get(phone))) {
            return false;
        }
        smsCodes.remove(phone);
        return true;
    }

    synchronized String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    synchronized String captchaText(String captchaId) {
        return captchas.get(captchaId);
    }
}
