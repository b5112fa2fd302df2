/*
 * Answers "open/launch" requests by starting MainActivity with the shortcut extra "openLaunch". A
 * null request or any other path returns false.
 */
package app.route;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.galtenor.kxqp.ui.MainActivity;

import app.router.RouteHandler;
import app.router.RouteRequest;

public class LaunchRoute extends RouteHandler {

    @Override
    public boolean handle(Context context, RouteRequest request) {
        if (request == null || !TextUtils.equals(request.path, "open/launch")) {
            return false;
        }
        Intent target = new Intent(context, MainActivity.class);
        target.putExtra("shortcut", "openLaunch");
        // Android requires this flag when an activity is started from a context that is not an
        // activity.
        target.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(context, target);
        return true;
    }
}
