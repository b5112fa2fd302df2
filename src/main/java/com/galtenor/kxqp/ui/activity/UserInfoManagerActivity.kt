/*
 * Shows the logged-in user's nickname, phone and registration time from the server, and lets the
 * user save them to a text file in the app cache and open that file in another app. onCreate binds
 * the views and starts requestUserInfo, which posts the user id on an IO thread and fills the
 * views on the main thread. The response also sets userName, phoneName and regesterTime, which the
 * save and open actions read, so those actions depend on the response having arrived.
 */
package com.galtenor.kxqp.ui.activity

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.qualavik.GameUtil
import app.log.Logger
import app.push.StoragePermissionActivity
import app.util.NetworkUtils
import app.util.ServerUrls
import account.dialog.UserManager
import com.mibelor.na.R
import com.galtenor.kxqp.gs.thpool.ThreadPool
import com.galtenor.kxqp.util.ToastUtil
import org.json.JSONException
import org.json.JSONObject
import java.io.File

class UserInfoManagerActivity : StoragePermissionActivity(), View.OnClickListener {
    /**
     * True when the screen is opened with the review title; the download views then stay hidden
     * and the saved-file check after loading is skipped.
     */
    private var isReviewMode = false
    private lateinit var userName: String
    private lateinit var phoneName: String
    private lateinit var regesterTime: String
    private lateinit var downloadInfoView: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_info_manager)
        val applyDownloadView: TextView = findViewById(R.id.tv_apply_download)
        applyDownloadView.setOnClickListener(this)
        downloadInfoView = findViewById(R.id.tv_download_info)
        downloadInfoView.setOnClickListener(this)
        //获取上一个页面传来的头部标题
        val title = intent.getStringExtra("title")
        // A missing title leaves the layout's default heading and keeps the normal mode.
        if (title != null) {
            findViewById<TextView>(com.qq.e.R.id.title).text = title
            //审核这里增加隐藏一半按钮和显示用户信息功能
            if (title == getString(R.string.personal_info_review)) {
                applyDownloadView.visibility = View.GONE
                downloadInfoView.visibility = View.GONE
                isReviewMode = true
            }
        }
        findViewById<ImageView>(R.id.ib_back).setOnClickListener(this)
        val context: Context = this
        requestUserInfo(context)
    }

    private fun requestUserInfo(context: Context) {
        // Loading is shown before the login check, so every exit path below must dismiss it.
        showLoading(getString(R.string.on_loading))
        // When the user is not logged in, a toast is shown and the screen stays open with empty
        // fields, unlike an empty server reply, which closes it.
        if (!UserManager.isLoggedIn(context)) {
            dismissLoading()
            ToastUtil.showToast(context, R.string.not_login)
            return
        }
        val rid = UserManager.getUserId(context)
        val postData = JSONObject()
        try {
            // The request body is one JSON object that holds only rid.
            postData.put("rid", rid)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val strParam = postData.toString()
        println("getUserInfo = $strParam")
        Logger.d("UserInfoManagerActivity","getUserInfo = $strParam")
        val url = ServerUrls.USER_INFO_URL

        // The network call runs on the IO pool; every view update and the loading dismissal go
        // back to the main thread.
        ThreadPool.io {
            val rawResponse = NetworkUtils.postPlain(url, strParam)
            ThreadPool.mainThread {
                dismissLoading()

                // A null or empty reply counts as a server error: a toast is shown, then the
                // screen finishes.
                if (!TextUtils.isEmpty(rawResponse)) {
                    println("onSuccess: rawResponse = $rawResponse")
                    Logger.d("UserInfoManagerActivity","onSuccess: rawResponse = $rawResponse")
                    try {
                        val jState = JSONObject(rawResponse)
                        // A reply without a data object leaves all three fields unset, so a later
                        // save attempt writes nothing.
                        val jsonData = jState.optJSONObject("data")
                        if (jsonData != null) {
                            val name = jsonData.optString("nickname")
                            if (name != null) {
                                val userNameView: TextView = findViewById(R.id.tv_user_name_value)
                                userNameView.text = name
                                userName = name
                            }
                            val phone = jsonData.optString("phone")
                            if (phone != null) {
                                val phoneNameView: TextView = findViewById(R.id.tv_user_phone_value)
                                phoneNameView.text = phone
                                // phoneName must be set before getUserInfoFilePath is called,
                                // because the path is built from it.
                                phoneName = phone
                                if (!isReviewMode) {
                                    //如果文件存在则显示详情文件路径
                                    val downloadFile = File(getUserInfoFilePath(context))
                                    // A file saved on an earlier visit is shown again by its path;
                                    // otherwise the view is hidden.
                                    if (downloadFile.exists()) {
                                        downloadInfoView.visibility = View.VISIBLE
                                        downloadInfoView.text = downloadFile.absolutePath
                                    } else {
                                        downloadInfoView.visibility = View.GONE
                                    }
                                }
                            }
                            val regesterTimeStr = jsonData.optString("regtime")
                            if (regesterTimeStr != null) {
                                val regesterTimeView: TextView = findViewById(R.id.tv_user_register_time_value)
                                regesterTimeView.text = regesterTimeStr
                                regesterTime = regesterTimeStr
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Logger.d("UserInfoManagerActivity","json exception")
                    }
                } else {
                    Logger.d("UserInfoManagerActivity","server return empty")
                    ToastUtil.showToast(context, R.string.server_error)
                    finish()
                }
            }
        }
    }

    /**
     * 获取用户信息的文件保存路径
     */
    private fun getUserInfoFilePath(context: Context): String {
        // The path is built from the cache dir and the phone, so phoneName "123" gives
        // <cacheDir>/Download/123.txt, one file per phone number. phoneName is lateinit, so
        // calling this before the response sets it throws UninitializedPropertyAccessException.
        val path = context.cacheDir.absolutePath + File.separator + "Download" + File.separator + phoneName + ".txt"
        Logger.d("UserInfoManagerActivity", "getUserInfoFileName: $path")
        return path
    }

    /**
     * 保存用户信息到本地
     */
    private fun saveUserInfoToLocal(context: Context) {
        // Needs userName, phoneName and regesterTime to be set by the response first; otherwise
        // nothing is saved.
        if (!::userName.isInitialized || !::phoneName.isInitialized || !::regesterTime.isInitialized) {
            return
        }
        val userInfoBuilder = StringBuilder()
        userInfoBuilder.append("用户名称：").append(userName)
            .append("\n手机号：").append(phoneName)
            .append("\n注册时间：").append(regesterTime)
        val info = userInfoBuilder.toString()
        val downLoadFile = File(getUserInfoFilePath(context))
        // The old file is removed, and missing parent folders are created before writeText, which
        // would throw if the Download folder were absent.
        if (downLoadFile.exists()) {
            downLoadFile.delete()
        }
        if (!downLoadFile.getParentFile().exists()) {
            downLoadFile.getParentFile().mkdirs()
        }
        downLoadFile.writeText(info)
        Logger.d("UserInfoManagerActivity", "writeUserInfoToLocal: " + downLoadFile.readText())
        // download_done is a format string whose placeholder receives the absolute path.
        val msg = String.format(context.getString(R.string.download_done), downLoadFile.absolutePath)
        ToastUtil.showToast(context, msg)
        // Shows the new path, so a tap on it opens the file through the tv_download_info branch of
        // onClick.
        val downloadInfoView: TextView = findViewById(R.id.tv_download_info)
        downloadInfoView.text = downLoadFile.absolutePath
        downloadInfoView.visibility = View.VISIBLE
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.ib_back -> finish()
            R.id.tv_apply_download -> {
                val context = v.context
                saveUserInfoToLocal(context)
            }
            // Opens the saved text file in any app that views text/plain, started as a new task.
            R.id.tv_download_info -> {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.addCategory(Intent.CATEGORY_DEFAULT)
                val context = v.context
                val downLoadFile = File(getUserInfoFilePath(context))
                Logger.d("UserInfoManagerActivity","onClick: file exist = ${downLoadFile.exists()}, ${downLoadFile.absolutePath}")
                var url: Uri
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    url = GameUtil.getFileUri(v.context.applicationContext, downLoadFile)
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                } else {
                    url = Uri.fromFile(downLoadFile)
                }
                intent.setDataAndType(url, "text/plain")
                Logger.d("UserInfoManagerActivity","onClick: url = $url, intent = $intent")
                // If no app can view the file, ActivityNotFoundException is thrown, caught and
                // printed.
                try {
                    this@UserInfoManagerActivity.startActivity(intent)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    companion object {
        @JvmStatic
        fun startActivity(context: Context, title: String) {
            val intent = Intent(context, UserInfoManagerActivity::class.java)
            intent.putExtra("title", title)
            context.startActivity(intent)
        }
    }
}
