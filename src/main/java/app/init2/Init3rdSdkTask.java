/*
 * Starts app-wide SDKs on the application context. Domain detection comes first. Time sync, BI id
 * observation, ForbiddenManager, Ganker and GankerManager setup and BI SDK init follow. Last is a
 * Umeng pre-init that reuses UmengInitTask's app key and channel string. The steps that need an
 * Application run only when the application context really is one.
 */
package app.init2;

import android.app.Application;
import android.content.Context;

import com.galtenor.kxqp.ForbiddenManager;
import com.galtenor.kxqp.Ganker;
import com.galtenor.kxqp.GankerManager;
import com.galtenor.kxqp.domain.DomainManager;
import com.umeng.commonsdk.UMConfigure;

import app.stats3.BiLoader;
import app.util.ServiceTimeSync;
import log.Logger;

public class Init3rdSdkTask extends BaseInitTask {
    public Init3rdSdkTask(Context context) {
        super(context, 0);
    }

    @Override
    public void run() {
        Logger.d("InitTask", "Init3rdSyncTask");

        // The application context is used so that the SDKs set up below are not handed the
        // possibly shorter-lived context that the task was built with.
        Context context = this.context.getApplicationContext();
        // detect current domain.
        DomainManager.Companion.getInstance(context).detectCurrentDomain();

        if (context instanceof Application) {
            Application app = (Application) context;
            ServiceTimeSync.init(app);
            BiLoader.registerIdObserver(app);
            ForbiddenManager.init(app);
            Ganker.init(app);
            GankerManager.init(app);
            // initBiSdk
            BiLoader.initBiSdk(app);
        }

        // Umeng logging is switched on only when Logger.isDebug is set. It is set before preInit
        // so that it also covers that call.
        if (Logger.isDebug) {
            UMConfigure.setLogEnabled(true);
        }

        // 友盟预初始化
        UMConfigure.preInit(context, UmengInitTask.umengAppKey, UmengInitTask.buildUmengChannel(context));
    }
}
