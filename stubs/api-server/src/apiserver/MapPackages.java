// Backend stand-in (see ApiServer): the offline map packages and the keys around them. Each mission's
// package (its version from the seed: the questions of all its knowledge points) and each published
// update are zips built with zip4j (ZipCrypto, the app's password ZIP_PASSWORD) holding one
// map_data/question_<knowledge_id>.json per knowledge point, the text {"questions":[...]} encoded with
// the shared VUtils scheme; they are served from server.files at Missions.packageUrl (map_<id>_v<version>.zip).
// Keys: question/stats (300), map/updates (303), user/error_list2 (29), material/live (204).
// update(mapId, questions) publishes the next version: entries with status 0 are stored (added or
// replaced), any other status removes that question id; the update package carries them as given.
package apiserver;

import com.android.volley.VUtils;

import net.lingala.zip4j.io.ZipOutputStream;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

class MapPackages {
    static final String PASSWORD = "ZIP_PASSWORD";

    private final ApiServer server;
    /** map id -> published version -> its package's URL, ascending; the first is the mission's own version. */
    final Map<Integer, TreeMap<Integer, String>> versions = new HashMap<>();

    MapPackages(ApiServer server) throws Exception {
        this.server = server;
        for (JSONObject mission : server.missions.missions.values()) {
            JSONArray questions = new JSONArray();
            for (JSONObject level : Missions.levels(mission)) {
                JSONArray known = server.missions.questions(level.getInt("knowledge_id"));
                for (int i = 0; i < known.length(); i++) questions.put(known.getJSONObject(i));
            }
            publish(mission.getInt("id"), mission.getInt("version"), questions);
        }

        server.on("question/stats", r -> {
            server.accounts.user(r);
            server.missions.mission(r.getInt("map_id"));
            JSONArray ids = r.getJSONArray("knowledge_ids");
            JSONArray stats = new JSONArray();
            int all = 0;
            for (int i = 0; i < ids.length(); i++) {
                Map<String, int[]> byType = new LinkedHashMap<>();   // type -> {count, subjective}
                JSONArray known = server.missions.questions(ids.getInt(i));
                for (int j = 0; j < known.length(); j++) {
                    int[] counted = byType.computeIfAbsent(known.getJSONObject(j).getString("type"), k -> new int[2]);
                    counted[0]++;
                    counted[1] |= known.getJSONObject(j).optInt("subjective");
                }
                JSONArray typeStats = new JSONArray();
                for (Map.Entry<String, int[]> e : byType.entrySet()) {
                    typeStats.put(new JSONObject().put("type", e.getKey()).put("count", e.getValue()[0]).put("subjective", e.getValue()[1]));
                    all += e.getValue()[0];
                }
                stats.put(new JSONObject().put("knowledge_id", ids.getInt(i)).put("type_stats", typeStats));
            }
            return new JSONObject().put("all_count", all).put("stats", stats);
        });
        server.on("map/updates", r -> {
            server.accounts.user(r);
            server.missions.mission(r.getInt("map_id"));
            JSONArray updates = new JSONArray();
            for (Map.Entry<Integer, String> e : versions.get(r.getInt("map_id")).tailMap(r.optInt("current_version"), false).entrySet()) {
                updates.put(new JSONObject().put("version", e.getKey()).put("url", e.getValue()));
            }
            return new JSONObject().put("updates", updates);
        });
        server.on("user/error_list2", r -> {
            JSONObject user = server.accounts.user(r);
            Map<Integer, JSONArray> byKnowledge = new LinkedHashMap<>();
            for (JSONObject mistake : server.missions.mistakes.getOrDefault(user.getLong("id"), new HashMap<>()).values()) {
                if (mistake.getInt("map_id") != r.getInt("map_id")) continue;
                byKnowledge.computeIfAbsent(mistake.getInt("knowledge_id"), k -> new JSONArray()).put(new JSONObject()
                        .put("question_id", mistake.getLong("question_id")).put("answer", mistake.optString("answer")));
            }
            JSONArray logs = new JSONArray();
            for (Map.Entry<Integer, JSONArray> e : byKnowledge.entrySet()) {
                logs.put(new JSONObject().put("knowledge_id", e.getKey()).put("questions", e.getValue()));
            }
            return new JSONObject().put("error_logs", logs);
        });
        server.on("material/live", r -> {
            JSONObject user = server.accounts.user(r);
            for (JSONObject mission : server.missions.missions.values()) {
                for (JSONObject level : Missions.levels(mission)) {
                    JSONArray lives = level.optJSONArray("lives");
                    for (int i = 0; lives != null && i < lives.length(); i++) {
                        JSONObject live = lives.getJSONObject(i);
                        if (live.getInt("material_id") != r.optInt("material_id") || !live.getString("live_code").equals(r.optString("live_code"))) continue;
                        if (server.missions.progress(user, mission.getInt("id")) == null) {
                            throw new ApiServer.ApiError(Missions.NOT_OWNED, "请先添加该任务");
                        }
                        String page = "files.example/live/" + live.getString("live_code") + ".html";
                        server.files.put(page, ("<html><body><h1>" + level.getString("name") + "</h1></body></html>")
                                .getBytes(StandardCharsets.UTF_8));
                        return new JSONObject().put("live_url", "http://" + page);
                    }
                }
            }
            throw new ApiServer.ApiError(Missions.NO_SUCH_ITEM, "该直播不存在");
        });
    }

    /** Publishes the mission's next version with these changed questions (status 0 stored, else removed); returns it. */
    int update(int mapId, JSONArray changed) throws Exception {
        for (int i = 0; i < changed.length(); i++) {
            JSONObject question = changed.getJSONObject(i);
            JSONObject old = server.missions.question(question.getLong("id"));
            if (old != null) {
                JSONArray known = server.missions.questions(old.getInt("knowledge_id"));
                for (int j = known.length() - 1; j >= 0; j--) {
                    if (known.getJSONObject(j).getLong("id") == question.getLong("id")) known.remove(j);
                }
            }
            if (question.optInt("status") == 0) {
                server.missions.questions.computeIfAbsent(question.getInt("knowledge_id"), k -> new JSONArray()).put(question);
            }
        }
        int version = versions.get(mapId).lastKey() + 1;
        publish(mapId, version, changed);
        return version;
    }

    /** Builds the package of one version from its questions and serves it at its URL. */
    private void publish(int mapId, int version, JSONArray questions) throws Exception {
        Map<Integer, JSONArray> byKnowledge = new LinkedHashMap<>();
        for (int i = 0; i < questions.length(); i++) {
            byKnowledge.computeIfAbsent(questions.getJSONObject(i).getInt("knowledge_id"), k -> new JSONArray())
                    .put(questions.getJSONObject(i));
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        for (Map.Entry<Integer, JSONArray> e : byKnowledge.entrySet()) {
            ZipParameters parameters = new ZipParameters();
            parameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
            parameters.setEncryptFiles(true);
            parameters.setEncryptionMethod(Zip4jConstants.ENC_METHOD_STANDARD);
            parameters.setPassword(PASSWORD);
            parameters.setSourceExternalStream(true);
            parameters.setFileNameInZip("map_data/question_" + e.getKey() + ".json");
            zip.putNextEntry(null, parameters);
            zip.write(VUtils.encryptWithPadding(new JSONObject().put("questions", e.getValue()).toString())
                    .getBytes(StandardCharsets.US_ASCII));
            zip.closeEntry();
        }
        zip.finish();
        zip.close();
        String url = Missions.packageUrl(new JSONObject().put("id", mapId).put("version", version));
        server.files.put(url.replaceFirst("^\\w+://", ""), bytes.toByteArray());
        versions.computeIfAbsent(mapId, k -> new TreeMap<>()).put(version, url);
    }
}
