package apiserver;

import org.json.JSONArray;

/** Test support: publishes a map update or withdraws a package on the map-package stand-in. */
public final class MapPackagesProbe {
    private MapPackagesProbe() {
    }

    /** Publishes the mission's next version with these changed questions; returns the version. */
    public static int update(ApiServer server, int mapId, JSONArray changed) throws Exception {
        return server.mapPackages.update(mapId, changed);
    }

    /** Stops serving the package at this URL (a package that can no longer be downloaded). */
    public static void withdraw(ApiServer server, String url) {
        server.files.remove(url.replaceFirst("^\\w+://", ""));
    }
}
