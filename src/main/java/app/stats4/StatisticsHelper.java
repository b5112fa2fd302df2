/*
 * Configures the StatisticsManager library. initStatistics passes in the basic app info, gets the
 * manager for the stored context, then sets the product id, the new-user window, file-check
 * timing, logging and file saving. It returns the manager and also keeps it in a field.
 */
package app.stats4;

import android.content.Context;

import com.android.staticslio.StatisticsManager;

public class StatisticsHelper {

  public Context context;
  public StatisticsManager statisticsManager;

  public StatisticsHelper(Context context) {
    this.context = context;
  }

  public static StatisticsHelper instance;

  /**
   * Only the first caller's context is kept, and later calls get the same helper whatever context
   * they pass.
   */
  public static StatisticsHelper getInstance(Context context) {
    if (instance == null) {
      instance = new StatisticsHelper(context);
    }
    return instance;
  }

  /** The name StatisticsInitializer calls initStatistics by. */
  public StatisticsManager createManager(int productId, String smKey, String channelKey, String versionName,
      int userId, boolean isDebug, boolean savaFile) {
    return initStatistics(productId, smKey, channelKey, versionName, userId, isDebug, savaFile);
  }

  public StatisticsManager initStatistics(int productId,
      String smKey,
      String channelKey,
      String versionName,
      int userId,
      boolean isDebug,
      boolean savaFile) {
    StatisticsManager.initBasicInfo(
        smKey,
        channelKey,
        versionName,
        userId);
    statisticsManager = StatisticsManager.getInstance(context);

    StatisticsManager.setProductId(productId);

    //统计模块配置

    //设置保持用户唯一性的有效时间
    StatisticsManager.setNewUserValidTime(48 * 3600 * 1000);

    //设置检测文件变化的duration时间和检测的次数
    StatisticsManager.setCheckPeriod(5 * 1000, 1);


    if (isDebug) {
      StatisticsManager.enableLog(true);
    } else {
      StatisticsManager.enableLog(false);
    }

    if (savaFile) {
      StatisticsManager.saveToFile(true);
    } else {
      StatisticsManager.saveToFile(false);
    }
    return statisticsManager;
  }



}
