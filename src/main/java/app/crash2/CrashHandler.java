/*
 * Installs itself as the process-wide uncaught exception handler. On the first crash it sends the
 * exception to a local service, reports a crash event with the last accelerated game's package and
 * version, waits briefly, then kills the process. init must run before any crash so that context
 * and the saved default handler are set. A volatile flag lets only the first crashing thread do
 * this work; later threads return, and the main thread is parked in a spin loop.
 */
package app.crash2;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.gs.util.SpUtils;
import com.galtenor.kxqp.ui.data.model.GameInfo;

import java.util.HashMap;
import java.util.Map;

import app.stats3.BiReporter;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    public static volatile boolean crashing = false;
    public static final CrashHandler instance = new CrashHandler();

    public static CrashHandler getInstance() {
        return instance;
    }

    public Context context = null;

	public void init(Context context) {

		// The previous default handler is saved before being replaced; finally only tests it for
		// null to choose how the process ends.
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		//设置默认的未捕获异常的处理器
		Thread.setDefaultUncaughtExceptionHandler(this);

		// The application context is kept so the static singleton does not hold on to a
		// shorter-lived context.
		this.context = context.getApplicationContext();
    }

	//系统默认的未捕获异常的处理器
	public Thread.UncaughtExceptionHandler defaultHandler;

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        //首次进入时标记正在处理崩溃
        if (!crashing) {
			crashing = true;
        } else {
            // A later crash on the main thread spins while the flag is set, so it stays there
            // until the first thread kills the process; other threads simply return.
            if (t == Looper.getMainLooper().getThread()) {
                //防止异常被再次捕获后，再次崩溃
                while (crashing) {
                }
            }
            return;
        }
        try {
            Log.e("CrashHandler", "uncaughtException(): ex = " + e);
            e.printStackTrace();
            //处理上报
            Intent mIntent = new Intent(context.getPackageName() + ".action.appcrash");
            mIntent.setComponent(new ComponentName(context.getPackageName(), "com.galtenor.kxqp.service.LBService"));
            mIntent.putExtra("pkg", context.getPackageName());
            mIntent.putExtra("exception", e);
            context.startService(mIntent);

            // 闪退日志上报s bi
            HashMap<String, String> map = new HashMap<>();
            SpUtils sp = SpUtils.getInstance(context, "sp_node_cache");
            String lastAccelerateAppPackageName = sp.getString("SP_KEY_LAST_ACCELERATE_PKG", "");
            // Game fields are added only when a last accelerated package was stored; the empty
            // default skips them.
            if (!TextUtils.isEmpty(lastAccelerateAppPackageName)) {
                GameInfo gameInfo = GameInfo.parseInfoFromDb(context, lastAccelerateAppPackageName);
                map.put("game_packagename", lastAccelerateAppPackageName);
                map.put("game_version", gameInfo.versionCode + "");
            }

            map.put("crash_exception", e.toString());
            map.put("crash_type", "game_crash");
            BiReporter.reportCrash(map);
            // 闪退日志上报e

            //结束进程前稍作等待
            Thread.sleep(400);
		} catch (Exception be) {
            new StringBuilder().append("e=").append(be);
		} finally {

			// Both branches kill the process; System.exit(0) is added only when no previous
			// handler was saved.
			if (defaultHandler != null) {
				//退出程序
				android.os.Process.killProcess(android.os.Process.myPid());
			} else {
				android.os.Process.killProcess(android.os.Process.myPid());
				System.exit(0);
			}
		}

    }
}
