/*
 * Runs a package through a chain of interceptors before it reaches onGameChecked. checkGame builds
 * the chain anew on each call. An update step is added only when the game needs and can take an
 * update and is not already downloading. The mobile-data step and resultCallback follow. Whether
 * an earlier step stops the chain before resultCallback is decided by those interceptor classes.
 */
package app.update;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import com.galtenor.kxqp.ui.data.model.GameInfo;

import java.util.ArrayList;
import java.util.List;

import app.download5.GameInfoCache;
import com.galtenor.kxqp.ui.interceptor.Interceptor2;
import com.galtenor.kxqp.ui.interceptor.MobileDataInterceptor;
import com.galtenor.kxqp.ui.interceptor.RealChain;
import com.galtenor.kxqp.ui.interceptor.UpdateInterceptor;

public abstract class GameUpdateChecker {
    public final Context context;
    public FragmentManager fragmentManager;

    public GameUpdateChecker(Context context, FragmentManager fm) {
        this.context = context;
        this.fragmentManager = fm;
    }

    /**
     * Last link of every chain. It hands the package to onGameChecked and returns true.
     */
    public Interceptor2<String> resultCallback = new Interceptor2<String>() {
        @Override
        public boolean intercept(Chain<String> chain) {
            String pkg = chain.getRequest();
            onGameChecked(pkg);
            return true;
        }
    };

    public abstract void onGameChecked(@NonNull String pkg);

    public void checkGame(@NonNull String pkg) {
        List list = new ArrayList<>();
        GameInfo gameInfo = GameInfoCache.Companion.getGameInfo(context, pkg);
        boolean needAndCanUpdate = gameInfo.needAndCanUpdate(context);
        if (needAndCanUpdate && !gameInfo.duringDownload()) {
            list.add(new UpdateInterceptor(context, fragmentManager));
        }
        list.add(new MobileDataInterceptor(context, fragmentManager));
        list.add(resultCallback);
        // The chain starts at index 0 with the package as the request. For example, a game already
        // downloading skips UpdateInterceptor and gets a two-step chain.
        new RealChain<String>(list, 0, null).proceed(pkg);
    }
}
