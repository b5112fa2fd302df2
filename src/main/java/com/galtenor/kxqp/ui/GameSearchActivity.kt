/*
 * A search screen that hosts two fragments in the same container. HotSearchFragment is added at
 * start, and GameSearchResultFragment is added on top, with a back-stack entry, on the first
 * search. Both typed searches and hot-word picks go through the do_research button's click, so
 * they share the 800 ms tap filter and the empty-text check before search runs. pageName tracks
 * which page analytics treat as current; search and onBackPressed switch it between "搜索页" and
 * "搜索结果页". A DownloadTipsManager toggles the tips_download view.
 */
package com.galtenor.kxqp.ui

import android.os.Bundle
import android.text.Editable
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.Toast
import app.push.StoragePermissionActivity
import com.galtenor.kxqp.ui.fragment.GameSearchResultFragment
import com.galtenor.kxqp.ui.fragment.HotSearchFragment
import com.mibelor.na.R
import app.download5.DownloadTipsManager
import app.stats3.BiReporter
import app.util.ConnectionChecker
import watcher.TextWatchers
import kotlin.math.abs
import com.qq.e.R.id as ViewIds

/**
 * 搜索页面，包含热词展示以及搜索游戏功能展示
 */
class GameSearchActivity : StoragePermissionActivity(), View.OnClickListener {
    private val TAG = "GameSearchActivity"
    /**
     * Time in milliseconds of the last accepted click. The back and search buttons share it
     * through onClick.
     */
    private var lastClickTime: Long = 0

    private lateinit var hotSearchFragment: HotSearchFragment
    private lateinit var searchResultFragment: GameSearchResultFragment

    private val inputBox: EditText by lazy { findViewById(R.id.search_input_txt) }
    private val btnDoResearch: View by lazy { findViewById(R.id.do_research) }
    private val tipsDownload: View by lazy { findViewById(R.id.tips_download) }

    /**
     * Starts as the search page name. reportPage(null) re-sends whatever value is stored here.
     */
    private var pageName = "搜索页"
    private lateinit var visibilityWatcher: DownloadTipsManager

    /**
     * Called at the start of search, before the network check, so the hot-search fragment receives
     * the term even when the search is then aborted.
     */
    fun setHotWord(word: String) {
        hotSearchFragment.performSearch(word)
    }

    /**
     * 启动搜索
     */
    fun search(txt: String) {
        setHotWord(txt)

        // When offline, only a toast is shown. No report is sent, no fragment is added and
        // pageName is unchanged.
        if (!ConnectionChecker.isNetworkAvailable(this)) {
            Toast.makeText(
                applicationContext,
                resources.getString(R.string.net_unusable),
                Toast.LENGTH_SHORT
            )
                .show()
            return
        }

        // The search is reported when it starts, with is_succeed fixed to "否", before any results
        // are known.
        BiReporter.reportSearch(
            hashMapOf(
                "keyword_search" to txt,
                "search_way" to searchResultFragment.getSearchWay(),
                "is_succeed" to "否",
                "is_research_result" to "否"
            )
        )

        //显示搜索fragment
        if (!searchResultFragment.isAdded) {
            // The result fragment is added only once; later searches reuse it. Its back-stack
            // entry lets a back press pop back to the hot list. An exception from the commit is
            // printed and swallowed, and performSearch is still called.
            try {
                supportFragmentManager
                    .beginTransaction()
                    .add(
                        ViewIds.container,
                        searchResultFragment,
                        "GameSearchResultFragment"
                    )
                    .addToBackStack("GameSearchResultFragment")
                    .commit()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        //搜索游戏
        searchResultFragment.performSearch(txt)
        // Switching pageName to the results page is what lets onBackPressed detect a return to the
        // search page.
        reportPage("搜索结果页")
        BiReporter.setExposeArea("搜索结果页")
        reportNoDownloadPage()
    }

    /**
     * After recreation the fragment manager may already hold the hot fragment under its tag. It is
     * reused and re-placed with replace; otherwise a new one is added. commitAllowingStateLoss
     * does not throw if the state has already been saved.
     */
    fun initFragments() {
        //热搜fragment
        if (supportFragmentManager.findFragmentByTag("HotSearchFragment") != null) {
            hotSearchFragment =
                supportFragmentManager.findFragmentByTag("HotSearchFragment")!! as HotSearchFragment
            supportFragmentManager.beginTransaction()
                .replace(
                    ViewIds.container,
                    hotSearchFragment,
                    "HotSearchFragment"
                )
                .commitAllowingStateLoss()
        } else {
            hotSearchFragment = HotSearchFragment.newInstance()
            supportFragmentManager.beginTransaction().add(
                ViewIds.container,
                hotSearchFragment,
                "HotSearchFragment"
            ).commitAllowingStateLoss()
        }
        //搜索结果fragment
        searchResultFragment =
            if (supportFragmentManager.findFragmentByTag("GameSearchResultFragment") != null) {
                supportFragmentManager.findFragmentByTag("GameSearchResultFragment")!! as GameSearchResultFragment
            } else {
                GameSearchResultFragment.create()
            }
        // The visibility flag is mapped to INVISIBLE rather than GONE, so tips_download keeps its
        // layout space when hidden.
        visibilityWatcher =
            DownloadTipsManager(this@GameSearchActivity) { visible ->
                tipsDownload.visibility = if (visible) {
                    View.VISIBLE
                } else {
                    View.INVISIBLE
                }
            }
    }

    fun initListeners() {

        btnDoResearch.setOnClickListener(this)

        //监听软键盘点击的是不是进行搜索
        inputBox.setOnEditorActionListener { textView, i, keyEvent ->
            if (i == EditorInfo.IME_ACTION_SEARCH) {
                searchResultFragment.setSearchWay("手动搜索")
                btnDoResearch.performClick()
            }
            false
        }

        // Clearing the input while the result fragment is attached pops it through onBackPressed.
        // The isInitialized check guards access to searchResultFragment.
        inputBox.addTextChangedListener(object : TextWatchers.AfterTextChangedWatcher() {
            override fun afterTextChanged(text: Editable?) {
                if (text.isNullOrEmpty() && this@GameSearchActivity::searchResultFragment.isInitialized) { // 搜索内容为空时退出搜索结果页
                    if (searchResultFragment.isAdded) {
                        onBackPressed()
                    }
                }
            }
        })
        //点击热词搜索
        hotSearchFragment.setSearchCallback { content, searchWay ->
            inputBox.setText(content)
            // Puts the cursor at the end and then routes the hot word through the search button
            // click, so it passes the same debounce and empty-text checks.
            inputBox.setSelection(content.length)
            searchResultFragment.setSearchWay(searchWay)
            btnDoResearch.performClick()
        }
    }

    /**
     * A null argument keeps the current pageName and only re-sends it.
     */
    fun reportPage(m: String?) {
        m?.let {
            pageName = it
        }
        BiReporter.setCurrentPage(pageName)
    }

    fun reportNoDownloadPage() {
        BiReporter.reportPageOpen(
            hashMapOf(
                "current_page" to pageName,
                "page_function_name" to "不允许下载"
            )
        )
    }

    override fun onBackPressed() {
        // super pops the result fragment off the back stack, or finishes the activity when none is
        // stacked. The reporting block runs only when leaving the results page, and it refreshes
        // the result adapter.
        super.onBackPressed()
        inputBox.setText("")
        if ("搜索页" != pageName) {
            reportPage("搜索页")
            reportNoDownloadPage()
            searchResultFragment.refreshAdapter()
        }
    }

    override fun onClick(v: View) {
        val currentTime = System.currentTimeMillis()
        // Taps closer than 800 ms are dropped. For example, taps 500 ms apart handle only the
        // first, while taps 900 ms apart handle both.
        if (abs(currentTime - lastClickTime) < 800) {
            return
        }
        lastClickTime = currentTime

        when (v.id) {
            R.id.back_btn -> {
                onBackPressed()
            }
            R.id.do_research -> {
                hideInputkeyBoard(v)
                val txt = inputBox.text.toString()
                // Whitespace-only input is rejected, but search receives the untrimmed text.
                if (txt.trim().isEmpty()) {
                    //弹toast提示
                    Toast.makeText(
                        this,
                        resources.getString(R.string.err_no_search_keyword),
                        Toast.LENGTH_SHORT
                    )
                        .show()
                    return
                }
                search(txt)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_game_search)
        // The back button shares onClick, and therefore its debounce, with the search button.
        findViewById<View>(R.id.back_btn).setOnClickListener(this)
        initFragments()
        initListeners()
        reportNoDownloadPage()
    }

    override fun onResume() {
        super.onResume()
        // Hot-search data is reloaded on every resume. reportPage(null) re-sends the stored page
        // name, so returning while results are shown keeps "搜索结果页".
        hotSearchFragment.loadPresenterData()
        reportPage(null)
    }
}
