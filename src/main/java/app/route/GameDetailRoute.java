/*
 * Answers "game/detail" route requests by opening GameDetailsActivity with the request's pkg
 * parameter. A null request or any other path returns false.
 */
package app.route;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.galtenor.kxqp.ui.GameDetailsActivity;

import java.util.Map;

import app.router.RouteHandler;
import app.router.RouteRequest;

public class GameDetailRoute extends RouteHandler {

    @Override
    public boolean handle(Context context, RouteRequest request) {
        if (request == null || !TextUtils.equals("game/detail", request.path)) {
            return false;
        }

        Map<String, String> params = request.params;
        // Passed on as is; a missing parameter becomes a null extra.
        String pkg = params.get("pkg");

        Intent target = new Intent(context, GameDetailsActivity.class);
        target.putExtra("pkg", pkg);

        startActivity(context, target);
        return true;
    }
}
