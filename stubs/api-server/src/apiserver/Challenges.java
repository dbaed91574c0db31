// Backend stand-in (see ApiServer): levels and timed challenges, study cards and practice logs. A level's
// questions (question/query), a played round (user/submit2, through Missions.submit), skipping a level for
// diamonds (user/unlock_level), study cards (material/lists, material/buy, material/query), the cards' exam
// papers (exam/log: their questions, and the user's answers as exam/submit stored them in Missions.examResults,
// else none; the Exams module answers for its own papers), the practice log (user/logs, user/log_details) and a
// level's ranking (map/chapter_rank, from the logged rounds). Cards and their papers: seed-materials.json. Seed
// levels whose knowledge point has cards get has_materials = 1; a card with a live takes its times from the
// level's lives entry.
package apiserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

class Challenges {
    static final int NOT_PAID = 641;
    static final int SKIP_PRICE = 200;

    private final ApiServer server;
    private final Missions missions;
    private final Random random = new Random();
    /** Study cards by id, as seeded (+ start_time / end_time). */
    final Map<Integer, JSONObject> materials = new LinkedHashMap<>();
    /** The cards' exam papers by id: {id, name, questions (seed question ids)}. */
    final Map<Integer, JSONObject> exams = new HashMap<>();
    /** User id -> ids of the cards bought. */
    final Map<Long, Set<Integer>> paid = new HashMap<>();

    Challenges(ApiServer server) throws Exception {
        this.server = server;
        missions = server.missions;
        JSONObject seed = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/api-server/seed-materials.json")),
                StandardCharsets.UTF_8));
        for (int i = 0; i < seed.getJSONArray("materials").length(); i++) {
            JSONObject material = seed.getJSONArray("materials").getJSONObject(i).put("start_time", 0).put("end_time", 0);
            materials.put(material.getInt("id"), material);
        }
        for (int i = 0; i < seed.getJSONArray("exams").length(); i++) {
            exams.put(seed.getJSONArray("exams").getJSONObject(i).getInt("id"), seed.getJSONArray("exams").getJSONObject(i));
        }
        for (JSONObject mission : missions.missions.values()) {
            for (JSONObject level : Missions.levels(mission)) {
                for (JSONObject material : materials.values()) {
                    if (material.optInt("map_id") == mission.getInt("id") && material.optInt("knowledge_id") == level.getInt("knowledge_id")) {
                        level.put("has_materials", 1);
                    }
                }
                JSONArray lives = level.optJSONArray("lives");
                for (int i = 0; lives != null && i < lives.length(); i++) {
                    JSONObject material = materials.get(lives.getJSONObject(i).getInt("material_id"));
                    if (material != null) {
                        material.put("start_time", lives.getJSONObject(i).getLong("start_time"))
                                .put("end_time", lives.getJSONObject(i).getLong("end_time"));
                    }
                }
            }
        }

        server.on("question/query", r -> {
            owned(server.accounts.user(r), r.getInt("map_id"));
            Set<String> types = new HashSet<>();
            for (int i = 0; r.optJSONArray("question_types") != null && i < r.getJSONArray("question_types").length(); i++) {
                types.add(r.getJSONArray("question_types").getString(i));
            }
            List<List<JSONObject>> pools = new ArrayList<>();
            for (int i = 0; i < r.getJSONArray("knowledge_ids").length(); i++) {
                List<JSONObject> pool = new ArrayList<>();
                JSONArray known = missions.questions(r.getJSONArray("knowledge_ids").getInt(i));
                for (int j = 0; j < known.length(); j++) {
                    if (types.isEmpty() || types.contains(known.getJSONObject(j).getString("type"))) pool.add(known.getJSONObject(j));
                }
                Collections.shuffle(pool, random);
                pools.add(pool);
            }
            JSONArray drawn = new JSONArray();   // spread over the knowledge points, one from each in turn
            for (int round = 0, left = 1; left > 0 && drawn.length() < r.optInt("question_number"); round++) {
                left = 0;
                for (List<JSONObject> pool : pools) {
                    if (round < pool.size() && drawn.length() < r.optInt("question_number")) drawn.put(pool.get(round));
                    left += Math.max(0, pool.size() - round - 1);
                }
            }
            return new JSONObject().put("questions", drawn);
        });
        server.on("user/submit2", r -> new JSONObject().put("progress",
                missions.submit(server.accounts.user(r), r.getInt("map_id"), r.getJSONObject("data"))));
        server.on("user/unlock_level", r -> {
            JSONObject user = server.accounts.user(r);
            JSONObject progress = owned(user, r.getInt("map_id"));
            JSONObject mission = missions.mission(r.getInt("map_id"));
            JSONObject level = Missions.level(mission, r.getInt("chapter_id"), r.getInt("level_id"));
            JSONObject entry = Missions.levelData(progress, r.getInt("chapter_id"), r.getInt("level_id"));
            if (entry.getInt("unlocked") == 0 && entry.getInt("star") == 0) {
                Accounts.spend(user, SKIP_PRICE);
                entry.put("unlocked", 1);
                progress.put("cur_level", Math.max(progress.getInt("cur_level"), Missions.levels(mission).indexOf(level) + 1))
                        .put("update_time", Missions.now());
            }
            return new JSONObject().put("crystals", user.getInt("crystals"));
        });
        server.on("material/lists", r -> {
            JSONObject user = server.accounts.user(r);
            JSONArray list = new JSONArray();
            for (JSONObject m : materials.values()) {
                if (r.has("course_id") ? m.optInt("course_id") == r.getInt("course_id")
                        : m.optInt("map_id") == r.optInt("map_id") && m.optInt("knowledge_id") == r.optInt("knowledge_id")) {
                    list.put(new JSONObject().put("id", m.getInt("id")).put("subject", m.getString("subject"))
                            .put("price", m.getInt("price")).put("importance", m.getInt("importance"))
                            .put("start_time", m.getLong("start_time")).put("end_time", m.getLong("end_time"))
                            .put("paid", paid(user).contains(m.getInt("id")) ? 1 : 0));
                }
            }
            return new JSONObject().put("materials", list);
        });
        server.on("material/buy", r -> {
            JSONObject user = server.accounts.user(r);
            JSONObject material = material(r.optInt("material_id"));
            if (!paid(user).contains(material.getInt("id"))) {
                Accounts.spend(user, material.getInt("price"));
                paid(user).add(material.getInt("id"));
            }
            return new JSONObject().put("crystals", user.getInt("crystals"));
        });
        server.on("material/query", r -> {
            JSONObject user = server.accounts.user(r);
            JSONObject material = material(r.optInt("material_id"));
            boolean bought = paid(user).contains(material.getInt("id"));
            if (material.getInt("price") > 0 && !bought) throw new ApiServer.ApiError(NOT_PAID, "请先购买该学习卡");
            return new JSONObject().put("material", new JSONObject(material.toString()).put("paid", bought ? 1 : 0));
        });
        server.on("exam/log", r -> {   // a card's exam paper: its questions, and the user's answers if stored
            JSONObject user = server.accounts.user(r);
            JSONObject exam = exams.get(r.optInt("exam_id"));
            if (exam == null) throw new ApiServer.ApiError(Missions.NO_SUCH_ITEM, "该试卷不存在");
            JSONArray questions = new JSONArray();
            for (int i = 0; r.optBoolean("include_question") && i < exam.getJSONArray("questions").length(); i++) {
                questions.put(missions.question(exam.getJSONArray("questions").getLong(i)));
            }
            JSONObject result = missions.examResults.getOrDefault(user.getLong("id"), new HashMap<>()).get(exam.getInt("id"));
            return new JSONObject().put("questions", questions).put("data", result != null ? result.getJSONObject("data")
                    : new JSONObject().put("user_answer", new JSONArray()).put("stats", new JSONObject()));
        });
        server.on("user/logs", r -> {
            JSONObject user = server.accounts.user(r);
            JSONArray all = missions.logs.getOrDefault(user.getLong("id"), new JSONArray());
            JSONArray logs = new JSONArray();
            for (int i = all.length() - 1; i >= 0; i--) {   // newest first
                JSONObject log = all.getJSONObject(i);
                if (log.getInt("map_id") != r.optInt("map_id")) continue;
                JSONArray ids = new JSONArray();
                for (int j = 0; j < answers(log).length(); j++) ids.put(new JSONObject().put("id", answers(log).getJSONObject(j).getLong("id")));
                logs.put(new JSONObject().put("id", log.getInt("id")).put("map_id", log.getInt("map_id"))
                        .put("chapter_id", log.getInt("chapter_id")).put("level_id", log.getInt("level_id"))
                        .put("create_time", log.getLong("create_time")).put("total_number", ids.length())
                        .put("correct_number", round(log)[1]).put("questions", ids));
            }
            return new JSONObject().put("logs", logs);
        });
        server.on("user/log_details", r -> {
            JSONObject user = server.accounts.user(r);
            JSONArray all = missions.logs.getOrDefault(user.getLong("id"), new JSONArray());
            for (int i = 0; i < all.length(); i++) {
                JSONObject log = all.getJSONObject(i);
                if (log.getLong("id") != r.optLong("log_id")) continue;
                JSONArray questions = new JSONArray();
                for (int j = 0; j < answers(log).length(); j++) questions.put(missions.question(answers(log).getJSONObject(j).getLong("id")));
                return new JSONObject().put("log", new JSONObject().put("id", log.getInt("id")).put("map_id", log.getInt("map_id"))
                        .put("data", log)).put("questions", questions);
            }
            throw new ApiServer.ApiError(Missions.NO_SUCH_ITEM, "该记录不存在");
        });
        server.on("map/chapter_rank", r -> {
            JSONObject me = server.accounts.user(r);
            Map<Long, int[]> best = new HashMap<>();   // user id -> the best round {star, correct, seconds}
            for (Map.Entry<Long, JSONArray> e : missions.logs.entrySet()) {
                for (int i = 0; i < e.getValue().length(); i++) {
                    JSONObject log = e.getValue().getJSONObject(i);
                    if (log.getInt("map_id") != r.optInt("map_id") || log.getInt("chapter_id") != r.optInt("chapter_id")
                            || log.getInt("level_id") != r.optInt("level_id")) continue;
                    int[] round = round(log);
                    if (!best.containsKey(e.getKey()) || better(round, best.get(e.getKey())) < 0) best.put(e.getKey(), round);
                }
            }
            List<Long> ranked = new ArrayList<>(best.keySet());
            ranked.sort((a, b) -> better(best.get(a), best.get(b)));
            JSONArray page = new JSONArray();
            int from = Math.max(1, r.optInt("from", 1));
            for (int i = from - 1; i < Math.min(ranked.size(), from - 1 + r.optInt("count", 80)); i++) {
                JSONObject user = userById(ranked.get(i));
                page.put(new JSONObject().put("rank", i + 1).put("uid", user.getLong("id")).put("username", user.getString("username"))
                        .put("photo_url", user.optString("photo_url").isEmpty() ? JSONObject.NULL : user.getString("photo_url"))
                        .put("correct_number", best.get(ranked.get(i))[1]).put("elapsed_time", best.get(ranked.get(i))[2]));
            }
            JSONObject reply = new JSONObject().put("rank_users", page);
            int mine = ranked.indexOf(me.getLong("id"));
            if (mine >= 0) {
                reply.put("user_rank", new JSONObject().put("rank", mine + 1).put("correct_number", best.get(me.getLong("id"))[1])
                        .put("elapsed_time", best.get(me.getLong("id"))[2]));
            }
            return reply;
        });
    }

    private JSONObject owned(JSONObject user, int mapId) {
        JSONObject progress = missions.progress(user, mapId);
        if (progress == null) throw new ApiServer.ApiError(Missions.NOT_OWNED, "请先添加该任务");
        return progress;
    }

    JSONObject material(int id) {
        JSONObject material = materials.get(id);
        if (material == null) throw new ApiServer.ApiError(Missions.NO_SUCH_ITEM, "该学习卡不存在");
        return material;
    }

    Set<Integer> paid(JSONObject user) {
        return paid.computeIfAbsent(user.optLong("id"), k -> new HashSet<>());
    }

    private static JSONArray answers(JSONObject log) throws Exception {
        return log.optJSONArray("questions") != null ? log.getJSONArray("questions") : new JSONArray();
    }

    /** A logged round as {star, correct answers, whole seconds used}. */
    private static int[] round(JSONObject log) throws Exception {
        int correct = 0;
        double time = 0;
        for (int i = 0; i < answers(log).length(); i++) {
            correct += answers(log).getJSONObject(i).optBoolean("correct") ? 1 : 0;
            time += answers(log).getJSONObject(i).optDouble("elapsed_time", 0);
        }
        return new int[] {log.optInt("star"), correct, (int) Math.round(time)};
    }

    /** Negative when round a ranks before round b: more stars, then more correct answers, then less time. */
    private static int better(int[] a, int[] b) {
        return a[0] != b[0] ? b[0] - a[0] : a[1] != b[1] ? b[1] - a[1] : a[2] - b[2];
    }

    private JSONObject userById(long id) throws Exception {
        for (JSONObject user : server.accounts.usersByPhone.values()) {
            if (user.getLong("id") == id) return user;
        }
        throw new ApiServer.ApiError(Missions.NO_SUCH_ITEM, "该用户不存在");
    }
}
