/*
 * Part of the server stand-in (see StandIn): the account server. It keeps the accounts (phone,
 * password, profile, VIP flag, the devices each has logged in from; seeded from
 * stubs/server/data/account/accounts.json), issues SMS codes and checks them, checks passwords,
 * registers, changes passwords, serves and updates profiles, moves an account to a new phone and
 * deletes accounts. It speaks the app's protocol: request bodies
 * that the app encrypts (AES/ECB with the app's 16-byte key, in Base64) and the replies it decrypts
 * (AES the same way, or the XOR of the SMS reply with the key its caller names).
 * Hosts: the fixed SMS host, and the account servers under the app's domain
 * (api.backup-domain.example, sdk.backup-domain.example once the backup domain is in use).
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class AccountEndpoints {
    /** The accounts by phone number. */
    public static final Map<String, JsonObject> accounts = new LinkedHashMap<>();
    /** The last SMS code sent to each phone number. */
    public static final Map<String, String> codes = new LinkedHashMap<>();
    private static int nextRid = 10001;
    private static final Random random = new Random();

    /** The key that the SMS reply is XORed with: the one its callers name. */
    static final String SMS_REPLY_KEY = "DECRYPT_KEY_PLACEHOLDER";
    /** The key of the SMS reply on the app's own domain (app.repository.UserRepository: the phone change). */
    static final String PHONE_REPLY_KEY = "RESPONSE_KEY_PLACEHOLDER";
    /** The fixed host that the login flow asks for its SMS codes. */
    static final String SMS_HOST = "sdk.sample-host.example";

    private AccountEndpoints() {
    }

    static void register(StandIn s) {
        load();
        s.on("/apiservice/boost/login", AccountEndpoints::login);
        s.on("/apiservice/boost/register", AccountEndpoints::registerAccount);
        s.on("/boost/modifypwd.php", AccountEndpoints::modifyPassword);
        s.on("/boost/sendmsgnew.php", AccountEndpoints::sendSms);
        s.on("/apiservice/boost/account-del", AccountEndpoints::deleteAccount);
        s.on("/boost/userinfo", AccountEndpoints::userInfo);
        s.on("/boost/update-userinfo", AccountEndpoints::updateUserInfo);
        s.on("/boost/modify-phone", AccountEndpoints::modifyPhone);
    }

    static synchronized void load() {
        accounts.clear();
        codes.clear();
        try {
            for (JsonElement e : JsonParser.parseString(StandIn.readData("account/accounts.json")).getAsJsonArray()) {
                JsonObject a = e.getAsJsonObject();
                a.addProperty("rid", nextRid++);
                accounts.put(a.get("phone").getAsString(), a);
            }
        } catch (Exception e) {
            throw new IllegalStateException("account data", e);
        }
    }

    // ---- the protocol's encryption

    static String appKey() {
        return account.dialog.AesCipher.aesKey;
    }

    static String aes(int mode, byte[] data, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        byte[] out = cipher.doFinal(data);
        return mode == Cipher.ENCRYPT_MODE ? Base64.getMimeEncoder().encodeToString(out)
                : new String(out, StandardCharsets.UTF_8);
    }

    /** The JSON of a request body that the app encrypted with its key. */
    static JsonObject request(StandIn.Req req) throws Exception {
        byte[] data = Base64.getMimeDecoder().decode(req.text().trim());
        return JsonParser.parseString(aes(Cipher.DECRYPT_MODE, data, appKey())).getAsJsonObject();
    }

    static StandIn.Reply encrypted(JsonObject reply) throws Exception {
        return StandIn.Reply.text(aes(Cipher.ENCRYPT_MODE, reply.toString().getBytes(StandardCharsets.UTF_8), appKey()));
    }

    static StandIn.Reply xorReply(JsonObject reply, String key) {
        byte[] data = reply.toString().getBytes(StandardCharsets.UTF_8);
        for (byte k : key.getBytes(StandardCharsets.UTF_8)) {
            for (int i = 0; i < data.length; i++) {
                data[i] ^= k;
            }
        }
        return StandIn.Reply.text(Base64.getMimeEncoder().encodeToString(data));
    }

    static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static JsonObject flag(int flag) {
        JsonObject o = new JsonObject();
        o.addProperty("flag", flag);
        return o;
    }

    /** Takes the phone's code if it is the one sent last (a code is good once). */
    static synchronized boolean takeCode(String phone, String code) {
        if (code.isEmpty() || !code.equals(codes.get(phone))) {
            return false;
        }
        codes.remove(phone);
        return true;
    }

    /** The user's record as the login reply carries it, at the top and under "uinfo". */
    static JsonObject userInfo(JsonObject a, int flag) {
        JsonObject u = new JsonObject();
        u.addProperty("flag", flag);
        u.addProperty("rid", a.get("rid").getAsInt());
        // the key that the app's session store reads the user id under (UserManager.saveUserInfoJson)
        u.addProperty("", a.get("rid").getAsInt());
        u.addProperty("phoneNum", str(a, "phone"));
        u.addProperty("nickname", str(a, "nickname"));
        u.addProperty("headIconUrl", str(a, "headIconUrl"));
        u.addProperty("sex", a.has("sex") ? a.get("sex").getAsInt() : 0);
        u.addProperty("birthday", str(a, "birthday"));
        u.addProperty("vip", a.has("vip") ? a.get("vip").getAsInt() : 0);
        u.addProperty("isset_pwd", str(a, "pwd").isEmpty() ? 0 : 1);
        u.addProperty("deviceToken", str(a, "deviceToken"));
        u.addProperty("veriStr", System.currentTimeMillis());
        u.add("uinfo", u.deepCopy());
        return u;
    }

    /** Logs the device in to the account: a new token each time, the device remembered. */
    static JsonObject loggedIn(JsonObject a, String aid) {
        a.addProperty("deviceToken", Long.toHexString(random.nextLong()));
        if (!a.has("devices")) {
            a.add("devices", new JsonArray());
        }
        JsonArray devices = a.getAsJsonArray("devices");
        if (!devices.contains(new com.google.gson.JsonPrimitive(aid))) {
            devices.add(aid);
        }
        return userInfo(a, 1);
    }

    static boolean knowsDevice(JsonObject a, String aid) {
        return a.has("devices") && a.getAsJsonArray("devices").contains(new com.google.gson.JsonPrimitive(aid));
    }

    // ---- the endpoints

    /**
     * boost/login: the account check (a dummy password "******", no type): 2 unregistered, 4 a VIP
     * account on a device it has not used, else 3 with isset_pwd; a password login (type 1, or 2
     * to check the password before changing it): 1 with the user, 3 wrong password; a code login
     * (verifyCode): 1 with the user, 3 wrong code. An unknown phone is 2.
     */
    static synchronized StandIn.Reply login(StandIn.Req req) throws Exception {
        JsonObject r = request(req);
        String phone = str(r, "userName");
        String pwd = str(r, "pwd");
        String code = str(r, "verifyCode");
        String aid = str(r, "aid");
        JsonObject a = accounts.get(phone);
        if (a == null) {
            return encrypted(flag(2));
        }
        if (!code.isEmpty()) {
            return encrypted(takeCode(phone, code) ? loggedIn(a, aid) : flag(3));
        }
        if (!r.has("type") && "******".equals(pwd)) {
            boolean vip = a.has("vip") && a.get("vip").getAsInt() > 0;
            if (vip && !knowsDevice(a, aid)) {
                return encrypted(flag(4));
            }
            JsonObject o = flag(3);
            o.addProperty("isset_pwd", str(a, "pwd").isEmpty() ? 0 : 1);
            return encrypted(o);
        }
        if (pwd.isEmpty() || !pwd.equals(str(a, "pwd"))) {
            return encrypted(flag(3));
        }
        return encrypted(loggedIn(a, aid));
    }

    /** boost/register: a new account for a phone whose code is right: flag 1 with its rid. */
    static synchronized StandIn.Reply registerAccount(StandIn.Req req) throws Exception {
        JsonObject r = request(req);
        String phone = str(r, "userName");
        JsonObject reply = new JsonObject();
        if (accounts.containsKey(phone)) {
            reply.addProperty("flag", 2);
            reply.addProperty("msg", "该手机号已注册");
        } else if (!codes.containsKey(phone) || !codes.get(phone).equals(str(r, "verifyCode"))) {
            reply.addProperty("flag", 3);
            reply.addProperty("msg", "验证码错误");
        } else {
            JsonObject a = new JsonObject();
            a.addProperty("phone", phone);
            a.addProperty("rid", nextRid++);
            a.addProperty("nickname", "用户" + phone.substring(Math.max(0, phone.length() - 4)));
            a.addProperty("inviteCode", str(r, "inviteCode"));
            a.addProperty("regtime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
            accounts.put(phone, a);
            reply.addProperty("flag", 1);
            reply.addProperty("rid", a.get("rid").getAsInt());
        }
        return StandIn.Reply.json(reply.toString());
    }

    /** boost/modifypwd.php: status 1 and flag 1 changed, 2 no such phone, 3 the same password. */
    static synchronized StandIn.Reply modifyPassword(StandIn.Req req) throws Exception {
        JsonObject r = request(req);
        JsonObject a = accounts.get(str(r, "phoneNum"));
        String pwd = str(r, "pwd");
        JsonObject reply = new JsonObject();
        reply.addProperty("status", pwd.isEmpty() ? "2" : "1");
        if (a == null) {
            reply.addProperty("flag", "2");
        } else if (pwd.equals(str(a, "pwd"))) {
            reply.addProperty("flag", "3");
        } else if (!pwd.isEmpty()) {
            a.addProperty("pwd", pwd);
            reply.addProperty("flag", "1");
        }
        return StandIn.Reply.json(reply.toString());
    }

    /**
     * boost/sendmsgnew.php: sends a new 6-digit code to the phone (position 1 register and 5 the
     * new phone of an account: the phone must be new, else flag 2; the others: it must have an
     * account, else flag 2). The reply holds the code, as the app checks what is typed against it
     * before it asks the server; it is XORed with the login flow's key on the fixed SMS host, with
     * the phone change's key on the app's domain.
     */
    static synchronized StandIn.Reply sendSms(StandIn.Req req) throws Exception {
        JsonObject r = JsonParser.parseString(aes(Cipher.DECRYPT_MODE,
                Base64.getMimeDecoder().decode(req.text().trim()), smsKey())).getAsJsonObject();
        String phone = str(r, "phoneNum");
        int position = r.has("position") ? r.get("position").getAsInt() : 0;
        JsonObject reply = new JsonObject();
        reply.addProperty("status", "1");
        boolean exists = accounts.containsKey(phone);
        if (position == 1 || position == 5 ? exists : !exists) {
            reply.addProperty("flag", "2");
        } else {
            // the start command can fix the code (-Dstandin.smscode), as a test phone number has one
            String code = System.getProperty("standin.smscode", "");
            code = code.isEmpty() ? String.format("%06d", random.nextInt(1000000)) : code;
            codes.put(phone, code);
            reply.addProperty("flag", "0");
            reply.addProperty("code", code);
        }
        return xorReply(reply, SMS_HOST.equals(req.host) ? SMS_REPLY_KEY : PHONE_REPLY_KEY);
    }

    /** The key of the SMS request: the app's request key (com.galtenor.user.account.util.AES). */
    static String smsKey() {
        return com.galtenor.user.account.util.AES.mKey;
    }

    /** boost/account-del (plain JSON): code 0 deleted, 1 no such account (by phone; a rid given must be its). */
    static synchronized StandIn.Reply deleteAccount(StandIn.Req req) {
        JsonObject r = req.json().getAsJsonObject();
        String phone = str(r, "username");
        JsonObject a = accounts.get(phone);
        JsonObject reply = new JsonObject();
        int rid = r.has("rid") ? r.get("rid").getAsInt() : 0;
        if (a == null || (rid != 0 && rid != a.get("rid").getAsInt())) {
            reply.addProperty("code", 1);
        } else {
            accounts.remove(phone);
            reply.addProperty("code", 0);
        }
        return StandIn.Reply.json(reply.toString());
    }

    static JsonObject byRid(String rid) {
        for (JsonObject a : accounts.values()) {
            if (a.get("rid").getAsString().equals(rid)) {
                return a;
            }
        }
        return null;
    }

    static StandIn.Reply result(int code, JsonObject data, String msg) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        reply.add("data", data);
        reply.addProperty("msg", msg);
        return StandIn.Reply.json(reply.toString());
    }

    /** boost/userinfo (plain JSON): the profile of the account with the rid: code 0, or 2 when there is none. */
    static synchronized StandIn.Reply userInfo(StandIn.Req req) {
        JsonObject a = byRid(str(req.json().getAsJsonObject(), "rid"));
        if (a == null) {
            return result(2, null, "账号不存在");
        }
        JsonObject data = new JsonObject();
        data.addProperty("nickname", str(a, "nickname"));
        data.addProperty("phone", str(a, "phone"));
        data.addProperty("headicon", str(a, "headIconUrl"));
        data.addProperty("birthday", str(a, "birthday"));
        data.addProperty("sex", a.has("sex") ? a.get("sex").getAsInt() : 0);
        data.addProperty("regtime", str(a, "regtime"));
        return result(0, data, "ok");
    }

    /** boost/update-userinfo (plain JSON): sets the fields given (nickname, sex, birthday, header) of the account with the userid. */
    static synchronized StandIn.Reply updateUserInfo(StandIn.Req req) {
        JsonObject r = req.json().getAsJsonObject();
        JsonObject a = byRid(str(r, "userid"));
        if (a == null) {
            return result(2, null, "账号不存在");
        }
        for (String[] f : new String[][]{{"nickname", "nickname"}, {"birthday", "birthday"}, {"header", "headIconUrl"}}) {
            if (r.has(f[0])) {
                a.addProperty(f[1], str(r, f[0]));
            }
        }
        if (r.has("sex")) {
            a.addProperty("sex", Integer.parseInt(str(r, "sex")));
        }
        return result(0, new JsonObject(), "ok");
    }

    /** boost/modify-phone (plain JSON): moves the account with the rid to a phone that has none. */
    static synchronized StandIn.Reply modifyPhone(StandIn.Req req) {
        JsonObject r = req.json().getAsJsonObject();
        String phone = str(r, "phone");
        JsonObject a = byRid(str(r, "rid"));
        if (a == null) {
            return result(2, null, "账号不存在");
        }
        if (accounts.containsKey(phone)) {
            return result(1, null, "该手机号已绑定其他账号");
        }
        accounts.remove(str(a, "phone"));
        a.addProperty("phone", phone);
        accounts.put(phone, a);
        return result(0, new JsonObject(), "ok");
    }
}
