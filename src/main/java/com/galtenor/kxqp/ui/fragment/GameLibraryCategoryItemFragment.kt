package com.galtenor.kxqp.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

/**
 * 游戏库-子分类Fragment
 *@see GameLibraryItemFragment
 */
class GameLibraryCategoryItemFragment : GameLibraryItemFragment() {

    lateinit var categoryID: String

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val onCreateView = super.onCreateView(inflater, container, savedInstanceState)
        // A missing argument becomes "" so the lateinit property is always set before fetchData
        // reads it. An empty ID shows an error toast and removes this fragment through the
        // fragment manager that holds it.
        categoryID = arguments?.getString("key_category_id", "") ?: ""
        if (categoryID.isEmpty()) {
            Toast.makeText(context, "错误", Toast.LENGTH_SHORT).show()
            fragmentManager?.beginTransaction()?.remove(this)?.commit()
        }
        return onCreateView
    }

    /**
     * Returns 2 here and 1 in the rank fragment.
     */
    override fun fromType() = 2

    override fun fetchData() {
        // The trailing 1 separates this category request from the rank fragment's 0. The category
        // ID goes in the slot where the rank fragment passes its rank ID.
        mPresenter.getAppList(mPageOffset, mPageSize, categoryID, 1)
    }

    companion object {
        /**
         * categoryID
         */
        @JvmStatic
        fun newInstance(rank_id: String): GameLibraryCategoryItemFragment {
            val bundle = Bundle()
            bundle.putString("key_category_id", rank_id)
            val fragment = GameLibraryCategoryItemFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}
