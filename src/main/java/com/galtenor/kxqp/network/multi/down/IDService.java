/*
 * The control contract for the download service: it starts, pauses, toggles, queries and removes
 * downloads by id, and defines the shared state codes and action suffixes. DownManager implements
 * it, and DownService exposes it to bound clients.
 */
package com.galtenor.kxqp.network.multi.down;

import com.galtenor.kxqp.network.multi.down.model.DownBean;

import java.util.List;
import java.util.Map;

public interface IDService {
    String ACTION_PLUGIN_STATE = ".action.plugin.state";
    String ACTION_PLUGIN_PROGRESS = ".action.plugin.progress";
    String BROADCAST_ACTION_DOWNLOAD_STATE_ = ".download.notify.state";
    String BROADCAST_ACTION_DOWNLOAD_PROGRESS_ = ".download.notify.progress";
    String BROADCAST_ACTION_PAUSE = ".pause.notify.state";

    /**
     * These codes are stored in the bean's downloadState. Unknown ids report STATE_UNDO, and only
     * paused beans can be started again.
     */
    int STATE_UNDO = 0;
    int STATE_DOWNLOADING = 1;
    int STATE_PAUSE = 2;
    int STATE_FAILURE = 3;
    int STATE_SUCCESS = 4;

    void downLoad(List<DownBean> downPluginList);
    void downLoad(DownBean downloadBean);
    boolean checkInQueue(String data);
    void switchState(String  downloadId);
    void startDownLoad(String downloadId);
    void pause(String downloadId);
    void onDestroy();
    void remove(String pkgName);
    Map<String, DownBean> getDownLoadMap();
    int getDownloadState(String downloadId);
}
