/*
 * Stand-in for the portal's registration and password services (/longlife/public/register,
 * /longlife/share/user/modifyLoginPwd) and the API gateway's reset-password routes
 * (/aep/eduplat-api-service verificationCode/getVerificationCodeByResetPwd, getModifyCode,
 * login/changePwdByModifyCode), which can't be had here. It works on LoginArea's accounts: a
 * registered account joins them, a changed password replaces the old one. Image, SMS and modify
 * codes are single-use and expire (5, 5 and 10 minutes). GET /stub/register/sms?phoneNum= shows
 * the last register or reset SMS code sent to a phone, as the phone would.
 */
package com.pribetia.stub;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class RegisterArea implements StubServer.Area {

    private static final String OK = "000000";
    private static final long MINUTE = 60_000L;

    private final Map<String, Code> imageCodes = new ConcurrentHashMap<>();
    private final Map<String, Code> registerSms = new ConcurrentHashMap<>();
    private final Map<String, Code> resetSms = new ConcurrentHashMap<>();
    private final Map<String, Code> modifyCodes = new ConcurrentHashMap<>();
    private final Map<String, String> lastSms = new ConcurrentHashMap<>();
    private final AtomicInteger nextUser = new AtomicInteger(2001);
    private final SecureRandom random = new SecureRandom();
    private static volatile RegisterArea current;

    /** A code the service handed out and the time it stops counting. */
    private static final class Code {
        final String value;
        final long expires;

        Code(String value, long lifeMillis) {
            this.value = value;
            this.expires = System.currentTimeMillis() + lifeMillis;
        }

        boolean matches(String given, boolean ignoreCase) {
            return System.currentTimeMillis() < expires && given != null
                    && (ignoreCase ? value.equalsIgnoreCase(given.trim()) : value.equals(given.trim()));
        }
    }

    @Override
    public void register(StubServer server) {
        imageCodes.clear();
        registerSms.clear();
        resetSms.clear();
        modifyCodes.clear();
        lastSms.clear();
        current = this;

        server.route("/longlife/public/register/getImgVerify", r -> {
            String code = login().newCode(4);
            imageCodes.put(String.valueOf(r.param("mobilePhone")), new Code(code, 5 * MINUTE));
            return env(1, "成功", "data:image/png;base64," + login().picture(code));
        });
        server.route("/longlife/public/register/getRegisterVerificationCode", r -> {
            String phone = String.valueOf(r.param("mobilePhone"));
            Code image = imageCodes.remove(phone);
            if (image == null || !image.matches(r.param("imgCode"), true)) {
                return env(0, "图片验证码错误或已失效", null);
            }
            if (login().user("phone", phone) != null) {
                return env(0, "该手机号已注册", null);
            }
            registerSms.put(phone, sms(phone));
            return env(1, "验证码已发送至" + phone, null);
        });
        server.route("/longlife/public/register/registerUser", this::registerUser);
        server.route("/aep/eduplat-api-service/verificationCode/getVerificationCodeByResetPwd", r -> {
            String phone = String.valueOf(r.param("phoneNum"));
            String image = login().takeImageCode(phone);
            if (image == null || !image.equalsIgnoreCase(String.valueOf(r.param("imgCode")).trim())) {
                return ret("100201", "图片验证码错误", null);
            }
            if (login().user("phone", phone) == null) {
                return ret("100202", "该手机号未注册", null);
            }
            resetSms.put(phone, sms(phone));
            return ret(OK, "验证码已发送至" + phone, phone);
        });
        server.route("/aep/eduplat-api-service/verificationCode/getModifyCode", r -> {
            String phone = String.valueOf(r.param("phoneNum"));
            Code sms = resetSms.get(phone);
            if (sms == null || !sms.matches(r.param("verificationCode"), false)) {
                return ret("100203", "短信验证码错误或已失效", null);
            }
            resetSms.remove(phone);
            String modifyCode = UUID.randomUUID().toString().replace("-", "");
            modifyCodes.put(phone, new Code(modifyCode, 10 * MINUTE));
            return ret(OK, "验证成功", modifyCode);
        });
        server.route("/aep/eduplat-api-service/login/changePwdByModifyCode", r -> {
            String phone = String.valueOf(r.param("phoneNum"));
            Code modify = modifyCodes.remove(phone);
            if (modify == null || !modify.matches(r.param("modifyCode"), false)) {
                return ret("100204", "修改凭证已失效，请重新验证", null);
            }
            String password = login().password(r.param("newPwd"));
            if (password == null || password.isEmpty()) {
                return ret("100205", "密码格式错误", null);
            }
            login().user("phone", phone).addProperty("password", password);
            return ret(OK, "成功", "密码修改成功");
        });
        server.route("/longlife/share/user/modifyLoginPwd", r -> {
            String userId = login().userOfSession(r.param("longlifesessionid4pad"));
            JsonObject user = userId == null ? null : login().user("userId", userId);
            if (user == null) {
                return env(0, "用户未登录", null);
            }
            if (!user.get("password").getAsString().equals(login().password(r.param("loginOldPwd")))) {
                return env(0, "原密码错误", null);
            }
            String password = login().password(r.param("loginNewPwd"));
            if (password == null || password.isEmpty()) {
                return env(0, "新密码格式错误", null);
            }
            user.addProperty("password", password);
            return env(1, "密码修改成功", null);
        });
        server.route("/stub/register/sms", r -> {
            String code = lastSms.get(String.valueOf(r.param("phoneNum")));
            return code == null ? new StubServer.Reply(404, "text/plain", "no SMS".getBytes(StandardCharsets.UTF_8))
                    : StubServer.Reply.text(code);
        });
    }

    /** The area of the running server, for a test that reads what the user would see. */
    public static RegisterArea last() {
        return current;
    }

    /** The code on the register image handed out last for a phone, or null. */
    public String imageCode(String phone) {
        Code code = imageCodes.get(phone);
        return code == null ? null : code.value;
    }

    /** The last register or reset SMS code sent to a phone, or null. */
    public String sentSms(String phone) {
        return lastSms.get(phone);
    }

    private Object registerUser(StubServer.Request r) {
        String phone = String.valueOf(r.param("mobilePhone"));
        Code sms = registerSms.get(phone);
        if (sms == null || !sms.matches(r.param("verificationCode"), false)) {
            return env(0, "短信验证码错误或已失效", null);
        }
        String account = r.param("loginAccount");
        if (account == null || account.trim().isEmpty()) {
            return env(0, "账号不能为空", null);
        }
        if (login().user("loginAccount", account) != null) {
            return env(0, "该账号已存在", null);
        }
        if (login().user("phone", phone) != null) {
            return env(0, "该手机号已注册", null);
        }
        String password = login().password(r.param("password"));
        if (password == null || password.isEmpty()) {
            return env(0, "密码格式错误", null);
        }
        registerSms.remove(phone);
        int number = nextUser.getAndIncrement();
        JsonObject user = new JsonObject();
        user.addProperty("userId", "u" + number);
        user.addProperty("loginAccount", account);
        user.addProperty("password", password);
        user.addProperty("phone", phone);
        user.addProperty("userName", String.valueOf(r.param("userName")));
        user.addProperty("certificateNo", String.valueOf(r.param("certificateNo")));
        user.addProperty("userCode", "U" + number);
        user.addProperty("orgName", "");
        user.addProperty("orgCode", "");
        user.addProperty("avatarsImg", "");
        login().addUser(user);
        return env(1, "注册成功", null);
    }

    private Code sms(String phone) {
        String code = String.format("%06d", random.nextInt(1_000_000));
        lastSms.put(phone, code);
        return new Code(code, 5 * MINUTE);
    }

    private static LoginArea login() {
        return LoginArea.last();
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
