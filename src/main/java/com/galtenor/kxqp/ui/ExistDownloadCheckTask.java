package com.galtenor.kxqp.ui;

import app.repository.GameListQuery;

public class ExistDownloadCheckTask implements Runnable {
    public final MainActivity mainActivity;

    public ExistDownloadCheckTask(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void run() {
        // When both queries are empty, postValue(false) is applied. Otherwise postValue(true) is applied only
        // while getValue() is null, so an existing value is kept.
        if (new GameListQuery().setMode(4).loadGames(mainActivity.context).isEmpty()
                && new GameListQuery().setMode(3).loadGames(mainActivity.context).isEmpty()) {
            MainActivity.getSwitchModel(mainActivity).getExistDownloadOrUpdate().postValue(false);
        } else {
            if (MainActivity.getSwitchModel(mainActivity).getExistDownloadOrUpdate().getValue() == null) {
                MainActivity.getSwitchModel(mainActivity).getExistDownloadOrUpdate().postValue(true);
            }
        }
    }
}
