/*
 * Reports notification clicks to the statistics service, with one method per click source. Both
 * send the same event, differing only in the second primary key, with the app id as a string, sent
 * at once.
 */
package push;

import android.content.Context;

import com.galtenor.staticslio.use.StatisticsBuilder;

/**
 * 推送通知点击统计
 */
public class ClickStatistics {
    /**
     * 通过[自有通知消息]通知栏点击原汁统计
     *
     * @param appId 应用 Id
     */
    public static void reportCustomClick(Context context, int appId) {
        // An appId of -1 is skipped and nothing is reported.
        if (appId != -1) {
            new StringBuilder().append("handleFromCustom: ").append(appId);
            StatisticsBuilder.getInstance().builder()
                    .setDescription("自有通知消息点击")
                    .setPriKey1(38000)
                    .setPriKey2(2)
                    .setStringKey1("" + appId).buildImmediate(context);
        }
    }

    /**
     * 通过[通知中心]通知消息栏点击原汁统计
     *
     * @param appId 应用 Id
     */
    public static void reportManagerCenterClick(Context context, int appId) {
        if (appId != -1) {
            // Same event as reportCustomClick, except that the second primary key is 3 instead of
            // 2.
            new StringBuilder().append("handleFromManagerCenter: ").append(appId);
            StatisticsBuilder.getInstance().builder()
                    .setDescription("通知中心通知消息点击")
                    .setPriKey1(38000)
                    .setPriKey2(3)
                    .setStringKey1("" + appId).buildImmediate(context);
        }
    }
}
