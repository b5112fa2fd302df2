/*
 * Initialises statistics, makes one basic-info upload per install, then refreshes the BI ids and
 * starts the app-attribution calls. The UPLOADTIME preferences record whether that first upload
 * went through. FIRST_SENT stays false until StatisticsManager reports a send, so a failed or
 * skipped upload is tried again on later runs.
 */
package app.init2;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.staticslio.StatisticsManager;

import app.boot.AppAttributionHelper;
import app.stats3.BiLoader;
import app.stats3.StatisticsInitializer;
import log.Logger;

public class StatisticsInitTask extends BaseInitTask {
    public StatisticsInitTask(Context context) {
        super(context, 4);
    }

    @Override
    public void run() {
        Logger.d("InitTask", "StaticsInitTask");
        Context context = this.context;
        StatisticsInitializer.initStatistics(context);
        // Opened with MODE_MULTI_PROCESS so that reads reload values written by other processes of
        // the app.
        SharedPreferences uploadTime = context.getSharedPreferences("UPLOADTIME", Context.MODE_MULTI_PROCESS);
        if (!uploadTime.getBoolean("FIRST_SENT", false)) {
            StatisticsManager instance = StatisticsManager.getInstance(context);
            if(instance != null) {
                boolean sent = instance.upLoadBasicInfoStaticDataSyncImmediate("105", "200", 19, false, "", true);
                new StringBuilder().append("StaticsInitTask check sent : ").append(sent);
                if (sent) {
                    // An existing UPDATA_TIME is kept, and the current time is written only when
                    // none is stored. Two separate commits write the time first and the flag
                    // second.
                    long updateTime = uploadTime.getLong("UPDATA_TIME", System.currentTimeMillis());
                    uploadTime.edit().putLong("UPDATA_TIME", updateTime).commit();
                    uploadTime.edit().putBoolean("FIRST_SENT", true).commit();
                }
            }
        }

        //统计端的变量刷新
        BiLoader.setCqidAndUuidParams(context);

        // for AppAttribution: the new-device check and the activation upload, once the BI ids exist.
        AppAttributionHelper.Companion.requestNewDeviceCheck(context);
        AppAttributionHelper.Companion.startActivationUpload(context);
    }
}
