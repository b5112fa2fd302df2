package app.repository;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.galtenor.kxqp.db.GameDatabase;
import com.galtenor.kxqp.db.GameDbInfo;
import com.galtenor.kxqp.ui.data.model.GameInfo;
import com.open.netacc.App;

import app.util.AppInfoUtils;
import app.util.GameInfoUtil;
import app.download.DownloadModuleManager;
import download.DownloadManager2;
import app.download5.GameInfoCache;
import app.download5.GlobalDownloadSupport;

import java.io.File;
import java.util.ArrayList;

/**
 * Loads game lists from the local database, applying mode-specific filters.
 *
 * The caller sets a {@code mode} that controls which games are included in the result:
 * <ul>
 *   <li>1: playable games only</li>
 *   <li>2: playable games and games in down state 4, marked as not installed</li>
 *   <li>3: games whose own or connection download state is valid and that support acceleration</li>
 *   <li>4: games that need an update</li>
 *   <li>5: visible games that are installed</li>
 *   <li>6: games in down state 1, 2 or 8, updatable games, and installable games not yet installed</li>
 *   <li>any other value: all games</li>
 * </ul>
 *
 * Every mode goes through the game rows of the database.
 */
public class GameListQuery {
    public int mode = 1;

    public GameListQuery() {}

    public ArrayList<GameInfo> loadGames(Context context) {
        return queryGames(context);
    }

    /**
     * Rows are added from inside the callback. The list returned holds whatever the callback has
     * added by the time query returns.
     */
    public final ArrayList<GameInfo> queryGames(Context context) {
        ArrayList<GameInfo> result = new ArrayList<>();
        GameDatabase.getInstance(context).query(new GameDbInfo("%", "0", GameDbInfo.TYPE_GAME), new GameDatabase.RowCallback() {
            @Override
            public void exec(String pkgName, String level, String type, String sign) {
                GameInfo info = GameInfoCache.Companion.getGameInfo(context, pkgName);
                PackageInfo pkgInfo = AppInfoUtils.getPackageInfo2(context, info.packageName);
                if (pkgInfo != null) {
                    // The update info is reapplied only when the stored icon path is empty or its
                    // file no longer exists.
                    if (TextUtils.isEmpty(info.icon_native) || !new File(info.icon_native).exists()) {
                        GameInfoUtil.applyUpdateInfo(context, AppInfoUtils.getAppInfo(context, info.packageName));
                    }
                    // This runs only when pkgInfo was found. When pkgInfo is null, canPlay and
                    // needUpdate below still receive the null.
                    info.setInstalled(context, pkgInfo, false);
                }
                boolean isPlayable = info.canPlay(context, pkgInfo);
                boolean hasVisibility = info.visibility == 0;
                boolean included = false;

                // Modes other than 3 only set the flag, and the entry is added once below. Mode 3
                // adds entries itself and leaves the flag false, so nothing is added twice.
                switch (mode) {
                    default:
                        included = true;
                        break;
                    case 5:
                        included = hasVisibility && info.isInstalled();
                        break;
                    case 1:
                        included = isPlayable;
                        break;
                    case 4:
                        included = info.needUpdate(context, pkgInfo);
                        break;
                    case 6:
                        included = (info.getDownState() == 2) || (info.getDownState() == 1) ||
                                (info.getDownState() == 8) || info.needAndCanUpdate(context) ||
                                (info.canInstalled(context) && !info.isInstalled());
                        break;
                    case 2:
                        included = isPlayable || (info.getDownState() == 4);
                        // Entries kept in mode 2 are marked not installed, even when the package
                        // was found above.
                        if (included) {
                            info.setInstalled(context, false);
                        }
                        break;
                    case 3:
                        // Check the game's own down state first
                        if (GameInfoUtil.isValidState(info.getDownState()) &&
                                GlobalDownloadSupport.Companion.shouldBlockSpeed(info)) {
                            // The game's own state takes priority. Connections are checked only
                            // when that check fails.
                            result.add(info);
                        } else {
                            // Check the download states of the package's connections
                            DownloadManager2 downloadManager = DownloadModuleManager.getInstance(context);
                            // The first connection with a valid state is copied into the game's
                            // down state and the loop stops, so a game is added at most once.
                            for (String accelerationKey : App.getConnections(info.packageName)) {
                                int downloadState = downloadManager.getStatus(accelerationKey);
                                if (GameInfoUtil.isValidState(downloadState) &&
                                        GlobalDownloadSupport.Companion.shouldBlockSpeed(info)) {
                                    info.setDownState(downloadState);
                                    result.add(info);
                                    break;
                                }
                            }
                        }
                        break;
                }

                if (included) {
                    result.add(info);
                }
            }
        });
        return result;
    }

    public GameListQuery setMode(int mode) {
        this.mode = mode;
        return this;
    }
}
