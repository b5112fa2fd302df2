/*
 * Builds one statistics event in a SecureNetRequest and uploads it through StatUploader. Callers
 * start an event with newEvent or initBean, fill in fields through the chained with and set
 * methods, then call send or uploadImmediately. The static app key chooses the uploader and is
 * shared by every builder. Any field set before a bean exists is silently dropped.
 */
package app.stats4;

import android.content.Context;
import android.text.TextUtils;

import app.stats.SecureNetRequest;
import app.stats2.StatUploader;
import log.Logger;

public class StatisticBuilder {
  public SecureNetRequest bean;
  /**
   * Because it is static, one key set through setAppKey or setStatisticsClass serves every
   * builder, and uploadImmediately refuses to send while it is null or empty.
   */
  public static String appKey;

  public StatisticBuilder() {
  }

  /**
   * Returns a new builder on every call, getInstance included, so no instance is shared.
   */
  public static StatisticBuilder create() {
    return new StatisticBuilder();
  }

  public static void setAppKey(String appKey) {
    StatisticBuilder.appKey = appKey;
  }

  /** The names the statistics callers use for the members above. */
  public static void setStatisticsClass(String className) {
    setAppKey(className);
  }

  public static StatisticBuilder getInstance() {
    return create();
  }

  /**
   * Must be called first, because every setter does nothing while bean is null; calling it again
   * discards the previous bean.
   */
  public StatisticBuilder newEvent() {
    return initBean();
  }

  public StatisticBuilder setEventId(int eventId) {
    return withEventId(String.valueOf(eventId));
  }

  public StatisticBuilder setDescription(String description) {
    return withLabel(description);
  }

  public StatisticBuilder setParams(String params) {
    return withExtra(params);
  }

  public StatisticBuilder setExtraInfo(String extra) {
    return withExtra(extra);
  }

  public StatisticBuilder setNoParams() {
    return withExtra("");
  }

  public void send(Context context) {
    uploadImmediately(context);
  }

  public StatisticBuilder initBean() {
    bean = new SecureNetRequest();
    return this;
  }

  public StatisticBuilder withEventId(String eventId) {
    if (bean != null) bean.eventId = eventId;
    return this;
  }

  public StatisticBuilder withAction() {
    if (bean != null) bean.setAction(1);
    return this;
  }

  public StatisticBuilder withCategory(int category) {
    if (bean != null) bean.setCategory(category);
    return this;
  }

  public StatisticBuilder withLabel(String label) {
    if (bean != null) bean.setLabel(label);
    return this;
  }

  public StatisticBuilder withExtra(String extra) {
    if (bean != null) bean.setExtra(extra);
    return this;
  }

  public void logBean(SecureNetRequest bean) {
    if (bean.isLoggable()) {
      // Writes nine tab-separated fields in a fixed order, and only for beans whose isLoggable
      // returns true.
      Logger.d("StatisticBean", String.format("%s\t%s\t%s\t%s\t%s\t%s\t%s\t%s\t%s",
          bean.eventId,
          bean.getAction(),
          bean.getCategory(),
          bean.getSubCategory(),
          bean.getPosition(),
          bean.getLabel(),
          bean.getExtra(),

          bean.getStartTime(),
          bean.getEndTime()));
    }
  }


  public void uploadImmediately(Context context) {
    Logger.e("testUploadBeanImmediate", "buildImmediate ");
    // Without a context, a bean or an app key nothing is sent; the fatal log reports which one was
    // missing as three true/false flags, for example "invalid false true false" when the bean is
    // missing.
    if (context == null || bean == null || TextUtils.isEmpty(appKey)) {
      Logger.fatal(context == null ? "statics" : context.getPackageName(),
          String.format("invalid %s %s %s", context == null, bean == null,
              TextUtils.isEmpty(appKey)));
      return;
    }

    StatUploader statisticsManager =
        StatUploader.getInstance(context.getApplicationContext(), appKey);
    if (statisticsManager != null) {
      logBean(bean);
      // A forbidden bean is still logged above but never reaches uploadRecord.
      if (bean.isForbidden()) {
        Logger.d("StatisticBean", "StatisticBean isForbid " + bean.eventId);
        return;
      }
      Logger.e("testUploadBeanImmediate", "buildImmediate: statttt");
      statisticsManager.uploadRecord(bean);
    } else {
      Logger.fatal(context.getPackageName(), "statisticsManager != null");
    }
  }
}
