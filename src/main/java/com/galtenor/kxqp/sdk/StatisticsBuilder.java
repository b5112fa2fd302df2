package com.galtenor.kxqp.sdk;

import android.content.ContentValues;
import android.content.Context;

import com.android.staticslio.StatisticsManager;

/**
 * Builds one statistics event (its keys and description) and hands it to the StatisticsManager,
 * to be posted with the next batch or at once.
 */
public class StatisticsBuilder {

    private ContentValues values;

    public static StatisticsBuilder getInstance() {
        return new StatisticsBuilder();
    }

    public StatisticsBuilder builder() {
        values = new ContentValues();
        return this;
    }

    public StatisticsBuilder setPriKey1(int priKey1) {
        values.put("priKey1", priKey1);
        return this;
    }

    public StatisticsBuilder setPriKey2(int priKey2) {
        values.put("priKey2", priKey2);
        return this;
    }

    public StatisticsBuilder setStringKey1(String stringKey1) {
        values.put("stringKey1", stringKey1);
        return this;
    }

    public StatisticsBuilder setDescription(String description) {
        values.put("description", description);
        return this;
    }

    public void build(Context context) {
        StatisticsManager.getInstance(context).uploadBean(values, false);
    }

    public void buildImmediate(Context context) {
        StatisticsManager.getInstance(context).uploadBean(values, true);
    }
}
