package app.update;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import com.galtenor.kxqp.ui.data.model.GameInfo;

import java.util.ArrayList;
import java.util.List;

import app.download5.GameInfoCache;
import interceptor.ChainInterceptor;
import interceptor.CheckInterceptor;
import interceptor.InterceptorChain;
import interceptor.UpdateInterceptor;

public abstract class GameUpdateChecker {
    public final Context context;
    public FragmentManager fragmentManager;

    public GameUpdateChecker(Context context, FragmentManager fm) {
        this.context = context;
        this.fragmentManager = fm;
    }

    public ChainInterceptor<String> resultCallback = new ChainInterceptor<String>() {
        @Override
        public boolean intercept(Chain<String> chain) {
            String pkg = chain.getData();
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
        list.add(new CheckInterceptor(context, fragmentManager));
        list.add(resultCallback);
        new InterceptorChain<String>(list, 0, null).accept(pkg);
    }
}
