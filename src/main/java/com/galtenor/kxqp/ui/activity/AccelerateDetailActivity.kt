/*
 * Shows the acceleration-duration detail list for a game package, with a header line giving the
 * validity end time. onCreate sets the layout and calls initView, which wraps the duration adapter
 * in a header wrapper and attaches the header. It then calls fetchDetail, which loads the list on
 * an IO thread and posts the result to showDetail on the main thread. Any failure goes to
 * showLoadError, which shows a toast and closes the screen. Click and page-open events are
 * reported under a fixed page type.
 */
package com.galtenor.kxqp.ui.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import app.push.StoragePermissionActivity
import app.stats3.BiReporter
import app.util.FeedbackUtil

import com.mibelor.na.R
import com.galtenor.kxqp.gs.thpool.ThreadPool
import com.galtenor.kxqp.network.Api
import com.galtenor.kxqp.ui.adapter.AccDurationDetailAdapter
import com.galtenor.kxqp.ui.data.model.AccDetailListBean
import com.galtenor.kxqp.util.ToastUtil
import com.github.jdsjlzx.recyclerview.LRecyclerView

import recycler.HeaderAdapterWrapper

import java.text.SimpleDateFormat
import java.util.Date

class AccelerateDetailActivity : StoragePermissionActivity() {

    companion object {
        private const val pkgKey = "pkg"
    }

    private val recyclerView by lazy { findViewById<LRecyclerView>(R.id.rv_acc_detail) }
    private val emptyView by lazy { findViewById<View>(R.id.empty_tv) }
    /**
     * Read from the "pkg" extra, the same key AccelerateDurationActivity writes; a missing extra
     * gives an empty string, which is still sent in the page-open event.
     */
    private val pkgName by lazy { intent.getStringExtra(pkgKey) ?: "" }

    private val durationAdapter by lazy {
        AccDurationDetailAdapter(this)
    }
    /**
     * Assigned only in initView, so nothing may touch it before onCreate has run initView.
     */
    private lateinit var recyclerAdapter: HeaderAdapterWrapper

    private lateinit var headerView: View

    private fun onFeedbackClick(v: View) {
        FeedbackUtil.showFeedback(this, 1)
        reportClick("游戏加速明细页_点击反馈按钮", "进入反馈页面")
    }

    private fun onBackClick(v: View) {
        finish()
    }

    /**
     * The call runs synchronously on the IO pool. A failed response, a null body or null data all
     * leave bean null. return@io skips the error toast only when data was posted to showDetail.
     */
    private fun fetchDetail() {
        ThreadPool.io {
            try {
                val bean = Api.getAppService().getAccDetailList().execute()
                    .takeIf { it.isSuccessful }
                    ?.body()?.data()
                if (bean != null) {
                    ThreadPool.mainThread {
                        showDetail(bean)
                    }
                    return@io
                }
            } catch (ignored: Exception) {
            }
            // 请求失败、无数据或异常时提示错误并关闭页面
            ThreadPool.mainThread {
                showLoadError()
            }
        }
    }

    @SuppressLint("SimpleDateFormat")
    private fun showDetail(bean: AccDetailListBean) {
        // speed_end_time is multiplied by 1000 as seconds to milliseconds, e.g. 1 becomes 1000;
        // the Long literal keeps the product in Long arithmetic. A value of 0 or less gives an
        // empty header text rather than a date.
        val timeMS = bean.speed_end_time * 1000L
        val timeStr = if (timeMS > 0) {
            "有效期至：" + SimpleDateFormat("yyyy-MM-dd HH:mm").format(Date(timeMS))
        } else ""
        headerView.findViewById<TextView>(R.id.tv_valid_duration).text = timeStr

        val detailList = bean.speed_time_task
        // With a null or empty list only the empty view is shown; the adapter is not given new
        // data.
        if (detailList.isNullOrEmpty()) {
            emptyView.visibility = View.VISIBLE
        } else {
            emptyView.visibility = View.GONE
            durationAdapter.setData(detailList)
        }
    }

    private fun showLoadError() {
        ToastUtil.showToast(this@AccelerateDetailActivity, R.string.server_error)
        finish()
    }

    private fun reportClick(buttonName: String, buttonFunction: String) {
        val buttonParams = HashMap<String, String>()
        buttonParams["page_type"] = "游戏加速明细页"
        buttonParams["button_name"] = buttonName
        buttonParams["button_function"] = buttonFunction
        BiReporter.reportClickEvent(buttonParams)
    }

    private fun initView() {
        // The root container is passed only so the header gets layout params; attachToRoot is
        // false because the wrapper adds the view as a list header.
        headerView = LayoutInflater.from(this).inflate(
            R.layout.activity_accelerate_detail_header,
            findViewById<ViewGroup>(R.id.root_container),
            false
        )
        recyclerAdapter = HeaderAdapterWrapper(durationAdapter)
        // Pull-to-refresh is off because the list is fetched only once, from onCreate.
        recyclerView.setPullRefreshEnabled(false)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = recyclerAdapter
        recyclerAdapter.addHeaderView(headerView)
        findViewById<TextView>(R.id.tv_acc_feedback).setOnClickListener {
            onFeedbackClick(it)
        }
        findViewById<View>(R.id.iv_back).setOnClickListener {
            onBackClick(it)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_accelerate_detail)
        initView()
        // Must follow initView, because showDetail writes into headerView and the adapter that
        // initView sets up.
        fetchDetail()
        val openParams = HashMap<String, String>().apply {
            put("current_page", "游戏加速明细页")
            put("game_packagename", pkgName)
        }
        BiReporter.reportPageOpen(openParams)
    }

    override fun onResume() {
        super.onResume()
        BiReporter.setCurrentPage("游戏加速明细页")
    }
}
