// Backend stand-in (see ApiServer): missions and the home screen's data. The catalogue (map/lists,
// map/hot, map/query), a user's missions with their progress (user/maps, user/add_map, user/submit),
// ads (meta/ads, ad/add_open_count, ad/add_close_count), notices (user/messages, user/read_messages),
// the senior flag (user/is_senior_user) and the other background sync keys (user/update_favorite,
// user/all_favorite_ids, user/exercise, exam/submit, user/update_course_progress2).
//
// Data model, package-visible for the modules built on it ("user" is Accounts' live user JSON):
// - missions: seed missions by id (seed-missions.json), each with the catalogue fields id, name, exam,
//   desc, type (<= 2 shown), price (diamonds; 0 = free), power, create_time, version (>= 1), flag
//   ("1" = live), tag (one string), test_type, province ("null" = nationwide), stats{people},
//   question_types, url (packageUrl), level_count, and chapters[{id, name, levels[{id, name, desc,
//   knowledge_id, type (1 a knowledge point; 2 a chapter test over the chapter's type-1 levels; 3 a
//   dated course level, its cards listed by course_id), questions (how many a challenge draws),
//   question_time, course_date?, course_id?, lives?}]}]. A seed level's
//   course_day / start_hour / end_hour become course_date and lives[].start_time / end_time (unix s,
//   GMT+8 days counted from today) at load. mission(id), level(mission, chapterId, levelId), levels(m).
// - questions: knowledge_id -> [question]; a question is {id (long), knowledge_id, type (单选题 /
//   多选题 / 判断题, as in question_types), content (the stem), selections[{mark, value}],
//   answer{answer: the marks, e.g. "ABD"}, analysis, subjective (0|1), score, status (0)}, the form of
//   question/query and of the map package's question files. questions(knowledgeId), question(id).
// - owned: user id -> (map id -> progress) in the order added; progress = {total_time,
//   total_questions, total_correct, total_star, cur_level (furthest level passed, counted through the
//   map from 1), update_time, score[{id: chapter id, level_data[{id, star, unlocked, max_correct,
//   elapsed_time}]}]}. progress(user, id) (null = not owned), add(user, id), levelData(progress, c, l).
// - submit(user, mapId, data) applies one level played, {level_id, chapter_id, star, type,
//   questions[{id, answer, correct, elapsed_time}]}, to the progress (stars only rise, totals add up),
//   appends it to logs, puts wrong answers into mistakes and returns the progress (keys 12 and 11).
// - logs: user id -> [data as sent + {id, map_id, create_time}]; mistakes: user id -> (question id ->
//   {map_id, knowledge_id, question_id, answer}); exercises: user id -> ("map/knowledge/type" ->
//   {map_id, knowledge_id, type, stats, data}); examResults: user id -> (exam id -> the result as
//   sent); readNotices: user id -> notice ids read; adCounts: ad id -> {opened, closed}.
// - catalogue(id): a map as map/lists gives it (no chapters, no progress; chapter_data names);
//   ownedMap(user, id): as user/maps and map/query give an owned map (+ chapters, progress, rank,
//   all_rank). packageUrl(mission): where the map package is served; the offline-package module puts
//   the zip into server.files under the same host/path ("files.example/maps/map_<id>_v<version>.zip").
// - Favourites (26 / 27) live in the Favorites module (server.favorites.of(user)); course progress
//   (209) in the Courses module (server.courses.updateProgressBatch).
// - ads (one or more per target: main, map_banner, map, course, question, material; bg_url images and
//   the seed's pages are served from server.files), notices / addNotice(title, url).
// A module that answers more forms of a path registered here (e.g. exam/submit's single form with
// ranks) registers the path again after this one and stores through the same members.
package apiserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

class Missions {
    static final int NO_SUCH_ITEM = 607;
    static final int NOT_OWNED = 608;
    private static final byte[] IMAGE = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAgAAAAECAIAAAA8r+mnAAAAEUlEQVR4nGPQWxCFFTFQTwIANU0lAY8dl5sAAAAASUVORK5CYII=");

    private final ApiServer server;
    final JSONObject seed;
    final Map<Integer, JSONObject> missions = new LinkedHashMap<>();
    final Map<Integer, JSONArray> questions = new HashMap<>();
    final JSONArray ads;
    final JSONArray notices;
    final Map<Long, Map<Integer, JSONObject>> owned = new HashMap<>();
    final Map<Long, JSONArray> logs = new HashMap<>();
    final Map<Long, Map<Long, JSONObject>> mistakes = new HashMap<>();
    final Map<Long, Map<String, JSONObject>> exercises = new HashMap<>();
    final Map<Long, Map<Integer, JSONObject>> examResults = new HashMap<>();
    final Map<Long, Set<Integer>> readNotices = new HashMap<>();
    final Map<Integer, int[]> adCounts = new HashMap<>();
    private int logId;

    Missions(ApiServer server) throws Exception {
        this.server = server;
        seed = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/api-server/seed-missions.json")),
                StandardCharsets.UTF_8));
        long today = LocalDate.now(ZoneId.of("GMT+8")).atStartOfDay(ZoneId.of("GMT+8")).toEpochSecond();
        JSONArray list = seed.getJSONArray("missions");
        for (int i = 0; i < list.length(); i++) {
            JSONObject mission = list.getJSONObject(i);
            for (JSONObject level : levels(mission)) {
                if (!level.has("course_day")) continue;
                long day = today + 86400 * ((Number) level.remove("course_day")).longValue();
                // as the app compares it with ServerClock.getDayStart(): the GMT+8 date's midnight read as UTC
                level.put("course_date", day + 8 * 3600);
                JSONArray lives = level.getJSONArray("lives");
                for (int j = 0; j < lives.length(); j++) {
                    JSONObject live = lives.getJSONObject(j);
                    live.put("start_time", day + 3600 * ((Number) live.remove("start_hour")).longValue())
                            .put("end_time", day + 3600 * ((Number) live.remove("end_hour")).longValue());
                }
            }
            mission.put("url", packageUrl(mission)).put("level_count", levels(mission).size());
            missions.put(mission.getInt("id"), mission);
        }
        JSONArray all = seed.getJSONArray("questions");
        for (int i = 0; i < all.length(); i++) {
            questions.computeIfAbsent(all.getJSONObject(i).getInt("knowledge_id"), k -> new JSONArray())
                    .put(all.getJSONObject(i));
        }
        ads = seed.getJSONArray("ads");
        for (int i = 0; i < ads.length(); i++) {
            server.files.put(ads.getJSONObject(i).getString("bg_url").replaceFirst("^\\w+://", ""), IMAGE);
        }
        JSONObject pages = seed.getJSONObject("pages");
        for (Iterator<String> it = pages.keys(); it.hasNext(); ) {
            String page = it.next();
            server.files.put(page, pages.getString(page).getBytes(StandardCharsets.UTF_8));
        }
        notices = seed.getJSONArray("notices");

        server.on("user/maps", r -> {
            JSONObject user = server.accounts.user(r);
            JSONArray maps = new JSONArray();
            if (r.has("map_id")) maps.put(ownedMap(user, r.getInt("map_id")));
            else for (int id : owned(user).keySet()) maps.put(ownedMap(user, id));
            return new JSONObject().put("crystals", user.getInt("crystals")).put("maps", maps);
        });
        server.on("map/lists", r -> {
            server.accounts.user(r);
            JSONArray maps = new JSONArray();
            for (int id : missions.keySet()) {
                if (mission(id).getString("exam").equals(r.optString("exam"))) maps.put(catalogue(id));
            }
            return new JSONObject().put("extra_url", seed.getJSONObject("surveys").optString(r.optString("exam")))
                    .put("maps", maps);
        });
        server.on("map/hot", r -> {
            server.accounts.user(r);
            List<JSONObject> hot = new ArrayList<>(missions.values());
            hot.sort((a, b) -> b.optInt("power") - a.optInt("power"));
            JSONArray maps = new JSONArray();
            for (JSONObject mission : hot.subList(0, Math.min(3, hot.size()))) maps.put(catalogue(mission.getInt("id")));
            return new JSONObject().put("maps", maps);
        });
        server.on("map/query", r -> {
            JSONObject user = server.accounts.user(r);
            int id = r.getInt("map_id");
            return new JSONObject().put("map", progress(user, id) != null ? ownedMap(user, id) : catalogue(id));
        });
        server.on("user/add_map", r -> {
            JSONObject user = server.accounts.user(r);
            int id = r.getInt("map_id");
            if (progress(user, id) == null) {
                Accounts.spend(user, mission(id).getInt("price"));
                add(user, id);
                server.accounts.count(user, "add_map");
            }
            JSONObject map = ownedMap(user, id);
            return new JSONObject().put("chapters", map.get("chapters")).put("map_url", map.get("url"))
                    .put("all_rank", map.get("all_rank")).put("crystals", user.getInt("crystals"));
        });
        server.on("meta/ads", r -> {
            List<JSONObject> shown = new ArrayList<>();
            for (int i = 0; i < ads.length(); i++) {
                if (ads.getJSONObject(i).getString("target").equals(r.optString("target"))) shown.add(ads.getJSONObject(i));
            }
            shown.sort((a, b) -> b.optInt("id") - a.optInt("id"));
            return new JSONObject().put("target", r.optString("target")).put("ads", new JSONArray(shown));
        });
        server.on("ad/add_open_count", r -> countAd(r, 0));
        server.on("ad/add_close_count", r -> countAd(r, 1));
        server.on("user/messages", r -> {
            server.accounts.user(r);
            List<JSONObject> newer = new ArrayList<>();
            for (int i = 0; i < notices.length(); i++) {
                if (notices.getJSONObject(i).getInt("id") > r.optInt("from_message_id")) newer.add(notices.getJSONObject(i));
            }
            newer.sort((a, b) -> b.optInt("id") - a.optInt("id"));
            return new JSONObject().put("messages", new JSONArray(newer));
        });
        server.on("user/read_messages", r -> {
            Set<Integer> read = readNotices.computeIfAbsent(server.accounts.user(r).getLong("id"), k -> new LinkedHashSet<>());
            for (int i = 0; i < r.getJSONArray("message_ids").length(); i++) read.add(r.getJSONArray("message_ids").getInt(i));
            return new JSONObject();
        });
        server.on("user/is_senior_user", r -> {
            JSONObject user = server.accounts.user(r);
            boolean senior = user.getLong("create_time") < seed.getLong("senior_before");
            if (senior) user.put("has_prompt", true);
            return new JSONObject().put("is_senior_user", senior);
        });
        server.on("user/submit", r -> {
            JSONObject user = server.accounts.user(r);
            JSONArray sent = r.getJSONArray("logs");
            JSONArray maps = new JSONArray();
            for (int i = 0; i < sent.length(); i++) {
                int id = sent.getJSONObject(i).getInt("map_id");
                if (progress(user, id) == null) continue;
                JSONArray data = sent.getJSONObject(i).getJSONArray("data");
                for (int j = 0; j < data.length(); j++) submit(user, id, data.getJSONObject(j));
                maps.put(new JSONObject().put("map_id", id).put("progress", progress(user, id)));
            }
            return new JSONObject().put("maps", maps);
        });
        server.on("user/update_favorite", r -> {
            JSONObject user = server.accounts.user(r);
            JSONArray sent = r.getJSONArray("favorites");
            for (int i = 0; i < sent.length(); i++) {
                Set<Long> ids = server.favorites.of(user).computeIfAbsent(sent.getJSONObject(i).getInt("map_id"), k -> new TreeSet<>());
                JSONArray changes = sent.getJSONObject(i).getJSONArray("question_ids");
                for (int j = 0; j < changes.length(); j++) {
                    if (changes.getLong(j) < 0) ids.remove(-changes.getLong(j));
                    else ids.add(changes.getLong(j));
                }
            }
            return new JSONObject();
        });
        server.on("user/all_favorite_ids", r -> {
            JSONArray sent = new JSONArray();
            for (Map.Entry<Integer, TreeSet<Long>> e : server.favorites.of(server.accounts.user(r)).entrySet()) {
                sent.put(new JSONObject().put("map_id", e.getKey()).put("favorite_ids", new JSONArray(e.getValue())));
            }
            return new JSONObject().put("favorites", sent);
        });
        server.on("user/exercise", r -> {
            JSONObject user = server.accounts.user(r);
            if (r.has("batch")) {
                for (int i = 0; i < r.getJSONArray("batch").length(); i++) saveExercise(user, r.getJSONArray("batch").getJSONObject(i));
            } else if (r.has("data")) {
                saveExercise(user, r);
            } else if (r.has("knowledge_id")) {   // key 302: the questions of a knowledge point and type, and the saved answers
                JSONArray typed = new JSONArray();
                JSONArray known = questions(r.getInt("knowledge_id"));
                for (int i = 0; i < known.length(); i++) {
                    if (known.getJSONObject(i).getString("type").equals(r.optString("type"))) typed.put(known.getJSONObject(i));
                }
                JSONObject saved = exercises(user).get(exerciseKey(r));
                return new JSONObject().put("questions", typed).put("data", saved != null ? saved.get("data") : new JSONArray());
            }
            return r.has("map_id") ? new JSONObject().put("map", new JSONObject().put("knowledges", knowledges(user, r.getInt("map_id"))))
                    : new JSONObject();
        });
        server.on("exam/submit", r -> {
            JSONObject user = server.accounts.user(r);
            JSONArray batch = r.has("batch") ? r.getJSONArray("batch") : new JSONArray().put(r);
            for (int i = 0; i < batch.length(); i++) {
                examResults.computeIfAbsent(user.getLong("id"), k -> new LinkedHashMap<>())
                        .put(batch.getJSONObject(i).getInt("exam_id"), batch.getJSONObject(i));
            }
            return new JSONObject();
        });
        server.on("user/update_course_progress2", r -> server.courses.updateProgressBatch(r));
    }

    /** The seed mission (live object: don't change it); an unknown id is answered 607. */
    JSONObject mission(int id) {
        JSONObject mission = missions.get(id);
        if (mission == null) throw new ApiServer.ApiError(NO_SUCH_ITEM, "该任务不存在");
        return mission;
    }

    /** All levels of a mission, chapter by chapter. */
    static List<JSONObject> levels(JSONObject mission) throws Exception {
        List<JSONObject> levels = new ArrayList<>();
        JSONArray chapters = mission.getJSONArray("chapters");
        for (int i = 0; i < chapters.length(); i++) {
            JSONArray inChapter = chapters.getJSONObject(i).getJSONArray("levels");
            for (int j = 0; j < inChapter.length(); j++) levels.add(inChapter.getJSONObject(j));
        }
        return levels;
    }

    /** A level of the mission's chapter; a wrong chapter or level is answered 607. */
    static JSONObject level(JSONObject mission, int chapterId, int levelId) throws Exception {
        JSONArray chapters = mission.getJSONArray("chapters");
        for (int i = 0; i < chapters.length(); i++) {
            if (chapters.getJSONObject(i).getInt("id") != chapterId) continue;
            JSONArray levels = chapters.getJSONObject(i).getJSONArray("levels");
            for (int j = 0; j < levels.length(); j++) {
                if (levels.getJSONObject(j).getInt("id") == levelId) return levels.getJSONObject(j);
            }
        }
        throw new ApiServer.ApiError(NO_SUCH_ITEM, "该关卡不存在");
    }

    /** The questions of a knowledge point (live array; empty when there are none). */
    JSONArray questions(int knowledgeId) {
        return questions.getOrDefault(knowledgeId, new JSONArray());
    }

    JSONObject question(long id) throws Exception {
        for (JSONArray known : questions.values()) {
            for (int i = 0; i < known.length(); i++) {
                if (known.getJSONObject(i).getLong("id") == id) return known.getJSONObject(i);
            }
        }
        return null;
    }

    static String packageUrl(JSONObject mission) {
        return "http://files.example/maps/map_" + mission.optInt("id") + "_v" + mission.optInt("version", 1) + ".zip";
    }

    /** The user's missions (map id -> progress), in the order added. */
    Map<Integer, JSONObject> owned(JSONObject user) {
        return owned.computeIfAbsent(user.optLong("id"), k -> new LinkedHashMap<>());
    }

    /** The user's progress on a mission (live object), or null when the user hasn't added it. */
    JSONObject progress(JSONObject user, int id) {
        return owned(user).get(id);
    }

    /** Makes the mission the user's, with no progress yet (no charge: user/add_map charges). */
    void add(JSONObject user, int id) throws Exception {
        mission(id);
        owned(user).put(id, new JSONObject().put("total_time", 0).put("total_questions", 0).put("total_correct", 0)
                .put("total_star", 0).put("cur_level", 0).put("update_time", now()).put("score", new JSONArray()));
    }

    /** The progress entry of a level, made when missing. */
    static JSONObject levelData(JSONObject progress, int chapterId, int levelId) throws Exception {
        JSONArray score = progress.getJSONArray("score");
        JSONObject chapter = null;
        for (int i = 0; i < score.length() && chapter == null; i++) {
            if (score.getJSONObject(i).getInt("id") == chapterId) chapter = score.getJSONObject(i);
        }
        if (chapter == null) score.put(chapter = new JSONObject().put("id", chapterId).put("level_data", new JSONArray()));
        JSONArray levels = chapter.getJSONArray("level_data");
        for (int i = 0; i < levels.length(); i++) {
            if (levels.getJSONObject(i).getInt("id") == levelId) return levels.getJSONObject(i);
        }
        JSONObject level = new JSONObject().put("id", levelId).put("star", 0).put("unlocked", 0)
                .put("max_correct", 0).put("elapsed_time", 0);
        levels.put(level);
        return level;
    }

    /** Applies one level played to the user's progress on an owned mission; returns the progress. */
    JSONObject submit(JSONObject user, int mapId, JSONObject data) throws Exception {
        JSONObject progress = progress(user, mapId);
        if (progress == null) throw new ApiServer.ApiError(NOT_OWNED, "请先添加该任务");
        JSONObject mission = mission(mapId);
        JSONObject level = level(mission, data.getInt("chapter_id"), data.getInt("level_id"));
        JSONObject entry = levelData(progress, data.getInt("chapter_id"), data.getInt("level_id"));
        JSONArray answers = data.optJSONArray("questions") != null ? data.getJSONArray("questions") : new JSONArray();
        int correct = 0;
        double time = 0;
        for (int i = 0; i < answers.length(); i++) {
            JSONObject answer = answers.getJSONObject(i);
            time += answer.optDouble("elapsed_time", 0);
            if (answer.optBoolean("correct")) {
                correct++;
            } else {
                JSONObject question = question(answer.getLong("id"));
                mistakes.computeIfAbsent(user.getLong("id"), k -> new LinkedHashMap<>()).put(answer.getLong("id"),
                        new JSONObject().put("map_id", mapId).put("question_id", answer.getLong("id"))
                                .put("knowledge_id", question != null ? question.getInt("knowledge_id") : level.optInt("knowledge_id"))
                                .put("answer", answer.optString("answer")));
            }
        }
        int star = Math.max(0, Math.min(3, data.optInt("star")));
        int gained = Math.max(0, star - entry.getInt("star"));
        int seconds = (int) Math.round(time);
        entry.put("star", entry.getInt("star") + gained).put("max_correct", Math.max(entry.getInt("max_correct"), correct))
                .put("elapsed_time", entry.getInt("elapsed_time") + seconds);
        if (star > 0) {
            entry.put("unlocked", 1);
            progress.put("cur_level", Math.max(progress.getInt("cur_level"), levels(mission).indexOf(level) + 1));
            server.accounts.count(user, "pass_level");
        }
        progress.put("total_time", progress.getInt("total_time") + seconds)
                .put("total_questions", progress.getInt("total_questions") + answers.length())
                .put("total_correct", progress.getInt("total_correct") + correct)
                .put("total_star", progress.getInt("total_star") + gained).put("update_time", now());
        logs.computeIfAbsent(user.getLong("id"), k -> new JSONArray())
                .put(new JSONObject(data.toString()).put("id", ++logId).put("map_id", mapId).put("create_time", now()));
        return progress;
    }

    /** A mission as the catalogue shows it: no chapters or progress; chapter_data holds the names. */
    JSONObject catalogue(int id) throws Exception {
        JSONObject map = new JSONObject(mission(id).toString());
        JSONArray chapters = (JSONArray) map.remove("chapters");
        JSONArray chapterData = new JSONArray();
        for (int i = 0; i < chapters.length(); i++) {
            JSONArray levels = chapters.getJSONObject(i).getJSONArray("levels");
            JSONArray names = new JSONArray();
            for (int j = 0; j < levels.length(); j++) names.put(new JSONObject().put("name", levels.getJSONObject(j).getString("name")));
            chapterData.put(new JSONObject().put("name", chapters.getJSONObject(i).getString("name")).put("levels", names));
        }
        int owners = 0;
        for (Map<Integer, JSONObject> missionsOfUser : owned.values()) owners += missionsOfUser.containsKey(id) ? 1 : 0;
        map.getJSONObject("stats").put("people", map.getJSONObject("stats").getInt("people") + owners);
        return map.put("chapter_data", chapterData);
    }

    /** An owned mission with chapters, the user's progress, rank (by stars, then correct answers) and all_rank. */
    JSONObject ownedMap(JSONObject user, int id) throws Exception {
        JSONObject progress = progress(user, id);
        if (progress == null) throw new ApiServer.ApiError(NOT_OWNED, "请先添加该任务");
        int rank = 1;
        int players = 0;
        for (Map<Integer, JSONObject> missionsOfUser : owned.values()) {
            JSONObject other = missionsOfUser.get(id);
            if (other == null) continue;
            players++;
            if (other.getInt("total_star") > progress.getInt("total_star") || other.getInt("total_star") == progress.getInt("total_star")
                    && other.getInt("total_correct") > progress.getInt("total_correct")) rank++;
        }
        return catalogue(id).put("chapters", new JSONArray(mission(id).getJSONArray("chapters").toString()))
                .put("progress", new JSONObject(progress.toString())).put("rank", rank).put("all_rank", players);
    }

    Map<String, JSONObject> exercises(JSONObject user) {
        return exercises.computeIfAbsent(user.optLong("id"), k -> new LinkedHashMap<>());
    }

    static String exerciseKey(JSONObject entry) {
        return entry.optInt("map_id") + "/" + entry.optInt("knowledge_id") + "/" + entry.optString("type");
    }

    /** Stores one practice upload ({map_id, knowledge_id, type, stats, data}; empty data clears it); wrong answers become mistakes. */
    void saveExercise(JSONObject user, JSONObject entry) throws Exception {
        JSONArray data = entry.optJSONArray("data");
        if (data == null || data.length() == 0) {
            exercises(user).remove(exerciseKey(entry));
            return;
        }
        exercises(user).put(exerciseKey(entry), new JSONObject().put("map_id", entry.getInt("map_id"))
                .put("knowledge_id", entry.getInt("knowledge_id")).put("type", entry.optString("type"))
                .put("stats", entry.optJSONObject("stats") != null ? entry.getJSONObject("stats") : new JSONObject()).put("data", data));
        for (int i = 0; i < data.length(); i++) {
            JSONObject answer = data.getJSONObject(i);
            if (answer.optInt("is_correct", 1) != 0) continue;
            mistakes.computeIfAbsent(user.getLong("id"), k -> new LinkedHashMap<>()).put(answer.getLong("question_id"),
                    new JSONObject().put("map_id", entry.getInt("map_id")).put("knowledge_id", entry.getInt("knowledge_id"))
                            .put("question_id", answer.getLong("question_id")).put("answer", answer.optString("answer")));
        }
    }

    /** The user's practice stats on a mission: [{id: knowledge_id, types[{type, stats}]}]. */
    JSONArray knowledges(JSONObject user, int mapId) throws Exception {
        Map<Integer, JSONArray> byKnowledge = new LinkedHashMap<>();
        for (JSONObject e : exercises(user).values()) {
            if (e.getInt("map_id") != mapId) continue;
            byKnowledge.computeIfAbsent(e.getInt("knowledge_id"), k -> new JSONArray())
                    .put(new JSONObject().put("type", e.getString("type")).put("stats", e.get("stats")));
        }
        JSONArray knowledges = new JSONArray();
        for (Map.Entry<Integer, JSONArray> e : byKnowledge.entrySet()) {
            knowledges.put(new JSONObject().put("id", e.getKey()).put("types", e.getValue()));
        }
        return knowledges;
    }

    /** Adds a notice for every user (e.g. sent by another module); content is the page's URL or "". */
    JSONObject addNotice(String title, String url) throws Exception {
        int id = 0;
        for (int i = 0; i < notices.length(); i++) id = Math.max(id, notices.getJSONObject(i).getInt("id"));
        JSONObject notice = new JSONObject().put("id", id + 1).put("title", title).put("send_time", now())
                .put("content", url).put("sender", "系统").put("type", 1).put("sender_id", 0);
        notices.put(notice);
        return notice;
    }

    private JSONObject countAd(JSONObject r, int which) throws Exception {
        server.accounts.user(r);
        for (int i = 0; i < ads.length(); i++) {
            if (ads.getJSONObject(i).getInt("id") == r.optInt("ad_id")) {
                adCounts.computeIfAbsent(r.optInt("ad_id"), k -> new int[2])[which]++;
                return new JSONObject();
            }
        }
        throw new ApiServer.ApiError(NO_SUCH_ITEM, "该广告不存在");
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }
}
