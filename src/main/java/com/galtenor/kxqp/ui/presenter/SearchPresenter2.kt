/*
 * Presenter for a search screen that fetches hot searches and keeps a de-duplicated search history
 * of at most ten entries in GameDatabase. Repository and database work runs off the main thread,
 * through ThreadPool.io or a coroutine on the base class's IO context, and the view is touched
 * only after switching to the main thread. The on-screen history follows the database by mirroring
 * each removal and addition, so loadHistory should fill the view first.
 */
package com.galtenor.kxqp.ui.presenter

import android.content.Context
import app.repository.GameSearchRepository
import com.galtenor.kxqp.db.GameDatabase
import com.galtenor.kxqp.gs.thpool.ThreadPool
import com.galtenor.kxqp.ui.data.model.GameLibraryRankContentItemInfo
import com.galtenor.kxqp.ui.presenter.base.BasePresenterWithCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SearchPresenter2(view: SearchPresenterView) : BasePresenterWithCoroutine<SearchPresenter2.SearchPresenterView>(view) {
    val searchHistory = GameSearchRepository()


    fun startSearch() {
        // Loading is shown before the background fetch and cleared on the main thread just before
        // the results are shown.
        view.setLoading(true)
        ThreadPool.io {
            val result = searchHistory.fetchHotSearch()
            ThreadPool.mainThread {
                view.setLoading(false)
                view.showResults(result)
            }
        }
    }

    fun loadHistory() {
        ThreadPool.io {
            //获取数据库内内容
            val list = GameDatabase.getInstance(view.getContext()).getHistory()
            ThreadPool.mainThread {
                // Clearing first lets repeated calls replace the list instead of appending
                // duplicates.
                view.clearHistoryList()
                list.forEach {
                    view.addHistoryItem(it)
                }
            }
        }
    }

    fun addSearchHistory(history: String) {
        if (history.isEmpty()) {
            return
        }
        launch {
            // Stays empty unless a database entry was removed, so the view is told to remove
            // something only when needed.
            var remove = ""
            //先存入数据库
            val db = GameDatabase.getInstance(view.getContext())
            val list = db.getHistory()
            // A repeated term is deleted and added again instead of stored twice, so the view
            // moves it rather than duplicating it.
            if (list.contains(history.trim())) {
                db.removeHistory(history.trim())
                remove = history.trim()
            } else {
                //最多存十个
                if (list.size >= 10) {
                    db.removeHistory(list[0])
                    //删除列表头部
                    remove = list[0]
                }
            }
            db.addHistory(history.trim())

            // The database work above ran on the IO dispatcher, so view updates must switch to
            // Main.
            withContext(Dispatchers.Main) {
                if (remove.isNotEmpty()) {
                    view.removeHistory(remove)
                }
                view.addHistoryItem(history.trim())
            }
        }
    }

    /**
     * 删除所有搜索历史
     */
    fun clearSearchHistory() {
        launch {
            GameDatabase.getInstance(view.getContext()).clearHistory()
            withContext(Dispatchers.Main) {
                view.clearHistoryList()
            }
        }
    }

    interface SearchPresenterView : BasePresenterWithCoroutine.PresenterView {
        fun setLoading(isLoading: Boolean)

        fun showResults(results: List<GameLibraryRankContentItemInfo>)

        fun removeHistory(history: String)

        fun addHistoryItem(history: String)

        fun clearHistoryList()

        fun getContext(): Context?

    }
}
