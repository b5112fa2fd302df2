/*
 * Records the installed version code in the "hello" preferences under first_version on the first
 * run that finds none stored. Later runs leave that value as it is.
 */
package app.init2;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.galtenor.kxqp.gs.util.SpUtils;

import log.Logger;

/**
 * Shared Preference init 进行版本检测
 */
public class CheckVersionTask extends BaseInitTask {

    public CheckVersionTask(Context context) {
        super(context, 1);
    }

    @Override
    public void run() {
        try {
            Logger.d("InitTask", "CheckVersionTask");
            SpUtils spUtils = SpUtils.getInstance(context, "hello");
            int firstVersion = spUtils.getInt("first_version", 0);
            // A stored value of 0 or less means nothing was saved yet, and that includes the
            // default 0 when the key is absent.
            if (firstVersion <= 0) {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                spUtils.putInt("first_version", packageInfo.versionCode);
            }
        } catch (Exception e) {
            // A lookup or preference failure is only printed. first_version stays unset, so the
            // next run tries again.
            e.printStackTrace();
        }
    }
}
