/*
 * Decides once per process whether to load the ad module's dynamic jar, and reports completion
 * through a static one-shot latch. run checks a stored flag first. If the flag is set, the jar is
 * loaded and the flag is cleared. Otherwise the jar loads only for a user who is not new and not
 * VIP. Other threads call awaitInit to block until run has finished, whatever the outcome.
 */
package app.init2;

import android.content.Context;

import com.android.admodule.impl.IAdModuleImpl;
import com.galtenor.kxqp.avds.util.AvdsUtils;
import com.galtenor.kxqp.ui.vip.VipManager;

import java.util.concurrent.CountDownLatch;

public class AdInitTask extends BaseInitTask {
    public static volatile CountDownLatch initLatch = new CountDownLatch(1);

    /**
     * Blocks until run counts the latch down. Once run has set the field to null, this returns at
     * once. An interrupt or any other exception ends the wait without being rethrown.
     */
    public static void awaitInit() {
        if (initLatch != null) {
            try {
                initLatch.await();
            } catch (Exception e) {
            }
        }
    }

    public AdInitTask(Context context) {
        super(context, 1);
    }

    @Override
    public void run() {
        boolean loadJar = false;
        try {
            loadJar = AvdsUtils.getLastInitAdFactory(context);
            // A stored true forces loading on this run and is reset to false, so it applies to one
            // run only. When the flag is false, a returning non-VIP user is required.
            if(!loadJar) {
                loadJar = !IAdModuleImpl.isNewUser(context) && !VipManager.Companion.getInstance(context).isVip();
            } else {
                AvdsUtils.setInitAdFactory(context, false);
            }

            new StringBuilder().append("AdInitTask loadJar : ").append(loadJar);
            if (loadJar) {
                IAdModuleImpl.loadDynamicJarWithAd(context);
            }
        } catch (Exception e) {
        } finally {
            // This is done in finally, so waiters are released even when the checks or the loading
            // throw. Setting the field to null makes later awaitInit calls return at once, and
            // stops a second run from counting down again.
            if(initLatch != null) {
                initLatch.countDown();
                initLatch = null;
            }
        }
    }
}
