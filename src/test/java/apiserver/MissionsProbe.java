package apiserver;

import org.json.JSONObject;

/** Test support: reads what the missions stand-in stored where no key of the app reads it back. */
public final class MissionsProbe {
    private MissionsProbe() {
    }

    /** How often the app reported an ad opened (116) and closed (115). */
    public static int[] adCounts(ApiServer server, int adId) {
        return server.missions.adCounts.getOrDefault(adId, new int[2]).clone();
    }

    public static boolean noticeRead(ApiServer server, long userId, int noticeId) {
        return server.missions.readNotices.getOrDefault(userId, new java.util.HashSet<>()).contains(noticeId);
    }

    public static JSONObject examResult(ApiServer server, long userId, int examId) {
        return server.missions.examResults.getOrDefault(userId, new java.util.HashMap<>()).get(examId);
    }
}
