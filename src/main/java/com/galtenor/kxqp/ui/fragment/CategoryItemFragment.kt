/*
 * Shows a game list for a single category whose id travels in the fragment arguments. newInstance
 * stores the id under "key_category_id", onCreateView reads it into categoryId2, and requestData
 * passes it to the inherited presenter together with the inherited paging values, so the arguments
 * must be set before the view is created.
 */
package com.galtenor.kxqp.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import logging.Logger
import java.util.LinkedHashMap

class CategoryItemFragment : GameLibraryItemFragment() {

    companion object {
        /**
         * The parameter is named rankId, but it is stored under the category key that onCreateView
         * reads back.
         */
        fun newInstance(rankId: String): CategoryItemFragment {
            val args = Bundle()
            args.putString("key_category_id", rankId)
            val fragment = CategoryItemFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun requestData() {
        // The last argument is always 1, and categoryId2 is read in onCreateView, so a call made
        // before then would send an empty id.
        presenter.loadGameList(pageIndex, pageSize, categoryId2, 1)
    }

    /**
     * Holds an empty string until onCreateView fills it from the arguments, and it stays empty
     * when the key is missing.
     */
    var categoryId2 = ""


    override fun getAdapterType(): Int {
        return 2
    }

    private val viewCache = LinkedHashMap<Int, View>()
    fun clearViewCache() = viewCache.clear()


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        // A missing or empty id shows a toast and removes this fragment through the fragment
        // manager that holds it; the view is still returned because commit() applies the removal
        // later.
        categoryId2 = arguments?.getString("key_category_id", "") ?: ""
        if (categoryId2.isEmpty()) {
            Toast.makeText(context, "错误", Toast.LENGTH_SHORT).show()
            fragmentManager?.beginTransaction()?.remove(this)?.commit()
        }
        return view
    }

    override fun onDestroy() {
        // Logs the id so that each destroyed instance can be told apart by its category.
        super.onDestroy()
        Logger.d("CategoryItemFragment", "onDestroy categoryID : $categoryId2")
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Empties the per-view cache so that no View survives past the view that owned it.
        clearViewCache()
    }
}
