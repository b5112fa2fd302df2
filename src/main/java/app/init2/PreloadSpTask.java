/*
 * Opens each preference file named in spNames through SpUtils.getInstance2, in list order, without
 * reading any value. Its only effect is whatever getInstance2 does when a file is opened.
 */
package app.init2;

import android.content.Context;

import com.galtenor.kxqp.gs.util.SpUtils;

import log.Logger;

public class PreloadSpTask extends BaseInitTask {
    /**
     * Preference files opened by run. Adding a name here is enough to include it.
     */
    public String[] spNames = new String[]{
            "hello",
            "sp_vip_related",
            "ad_config",
            "sp_abtest",
            "sp_installed_packages_cache",
            "sp_node_cache",
            "extractInfo"
    };

    public PreloadSpTask(Context context) {
        super(context, 1);
    }

    @Override
    public void run() {
        Logger.d("InitTask", "preLoadSPTask");
        for (String spName : spNames) {
            SpUtils.getInstance2(this.context, spName);
        }
    }
}
