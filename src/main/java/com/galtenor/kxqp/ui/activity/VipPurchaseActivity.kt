/*
 * Hosts a VipFragment in fl_content under a status-text toolbar and passes the optional game
 * package name and coupon extras to it as arguments. It reports a page open once per onCreate and
 * marks the current page on each resume. Activity results are forwarded to the fragment, so
 * initView must create or restore it during onCreate.
 */
package com.galtenor.kxqp.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import app.push.StoragePermissionActivity
import app.stats3.BiReporter
import status.AccStatusText
import com.galtenor.kxqp.ui.data.model.Coupon
import com.galtenor.kxqp.ui.fragment.VipFragment
import com.mibelor.na.R

class VipPurchaseActivity : StoragePermissionActivity() {

    private lateinit var vipFragment: VipFragment

    private fun reportPageView(){
        val pageInfoMap  = HashMap<String,String>().apply {
            put("current_page","线路升级页")
            put("page_function_name","不允许下载")
        }
        BiReporter.reportPageOpen(pageInfoMap)
    }

    private fun initView(){
        val toolbarBackView = findViewById<View>(R.id.back)
        toolbarBackView.setOnClickListener { onBackPressed() }
        //设置toolbar标题
        val toolbarTitleView = findViewById<TextView>(com.qq.e.R.id.title)
        toolbarTitleView.text = AccStatusText.getStatusText(this)
        // After recreation, the fragment manager restores the fragment under this tag, so reusing
        // it avoids adding a second copy to the container.
        val fragment = supportFragmentManager.findFragmentByTag("VipFragment")
        vipFragment = if(fragment != null) {
            supportFragmentManager.findFragmentByTag("VipFragment") as VipFragment
        } else {
            VipFragment.newInstance().apply {
                // commit is asynchronous, so the new fragment is attached later, and the arguments
                // set below are already in place when it is created.
                supportFragmentManager.beginTransaction().add(R.id.fl_content, this, "VipFragment").commit()
            }
        }

        val packageName = intent?.getStringExtra("game_packagename")
        val coupon = intent?.getParcelableExtra<Coupon>("coupon")
        // A bundle is attached only when at least one extra is present; an empty package name
        // counts as absent.
        if (!packageName.isNullOrEmpty() || coupon != null) {
            val bundle = Bundle()
            if (!packageName.isNullOrEmpty()) {
                bundle.putString("game_packagename", packageName)
            }
            if (coupon != null) {
                bundle.putParcelable("coupon", coupon)
            }
            vipFragment.arguments = bundle
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_vip_purchase)
        initView()
        reportPageView()
    }

    override fun onResume() {
        super.onResume()
        BiReporter.setCurrentPage("线路升级页")
    }

    /** The coupon chosen on the coupons screen goes to the goods view. */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        vipFragment.onActivityResult(requestCode, resultCode, data)
    }
}
