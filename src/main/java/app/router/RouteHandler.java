package app.router;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Opens the screen of one in-app link path; handle returns false for other paths.
 */
public abstract class RouteHandler {

    public abstract boolean handle(Context context, RouteRequest request);

    /**
     * Outside an Activity the target starts in a new task.
     */
    protected void startActivity(Context context, Intent target) {
        if (!(context instanceof Activity)) {
            target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(target);
    }
}
