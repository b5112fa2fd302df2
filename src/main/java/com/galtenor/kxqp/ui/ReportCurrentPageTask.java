package com.galtenor.kxqp.ui;

import stats.StatsReporter;

public class ReportCurrentPageTask implements Runnable {
    public final MainActivity mainActivity;

    public ReportCurrentPageTask(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void run() {
        // Nothing is reported while X returns null. X is called a second time for the report.
        if (MainActivity.X(mainActivity) != null) {
            StatsReporter.reportCurrentPage(MainActivity.X(mainActivity).getCurrentPage());
        }
    }
}
