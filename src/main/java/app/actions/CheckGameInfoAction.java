package app.actions;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.galtenor.kxqp.SmtServService;
import com.galtenor.kxqp.gs.thpool.ThreadPool;

import app.base.ActionBase;
import app.download2.GameDecorator;
import app.update.CheckGameInfoTask;
import app.repository.GameListQuery;

/**
 * 游戏信息校验
 */
public class CheckGameInfoAction extends ActionBase {

    public Context context;

    /**
     * Starts SmtServService with the prefixed action that handle matches; both sides must build it
     * through GameDecorator.createActionName.
     */
    public static void startCheckGameInfoService(Context context) {
        Intent intent = new Intent(GameDecorator.createActionName(context, ".action.checkGameInfo"));
        intent.setClass(context, SmtServService.class);
        // startService can throw, for example when the app may not start services from the
        // background; the failure is only logged.
        try {
            context.startService(intent);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onCreate(Context context) {
        this.context = context;
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public boolean handle(Intent intent, String action, int resultCode) {
        if (TextUtils.equals(action, GameDecorator.createActionName(context, ".action.checkGameInfo"))) {
            ThreadPool.io(new Runnable() {
                @Override
                public void run() {
                    // Mode 2 selects which games are loaded; the check blocks, so it runs on the
                    // io pool.
                    new CheckGameInfoTask(context).buildRequest(new GameListQuery()
                            .setMode(2).loadGames(context)).runCheck();
                }
            });
            return true;
        } else {
            return false;
        }
    }
}
