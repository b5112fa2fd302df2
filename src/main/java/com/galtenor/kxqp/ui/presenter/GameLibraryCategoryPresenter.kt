/*
 * Fetches the game categories on a coroutine and shows them on the main thread, with the first
 * position selected. The repository is created together with the presenter.
 */
package com.galtenor.kxqp.ui.presenter

import android.content.Context
import app.repository.GameCategoryRepository
import com.galtenor.kxqp.ui.data.model.CategoryInfo
import com.galtenor.kxqp.ui.presenter.base.BasePresenterWithCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class GameLibraryCategoryPresenter(view: CategoryView) : BasePresenterWithCoroutine<GameLibraryCategoryPresenter.CategoryView>(view){
    /**
     * view.getContext() must be non-null when this is built, or construction throws.
     */
    private val categoryModel: GameCategoryRepository = GameCategoryRepository(view.getContext()!!)

    interface CategoryView : BasePresenterWithCoroutine.PresenterView {
        fun showCategories(list: List<CategoryInfo>, selectPosition: Int)
        fun getContext(): Context?
    }

    /**
     * Fetches through categoryModel inside the coroutine, then switches to the main thread to call
     * showCategories with selectPosition 0.
     */
    fun loadCategories(context: Context) {
        launch {
            val categories = categoryModel.fetchCategories()
            withContext(Dispatchers.Main) {
                view.showCategories(categories, 0)
            }
        }
    }
}
