/*
 * Handles a tap on a game by running an interceptor chain before the subclass's action.
 * showActions builds a fresh chain on each call: an update step only when the game needs and can
 * take an update and is not already downloading, then a mobile-data step, then pickListener, which
 * calls onAction. RealChain starts at index 0 with the package name as the request, so onAction
 * runs only if the chain reaches its last element.
 */
package com.galtenor.kxqp.action;

import android.content.Context;

import androidx.fragment.app.FragmentManager;

import com.galtenor.kxqp.support.GameInfoCache;
import com.galtenor.kxqp.ui.data.model.GameInfo;
import com.galtenor.kxqp.ui.interceptor.Interceptor2;
import com.galtenor.kxqp.ui.interceptor.MobileDataInterceptor;
import com.galtenor.kxqp.ui.interceptor.RealChain;
import com.galtenor.kxqp.ui.interceptor.UpdateInterceptor;

import java.util.ArrayList;
import java.util.List;

/**
 * 游戏点击事件处理
 * 1.检查更新
 * 2.移动网络提醒
 * 3.根据业务逻辑处理信息
 */
public abstract class GameActionLauncher {
    private final Context context;
    FragmentManager fragmentManager;

    public GameActionLauncher(Context context, FragmentManager fragmentManager) {
        this.context = context;
        this.fragmentManager = fragmentManager;
    }

    public void showActions(String packageName) {
        List<Interceptor2<String>> interceptors = new ArrayList<>();
        GameInfo info = GameInfoCache.Companion.getGameInfo(context, packageName);
        if (info.needAndCanUpdate(context) && !info.duringDownload()) {
            interceptors.add(new UpdateInterceptor(context, fragmentManager));
        }

        interceptors.add(new MobileDataInterceptor(context, fragmentManager));
        interceptors.add(pickListener);
        new RealChain<>(interceptors, 0, null).proceed(packageName);
    }

    /**
     * Last link: it calls onAction and returns true without calling proceed, so nothing follows it
     * in the chain.
     */
    public Interceptor2<String> pickListener = new Interceptor2<String>() {
        @Override
        public boolean intercept(Interceptor2.Chain<String> chain) {
            String packageName = chain.getRequest();
            onAction(packageName);
            return true;
        }
    };


    public abstract void onAction(String packageName);
}
