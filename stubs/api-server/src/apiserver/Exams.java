// Backend stand-in (see ApiServer): papers and mock exams, their results and the error library's
// details. Real papers and mock exams per mission with their time windows (seed-exams.json:
// exam/lists, exam/query), a paper's result with its finished flag and mock rank (exam/submit's single
// form, exam/log; the batch form and the study cards' exams go to the handlers registered before), the
// wrong answers of a mission (user/error_detail, user/delete_error; user/error_list2 gets the counts
// per knowledge point added when the handler before doesn't give them) and the images that questions
// reference, served on oss.example where the app's QuestionImageRequest asks for them.
//
// A paper's questions are seed questions of the missions module (by id) or the paper-only questions
// of seed-exams.json; question(id) finds either. Results live in Missions.examResults (user id ->
// exam id -> {exam_id, data{user_answer, stats{myScore ...}}}), the entry the app submits.
package apiserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Exams {
    static final int EXAM_CLOSED = 609;
    private static final byte[] IMAGE = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAQAAAADCAIAAAA7ljmRAAAAEElEQVR4nGMwnpkGRww4OQAVhg5Zb9Wr/QAAAABJRU5ErkJggg==");

    private final ApiServer server;
    /** Seed papers by id: id, map_id, is_real, name, area, segment, year, questions [ids],
     *  participants [scores of other candidates] and, for mock exams, start_time / end_time (unix s). */
    final Map<Integer, JSONObject> exams = new LinkedHashMap<>();
    /** The paper-only questions by id. */
    final Map<Long, JSONObject> ownQuestions = new LinkedHashMap<>();

    Exams(ApiServer server) throws Exception {
        this.server = server;
        JSONObject seed = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/api-server/seed-exams.json")),
                StandardCharsets.UTF_8));
        long now = Missions.now();
        JSONArray list = seed.getJSONArray("exams");
        for (int i = 0; i < list.length(); i++) {
            JSONObject exam = list.getJSONObject(i);
            exam.put("start_time", exam.has("start_hour") ? now + 3600 * exam.getLong("start_hour") : 0)
                    .put("end_time", exam.has("end_hour") ? now + 3600 * exam.getLong("end_hour") : 0);
            exams.put(exam.getInt("id"), exam);
        }
        JSONArray own = seed.getJSONArray("questions");
        for (int i = 0; i < own.length(); i++) ownQuestions.put(own.getJSONObject(i).getLong("id"), own.getJSONObject(i));
        serveImages(own.toString());
        serveImages(server.missions.seed.getJSONArray("questions").toString());

        server.on("exam/lists", r -> {
            JSONObject user = server.accounts.user(r);
            JSONArray list2 = new JSONArray();
            for (JSONObject exam : exams.values()) {
                if (exam.getInt("map_id") == r.optInt("map_id") && exam.getBoolean("is_real") == r.optBoolean("is_real", true)) {
                    list2.put(summary(user, exam));
                }
            }
            return new JSONObject().put("exams", list2);
        });
        server.on("exam/query", r -> {
            JSONObject user = server.accounts.user(r);
            JSONObject exam = exam(r.getInt("exam_id"));
            long now2 = Missions.now();
            if (!exam.getBoolean("is_real") && (now2 < exam.getLong("start_time") || now2 > exam.getLong("end_time"))) {
                throw new ApiServer.ApiError(EXAM_CLOSED, now2 < exam.getLong("start_time") ? "考试尚未开始" : "考试已经结束");
            }
            return new JSONObject().put("exam", summary(user, exam)).put("questions", questions(exam));
        });
        ApiServer.Handler otherSubmits = server.handler("exam/submit");   // the sync's batch form, card exams (Missions)
        server.on("exam/submit", r -> {
            if (r.has("batch") || !exams.containsKey(r.optInt("exam_id"))) return otherSubmits.handle(r);
            JSONObject user = server.accounts.user(r);
            JSONObject exam = exam(r.getInt("exam_id"));
            server.missions.examResults.computeIfAbsent(user.getLong("id"), k -> new LinkedHashMap<>()).put(exam.getInt("id"), r);
            return new JSONObject().put("exam", summary(user, exam));
        });
        ApiServer.Handler cardExams = server.handler("exam/log");   // the study cards' exams (Challenges)
        server.on("exam/log", r -> {
            if (!exams.containsKey(r.optInt("exam_id")) && cardExams != null) return cardExams.handle(r);
            JSONObject user = server.accounts.user(r);
            JSONObject exam = exam(r.getInt("exam_id"));
            JSONObject result = results(user).get(exam.getInt("id"));
            if (result == null) throw new ApiServer.ApiError(Missions.NO_SUCH_ITEM, "没有这份试卷的考试记录");
            return new JSONObject().put("exam", summary(user, exam)).put("data", result.getJSONObject("data"))
                    .put("questions", r.optBoolean("include_question") ? questions(exam) : new JSONArray());
        });
        ApiServer.Handler errorLogs = server.handler("user/error_list2");   // the wrong answers by knowledge point (MapPackages)
        server.on("user/error_list2", r -> {   // + the error library's counts per knowledge point, when missing
            JSONObject reply = errorLogs.handle(r);
            if (reply.has("error_list")) return reply;
            JSONArray counts = new JSONArray();
            JSONArray logs = reply.optJSONArray("error_logs");
            for (int i = 0; logs != null && i < logs.length(); i++) {
                counts.put(new JSONObject().put("knowledge_id", logs.getJSONObject(i).getInt("knowledge_id"))
                        .put("count", logs.getJSONObject(i).getJSONArray("questions").length()));
            }
            return reply.put("error_list", counts);
        });
        server.on("user/error_detail", r -> {
            JSONObject user = server.accounts.user(r);
            JSONArray ids = r.optJSONArray("knowledge_ids");
            JSONArray logs = new JSONArray();
            for (JSONObject mistake : mistakes(user).values()) {
                if (mistake.getInt("map_id") != r.optInt("map_id")) continue;
                if (ids != null && !contains(ids, mistake.getInt("knowledge_id"))) continue;
                JSONObject question = question(mistake.getLong("question_id"));
                if (question == null) continue;
                logs.put(new JSONObject(mistake.toString()).put("question",
                        new JSONObject(question.toString()).put("user_answer", mistake.optString("answer"))));
            }
            return new JSONObject().put("error_logs", logs);
        });
        server.on("user/delete_error", r -> {
            Map<Long, JSONObject> mistakes = mistakes(server.accounts.user(r));
            JSONArray logs = r.getJSONArray("error_logs");
            for (int i = 0; i < logs.length(); i++) {
                JSONArray ids = logs.getJSONObject(i).getJSONArray("question_ids");
                for (int j = 0; j < ids.length(); j++) {
                    JSONObject mistake = mistakes.get(ids.getLong(j));
                    if (mistake != null && mistake.getInt("map_id") == logs.getJSONObject(i).getInt("map_id")) mistakes.remove(ids.getLong(j));
                }
            }
            return new JSONObject();
        });
    }

    /** The seed paper; an unknown id is answered 607. */
    JSONObject exam(int id) {
        JSONObject exam = exams.get(id);
        if (exam == null) throw new ApiServer.ApiError(Missions.NO_SUCH_ITEM, "该试卷不存在");
        return exam;
    }

    /** A seed question of the missions module or a paper-only question, or null. */
    JSONObject question(long id) throws Exception {
        JSONObject question = server.missions.question(id);
        return question != null ? question : ownQuestions.get(id);
    }

    JSONArray questions(JSONObject exam) throws Exception {
        JSONArray questions = new JSONArray();
        JSONArray ids = exam.getJSONArray("questions");
        for (int i = 0; i < ids.length(); i++) questions.put(question(ids.getLong(i)));
        return questions;
    }

    Map<Integer, JSONObject> results(JSONObject user) {
        return server.missions.examResults.getOrDefault(user.optLong("id"), new LinkedHashMap<>());
    }

    Map<Long, JSONObject> mistakes(JSONObject user) {
        return server.missions.mistakes.computeIfAbsent(user.optLong("id"), k -> new LinkedHashMap<>());
    }

    /** The user's last answer to a question: the wrong one kept as a mistake, else a practice answer, else "". */
    String answer(JSONObject user, long questionId) {
        JSONObject mistake = mistakes(user).get(questionId);
        if (mistake != null) return mistake.optString("answer");
        for (JSONObject exercise : server.missions.exercises(user).values()) {
            JSONArray data = exercise.optJSONArray("data");
            for (int i = 0; data != null && i < data.length(); i++) {
                if (data.optJSONObject(i).optLong("question_id") == questionId) return data.optJSONObject(i).optString("answer");
            }
        }
        return "";
    }

    /** A paper as exam/lists gives it: finished for the user, and for mock exams all_rank (candidates) and user_rank (by myScore). */
    private JSONObject summary(JSONObject user, JSONObject exam) throws Exception {
        int id = exam.getInt("id");
        JSONObject mine = results(user).get(id);
        int myScore = mine != null ? score(mine) : 0;
        int all = 0;
        int better = 0;
        JSONArray others = exam.optJSONArray("participants");
        for (int i = 0; others != null && i < others.length(); i++, all++) better += others.getInt(i) > myScore ? 1 : 0;
        for (Map.Entry<Long, Map<Integer, JSONObject>> e : server.missions.examResults.entrySet()) {
            JSONObject result = e.getValue().get(id);
            if (result == null) continue;
            all++;
            if (e.getKey() != user.getLong("id") && score(result) > myScore) better++;
        }
        JSONObject summary = new JSONObject();
        for (String key : new String[] {"id", "map_id", "is_real", "name", "area", "segment", "year", "start_time", "end_time"}) {
            summary.put(key, exam.get(key));
        }
        return summary.put("finished", mine != null ? 1 : 0).put("all_rank", exam.getBoolean("is_real") ? 0 : all)
                .put("user_rank", mine != null && !exam.getBoolean("is_real") ? better + 1 : 0);
    }

    private static int score(JSONObject result) {
        JSONObject stats = result.optJSONObject("data").optJSONObject("stats");
        return stats != null ? stats.optInt("myScore") : 0;
    }

    private static boolean contains(JSONArray ids, int id) {
        for (int i = 0; i < ids.length(); i++) if (ids.optInt(i) == id) return true;
        return false;
    }

    /** Serves every image that the questions' text names ([img]path[/img]-->) where the app fetches it. */
    private void serveImages(String questions) {
        Matcher m = Pattern.compile("\\[img\\](.+?)\\[\\\\?/img\\]-->").matcher(questions);
        while (m.find()) {
            String path = m.group(1);
            server.files.put("oss.example/questions/" + (path.charAt(0) + path.charAt(1)) % 8 + "/" + path, IMAGE);
        }
    }
}
