/*
 * Shows the list of locally downloaded games, which a DownloadManagerPresenter fills through the
 * DownloadView callbacks showLoading and showGameList. onCreate builds the views and listeners
 * first. onResume and pull-to-refresh both ask the presenter to reload, so the list is rebuilt
 * each time the screen returns. Tapping a row opens GameDetailsActivity with that row's package
 * name and button status. On pause, each listed game's package name is merged into one of two
 * string sets in the "sp_download_tips" preferences: one for games to install and one for games to
 * update.
 */
package com.galtenor.kxqp.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import app.push.StoragePermissionActivity
import com.mibelor.na.R
import com.galtenor.kxqp.gs.util.SpUtils
import com.galtenor.kxqp.ui.adapter.DataAdapter2
import com.galtenor.kxqp.ui.data.model.GameInfo
import com.galtenor.kxqp.ui.presenter.DownloadManagerPresenter
import com.github.jdsjlzx.recyclerview.LRecyclerView
import recycler.HeaderAdapterWrapper
import app.stats3.BiReporter
import app.util.AppInfoUtils
import com.qq.e.R.id as ViewIds

class DownloadManagerActivity : StoragePermissionActivity(),
    DownloadManagerPresenter.DownloadView {

    /**
     * The list view is looked up with an id from com.qq.e.R, imported as ViewIds, not from the
     * app's own R, so the layout must contain a view with that id.
     */
    private val recyclerView by lazy { this.findViewById<LRecyclerView>(ViewIds.list_item) }
    private val btnBack by lazy { this.findViewById<View>(R.id.iv_back) }
    private val noData by lazy { this.findViewById<View>(R.id.tv_no_data) }
    private val loading by lazy { this.findViewById<View>(R.id.loading_view) }

    /**
     * These lateinit fields are set in initView, and initListeners and onPause use them, so
     * initView must run before either of them, as it does in onCreate.
     */
    lateinit var lAdapter: HeaderAdapterWrapper
    lateinit var adapter: DataAdapter2
    lateinit var mPresenter: DownloadManagerPresenter

    fun initListeners() {
        btnBack.setOnClickListener { finish() }
        // position is used as an index into adapter.data, so the clicked row must match the data
        // list order.
        lAdapter.setOnItemClickListener { v, position ->
            val intent = Intent(this, GameDetailsActivity::class.java)
            intent.putExtra(
                GameDetailsActivity.pkgKey,
                adapter.data[position].packageName
            )
            intent.putExtra(
                GameDetailsActivity.btnStatusKey,
                adapter.data[position].buttonStatus
            )
            startActivity(intent)
        }
        recyclerView.setOnRefreshListener {
            // The installed-package lookup runs before the reload is requested, so the presenter's
            // reload follows it.
            AppInfoUtils.getInstalledPackages(packageManager, context, true)
            mPresenter.loadLocalDownloadData()
        }
    }

    override fun showGameList(datas: List<GameInfo>) {
        // refreshComplete is called before anything else, so the pull-to-refresh indicator stops
        // even when the result is empty.
        recyclerView.refreshComplete(datas.size)
        // The adapter is cleared before branching, so an empty result leaves no stale rows behind
        // the no-data view.
        adapter.clearData()
        if (datas.isEmpty()) {
            noData.visibility = View.VISIBLE
            recyclerView.visibility = View.INVISIBLE
        } else {
            recyclerView.visibility = View.VISIBLE
            noData.visibility = View.INVISIBLE
            adapter.addData(datas)
        }
    }

    override fun showLoading(isShow: Boolean) {
        // Showing the loader hides both the list and the empty view. Hiding it only hides the
        // loader and leaves those two views as they are until showGameList sets them.
        loading.visibility = if (isShow) {
            recyclerView.visibility = View.INVISIBLE
            noData.visibility = View.INVISIBLE
            View.VISIBLE
        } else {
            View.INVISIBLE
        }
    }

    /**
     * The activity itself is the Context handed to the presenter through DownloadView.
     */
    override val context: Context
        get() = this

    fun initView() {
        recyclerView.setLayoutManager(LinearLayoutManager(this))
        adapter = DataAdapter2(
            this,
            this,
            supportFragmentManager,
            4,
            false
        )
        lAdapter = HeaderAdapterWrapper(adapter)
        recyclerView.setAdapter(lAdapter)
        // The presenter is created last, after the adapter exists, because its callbacks write
        // into that adapter.
        mPresenter = DownloadManagerPresenter(this);

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_down_load_manager)
        initView()
        initListeners()
        BiReporter.reportPageOpen(
            hashMapOf(
                "current_page" to "下载管理页",
                "page_function_name" to "允许直接下载"
            )
        )
    }

    override fun onPause() {
        super.onPause()
        // Both sets start from what earlier pauses stored, so new names are merged in. Because
        // they are sets, a package name that is already present is not duplicated.
        var needUpdate =
            SpUtils.getInstance(this, "sp_download_tips")
                .getSet(
                    "sp_key_download_tips_update",
                    mutableSetOf()
                ) // 需要更新的游戏列表
        var needInstall =
            SpUtils.getInstance(this, "sp_download_tips")
                .getSet(
                    "sp_key_download_tips_install",
                    mutableSetOf()
                ) // 需要安装的游戏列表
        // Each game goes into exactly one set. If it can be installed and is not installed, it
        // goes to install. Otherwise, if it needs and can get an update, it goes to install when
        // the update can be installed, else to update. Any other game goes to update. For example,
        // an installed game with no pending update reaches the last branch and lands in the update
        // set.
        adapter.data.forEach {
            if (it.canInstalled(this) && !it.isInstalled) {
                needInstall.add(it.packageName)
            } else if (it.needAndCanUpdate(this)) {
                if (it.isUpdateCanInstalled(this)) {
                    needInstall.add(it.packageName)
                } else {
                    needUpdate.add(it.packageName)
                }

            } else {
                needUpdate.add(it.packageName)
            }
        }
        // A set is written back only when it is non-empty. If both are empty, the stored
        // preferences are left untouched.
        if (needUpdate.isNotEmpty()) {
            SpUtils.getInstance(this, "sp_download_tips")
                .putSet("sp_key_download_tips_update", needUpdate)
        }
        if (needInstall.isNotEmpty()) {
            SpUtils.getInstance(this, "sp_download_tips")
                .putSet("sp_key_download_tips_install", needInstall)
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloads on every resume, which includes the first start right after onCreate.
        mPresenter.loadLocalDownloadData()
        BiReporter.setCurrentPage("下载管理页")
    }
}
