package adplat;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.admodule.util.SplashTimeUtil;
import com.galtenor.kxqp.avds.AvdsFactory;
import com.galtenor.kxqp.avds.bean.TimeDTO;
import com.galtenor.kxqp.avds.config.AdConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ad.version.SplashAdScheduler;
import ads.time.AdTimeKeys;

/**
 * The ad platforms this build carries, and the frequency control of the splash ads from the
 * server's time config (AdConfig.getAdTimeBean): position 4 (back from the home screen) follows
 * the home period, every other position the main one.
 */
public final class AdPlatConfig {

    private AdPlatConfig() {
    }

    public static boolean isSplashTimeOk(Context context, int position) {
        TimeDTO time = AdConfig.getAdTimeBean(context);
        TimeDTO.Time splash = time == null ? null : time.getSplash();
        if (splash == null) {
            return false;
        }
        SharedPreferences sp = context.getSharedPreferences("ad_config", Context.MODE_PRIVATE);
        long lastShow = sp.getLong(AdTimeKeys.getLastTimeKey(position), 0);
        if (position == 4) {
            return SplashAdScheduler.isSplashReady(context, splash.getHomeTime(), lastShow, splash.getHomeMinTime(), 4);
        }
        return SplashTimeUtil.isReady(context, splash.getTime(), lastShow, splash.getMinTime());
    }

    public static boolean isTimeOk(Context context, int position) {
        return isSplashTimeOk(context, position);
    }

    /** The platform ids, as a JSON array. */
    public static String getSupportPlats() {
        JSONArray plats = new JSONArray();
        for (int plat : AvdsFactory.AD_PLAT_ARRAY) {
            plats.put(plat);
        }
        return plats.toString();
    }

    /** Each platform with the ad types it serves: [{"AdPlat":id,"banner":1,"splash":1,"reward":1,"insert":1}]. */
    public static String getSupportPlatJson() {
        JSONArray plats = new JSONArray();
        try {
            for (int plat : AvdsFactory.AD_PLAT_ARRAY) {
                plats.put(new JSONObject().put("AdPlat", plat).put("banner", 1).put("splash", 1)
                        .put("reward", 1).put("insert", 1));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return plats.toString();
    }
}
