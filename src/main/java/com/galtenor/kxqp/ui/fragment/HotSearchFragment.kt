/*
 * Shows the recent-search history as removable text chips and a ranked two-column grid of hot or
 * recommended search terms. onViewCreated stores the root view, creates SearchPresenter2 with this
 * fragment as its view, creates the adapter and binds the click listeners. After that,
 * loadPresenterData asks the presenter for history and results, which it delivers through the
 * SearchPresenterView callbacks. Clicks on chips or ranked items are handed to searchCallback as a
 * keyword plus a fixed source label, and the destroyed flag makes the history callbacks do nothing
 * between onDestroyView and the next onViewCreated.
 */
package com.galtenor.kxqp.ui.fragment

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.spacing.GridSpacing
import app.util.DisplayUtils
import com.galtenor.kxqp.gs.util.SpUtils
import com.galtenor.kxqp.ui.data.model.GameLibraryRankContentItemInfo
import com.galtenor.kxqp.ui.presenter.SearchPresenter2
import com.galtenor.kxqp.ui.widget.FlowLayout
import com.mibelor.na.R
import logging.Logger
import java.util.ArrayList
import java.util.LinkedHashMap

class HotSearchFragment : Fragment(), View.OnClickListener, SearchPresenter2.SearchPresenterView {

    companion object {
        fun newInstance(): HotSearchFragment = HotSearchFragment()
    }

    /**
     * Assigned in onViewCreated, so every view getter below fails if it is read earlier.
     */
    private lateinit var contentView: View
    private lateinit var presenter: SearchPresenter2
    /**
     * Receives the keyword and a fixed source label, one label for hot items and another for
     * history chips. While it is null, those clicks have no effect.
     */
    private var searchCallback: ((String, String) -> Unit)? = null
    /**
     * The time of the last accepted click, used by onClick to drop rapid repeats.
     */
    private var lastClickTime = 0L
    /**
     * Set in onDestroyView and cleared in onViewCreated, so presenter history callbacks that
     * arrive while there is no view are ignored.
     */
    private var destroyed = false

    /**
     * These lookups resolve against contentView, so none may be read before onViewCreated
     * assigns it.
     */
    private val titleRecentResearch get() = contentView.findViewById<View>(R.id.last_search)
    private val btnDelRecentResearch get() = contentView.findViewById<View>(R.id.delete_recent_search)
    private val historySearchHr get() = contentView.findViewById<View>(R.id.hr)
    private val hotResearchTv get() = contentView.findViewById<TextView>(R.id.hot_search)
    private val hotResearchList get() = contentView.findViewById<RecyclerView>(R.id.hot_search_list)
    private val loading get() = contentView.findViewById<View>(R.id.loading_view)
    private val networkError get() = contentView.findViewById<View>(R.id.network_error_text)
    private val flowLayout get() = contentView.findViewById<FlowLayout>(R.id.flow_layout)


    private val viewCache = LinkedHashMap<Int, View>()
    fun clearViewCache() = viewCache.clear()


    /**
     * Removes every chip and hides the whole history block: title, delete button, chip area and
     * divider.
     */
    override fun clearHistoryList() {
        if (destroyed) return
        flowLayout.removeAllViews()
        titleRecentResearch.visibility = View.GONE
        btnDelRecentResearch.visibility = View.GONE
        flowLayout.visibility = View.GONE
        historySearchHr.visibility = View.GONE
    }

    private lateinit var adapter: HotSearchAdapter

    /**
     * Only records the keyword through the presenter and does not call searchCallback.
     */
    fun performSearch(keyword: String) {
        presenter.addSearchHistory(keyword)
    }

    /**
     * Needs onViewCreated to have run, because presenter is lateinit and reading it earlier
     * throws.
     */
    fun loadPresenterData() {
        presenter.loadHistory()
        presenter.startSearch()
    }

    /**
     * Needs adapter and contentView, which is why it runs at the end of onViewCreated.
     */
    fun bindListeners() {
        btnDelRecentResearch.setOnClickListener(this)
        networkError.setOnClickListener(this)
        adapter.setItemClickListener { keyword ->
            searchCallback?.invoke(keyword, "热搜")
        }
    }

    fun setSearchCallback(callBack: ((String, String) -> Unit)) {
        searchCallback = callBack
    }


    /**
     * An empty list shows the error text in place of the grid. That text is clickable and restarts
     * the search through onClick.
     */
    override fun showResults(datas: List<GameLibraryRankContentItemInfo>) {
        Logger.d("HotSearchFragment", "setData = ${datas.size}")
        if (datas.isEmpty()) {
            hotResearchList.visibility = View.INVISIBLE
            networkError.visibility = View.VISIBLE
        } else {
            hotResearchList.visibility = View.VISIBLE
            networkError.visibility = View.INVISIBLE

            // The layout manager and adapter are attached only once, so repeated results only swap
            // the adapter's data.
            if (hotResearchList.layoutManager == null) {
                hotResearchList.layoutManager = GridLayoutManager(context, 2)
            }
            if (hotResearchList.adapter == null) {
                hotResearchList.adapter = adapter
            }
            adapter.updateItems(datas)
        }
    }


    /**
     * Starting a load hides both the list and the error. Ending one only hides the spinner and
     * leaves showResults to choose which of the two to show.
     */
    override fun setLoading(isLoading: Boolean) {
        Logger.d("HotSearchFragment", "showLoading = $isLoading")
        if (isLoading) {
            hotResearchList.visibility = View.INVISIBLE
            networkError.visibility = View.INVISIBLE
        }
        loading.visibility = if (isLoading) View.VISIBLE else View.INVISIBLE
    }

    override fun removeHistory(history: String) {
        if (destroyed) return
        // Scans the chips in order and removes only the first TextView whose text equals the given
        // string, so with duplicates just the first one goes.
        for (position in 0 until flowLayout.childCount) {
            val child = flowLayout.getChildAt(position)
            if (child is TextView && history == child.text) {
                flowLayout.removeViewAt(position)
                break
            }
        }
    }

    /**
     * The new chip is put at index 0, so the newest search appears first. Any new chip also makes
     * the history block visible again.
     */
    override fun addHistoryItem(keyword: String) {
        if (destroyed) return
        val historyTextView = TextView(context).apply {
            text = keyword
            background = ContextCompat.getDrawable(
                requireContext(),
                R.drawable.bg_search_history
            )
            setTextColor(ContextCompat.getColor(requireContext(), R.color.tab_color_unchecked))
            textSize = 14f
            setPadding(
                DisplayUtils.dpToPxInt(12f),
                DisplayUtils.dpToPxInt(6f),
                DisplayUtils.dpToPxInt(12f),
                DisplayUtils.dpToPxInt(6f)
            )
            // This tag is how onClick tells history chips apart from the buttons matched by id.
            tag = "history_click"
            setOnClickListener(this@HotSearchFragment)
        }

        flowLayout.addView(historyTextView, 0)

        titleRecentResearch.visibility = View.VISIBLE
        btnDelRecentResearch.visibility = View.VISIBLE
        flowLayout.visibility = View.VISIBLE
        historySearchHr.visibility = View.VISIBLE
    }


    /**
     * For example, an accepted click at 1000 ms stores 1000. A click at 1400 ms (400 ms apart) is
     * dropped without updating the stored time, and one at 1501 ms is accepted.
     */
    override fun onClick(view: View) {
        // Ignore clicks that follow the previous one within 500 ms
        if (System.currentTimeMillis() - lastClickTime <= 500) return
        lastClickTime = System.currentTimeMillis()

        // Tagged chips are handled first and return early; otherwise dispatch falls through to the
        // view id.
        if (view.tag != null) {
            val tag = view.tag as String
            if (tag == "history_click") {
                searchCallback?.invoke((view as TextView).text.toString(), "最近搜索")
                return
            }
        }

        when (view.id) {
            R.id.delete_recent_search -> {
                presenter.clearSearchHistory()
            }

            R.id.network_error_text -> {
                presenter.startSearch()
            }
        }
    }

    /**
     * Keeps its own copy of the items and reports each item click by name only.
     */
    class HotSearchAdapter(val context: Context) :
        RecyclerView.Adapter<HotSearchAdapter.SearchItemViewHolder>() {

        class SearchItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            fun <T : View> findView(id: Int): T = itemView.findViewById<T>(id)
            /**
             * Captured when the holder is created, before any recoloring, so a recycled holder can
             * get its original rank color back.
             */
            val defaultNumColors = itemView.findViewById<TextView>(R.id.num).textColors
        }

        private var itemClickCallback: ((String) -> Unit)? = null

        private val items = ArrayList<GameLibraryRankContentItemInfo>()

        /**
         * Replaces the whole list and redraws everything, with no per-item diff.
         */
        fun updateItems(list: List<GameLibraryRankContentItemInfo>) {
            this.items.clear()
            this.items.addAll(list)
            notifyDataSetChanged()
        }

        fun getItemName(position: Int): String = items[position].name

        fun setItemClickListener(callBack: ((String) -> Unit)) {
            itemClickCallback = callBack
        }

        override fun getItemCount(): Int = items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SearchItemViewHolder {
            // Inflated with no parent, so the item is attached later by the RecyclerView itself.
            val view = LayoutInflater.from(context).inflate(R.layout.item_hot_search, null, false)
            return SearchItemViewHolder(view)
        }

        override fun onBindViewHolder(holder: SearchItemViewHolder, position: Int) {
            val numView = holder.findView<TextView>(R.id.num)
            val nameView = holder.findView<TextView>(R.id.name)
            // Ranks start at 1. Positions 0 to 2, shown as ranks 1 to 3, get the highlight color,
            // and later positions reset to the default because holders are reused.
            numView.text = (position + 1).toString()
            nameView.text = getItemName(position)
            if (position <= 2) {
                numView.setTextColor(Color.parseColor("#FFBF18"))
            } else {
                numView.setTextColor(holder.defaultNumColors)
            }
            // A new listener is set on every bind, so a reused item view reports the name at its
            // current position.
            holder.itemView.setOnClickListener {
                itemClickCallback?.invoke(getItemName(position))
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Only inflates the layout; all wiring happens in onViewCreated once the view exists.
        return inflater.inflate(R.layout.fragment_hot_search, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Set before the cache is cleared so that late presenter callbacks stop touching views
        // that are gone.
        destroyed = true
        clearViewCache()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Logger.d("HotSearchFragment", "onViewCreated  Bundle=${savedInstanceState != null}")
        // Reset here because the same fragment instance can get a new view after onDestroyView.
        destroyed = false
        contentView = view
        presenter = SearchPresenter2(this)
        adapter = HotSearchAdapter(requireContext())
        // When the preference was never written it counts as true, so the heading then reads
        // recommend_for_you.
        val isCustomization =
            SpUtils.getInstance(requireContext(), "sp_customization")
                .getBoolean("SP_KEY_CUSTOMIZATION_AD", true)
        if (isCustomization) {
            hotResearchTv.text = getString(R.string.recommend_for_you)
        } else {
            hotResearchTv.text = getString(R.string.hot_search)
        }
        // Added once for each created view, because each onViewCreated inflates a new
        // RecyclerView.
        hotResearchList.addItemDecoration(GridSpacing(19.5f, 20f))
        bindListeners()

    }

}
