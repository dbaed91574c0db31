// Backend stand-in (see ApiServer): courses. The course hub and lists, one course with the user's
// progress, orders for a course (user/add_course) or one lesson (user/add_lesson) and their
// payment (order/charge: diamonds settle at once when they cover the price and the balance covers
// them; money gets a charge and stays unpaid until the payment provider's notice, order/notify,
// which a test posts as the provider would), order check and cancel, classrooms of a lesson the
// user may watch, course messages, study progress (single and batch), the together courses, and
// the QR code of the "watch on PC" page (files.example/qr/, a fresh code after each scan).
// Seed: seed-courses.json; its start_time, end_time and create_time are seconds from the
// stand-in's start. Course type 3 is a together course (sold by the lesson, live lessons free).
package apiserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

class Courses {
    static final int NO_SUCH_COURSE = 631;
    static final int NOT_ALLOWED = 632;
    static final int SEATS_FULL = 633;
    static final int ALREADY_BOUGHT = 634;
    static final int BAD_ORDER = 635;
    static final int BAD_REQUEST = 636;
    static final int BAD_QR_CODE = 637;
    private static final byte[] IMAGE = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

    private final ApiServer server;
    final JSONObject seed;
    private final Map<Integer, JSONObject> courses = new LinkedHashMap<>();
    /** Owned courses per "userId/courseId", with the time they became owned. */
    private final Map<String, Long> owned = new LinkedHashMap<>();
    /** Study progress per "userId/courseId" (owned courses and courses with bought lessons). */
    private final Map<String, JSONObject> progress = new HashMap<>();
    final Map<Long, JSONObject> orders = new HashMap<>();
    private final Map<Long, JSONObject> express = new HashMap<>();
    /** The code the PC page shows now, and the PC sessions started by scanning it. */
    private String qrCode;
    final JSONArray pcSessions = new JSONArray();

    Courses(ApiServer server) throws Exception {
        this.server = server;
        seed = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/api-server/seed-courses.json")),
                StandardCharsets.UTF_8));
        long start = now();
        for (int i = 0; i < seed.getJSONArray("courses").length(); i++) {
            JSONObject course = seed.getJSONArray("courses").getJSONObject(i);
            shiftTimes(course, start);
            for (int j = 0; j < course.getJSONArray("lessons").length(); j++) shiftTimes(course.getJSONArray("lessons").getJSONObject(j), start);
            for (int j = 0; j < course.getJSONArray("messages").length(); j++) shiftTimes(course.getJSONArray("messages").getJSONObject(j), start);
            courses.put(course.getInt("id"), course);
            server.files.put(course.getString("bg_url").replaceFirst("^http://", ""), IMAGE);
        }
        newQrCode();

        server.on("course/hot", r -> {
            server.accounts.user(r);
            List<JSONObject> hot = new ArrayList<>();
            for (JSONObject course : courses.values()) if (course.getInt("type") != 3) hot.add(course);
            hot.sort((a, b) -> b.optInt("power") - a.optInt("power"));
            JSONArray list = new JSONArray();
            for (JSONObject course : hot) list.put(view(course));
            return new JSONObject().put("courses", list).put("exams", seed.getJSONArray("exams"));
        });
        server.on("course/lists", r -> {
            server.accounts.user(r);
            boolean past = r.optInt("is_live") == 2;
            JSONArray list = new JSONArray();
            for (JSONObject course : courses.values()) {
                boolean together = course.getInt("type") == 3;
                if (course.getString("exam").equals(r.optString("exam"))
                        && (past ? together && course.getLong("end_time") < now() : !together)) list.put(view(course));
            }
            return new JSONObject().put("courses", list)
                    .put("extra_url", past ? "" : seed.getJSONObject("surveys").optString(r.optString("exam")));
        });
        server.on("course/query", r -> withProgress(server.accounts.user(r), course(r.optInt("course_id"))));
        server.on("user/courses", r -> {
            JSONObject user = server.accounts.user(r);
            List<String> keys = new ArrayList<>(owned.keySet());
            JSONArray list = new JSONArray();
            for (int i = keys.size() - 1; i >= 0; i--) {
                if (keys.get(i).startsWith(user.getLong("id") + "/")) {
                    list.put(withProgress(user, course(Integer.parseInt(keys.get(i).split("/")[1]))));
                }
            }
            return new JSONObject().put("courses", list);
        });
        server.on("user/add_course", this::addCourse);
        server.on("user/add_lesson", r -> {
            JSONObject user = server.accounts.user(r);
            JSONObject course = course(r.optInt("course_id"));
            JSONObject lesson = lesson(course, r.optInt("lesson_id"));
            if (isOwned(user, course) || state(user, course, lesson.getInt("id")).getBoolean("is_bought")) {
                throw new ApiServer.ApiError(ALREADY_BOUGHT, "已购买");
            }
            int price = lesson.optInt("price") != 0 ? lesson.optInt("price") : course.optInt("price");
            return new JSONObject().put("order", order(user, course, lesson.getInt("id"), price));
        });
        server.on("order/charge", r -> {
            JSONObject user = server.accounts.user(r);
            JSONObject order = unpaidOrder(user, r.optLong("order_id"));
            JSONObject course = course(order.getInt("course_id"));
            JSONObject payment = r.has("payment") ? r.getJSONObject("payment") : new JSONObject();
            int crystals = payment.optInt("crystals");
            int cap = order.getInt("lesson_id") != 0 ? order.getInt("price")
                    : Math.min(course.optInt("max_crystals_pay"), order.getInt("price"));
            if (crystals < 0 || crystals > cap) throw new ApiServer.ApiError(BAD_REQUEST, "钻石抵扣不能超过 " + cap);
            Accounts.credit(user, order.getInt("held"));
            order.put("held", 0);
            if (crystals == order.getInt("price")) {
                Accounts.spend(user, crystals);
                settle(order);
                return new JSONObject().put("crystals", user.getInt("crystals")).put("order", new JSONObject().put("id", order.getLong("id")));
            }
            String channel = payment.optString("channel");
            if (!channel.matches("wx|alipay")) throw new ApiServer.ApiError(BAD_REQUEST, "请选择支付方式");
            Accounts.spend(user, crystals);
            order.put("held", crystals);
            JSONObject charge = new JSONObject().put("id", "ch_" + UUID.randomUUID().toString().replace("-", ""))
                    .put("order_no", order.getLong("id")).put("amount", order.getInt("price") - crystals).put("channel", channel);
            order.put("charge", charge);
            return new JSONObject().put("order", new JSONObject().put("id", order.getLong("id")).put("charge", charge.toString()));
        });
        server.on("order/notify", r -> {
            JSONObject order = orders.get(r.optLong("order_no"));
            if (order == null || order.optJSONObject("charge") == null
                    || !order.getJSONObject("charge").getString("id").equals(r.optString("id"))) {
                throw new ApiServer.ApiError(BAD_ORDER, "订单不存在");
            }
            if (order.getString("status").equals("unpaid")) settle(order);
            return new JSONObject();
        });
        server.on("order/check", r -> {
            JSONObject user = server.accounts.user(r);
            JSONObject order = ownOrder(user, r.optLong("order_id"));
            return new JSONObject().put("order_success", order.getString("status").equals("paid"))
                    .put("crystals", user.getInt("crystals"));
        });
        server.on("order/cancel", r -> {
            JSONObject user = server.accounts.user(r);
            JSONObject order = unpaidOrder(user, r.optLong("order_id"));
            Accounts.credit(user, order.getInt("held"));
            order.put("held", 0).put("status", "cancelled");
            return new JSONObject().put("crystals", user.getInt("crystals"));
        });
        server.on("user/load_express", r -> {
            JSONObject user = server.accounts.user(r);
            JSONObject reply = new JSONObject();
            if (express.containsKey(user.getLong("id"))) reply.put("express", express.get(user.getLong("id")));
            return reply;
        });
        server.on("course/classrooms", r -> {
            JSONObject user = server.accounts.user(r);
            JSONObject course = course(r.optInt("course_id"));
            JSONObject lesson = watchable(user, course, r.optInt("lesson_id"));
            return new JSONObject().put("classrooms", lesson.getJSONArray("classrooms"));
        });
        server.on("course/messages", r -> {
            JSONObject user = server.accounts.user(r);
            JSONObject course = course(r.optInt("course_id"));
            if (!isOwned(user, course)) throw new ApiServer.ApiError(NOT_ALLOWED, "请先购买该课程");
            JSONArray messages = new JSONArray();
            for (int i = 0; i < course.getJSONArray("messages").length(); i++) {
                messages.put(new JSONObject(course.getJSONArray("messages").getJSONObject(i).toString()).put("is_read", false));
            }
            return new JSONObject().put("messages", messages);
        });
        server.on("user/update_course_progress", r -> {
            finish(server.accounts.user(r), r.optInt("course_id"), r);
            return new JSONObject();
        });
        server.on("course/together", r -> {
            JSONObject user = server.accounts.user(r);
            JSONObject written = null;
            JSONObject interview = null;
            for (JSONObject course : courses.values()) {
                if (course.getInt("type") == 3 && course.getLong("end_time") > now()
                        && (r.optString("exam").isEmpty() || course.getString("exam").equals(r.optString("exam")))) {
                    if (has(course.getJSONArray("test_type"), "面试")) {
                        if (interview == null) interview = course;
                    } else if (written == null) {
                        written = course;
                    }
                }
            }
            if (written == null || interview == null) throw new ApiServer.ApiError(NO_SUCH_COURSE, "暂无一起学课程");
            return new JSONObject().put("courses", new JSONArray().put(withProgress(user, written)).put(withProgress(user, interview)));
        });
        server.on("course/scan_qr", r -> {
            JSONObject user = server.accounts.user(r);
            if (!r.optString("code").equals(qrCode)) throw new ApiServer.ApiError(BAD_QR_CODE, "二维码无效，请刷新电脑上的页面");
            JSONObject lesson = watchable(user, course(r.optInt("course_id")), r.optInt("lesson_id"));
            boolean room = false;
            for (int i = 0; i < lesson.getJSONArray("classrooms").length(); i++) {
                room |= lesson.getJSONArray("classrooms").getJSONObject(i).getInt("id") == r.optInt("classroom_id");
            }
            if (!room) throw new ApiServer.ApiError(BAD_REQUEST, "教室不存在");
            pcSessions.put(new JSONObject().put("user_id", user.getLong("id")).put("code", qrCode)
                    .put("lesson_id", lesson.getInt("id")).put("classroom_id", r.optInt("classroom_id")));
            newQrCode();
            return new JSONObject();
        });
    }

    /**
     * A batch of finished lessons as the app's sync sends it (key 209, user/update_course_progress2,
     * which the missions module serves): applies each row as user/update_course_progress does.
     */
    JSONObject updateProgressBatch(JSONObject r) throws Exception {
        JSONObject user = server.accounts.user(r);
        JSONArray batch = r.optJSONArray("batch");
        for (int i = 0; batch != null && i < batch.length(); i++) {
            JSONArray lessons = batch.getJSONObject(i).getJSONArray("lesson_data");
            for (int j = 0; j < lessons.length(); j++) finish(user, batch.getJSONObject(i).getInt("course_id"), lessons.getJSONObject(j));
        }
        return new JSONObject();
    }

    private JSONObject addCourse(JSONObject r) throws Exception {
        JSONObject user = server.accounts.user(r);
        JSONObject course = course(r.optInt("course_id"));
        if (course.getInt("type") == 3) throw new ApiServer.ApiError(NOT_ALLOWED, "一起学课程按课时购买");
        if (isOwned(user, course)) throw new ApiServer.ApiError(ALREADY_BOUGHT, "已购买该课程");
        if (course.has("seat_number") && buyCount(course) >= course.getInt("seat_number")) {
            throw new ApiServer.ApiError(SEATS_FULL, "名额已满");
        }
        if (course.getInt("max_classroom_number") > 1 && (!has(course.getJSONArray("segment"), r.optString("target_segment"))
                || !has(course.getJSONArray("course"), r.optString("target_course")))) {
            throw new ApiServer.ApiError(BAD_REQUEST, "请选择报考学段和科目");
        }
        if (course.getInt("has_attachment") != 0) {
            JSONObject address = r.optJSONObject("express");
            if (address == null || address.optString("recipient").trim().isEmpty() || address.optString("address").trim().isEmpty()
                    || !address.optString("mobile").matches("\\d{11}")) {
                throw new ApiServer.ApiError(BAD_REQUEST, "请填写收件人、11位手机号和地址");
            }
            express.put(user.getLong("id"), address);
        }
        int price = course.has("discount_info") ? course.getInt("current_price") : course.getInt("price");
        return new JSONObject().put("order", order(user, course, 0, price));
    }

    private JSONObject order(JSONObject user, JSONObject course, int lessonId, int price) throws Exception {
        long id = orders.size() + 1;
        JSONObject order = new JSONObject().put("id", id).put("user_id", user.getLong("id")).put("course_id", course.getInt("id"))
                .put("lesson_id", lessonId).put("price", price).put("held", 0).put("status", "unpaid");
        orders.put(id, order);
        return new JSONObject().put("id", id).put("price", price);
    }

    private JSONObject ownOrder(JSONObject user, long id) throws Exception {
        JSONObject order = orders.get(id);
        if (order == null || order.getLong("user_id") != user.getLong("id")) throw new ApiServer.ApiError(BAD_ORDER, "订单不存在");
        return order;
    }

    private JSONObject unpaidOrder(JSONObject user, long id) throws Exception {
        JSONObject order = ownOrder(user, id);
        if (!order.getString("status").equals("unpaid")) throw new ApiServer.ApiError(BAD_ORDER, "订单已支付或已取消");
        return order;
    }

    /** A paid order: the course becomes owned, or the one lesson bought. */
    private void settle(JSONObject order) throws Exception {
        order.put("status", "paid").put("held", 0);
        String key = order.getLong("user_id") + "/" + order.getInt("course_id");
        JSONObject state = progress(key);
        if (order.getInt("lesson_id") == 0) {
            owned.put(key, now());
        } else {
            lessonState(state, order.getInt("lesson_id")).put("is_bought", true);
        }
    }

    private JSONObject course(int id) throws Exception {
        JSONObject course = courses.get(id);
        if (course == null) throw new ApiServer.ApiError(NO_SUCH_COURSE, "课程不存在");
        return course;
    }

    private static JSONObject lesson(JSONObject course, int id) throws Exception {
        for (int i = 0; i < course.getJSONArray("lessons").length(); i++) {
            JSONObject lesson = course.getJSONArray("lessons").getJSONObject(i);
            if (lesson.getInt("id") == id && lesson.getInt("type") != 1) return lesson;
        }
        throw new ApiServer.ApiError(NO_SUCH_COURSE, "课时不存在");
    }

    /** The lesson, when it has begun and the user owns the course, bought it, or it is free to watch. */
    private JSONObject watchable(JSONObject user, JSONObject course, int lessonId) throws Exception {
        JSONObject lesson = lesson(course, lessonId);
        long now = now();
        if (lesson.getLong("start_time") > now) throw new ApiServer.ApiError(NOT_ALLOWED, "课程尚未开始");
        boolean live = lesson.getLong("end_time") > now;
        if (!isOwned(user, course) && !state(user, course, lessonId).getBoolean("is_bought") && lesson.optInt("can_try") != 1
                && lesson.optInt("is_recommend") != 1 && !(course.getInt("type") == 3 && live)) {
            throw new ApiServer.ApiError(NOT_ALLOWED, "请先购买本节课程");
        }
        return lesson;
    }

    private void finish(JSONObject user, int courseId, JSONObject lessonData) throws Exception {
        JSONObject course = course(courseId);
        watchable(user, course, lessonData.optInt("lesson_id"));
        JSONObject state = progress(user.getLong("id") + "/" + courseId);
        if (lessonData.optBoolean("is_finished")) lessonState(state, lessonData.optInt("lesson_id")).put("is_finished", true);
        int finished = 0;
        for (int i = 0; i < state.getJSONArray("lessons_data").length(); i++) {
            if (state.getJSONArray("lessons_data").getJSONObject(i).getBoolean("is_finished")) finished++;
        }
        state.put("finished_lessons", finished).put("update_time", now()).put("last_lesson_id", lessonData.optInt("lesson_id"))
                .put("last_classroom_id", lessonData.optInt("classroom_id")).put("last_lesson_time", now());
    }

    private boolean isOwned(JSONObject user, JSONObject course) throws Exception {
        return owned.containsKey(user.getLong("id") + "/" + course.getInt("id"));
    }

    private JSONObject progress(String key) throws Exception {
        if (!progress.containsKey(key)) {
            progress.put(key, new JSONObject().put("finished_lessons", 0).put("update_time", now()).put("last_lesson_id", 0)
                    .put("last_classroom_id", 0).put("last_lesson_time", 0).put("lessons_data", new JSONArray()));
        }
        return progress.get(key);
    }

    /** The user's state of one lesson (a detached default when the user has none). */
    private JSONObject state(JSONObject user, JSONObject course, int lessonId) throws Exception {
        JSONObject state = progress.get(user.getLong("id") + "/" + course.getInt("id"));
        return state == null ? new JSONObject().put("is_bought", false).put("is_finished", false) : lessonState(state, lessonId);
    }

    private static JSONObject lessonState(JSONObject progress, int lessonId) throws Exception {
        JSONArray states = progress.getJSONArray("lessons_data");
        for (int i = 0; i < states.length(); i++) if (states.getJSONObject(i).getInt("id") == lessonId) return states.getJSONObject(i);
        JSONObject state = new JSONObject().put("id", lessonId).put("is_finished", false).put("is_bought", false);
        states.put(state);
        return state;
    }

    /** {course_data, progress}; progress only when the user owns the course or bought a lesson of it. */
    private JSONObject withProgress(JSONObject user, JSONObject course) throws Exception {
        JSONObject reply = new JSONObject().put("course_data", view(course));
        String key = user.getLong("id") + "/" + course.getInt("id");
        if (progress.containsKey(key)) reply.put("progress", new JSONObject(progress.get(key).toString()));
        return reply;
    }

    /** The course as the app reads it: live stats, no classrooms or messages. */
    private JSONObject view(JSONObject course) throws Exception {
        JSONObject view = new JSONObject(course.toString());
        view.remove("messages");
        view.remove("buy_count");
        int all = 0;
        int ended = 0;
        for (int i = 0; i < view.getJSONArray("lessons").length(); i++) {
            JSONObject lesson = view.getJSONArray("lessons").getJSONObject(i);
            lesson.remove("classrooms");
            if (lesson.getInt("type") != 1) {
                all++;
                if (lesson.getLong("end_time") < now()) ended++;
            }
        }
        return view.put("stats", new JSONObject().put("buy_count", buyCount(course)).put("all_lessons", all).put("finished_lessons", ended));
    }

    private int buyCount(JSONObject course) throws Exception {
        int count = course.getInt("buy_count");
        for (String key : owned.keySet()) if (key.endsWith("/" + course.getInt("id"))) count++;
        return count;
    }

    private void newQrCode() {
        qrCode = "pc-" + UUID.randomUUID();
        server.files.put("files.example/qr/", ("<html><body><p>用手机扫描二维码，在电脑上观看</p><p id=\"code\">" + qrCode
                + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
    }

    private static boolean has(JSONArray values, String value) throws Exception {
        for (int i = 0; i < values.length(); i++) if (values.getString(i).equals(value)) return true;
        return false;
    }

    private static void shiftTimes(JSONObject item, long start) throws Exception {
        for (String field : new String[] {"start_time", "end_time", "create_time"}) {
            if (item.has(field)) item.put(field, start + item.getLong(field));
        }
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }
}
