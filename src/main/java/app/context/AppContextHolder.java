package app.context;

import android.app.Application;
import android.content.Context;

/** Holds the process's Application, set by the process delegates as the app starts. */
public class AppContextHolder {

    private static Application application;

    public static void attach(Application app) {
        application = app;
    }

    public static void init(Application app) {
        application = app;
    }

    public static Application getApplication() {
        return application;
    }

    public static Context getContext() {
        return application;
    }

    public static Context get() {
        return application;
    }
}
