package util;

import android.content.Context;

import com.galtenor.kxqp.util.Grade;

/** Opens this app's page in the app store, to rate it. */
public class MarketHelper {

    public static void openMarket(Context context) {
        Grade.startGrade(context, context.getPackageName());
    }
}
