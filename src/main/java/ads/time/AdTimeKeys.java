package ads.time;

/**
 * The keys (prefs "ad_config") under which the last show time of each splash position is kept:
 * the return from the home screen (4) has its own, every other position shares the main one.
 */
public final class AdTimeKeys {

    private AdTimeKeys() {
    }

    public static String getLastTimeKey(int splashPosition) {
        return splashPosition == 4 ? "last_show_home_splash_time" : "last_show_main_splash_time";
    }
}
