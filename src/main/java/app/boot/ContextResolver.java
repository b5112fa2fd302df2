package app.boot;

import android.app.Activity;
import android.content.Context;

import com.galtenor.kxqp.swipe.LifeCycleUtil;

import java.util.List;

public class ContextResolver {

    /**
     * The newest live activity of this process, so a screen started from a service or receiver
     * joins the app's task; the given context when there is none.
     */
    public static Context resolveContext(Context context) {
        List<Activity> activities = LifeCycleUtil.getCycleActivities();
        if (activities != null) {
            for (int i = activities.size() - 1; i >= 0; i--) {
                Activity activity = activities.get(i);
                if (!activity.isFinishing()) {
                    return activity;
                }
            }
        }
        return context;
    }
}
