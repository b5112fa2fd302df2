package com.galtenor.kxqp.ui;

import app.stats3.BiReporter;

public class ReportCurrentPageTask implements Runnable {
    public final MainActivity mainActivity;

    public ReportCurrentPageTask(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void run() {
        // Nothing is reported while getMainFragment returns null. It is called a second time for
        // the report.
        if (MainActivity.getMainFragment(mainActivity) != null) {
            BiReporter.setCurrentPage(MainActivity.getMainFragment(mainActivity).getCurrentPage());
        }
    }
}
