/*
 * Stand-in for the analytics SDK that the main process starts after launch (an outside analytics
 * service): it keeps the application and the channel it is given and sends nothing.
 */
package analytics;

import android.app.Application;

public class AnalyticsSdk {
    private static Application application;
    private static String channel = "";

    public static void init(Application app) {
        application = app;
    }

    public static void setChannel(String value) {
        channel = value;
    }
}
