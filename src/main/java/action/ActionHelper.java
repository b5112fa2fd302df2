package action;

import android.content.Context;

/**
 * The app's own broadcast actions: each is the package name followed by its suffix.
 */
public class ActionHelper {
    public static String prefixedAction(Context context, String suffix) {
        return context.getPackageName() + suffix;
    }
}
