/*
 * Loads one page of games for a rank, category or search listing on an IO thread and delivers the
 * result to GameListCallback on the main thread.
 */
package accelerate;

import android.content.Context;

import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.ui.data.model.GameInfo;

import app.repository.GameCategoryRepository;
import app.repository.GameRankRepository;
import app.repository.GameSearchRepository;

import java.util.ArrayList;
import java.util.List;

import presenter.AccelerateBasePresenter;

public class GameListLoader implements AccelerateBasePresenter {

    public GameListCallback callback;
    public Context context;

    public GameListLoader(GameListCallback callback, Context context) {
        this.callback = callback;
        this.context = context;
    }

    /**
     * Does nothing; lists load only through loadGameList.
     */
    @Override
    public void reload(int type) {

    }

    /**
     * The meaning of id and keyWord depends on sourceType: ranks use keyWord, id and offset;
     * categories use id, offset and keyWord; search ignores id.
     */
    public void loadGameList(int id, int offset, String keyWord, int sourceType) {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                List<GameInfo> gameInfoList;
                // Source 0 is rank, 1 category, 2 search; any other value delivers an empty list
                // rather than failing.
                switch (sourceType) {
                    case 0:// 排行
                        GameRankRepository rankRepository = new GameRankRepository(context);
                        gameInfoList = rankRepository.fetchRankContent(keyWord, id, offset);
                        break;
                    case 1:// 分类
                        GameCategoryRepository categoryRepository = new GameCategoryRepository(context);
                        gameInfoList = categoryRepository.fetchCategoryContent(context, id,
                                offset, keyWord);
                        break;
                    case 2:// 搜索
                        GameSearchRepository searchRepository = new GameSearchRepository();
                        gameInfoList = searchRepository.searchGames(context, keyWord, offset);
                        break;
                    default:
                        gameInfoList = new ArrayList<>();
                        break;
                }
                final List<GameInfo> list = gameInfoList;
                ThreadPool.mainThread(new Runnable() {
                    @Override
                    public void run() {
                        // The callback field is checked at delivery time, so setting it to null
                        // while loading drops the result.
                        if (callback != null) {
                            callback.onGamesLoaded(list);
                        }
                    }
                });
            }
        });
    }

    public interface GameListCallback {
        void onGamesLoaded(List<GameInfo> gameInfos);
    }
}
