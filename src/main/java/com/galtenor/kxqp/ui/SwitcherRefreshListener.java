/*
 * Receives the remote switch state requested in MainActivity's background checks and posts it to
 * the switch LiveData. It then broadcasts the package's ".act.vpn.app" action. postValue may be
 * called from any thread, and the log records which thread delivered the change.
 */
package com.galtenor.kxqp.ui;

import android.content.Intent;

import logging.Logger;

import app.util.RemoteSwitchManager;

public class SwitcherRefreshListener implements RemoteSwitchManager.OnSwitchChangedListener {
    public final MainActivity mainActivity;

    public SwitcherRefreshListener(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void onSwitchChanged(boolean open) {
        Logger.d("MainActivity", String.format("refreshSwitcher : thread(%s)", Thread.currentThread().getName()));
        MainActivity.getSwitchModel(mainActivity).getSwitch().postValue(open);
        mainActivity.sendBroadcast(new Intent(mainActivity.getPackageName() + ".act.vpn.app"));
    }
}
