/*
 * Implements every DownloadCallback method with an empty body, so subclasses override only the
 * download, install and update events they need. The constructor calls init, which does nothing
 * here; an override of init runs before the subclass's field initializers and constructor body, so
 * it sees those fields still unset.
 */
package com.galtenor.kxqp.action;

import java.util.List;

import org.json.JSONObject;

import com.galtenor.kxqp.download.decorate.GameDownloadHandler;

public class NoOpDownloadListener implements GameDownloadHandler.DownloadCallback {

    public NoOpDownloadListener() {
        init();
    }

    /**
     * 构造时调用，子类可覆写
     */
    protected void init() {

    }

    @Override
    public void onMd5Checked(String packageName) {
        
    }

    @Override
    public void onProgress(String packageName, long dlCurSize, long dlTotalSize, JSONObject obj) {
        
    }

    @Override
    public void onDownloading(String packageName, JSONObject obj) {
        
    }

    @Override
    public void onAppUpdate(List<String> list) {
        
    }

    @Override
    public void onVpnApp(JSONObject obj) {
        
    }

    @Override
    public void onInstalled(String packageName) {
        
    }

    @Override
    public void onPaused(String packageName, JSONObject obj) {
        
    }

    @Override
    public void onUninstalled(String packageName) {
        
    }

    @Override
    public void onCompleted(String packageName, JSONObject obj) {
        
    }

    @Override
    public void onCheckObb(String packageName, JSONObject obj) {
        
    }

    /**
     * Errors are ignored unless a subclass overrides this.
     */
    @Override
    public void onError(String packageName, JSONObject obj) {
        
    }
}
