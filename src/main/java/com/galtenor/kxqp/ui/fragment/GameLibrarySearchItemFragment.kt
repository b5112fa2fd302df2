/*
 * Runs a keyword search over the game library list. Assigning keyWord calls the private fetchData,
 * which drops the request if the fragment is hidden, within one second of the last accepted
 * request, or while an earlier search is pending, and otherwise asks the presenter for the list.
 * setData clears that pending flag and reports the outcome with keyWord and searchWay.
 */
package com.galtenor.kxqp.ui.fragment

import android.os.Bundle
import android.view.View
import android.widget.Toast
import com.mibelor.na.R
import com.galtenor.kxqp.statistics.BiAction
import com.galtenor.kxqp.ui.data.model.GameInfo
import com.galtenor.kxqp.util.ToastUtil
import java.util.HashMap

class GameLibrarySearchItemFragment : GameLibraryItemFragment() {
    var keyWord: String = ""
        set(value) {
            if (value.isEmpty()) {
                ToastUtil.showToast(context, R.string.err_no_search_keyword)
                return
            }
            val temp = field
            field = value
            // temp.isEmpty() is true only for the first keyword, so the list is kept then; going
            // from "abc" to "xyz" passes false and resets offset, list and adapter.
            fetchData(temp.isEmpty())
        }
    var lastRequestTime: Long = 0L
    private var isResearch = false
    var searchWay: String = ""

    override fun onLoadMore() {
        // Load-more ends at once, so only the first page is fetched.
        mRecyclerView.setNoMore(true)
    }

    override fun fetchData() {
        isResearch = true
        if (keyWord.isEmpty()) {
            Toast.makeText(context, resources.getString(R.string.err_no_search_keyword), Toast.LENGTH_SHORT).show()
        }
        mPresenter.getAppList(mPageOffset, 0, keyWord, 2)
    }

    private fun fetchData(wordChange: Boolean) {
        if (!isVisible) {
            mRecyclerView?.refreshComplete(0)
            return
        }
        // With the last accepted request at 10,000 ms and now at 10,800 ms, 800 ≤ 1000 rejects it;
        // a passing check stamps the time even if isResearch then blocks the fetch.
        if (!checkRequestFrequency() || isResearch) {
            mRecyclerView?.refreshComplete(0)
            ToastUtil.showToast(context, resources.getString(R.string.on_researching))
        } else {
            if (!wordChange) {
                mPageOffset = 0
                appInfoList.clear()
                dataAdapter.clear()
                loadingView.visibility = View.VISIBLE
            }
            fetchData()
        }
    }

    override fun initData(arguments: Bundle?) {
        super.initData(arguments)
        arguments?.let {
            lastRequestTime = it.getLong("lastRequestTime", 0L)
            // Goes through the setter, so a restored keyword starts a fetch and an empty one shows
            // the error toast.
            keyWord = it.getString("keyWord", "")
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putLong("lastRequestTime", lastRequestTime)
        outState.putString("keyWord", keyWord)
    }

    private fun checkRequestFrequency(): Boolean {
        val now = System.currentTimeMillis()
        if (now - lastRequestTime <= 1000) {
            return false
        }
        lastRequestTime = now
        return true
    }

    override fun setData(data: List<GameInfo>?) {
        // Cleared first so each result set replaces the list instead of adding to it.
        appInfoList.clear()
        super.setData(data)
        isResearch = false
        var isSuccess = "是"
        var isResearchResult = "是"
        // A null list counts as a failed search; an empty list counts as a success with no
        // results.
        if (data == null) {
            isSuccess = "否"
            isResearchResult = "否"
        } else if (data.isEmpty()) {
            isResearchResult = "否"
        }
        BiAction.reportSearch(HashMap<String, String>().apply {
            this["keyword_search"] = keyWord
            this["search_way"] = searchWay
            this["is_succeed"] = isSuccess
            this["is_research_result"] = isResearchResult
        })
        exposeFragment()
    }

    companion object {
        @JvmStatic
        fun newInstance(): GameLibrarySearchItemFragment {
            return GameLibrarySearchItemFragment()
        }
    }
    override fun fromType(): Int = 3
}
