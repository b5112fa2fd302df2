/*
 * Runs a check of game info when asked. The static checkGameInfo starts SmtServService with an
 * action built by GameDecorate.getWholeAction. When the service dispatches that action back here,
 * the type-2 game list is loaded from MyGameRepository on the IO pool and handed to CheckGameInfo.
 */
package com.galtenor.kxqp.service.action;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.galtenor.compontent.action.ServiceAction;
import com.galtenor.kxqp.SmtServService;
import com.galtenor.kxqp.action.CheckGameInfo;
import com.galtenor.kxqp.download.handle.GameDecorate;
import com.galtenor.kxqp.thpool.ThreadPool;
import com.galtenor.kxqp.ui.data.model.GameInfo;
import com.galtenor.kxqp.ui.repository.MyGameRepository;

import java.util.ArrayList;

/**
 * <p>功能描述：</p>
 * 检测游戏信息
 */
public class CheckGameAction extends ServiceAction {
    static final String ACT = ".action.checkGameInfo";
    Context mContext;

    /**
     * Sender and receiver both build the action with getWholeAction, so the strings match.
     */
    public static void checkGameInfo(Context context) {
        Intent intent = new Intent(GameDecorate.getWholeAction(context, ACT));
        intent.setClass(context, SmtServService.class);
        context.startService(intent);
    }

    @Override
    public void onCreate(Context context) {
        mContext = context;
    }

    /**
     * Needs mContext from onCreate, both to build the action for the match and inside the worker;
     * returns false for any other action so it can be offered elsewhere.
     */
    @Override
    public boolean onStartCommand(Intent intent, String action, int flags) {
        final boolean doAction;
        if (TextUtils.equals(action, GameDecorate.getWholeAction(mContext, ACT))) {
            doAction = true;
            ThreadPool.io(new Runnable() {
                @Override
                public void run() {
                    ArrayList<GameInfo> builder = new MyGameRepository.Builder().setType(2).build(mContext);
                    new CheckGameInfo(mContext).setPkgInfos(builder).exec();
                }
            });
        } else {
            doAction = false;
        }
        return doAction;
    }

    @Override
    public void onStartCommandInit() {

    }

    @Override
    public void onDestroy() {

    }

}
