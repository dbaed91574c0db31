// Backend stand-in (see ApiServer): favourites. Each user's favourite questions per map
// (user/add_favorite, user/delete_favorite), the per-map counts (user/favorite_lists) and a map's
// favourite questions with the user's answers (user/favorite_details).
package apiserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

class Favorites {
    /** Favourite question ids, per user id, per map id. */
    final Map<Long, Map<Integer, TreeSet<Long>>> byUser = new HashMap<>();

    Favorites(ApiServer server) {
        server.on("user/favorite_lists", r -> {
            JSONArray favorites = new JSONArray();
            for (Map.Entry<Integer, TreeSet<Long>> map : of(server.accounts.user(r)).entrySet()) {
                if (!map.getValue().isEmpty()) {
                    JSONObject mission = server.missions.missions.get(map.getKey());
                    favorites.put(new JSONObject().put("map_id", map.getKey()).put("question_number", map.getValue().size())
                            .putOpt("map_name", mission != null ? mission.getString("name") : null));
                }
            }
            return new JSONObject().put("favorites", favorites);
        });
        server.on("user/add_favorite", r -> {
            TreeSet<Long> ids = of(server.accounts.user(r)).computeIfAbsent(r.getInt("map_id"), k -> new TreeSet<>());
            for (int i = 0; i < r.getJSONArray("question_ids").length(); i++) ids.add(r.getJSONArray("question_ids").getLong(i));
            return new JSONObject();
        });
        server.on("user/delete_favorite", r -> {
            TreeSet<Long> ids = of(server.accounts.user(r)).computeIfAbsent(r.getInt("map_id"), k -> new TreeSet<>());
            for (int i = 0; i < r.getJSONArray("question_ids").length(); i++) ids.remove(r.getJSONArray("question_ids").getLong(i));
            return new JSONObject();
        });
        server.on("user/favorite_details", r -> {
            JSONObject user = server.accounts.user(r);
            JSONArray favorites = new JSONArray();
            for (long id : of(user).getOrDefault(r.getInt("map_id"), new TreeSet<>())) {
                JSONObject question = server.exams.question(id);
                if (question != null) favorites.put(new JSONObject().put("question", question).put("answer", server.exams.answer(user, id)));
            }
            return new JSONObject().put("favorites", favorites);
        });
    }

    Map<Integer, TreeSet<Long>> of(JSONObject user) {
        return byUser.computeIfAbsent(user.optLong("id"), k -> new TreeMap<>());
    }
}
