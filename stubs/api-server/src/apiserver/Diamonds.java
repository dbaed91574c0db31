// Backend stand-in (see ApiServer): diamonds. The user's tasks (task/my) with their status computed
// from what the user did on the stand-in (Accounts.counted), claiming a task's reward (task/get),
// applications for diamonds, giving diamonds to another user, shares, the store's products, charges
// for the payment screen and the order check. An order is paid only when the payment provider's
// notice (pay/notify, with the charge it was given; a test posts it as the provider would) says so.
package apiserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

class Diamonds {
    static final int TASK_NOT_CLAIMABLE = 621;
    static final int BAD_REQUEST = 622;
    static final int NO_SUCH_ORDER = 623;

    private final ApiServer server;
    private final JSONObject seed;
    /** Claimed task ids, keyed by "userId/taskId". */
    private final Set<String> claimed = new HashSet<>();
    final JSONArray applications = new JSONArray();
    private final Map<Long, JSONObject> orders = new HashMap<>();

    Diamonds(ApiServer server) throws Exception {
        this.server = server;
        seed = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/api-server/seed-diamonds.json")),
                StandardCharsets.UTF_8));
        server.on("task/my", r -> {
            JSONObject user = server.accounts.user(r);
            JSONArray groups = new JSONArray();
            for (int i = 0; i < seed.getJSONArray("task_groups").length(); i++) {
                JSONObject group = seed.getJSONArray("task_groups").getJSONObject(i);
                JSONArray tasks = new JSONArray();
                for (int j = 0; j < group.getJSONArray("tasks").length(); j++) {
                    tasks.put(task(user, group.getString("type"), group.getJSONArray("tasks").getJSONObject(j)));
                }
                groups.put(new JSONObject().put("type", group.getString("type")).put("tasks", tasks));
            }
            return new JSONObject().put("task_groups", groups);
        });
        server.on("task/get", r -> {
            JSONObject user = server.accounts.user(r);
            JSONObject task = null;
            for (int i = 0; i < seed.getJSONArray("task_groups").length(); i++) {
                JSONObject group = seed.getJSONArray("task_groups").getJSONObject(i);
                for (int j = 0; j < group.getJSONArray("tasks").length(); j++) {
                    JSONObject t = group.getJSONArray("tasks").getJSONObject(j);
                    if (t.getInt("id") == r.optInt("task_id")) task = task(user, group.getString("type"), t);
                }
            }
            if (task == null || task.getInt("status") != 0) {
                throw new ApiServer.ApiError(TASK_NOT_CLAIMABLE, task == null ? "任务不存在"
                        : task.getInt("status") == 1 ? "奖励已领取" : "任务尚未完成");
            }
            claimed.add(user.getLong("id") + "/" + task.getInt("id"));
            Accounts.credit(user, task.getInt("rewards"));
            return new JSONObject().put("crystals", user.getInt("crystals"));
        });
        server.on("user/apply_crystals", r -> {
            JSONObject user = server.accounts.user(r);
            if (r.optString("name").trim().isEmpty() || r.optString("org_name").trim().isEmpty()) {
                throw new ApiServer.ApiError(BAD_REQUEST, "请填写姓名和机构名称");
            }
            applications.put(new JSONObject().put("user_id", user.getLong("id")).put("name", r.getString("name"))
                    .put("org_name", r.getString("org_name")).put("time", System.currentTimeMillis() / 1000));
            return new JSONObject();
        });
        server.on("user/send_crystals", r -> {
            JSONObject user = server.accounts.user(r);
            JSONObject receiver = server.accounts.usersByPhone.get(r.optString("phone"));
            int crystals = r.optInt("crystals");
            if (crystals <= 0) throw new ApiServer.ApiError(BAD_REQUEST, "赠送数量须大于0");
            if (receiver == null) throw new ApiServer.ApiError(Accounts.NO_SUCH_PHONE, "该手机号未注册");
            if (receiver == user) throw new ApiServer.ApiError(BAD_REQUEST, "不能赠送给自己");
            Accounts.spend(user, crystals);
            Accounts.credit(receiver, crystals);
            return new JSONObject().put("result", true).put("crystals", user.getInt("crystals"));
        });
        server.on("user/share", r -> {
            server.accounts.count(server.accounts.user(r), "share");
            return new JSONObject();
        });
        server.on("store/lists", r -> {
            server.accounts.user(r);
            return new JSONObject().put("goods", seed.getJSONArray("goods"));
        });
        server.on("store/charge", r -> {
            JSONObject user = server.accounts.user(r);
            JSONObject good = null;
            for (int i = 0; i < seed.getJSONArray("goods").length(); i++) {
                if (seed.getJSONArray("goods").getJSONObject(i).getLong("id") == r.optLong("good_id")) {
                    good = seed.getJSONArray("goods").getJSONObject(i);
                }
            }
            if (good == null) throw new ApiServer.ApiError(BAD_REQUEST, "商品不存在");
            if (!r.optString("channel").matches("wx|alipay")) throw new ApiServer.ApiError(BAD_REQUEST, "请选择支付方式");
            long id = orders.size() + 1;
            JSONObject charge = new JSONObject().put("id", "ch_" + UUID.randomUUID().toString().replace("-", ""))
                    .put("order_no", id).put("amount", good.getInt("price")).put("channel", r.getString("channel"));
            orders.put(id, new JSONObject().put("user_id", user.getLong("id")).put("amount", good.getInt("amount"))
                    .put("charge", charge).put("paid", false).put("credited", false));
            return new JSONObject().put("order", new JSONObject().put("id", id).put("charge", charge.toString()));
        });
        server.on("pay/notify", r -> {
            JSONObject order = orders.get(r.optLong("order_no"));
            if (order == null || !order.getJSONObject("charge").getString("id").equals(r.optString("id"))) {
                throw new ApiServer.ApiError(NO_SUCH_ORDER, "订单不存在");
            }
            order.put("paid", true);
            return new JSONObject();
        });
        server.on("store/check", r -> {
            JSONObject user = server.accounts.user(r);
            JSONObject order = orders.get(r.optLong("order_id"));
            if (order == null || order.getLong("user_id") != user.getLong("id")) {
                throw new ApiServer.ApiError(NO_SUCH_ORDER, "订单不存在");
            }
            if (order.getBoolean("paid") && !order.getBoolean("credited")) {
                Accounts.credit(user, order.getInt("amount"));
                order.put("credited", true);
            }
            return new JSONObject().put("order_success", order.getBoolean("paid")).put("crystals", user.getInt("crystals"));
        });
    }

    /** One task as the app reads it: status 1 claimed, 0 complete and unclaimed, -1 not done yet. */
    private JSONObject task(JSONObject user, String type, JSONObject definition) throws Exception {
        int target = definition.getInt("target");
        int progress = Math.min(target, server.accounts.counted(user, definition.getString("event")));
        int status = claimed.contains(user.getLong("id") + "/" + definition.getInt("id")) ? 1 : progress >= target ? 0 : -1;
        return new JSONObject().put("id", definition.getInt("id")).put("name", definition.getString("name"))
                .put("type", type).put("rewards", definition.getInt("rewards")).put("status", status)
                .put("code", "").put("level", definition.getInt("level")).put("progress", progress).put("target", target);
    }
}
