package app.router;

import java.util.Map;

/**
 * An in-app link taken apart: its path (e.g. "game/detail" for activity://host/game/detail) and its
 * query parameters.
 */
public class RouteRequest {
    public final String path;
    public final Map<String, String> params;

    public RouteRequest(String path, Map<String, String> params) {
        this.path = path;
        this.params = params;
    }
}
