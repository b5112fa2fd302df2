/*
 * Implements every GameDecorator.DownHandle callback as a no-op, so a subclass overrides only the
 * events it needs.
 */
package app.update;

import org.json.JSONObject;

import java.util.List;

import app.download2.GameDecorator;

public class EmptyStatsListener implements GameDecorator.DownHandle {

    public EmptyStatsListener() {
        init();
    }

    /**
     * A hook for subclasses. It runs from the base constructor, before any subclass field
     * initialisers, so an override cannot rely on the subclass's own fields being set.
     */
    public void init() {

    }

    @Override
    public void onProgressUpdate(String packagename, long progress, long max, JSONObject extra) {

    }

    @Override
    public void onVpnApp(JSONObject extra) {

    }

    @Override
    public void onCheckMd5(String packagename) {

    }

    @Override
    public void onObbCheck(String packagename, JSONObject extra) {

    }

    @Override
    public void onFailed(String packagename, JSONObject extra) {

    }

    @Override
    public void onPaused(String packagename, JSONObject extra) {

    }

    @Override
    public void onInstalled(String packagename) {

    }

    @Override
    public void onDowning(String packagename, JSONObject extra) {

    }

    @Override
    public void onCompleted(String packagename, JSONObject extra) {

    }

    @Override
    public void onUninstalled(String packagename) {

    }

    @Override
    public void onAppUpdate(List<String> packagenames) {

    }
}
