/*
 * Gives an empty body to each GameDecorate.DownHandle callback, so a subclass overrides only the
 * download events it cares about. initData is a setup hook run from the constructor.
 */
package com.galtenor.kxqp.action;

import com.galtenor.kxqp.download.handle.GameDecorate;

import java.util.List;

import org.json.JSONObject;

public class DownHandleSimple implements GameDecorate.DownHandle {
    public DownHandleSimple() {
        initData();
    }

    /**
     * Runs from the superclass constructor, before a subclass's own field initializers, so an
     * override must not rely on those fields being set yet.
     */
    protected void initData() {

    }


    @Override
    public void whenError(String pkgName, JSONObject info) {

    }

    @Override
    public void checkObb(String pkgName, JSONObject info) {

    }

    @Override
    public void goOn(String pkgName, JSONObject info) {

    }

    @Override
    public void pause(String pkgName, JSONObject info) {

    }

    @Override
    public void completed(String pkgName, JSONObject info) {

    }

    @Override
    public void installed(String pkgName) {

    }

    @Override
    public void unInstalled(String pkgName) {

    }

    @Override
    public void checkMD5(String pkgName) {

    }

    @Override
    public void notifyProgressChange(String pkgName, long current, long total, JSONObject info) {

    }

    @Override
    public void appUpdate(List<String> pkgNames) {

    }


    @Override
    public void vpnConnectedChange(JSONObject jsonObject) {

    }
}
