/*
 * Lists the games recorded in the local game database, filtered by a type chosen on a Builder.
 * build runs a GameDao query for game rows, and for each row's package it takes the GameInfo from
 * GlobalGameInfoManager. When the app exists on the device, its icon is rebuilt from the APK if
 * missing and its installed state is refreshed. The entry is then added only if it passes the
 * check for the selected TYPE_ constant, and the list filled inside the callback is returned once
 * query returns.
 */
package com.galtenor.kxqp.ui.repository;

import android.content.Context;
import android.text.TextUtils;

import com.galtenor.kxqp.db.GameDao;
import com.galtenor.kxqp.db.GameDbInfo;
import com.galtenor.kxqp.download.DownloadManager;
import com.galtenor.kxqp.network.multi.down.DownManager;
import com.galtenor.kxqp.support.GlobalGameInfoManager;
import com.galtenor.kxqp.ui.data.model.GameInfo;
import com.galtenor.kxqp.util.AppInfoUtils;
import com.galtenor.kxqp.util.GameInfoUtil;
import com.open.netacc.App;

import java.io.File;
import java.util.ArrayList;

public class MyGameRepository {
    private static final String TAG = "MyGameRepository";

    /**
     * These values select a case in the switch in getGameInfos; any value outside 0 to 6 falls
     * through to the default branch and keeps every game, like TYPE_ALL.
     */
    public static final int TYPE_ALL = 0;//默认，全部加入
    public static final int TYPE_CAN_PLAY = 1;//可进行加速游戏
    public static final int TYPE_CAN_PLAY_OR_NEEDINSTALL = 2;//可进行游戏或已下载待安装
    public static final int TYPE_NEED_DOWN = 3;//下载中的
    public static final int TYPE_NEED_UPDATE = 4;//需要更新
    public static final int TYPE_HAVE_CHECKED = 5;//可见且已安装
    public static final int TYPE_SHOW_IN_MANAGER = 6;//下载中、可更新或待安装

    public static class Builder {
        /**
         * Without a setType call the builder keeps only games that canPlay reports as playable.
         */
        int type = TYPE_CAN_PLAY;
        public Builder() {
        }

        public Builder setType(int type) {
            this.type = type;
            return this;
        }

        public ArrayList<GameInfo> build(Context context) {
            return getGameInfos(context);
        }

        private ArrayList<GameInfo> getGameInfos(Context context) {
            ArrayList<GameInfo> data = new ArrayList<>();
            GameDao.getInstance(context).query(new GameDbInfo("%", "0", GameDbInfo.TYPE_GAME), new GameDao.Execute() {
                @Override
                protected void exec(String packageName, String filePath, String md5, String from) {
                    DownManager down = DownloadManager.getInstance(context);
                    GameInfo gameInfo = GlobalGameInfoManager.Companion.getGameInfo(context, packageName);
                    // needUpdate is read before the installed refresh below, and only
                    // TYPE_NEED_UPDATE uses it.
                    boolean needUpdate = gameInfo.needUpdate(context);
                    if (AppInfoUtils.isExist(context,gameInfo.packageName)) {
                        // The icon is extracted from the installed APK again when no native icon
                        // path is stored or that file has been deleted.
                        if (TextUtils.isEmpty(gameInfo.icon_native)
                                || !new File(gameInfo.icon_native).exists()) {
                            GameInfoUtil.updateInfoFromApk(context, AppInfoUtils.getApplication(context, gameInfo.packageName));
                        }

                        gameInfo.setInstalled(context, false);
                    }
                    boolean canPlay = gameInfo.canPlay(context);
                    boolean show = gameInfo.visibility == 0;
                    switch (type) {
                        case TYPE_ALL:
                        default:
                            data.add(gameInfo);
                            break;
                        case TYPE_CAN_PLAY:
                            if (canPlay) {
                                data.add(gameInfo);
                            }
                            break;
                        case TYPE_CAN_PLAY_OR_NEEDINSTALL:
                            // Besides playable games, download state 4 is the only state this case
                            // accepts, and those entries get their installed state refreshed once
                            // more before being added.
                            if (canPlay || gameInfo.getDownState() == 4) {
                                gameInfo.setInstalled(context, false);
                                data.add(gameInfo);
                            }
                            break;
                        case TYPE_NEED_DOWN:
                            // A game is kept if its own down state counts as downloading;
                            // otherwise each download id linked to the package is checked, and the
                            // first one in a downloading state is copied into the GameInfo before
                            // the game is added. The break keeps the game from being added more
                            // than once.
                            if (GameInfoUtil.isDownloadState(gameInfo.getDownState())) {
                                data.add(gameInfo);
                            } else {
                                //判断下载中
                                for (String downId : App.getIdSet(gameInfo.packageName)) {
                                    int downState = down.getDownloadState(downId);
                                    if (GameInfoUtil.isDownloadState(downState)) {
                                        gameInfo.setDownState(downState);
                                        data.add(gameInfo);
                                        break;
                                    }
                                }
                            }
                            break;
                        case TYPE_NEED_UPDATE:
                            if (needUpdate) {
                                data.add(gameInfo);
                            }
                            break;
                        case TYPE_HAVE_CHECKED:
                            // Visibility 0 marks a game as shown, and it must also be installed to
                            // be kept.
                            if (show && gameInfo.isInstalled()) {
                                data.add(gameInfo);
                            }
                            break;
                        case TYPE_SHOW_IN_MANAGER:
                            // Any one of these suffices: down state 2, 1 or 8, an update that is
                            // both needed and possible, or an installable game that is not yet
                            // installed.
                            if (gameInfo.getDownState() == 2
                                    || gameInfo.getDownState() == 1
                                    || gameInfo.getDownState() == 8
                                    || gameInfo.needAndCanUpdate(context)
                                    || (gameInfo.canInstalled(context) && !gameInfo.isInstalled())) {
                                data.add(gameInfo);
                            }
                            break;
                    }
                }
            });
            return data;
        }
    }
}
