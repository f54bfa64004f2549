// Stands in for the app server's account endpoints (SMS codes, logins, profile, bindings, babies)
// and for the WeChat web API (OAuth access token and user info).
package server;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

import server.ApiServer.Call;
import server.ApiServer.Failure;
import server.Store.Account;
import server.Store.Baby;

import static server.ApiServer.obj;

class AccountApi {
    static void register(ApiServer s) {
        s.route("POST", "/api/sms_code\\.json", AccountApi::sendCode);
        s.route("POST", "/api/authorizations/mobile\\.json", AccountApi::mobileLogin);
        s.route("POST", "/api/authorizations\\.json", AccountApi::providerLogin);
        s.route("PUT", "/api/users/(\\d+)\\.json", AccountApi::updateUser);
        s.route("POST", "/api/users/bind_mobile\\.json", AccountApi::bindMobile);
        s.route("POST", "/api/users/bind_third_party\\.json", AccountApi::bindProvider);
        s.route("GET", "/api/user_babies\\.json", c -> babies(c.user()));
        s.route("POST", "/api/user_babies\\.json", AccountApi::addBaby);
        s.route("PUT", "/api/user_babies/(\\d+)\\.json", AccountApi::updateBaby);
        s.route("GET", "/sns/oauth2/access_token", AccountApi::wechatAccessToken);
        s.route("GET", "/sns/userinfo", AccountApi::wechatUserInfo);
    }

    /** A user as app.account.Account reads it; the token only in login answers. */
    static ObjectNode user(Account a, boolean withToken) {
        ArrayNode providers = ApiServer.JSON.createArrayNode();
        a.providers.forEach((name, uid) -> providers.add(obj("id", uid, "name", name)));
        ObjectNode o = obj("id", a.id, "name", a.name, "photo_url", a.photoUrl, "relationship", a.relationship,
                "providers", providers);
        if (withToken) {
            o.put("token", a.token);
        }
        return o;
    }

    // ---- SMS codes: errno 1 bad number, 2 asked again within a minute

    private static Object sendCode(Call c) {
        String mobile = c.require("mobile_number");
        if (!mobile.matches("1\\d{10}")) {
            return obj("errno", 1, "message", "手机号码格式不正确");
        }
        Store.Sms last = c.store().sms.get(mobile);
        if (last != null && Duration.between(last.sentAt, Instant.now()).getSeconds() < 60) {
            return obj("errno", 2, "message", "发送太频繁，请稍后再试");
        }
        Store.Sms sms = new Store.Sms();
        sms.code = String.format("%06d", ApiServer.randomInt(1000000));
        sms.sentAt = Instant.now();
        c.store().sms.put(mobile, sms);
        ApiServer.deliverSms(mobile, sms.code);
        return obj("errno", 0);
    }

    /** Uses up the code sent to this number; false when it is wrong, stale or tried too often. */
    private static boolean checkCode(Call c, String mobile, String code) {
        Store.Sms sms = c.store().sms.get(mobile);
        if (sms == null || Duration.between(sms.sentAt, Instant.now()).toMinutes() >= 10 || sms.tries >= 5) {
            return false;
        }
        if (!sms.code.equals(code)) {
            sms.tries++;
            return false;
        }
        c.store().sms.remove(mobile);
        return true;
    }

    // ---- logins answer the user with its token, or {"errno": 1} when refused

    private static Object mobileLogin(Call c) {
        String mobile = c.require("mobile_number");
        if (!checkCode(c, mobile, c.require("code"))) {
            return obj("errno", 1, "message", "验证码错误");
        }
        Account a = c.store().byProvider("mobile", mobile);
        if (a == null) {
            a = c.store().createAccount("mobile", mobile);
        }
        return user(a, true);
    }

    private static Object providerLogin(Call c) {
        String provider = c.require("provider");
        String uid = c.require("uid");
        Account a = c.store().byProvider(provider, uid);
        if (a == null) {
            a = c.store().createAccount(provider, uid);
            a.name = c.param("name");
            a.photoUrl = c.param("avatar");
        }
        return user(a, true);
    }

    private static Object updateUser(Call c) {
        Account a = c.user();
        if (c.param("name") != null) {
            a.name = c.param("name").trim();
        }
        if (c.param("relationship") != null) {
            a.relationship = c.intParam("relationship", 0);
        }
        return user(a, false);
    }

    /** errno 1: wrong code, 2: the number belongs to another account. */
    private static Object bindMobile(Call c) {
        Account a = c.user();
        String mobile = c.require("mobile_number");
        if (!checkCode(c, mobile, c.require("code"))) {
            return obj("errno", 1, "message", "验证码错误");
        }
        Account owner = c.store().byProvider("mobile", mobile);
        if (owner != null && owner != a) {
            return obj("errno", 2, "message", "该手机号已绑定其他账号");
        }
        a.providers.put("mobile", mobile);
        return user(a, false);
    }

    /** errno 2: bound to another account. */
    private static Object bindProvider(Call c) {
        Account a = c.user();
        String provider = c.require("provider");
        String uid = c.require("uid");
        Account owner = c.store().byProvider(provider, uid);
        if (owner != null && owner != a) {
            return obj("errno", 2, "message", "该微信已绑定其他账号");
        }
        a.providers.put(provider, uid);
        if (a.photoUrl == null) {
            a.photoUrl = c.param("avatar");
        }
        return user(a, false);
    }

    // ---- babies: the list answers the whole list; state 1 marks the active baby

    static ObjectNode baby(Baby b) {
        return obj("id", b.id, "nickname", b.nickname, "day_of_birth", b.dayOfBirth, "gender", b.gender,
                "relationship", b.relationship, "state", b.state);
    }

    private static Object babies(Account a) {
        List<ObjectNode> list = new ArrayList<>();
        for (Baby b : a.babies) {
            list.add(baby(b));
        }
        return list;
    }

    private static Object addBaby(Call c) {
        Account a = c.user();
        Baby b = new Baby();
        b.id = c.store().nextId();
        b.state = c.intParam("state", 1);
        if (b.state == -1) {
            // the parent skipped the form: kept as a placeholder only while there is no baby
            if (!a.babies.isEmpty()) {
                return babies(a);
            }
        } else {
            fill(c, b);
            a.babies.removeIf(old -> old.state == -1);
            a.babies.forEach(old -> old.state = 0);
            b.state = 1;
        }
        a.babies.add(b);
        return babies(a);
    }

    private static Object updateBaby(Call c) {
        Account a = c.user();
        Baby b = a.babies.stream().filter(x -> x.id == c.longArg(1)).findFirst()
                .orElseThrow(() -> new Failure(404, "no baby " + c.arg(1)));
        fill(c, b);
        if (c.intParam("state", b.state) == 1) {
            a.babies.forEach(old -> old.state = 0);
            b.state = 1;
        }
        return baby(b);
    }

    private static void fill(Call c, Baby b) {
        b.nickname = c.param("nickname");
        String day = c.param("day_of_birth");
        b.dayOfBirth = day == null || day.isEmpty() ? null : day;
        b.gender = c.intParam("gender", 0);
        b.relationship = c.intParam("relationship", 0);
    }

    // ---- WeChat web API: a code stands for one WeChat user

    private static Object wechatAccessToken(Call c) {
        String hash = sha1(c.param("code"));
        Store.WxUser wx = c.store().wechatUsers.computeIfAbsent("o" + hash.substring(0, 27), openid -> {
            Store.WxUser u = new Store.WxUser();
            u.openid = openid;
            u.unionid = "u" + hash.substring(12, 39);
            u.nickname = "微信用户" + hash.substring(0, 4).toUpperCase();
            return u;
        });
        // Only access_token and openid are answered, unlike WeChat, which also gives expires_in,
        // refresh_token and scope. Any code is accepted and the same code always maps to the same
        // user, whereas WeChat refuses a code that is unknown or already used.
        return obj("access_token", ApiServer.randomHex(24), "openid", wx.openid);
    }

    private static Object wechatUserInfo(Call c) {
        // The access_token parameter is not checked here, unlike WeChat, which refuses an invalid
        // one; the answer also leaves out fields WeChat gives, such as sex, city and country.
        Store.WxUser wx = c.store().wechatUsers.get(c.param("openid"));
        return obj("openid", wx.openid, "nickname", wx.nickname, "headimgurl", c.base() + "/images/wx-" + wx.openid + ".png",
                "unionid", wx.unionid);
    }

    static String sha1(String text) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder s = new StringBuilder();
            for (byte b : d) {
                s.append(String.format("%02x", b));
            }
            return s.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
