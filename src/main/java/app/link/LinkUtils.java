package app.link;

import android.content.Context;
import android.net.Uri;

import java.util.LinkedHashMap;
import java.util.Map;

import app.route.GameDetailRoute;
import app.route.LaunchRoute;
import app.route.PushDetailRoute;
import app.route.VipRoute;
import app.router.RouteHandler;
import app.router.RouteRequest;

/**
 * In-app links (activity://host/path?params) and the routes that open them.
 */
public class LinkUtils {

    private static final RouteHandler[] ROUTES = {
            new GameDetailRoute(), new LaunchRoute(), new PushDetailRoute(), new VipRoute()};

    /**
     * The path (without the leading "/") and the decoded query parameters of url; for a url that
     * does not parse, an empty path and no parameters.
     */
    public static RouteRequest parseLink(String url) {
        Map<String, String> params = new LinkedHashMap<>();
        String path = "";
        try {
            Uri uri = Uri.parse(url);
            for (String name : uri.getQueryParameterNames()) {
                params.put(name, uri.getQueryParameter(name));
            }
            if (uri.getPath() != null) {
                path = uri.getPath().replaceFirst("^/", "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new RouteRequest(path, params);
    }

    /**
     * Opens url through the first route that takes its path; false when none does.
     */
    public static boolean openUrl(Context context, String url) {
        RouteRequest request = parseLink(url);
        for (RouteHandler route : ROUTES) {
            if (route.handle(context, request)) {
                return true;
            }
        }
        return false;
    }
}
