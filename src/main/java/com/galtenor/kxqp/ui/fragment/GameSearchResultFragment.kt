/*
 * Runs keyword searches over the game list inherited from GameLibraryItemFragment, allowing one
 * request at a time and at most one per second. performSearch stores the keyword and calls search.
 * search checks visibility and the throttle, resets the list for a new keyword, and calls
 * requestData. The presenter's answer arrives in onGamesLoaded, which replaces the list and
 * reports the search. onSaveInstanceState saves the keyword and last request time, and fetchData
 * reads them back.
 */
package com.galtenor.kxqp.ui.fragment

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.Toast
import app.stats3.BiReporter
import com.mibelor.na.R
import com.galtenor.kxqp.ui.data.model.GameInfo
import com.galtenor.kxqp.util.ToastUtil
import java.util.HashMap

class GameSearchResultFragment : GameLibraryItemFragment() {

    /**
     * Time in milliseconds of the last accepted search, checked against the one-second gap in
     * isRequestAllowed.
     */
    private var lastRequestTime = 0L

    private var isRequesting = false

    private var keyWord = ""
    fun getKeyWord() = keyWord

    private var searchWay = ""
    fun getSearchWay() = searchWay

    companion object {
        fun create(): GameSearchResultFragment {
            return GameSearchResultFragment()
        }
    }

    override fun requestData() {
        isRequesting = true
        if (keyWord.isEmpty()) {
            Toast.makeText(
                context,
                resources.getString(R.string.err_no_search_keyword),
                Toast.LENGTH_SHORT
            ).show()
        }
        // The request is sent even when the keyword is empty; the toast only warns.
        presenter.loadGameList(pageIndex,0,keyWord, 2)
    }


    override fun getAdapterType(): Int = 3

    override fun fetchData(bundle: Bundle?) {
        super.fetchData(bundle)
        if (bundle != null) {
            lastRequestTime = bundle.getLong("lastRequestTime", 0L)
            val keyWord: String = bundle.getString("keyWord", "")
            performSearch(keyWord)
        }
    }

    override fun onGamesLoaded(data: List<GameInfo>?) {
        // Clearing before the parent runs leaves only this response in the list. The report marks
        // a null result as failed with no results, an empty list as succeeded with no results, and
        // anything else as succeeded with results.
        gameInfos.clear()
        super.onGamesLoaded(data)
        isRequesting = false
        var isSucceed = "是"
        var isResearchResult = "是"
        if (data == null) {
            isResearchResult = "否"
            isSucceed = "否"
        } else if (data.isEmpty()) {
            isResearchResult = "否"
        }
        val report: HashMap<String, String> =
            HashMap()
        report["keyword_search"] = keyWord
        report["search_way"] = searchWay
        report["is_succeed"] = isSucceed
        report["is_research_result"] = isResearchResult
        BiReporter.reportSearch(report)

        reloadData()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.ranking_list_fragment_root).setBackgroundColor(Color.WHITE)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putLong("lastRequestTime", lastRequestTime)
        outState.putString("keyWord", keyWord)
    }

    /**
     * 执行搜索
     */
    fun performSearch(value: String) {
        if (value.isEmpty()) {
            ToastUtil.showToast(context,R.string.err_no_search_keyword)
        } else {
            // The first keyword passes isLoadMore as true, so nothing is reset. A later keyword
            // passes false, which sets pageIndex to 0 and clears the old results.
            val isFirstSearch = keyWord.isEmpty()
            keyWord = value
            search(isLoadMore = isFirstSearch)
        }
    }

    /**
     * 搜索条件是否考了指定的间隔时间
     */
    fun isRequestAllowed() =
        if ((System.currentTimeMillis() - lastRequestTime) > 1000) {
            // Only an accepted request moves the timestamp. With the last one at 10000 ms, a call
            // at 10800 returns false and leaves it; a call at 11001 returns true and stores 11001.
            lastRequestTime = System.currentTimeMillis()
            true
        } else {
            false
        }

    /**
     * 搜索关键词
     */
    fun search(isLoadMore: Boolean) {
        // 页面不可见时直接返回
        if (!isVisible) {
            // refreshComplete(0) ends any running refresh on the list even though no search is
            // made.
            recyclerView?.refreshComplete(0)
            return
        }
        // isRequestAllowed runs first, so it stamps the time even when a request is still in
        // flight and the search is refused.
        if (isRequestAllowed() && !isRequesting) {
            if (!isLoadMore) {
                pageIndex = 0
                gameInfos.clear()
                dataAdapter.clearData()

                loadingView.visibility = View.VISIBLE
            }
            requestData()
        } else {
            recyclerView?.refreshComplete(0)
            ToastUtil.showToast(context, resources.getString(R.string.on_researching))
        }
    }

    override fun onLoadMore() {
        // Load more is switched off instead of asking for another page.
        recyclerView.setNoMore(true)
    }

    fun setSearchWay(it: String) {
        this.searchWay = it
    }


}
