// Backend stand-in (see ApiServer): accounts. Registered users with passwords, SMS codes (printed to
// the log and returned as "code", as the app expects; from a phone's third SMS code on, 611 asks
// for a voice code), registration and login tokens, profiles,
// photos, password changes and feedback.
package apiserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

class Accounts {
    static final int BAD_TOKEN = 601;
    static final int WRONG_PASSWORD = 602;
    static final int PHONE_TAKEN = 603;
    static final int NO_SUCH_PHONE = 604;
    static final int WRONG_CODE = 605;
    static final int NOT_ENOUGH_CRYSTALS = 606;
    static final int TOO_MANY_SMS = 611;

    private final ApiServer server;
    private final Random random = new Random();
    final Map<String, JSONObject> usersByPhone = new HashMap<>();
    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    /** SMS (not voice) codes sent to each phone; from the third on, only a voice code is sent. */
    private final Map<String, Integer> smsSent = new HashMap<>();
    /** Login tokens and registration tokens (from user/verify), each to its phone. */
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, String> registrationTokens = new HashMap<>();
    private final Map<String, String> pendingPhotos = new HashMap<>();
    final JSONArray feedback = new JSONArray();
    private final Map<String, Integer> events = new HashMap<>();

    Accounts(ApiServer server) {
        this.server = server;
        server.on("user/register", r -> {
            if (usersByPhone.containsKey(r.getString("phone"))) throw new ApiServer.ApiError(PHONE_TAKEN, "该手机号已注册");
            return sendCode(r);
        });
        server.on("user/verify", r -> {
            checkCode(r);
            String token = UUID.randomUUID().toString();
            registrationTokens.put(token, r.getString("phone"));
            return new JSONObject().put("token", token);
        });
        server.on("user/create", this::create);
        server.on("user/login", r -> {
            String phone = r.getString("phone");
            if (!usersByPhone.containsKey(phone) || !passwords.get(phone).equals(r.optString("password"))) {
                throw new ApiServer.ApiError(WRONG_PASSWORD, "手机号或密码错误");
            }
            return login(phone);
        });
        server.on("user/forget_password", r -> {
            if (!usersByPhone.containsKey(r.getString("phone"))) throw new ApiServer.ApiError(NO_SUCH_PHONE, "该手机号未注册");
            if (!r.has("code")) return sendCode(r);
            checkCode(r);
            if (r.has("password")) {
                passwords.put(r.getString("phone"), r.getString("password"));
                codes.remove(r.getString("phone"));
            }
            return new JSONObject();
        });
        server.on("user/update_photo_base64", r -> {
            String token = r.getString("token");
            String phone = tokens.containsKey(token) ? tokens.get(token) : registrationTokens.get(token);
            if (phone == null) throw new ApiServer.ApiError(BAD_TOKEN, "登录已失效，请重新登录");
            String path = "photos/" + UUID.randomUUID() + ".jpg";
            server.files.put("api.example/" + path, Base64.getMimeDecoder().decode(r.getString("photo")));
            String url = "http://api.example/" + path;
            if (usersByPhone.containsKey(phone)) usersByPhone.get(phone).put("photo_url", url);
            else pendingPhotos.put(phone, url);
            return new JSONObject().put("photo_url", url);
        });
        server.on("user/get", r -> new JSONObject().put("user", user(r)));
        server.on("user/update", r -> {
            JSONObject user = user(r);
            JSONObject changes = r.getJSONObject("user");
            if (changes.has("username")) user.put("username", changes.getString("username"));
            if (changes.has("gender")) user.put("gender", "M".equals(changes.getString("gender")) ? 1 : 0);
            return new JSONObject();
        });
        server.on("user/update_password", r -> {
            String phone = user(r).getString("phone");
            if (!passwords.get(phone).equals(r.optString("old_password"))) {
                throw new ApiServer.ApiError(WRONG_PASSWORD, "原密码错误");
            }
            passwords.put(phone, r.getString("new_password"));
            return new JSONObject();
        });
        server.on("user/send_feedback", r -> storeFeedback(r, "feedback"));
        server.on("question/feedback", r -> storeFeedback(r, "question"));
    }

    /** The user that the request's token belongs to; an unknown token is answered 601. */
    JSONObject user(JSONObject request) {
        String phone = tokens.get(request.optString("token"));
        if (phone == null) throw new ApiServer.ApiError(BAD_TOKEN, "登录已失效，请重新登录");
        return usersByPhone.get(phone);
    }

    /** Takes diamonds from the user's balance; refuses (and takes nothing) when it doesn't cover them. */
    static void spend(JSONObject user, int crystals) throws Exception {
        if (user.getInt("crystals") < crystals) throw new ApiServer.ApiError(NOT_ENOUGH_CRYSTALS, "钻石不足");
        user.put("crystals", user.getInt("crystals") - crystals);
    }

    static void credit(JSONObject user, int crystals) throws Exception {
        user.put("crystals", user.getInt("crystals") + crystals);
    }

    /** Counts what a user has done (missions added, challenges passed, shares ...), for the tasks. */
    void count(JSONObject user, String event) {
        events.merge(user.optLong("id") + "/" + event, 1, Integer::sum);
    }

    int counted(JSONObject user, String event) {
        return events.getOrDefault(user.optLong("id") + "/" + event, 0);
    }

    private JSONObject sendCode(JSONObject r) throws Exception {
        String phone = r.getString("phone");
        if (r.optInt("voice") != 1 && smsSent.merge(phone, 1, Integer::sum) > 2) {
            throw new ApiServer.ApiError(TOO_MANY_SMS, "短信验证码发送过于频繁，请使用语音验证码");
        }
        String code;
        do code = String.format("%06d", random.nextInt(1000000)); while (code.equals(codes.get(phone))); // a resend gives a new code
        codes.put(phone, code);
        System.out.println("[api-server] " + (r.optInt("voice") == 1 ? "voice" : "SMS") + " code for " + phone + ": " + code);
        return new JSONObject().put("code", code).put("sms_interval", 60);
    }

    private void checkCode(JSONObject r) throws Exception {
        if (!r.optString("code").equals(codes.get(r.getString("phone")))) {
            throw new ApiServer.ApiError(WRONG_CODE, "验证码错误");
        }
    }

    private JSONObject create(JSONObject r) throws Exception {
        String phone = r.getString("phone");
        if (!phone.equals(registrationTokens.get(r.optString("token")))) {
            throw new ApiServer.ApiError(BAD_TOKEN, "登录已失效，请重新登录");
        }
        if (usersByPhone.containsKey(phone)) throw new ApiServer.ApiError(PHONE_TAKEN, "该手机号已注册");
        JSONObject user = new JSONObject()
                .put("id", usersByPhone.size() + 1)
                .put("username", r.getString("username"))
                .put("phone", phone)
                .put("photo_url", pendingPhotos.containsKey(phone) ? pendingPhotos.remove(phone) : "")
                .put("gender", "M".equals(r.optString("gender")) ? 1 : 0)
                .put("crystals", 0)
                .put("has_prompt", false)
                .put("create_time", System.currentTimeMillis() / 1000);
        usersByPhone.put(phone, user);
        passwords.put(phone, r.getString("password"));
        codes.remove(phone);
        return login(phone);
    }

    private JSONObject login(String phone) throws Exception {
        String token = UUID.randomUUID().toString();
        tokens.put(token, phone);
        return new JSONObject().put("token", token).put("user", usersByPhone.get(phone));
    }

    private JSONObject storeFeedback(JSONObject r, String kind) throws Exception {
        JSONObject user = user(r);
        feedback.put(new JSONObject(r.toString()).put("kind", kind).put("user_id", user.getLong("id")));
        return new JSONObject();
    }
}
