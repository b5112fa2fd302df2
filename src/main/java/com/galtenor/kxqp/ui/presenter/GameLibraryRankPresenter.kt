/*
 * Builds a rank repository from the view's context when the presenter is created. It fetches rank
 * titles on a coroutine and delivers them to the view on the main thread.
 */
package com.galtenor.kxqp.ui.presenter

import android.content.Context
import app.repository.GameRankRepository
import com.galtenor.kxqp.ui.data.model.GameLibraryRankTitle
import com.galtenor.kxqp.ui.presenter.base.BasePresenterWithCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class GameLibraryRankPresenter(view: RankView) : BasePresenterWithCoroutine<GameLibraryRankPresenter.RankView>(view){
    /**
     * Created during construction, so view.context must already be usable when the presenter is
     * built.
     */
    private val rankModel = GameRankRepository(view.context)
    private var page = 1
    private val pageSize = 20

    fun getRankModel(): GameRankRepository {
        return rankModel
    }

    /**
     * The fetch runs in the coroutine, and showRanks is called only after switching to the main
     * thread.
     */
    fun loadRanks() {
        launch {
            val ranks: List<GameLibraryRankTitle> = getRankModel().fetchRanks()
            withContext(Dispatchers.Main) {
                view.showRanks(ranks)
            }
        }
    }

    interface RankView : BasePresenterWithCoroutine.PresenterView {
        fun showRanks(list: List<GameLibraryRankTitle>)
        val context: Context
    }
}
