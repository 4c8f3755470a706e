/*
 * Stand-in for the API gateway's token and login services (/aep/gateway, /aep/eduplat-api-service)
 * and the portal's session login (/public/espace/doLogin), which can't be had here. Users and the
 * RSA private key come from stubs/server/data/login.json. It draws captcha images (java.awt,
 * headless) and keeps their codes, checks account, RSA-encrypted password and captcha, keeps the
 * SMS code it "sends" and hands out access tokens and session ids. GET /stub/login/sms?phoneNum=
 * shows the last SMS code sent to a phone, as the phone would.
 */
package com.pribetia.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.imageio.ImageIO;

/**
 * Keeps every account, code and token in memory, cleared and reloaded from the seed each time
 * register runs, which also makes this instance the one last() returns. A captcha key is removed
 * on its first login attempt, right or wrong, so each image allows one try. An image code is
 * likewise used up by one SMS request, while an SMS code lasts until a phone login succeeds with
 * it. The portal login gives a session only to a userId that an earlier login has issued an access
 * token to.
 */
public final class LoginArea implements StubServer.Area {

    private static final String OK = "000000";
    private static final String CODE_CHARS = "ABCDEFGHJKMNPQRSTUVWXYZ23456789";

    private static volatile LoginArea last;

    private final Map<String, JsonObject> users = new ConcurrentHashMap<>();
    private final Map<String, String> captchas = new ConcurrentHashMap<>();
    private final Map<String, String> imageCodes = new ConcurrentHashMap<>();
    private final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    private final Map<String, String> accessTokens = new ConcurrentHashMap<>();
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    private final Map<String, Boolean> apiTokens = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private PrivateKey privateKey;
    private volatile String lastCaptchaKey = "";

    /** The area of the running server, for a test that reads what the user would see. */
    public static LoginArea last() {
        return last;
    }

    /** The code on the captcha image handed out last. */
    public String lastCaptcha() {
        return captchas.get(lastCaptchaKey);
    }

    /** The user a session id was handed to, or null. */
    public String userOfSession(String session) {
        return session == null ? null : sessions.get(session);
    }

    public String imageCode(String phone) {
        return imageCodes.get(phone);
    }

    public String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    // The accounts, image codes and key shared with RegisterArea (register, reset, change password).
    JsonObject user(String field, String value) {
        return find(field, value);
    }

    void addUser(JsonObject user) {
        users.put(user.get("userId").getAsString(), user);
    }

    String takeImageCode(String phone) {
        return imageCodes.remove(phone);
    }

    String password(String hex) {
        return hex == null ? null : decrypt(hex);
    }

    String newCode(int length) {
        return code(length);
    }

    String picture(String code) throws Exception {
        return png(code);
    }

    @Override
    public void register(StubServer server) {
        System.setProperty("java.awt.headless", "true");
        JsonObject seed = StubServer.seed("login");
        users.clear();
        for (JsonElement user : seed.getAsJsonArray("users")) {
            users.put(user.getAsJsonObject().get("userId").getAsString(), user.getAsJsonObject());
        }
        try {
            privateKey = KeyFactory.getInstance("RSA").generatePrivate(
                    new PKCS8EncodedKeySpec(Base64.getDecoder().decode(seed.get("privateKey").getAsString())));
        } catch (Exception e) {
            throw new IllegalStateException("login private key", e);
        }
        captchas.clear();
        imageCodes.clear();
        smsCodes.clear();
        accessTokens.clear();
        sessions.clear();
        apiTokens.clear();
        last = this;

        server.route("/aep/gateway/api_token", r -> {
            String token = UUID.randomUUID().toString().replace("-", "");
            apiTokens.put(token, true);
            return ret(OK, "成功", obj("apiToken", token));
        });
        server.route("/aep/eduplat-api-service/login/getCaptcha", r -> {
            String key = UUID.randomUUID().toString();
            String code = code(4);
            captchas.put(key, code);
            lastCaptchaKey = key;
            return ret(OK, "成功", obj("captchaKey", key, "imageBase", png(code)));
        });
        server.route("/aep/eduplat-api-service/login/externalLogin", this::externalLogin);
        server.route("/public/espace/doLogin/userId", this::doLogin);
        server.route("/aep/eduplat-api-service/verificationCode/getImgVerify", r -> {
            String code = code(4);
            imageCodes.put(r.param("num"), code);
            return ret(OK, "成功", obj("imgBase64", "data:image/png;base64," + png(code)));
        });
        server.route("/aep/eduplat-api-service/verificationCode/getVerificationCodeByLogin", this::sendSms);
        server.route("/aep/eduplat-api-service/login/loginByPhone", this::loginByPhone);
        server.route("/stub/login/sms", r -> {
            String code = smsCodes.get(String.valueOf(r.param("phoneNum")));
            return code == null ? new StubServer.Reply(404, "text/plain", "no SMS".getBytes(StandardCharsets.UTF_8))
                    : StubServer.Reply.text(code);
        });
    }

    private Object externalLogin(StubServer.Request r) {
        String expected = r.param("captchaKey") == null ? null : captchas.remove(r.param("captchaKey"));
        if (expected == null) {
            return ret("100101", "验证码已失效，请刷新", null);
        }
        if (!expected.equalsIgnoreCase(String.valueOf(r.param("code")).trim())) {
            return ret("100102", "验证码错误", null);
        }
        JsonObject user = find("loginAccount", r.param("username"));
        if (user == null) {
            user = find("phone", r.param("username"));
        }
        if (user == null || !user.get("password").getAsString().equals(decrypt(r.param("password")))) {
            return ret("100103", "用户名或密码错误", null);
        }
        return ret(OK, "登录成功", obj("accessToken", issueToken(user), "userId", user.get("userId").getAsString()));
    }

    private Object doLogin(StubServer.Request r) {
        JsonObject user = r.param("userId") == null ? null : users.get(r.param("userId"));
        if (user == null || !accessTokens.containsValue(r.param("userId"))) {
            return env(0, "用户未登录", null);
        }
        String session = UUID.randomUUID().toString().replace("-", "");
        sessions.put(session, r.param("userId"));
        Map<String, Object> data = obj("longlifesessionid4pad", session);
        for (String field : new String[]{"loginAccount", "userCode", "userName", "orgName", "orgCode", "avatarsImg", "phone"}) {
            data.put(field, user.get(field).getAsString());
        }
        return env(1, "登录成功", data);
    }

    private Object sendSms(StubServer.Request r) {
        String phone = String.valueOf(r.param("phoneNum"));
        String expected = imageCodes.remove(phone);
        if (expected == null || !expected.equalsIgnoreCase(String.valueOf(r.param("imgCode")))) {
            return ret("100201", "图片验证码错误", null);
        }
        if (find("phone", phone) == null) {
            return ret("100202", "该手机号未注册", null);
        }
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone, code);
        return ret(OK, "验证码已发送至" + phone, phone);
    }

    private Object loginByPhone(StubServer.Request r) {
        String phone = String.valueOf(r.param("phoneNum"));
        String expected = smsCodes.get(phone);
        if (expected == null || !expected.equals(r.param("verificationCode"))) {
            return ret("100203", "短信验证码错误", null);
        }
        smsCodes.remove(phone);
        JsonObject user = find("phone", phone);
        return ret(OK, "登录成功", obj("accessToken", issueToken(user), "userId", user.get("userId").getAsString(),
                "mobile", phone, "username", user.get("loginAccount").getAsString(),
                "truename", user.get("userName").getAsString()));
    }

    private JsonObject find(String field, String value) {
        for (JsonObject user : users.values()) {
            if (user.get(field).getAsString().equals(value)) {
                return user;
            }
        }
        return null;
    }

    private String issueToken(JsonObject user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        accessTokens.put(token, user.get("userId").getAsString());
        return token;
    }

    /** The password the app encrypted with the public key, or null if it isn't one. */
    private String decrypt(String hex) {
        try {
            byte[] bytes = new byte[hex.length() / 2];
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
            }
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, privateKey);
            return new String(cipher.doFinal(bytes), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private String code(int length) {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < length; i++) {
            code.append(CODE_CHARS.charAt(random.nextInt(CODE_CHARS.length())));
        }
        return code.toString();
    }

    /** The code drawn on a 120x40 PNG with a few noise lines, as base64. */
    private String png(String code) throws Exception {
        BufferedImage image = new BufferedImage(120, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setColor(new Color(0xF2F4F7));
        g.fillRect(0, 0, 120, 40);
        g.setStroke(new BasicStroke(1.5f));
        for (int i = 0; i < 4; i++) {
            g.setColor(new Color(150 + random.nextInt(80), 150 + random.nextInt(80), 150 + random.nextInt(80)));
            g.drawLine(random.nextInt(120), random.nextInt(40), random.nextInt(120), random.nextInt(40));
        }
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 26));
        for (int i = 0; i < code.length(); i++) {
            g.setColor(new Color(random.nextInt(120), random.nextInt(120), 60 + random.nextInt(120)));
            g.drawString(String.valueOf(code.charAt(i)), 10 + i * 27, 30 + random.nextInt(5) - 2);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }

    private static Map<String, Object> ret(String retCode, String retDesc, Object data) {
        return obj("retCode", retCode, "retDesc", retDesc, "data", data);
    }

    private static Map<String, Object> env(int code, String msg, Object data) {
        return obj("code", code, "msg", msg, "data", data);
    }

    private static Map<String, Object> obj(Object... pairs) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }
}
