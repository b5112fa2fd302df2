/*
 * Shows the game list for one ranking, reusing the list behavior of GameLibraryItemFragment and
 * supplying only the rank id for each page request. newInstance stores the id in the arguments,
 * and onCreateView reads it back once the parent has built the view.
 */
package com.galtenor.kxqp.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import app.log.Logger

class GameLibraryRankItemFragment : GameLibraryItemFragment() {
    private val logTag = "GameLibraryRankItemFragment"

    private lateinit var rankId: String

    fun getRankId() = rankId

     fun setRankId(value :String){
         rankId = value
     }

    companion object {
        @JvmStatic
        fun newInstance(rankId: String): GameLibraryRankItemFragment {
            val args = Bundle().apply {
                putString("key_rank_id", rankId)
            }
            return GameLibraryRankItemFragment().apply {
                fetchOnStart = true
                arguments = args
            }
        }
    }

    override fun requestData() {
        Logger.d(logTag, "fetchData rankID=$rankId, page=$pageIndex")
        presenter.loadGameList(pageIndex, pageSize, rankId, 0)
    }


    override fun getAdapterType(): Int = 1

    override fun isSearchMode() = true

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        rankId = arguments?.getString("key_rank_id", "") ?: ""
        // With no rank id, the fragment shows an error toast and removes itself through the
        // activity's fragment manager, but still returns the inflated view.
        if (rankId.isEmpty()) {
            Toast.makeText(context, "错误", Toast.LENGTH_SHORT).show()
            activity?.supportFragmentManager?.beginTransaction()
                ?.remove(this@GameLibraryRankItemFragment)?.commit()
        }
        return view
    }


}
