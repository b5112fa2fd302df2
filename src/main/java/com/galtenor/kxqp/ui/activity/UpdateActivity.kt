/*
 * Hosts an update prompt for an UpdateInfo passed in the intent and closes itself when the prompt
 * is dismissed. onCreate accepts the info only if it has a download link or is flagged as a market
 * update; otherwise the activity finishes at once. When the user accepts, a market update is tried
 * first with a plain download as the fallback, while a direct update needs both md5 and link.
 */
package com.galtenor.kxqp.ui.activity

import android.os.Bundle
import android.text.TextUtils
import app.push.StoragePermissionActivity
import app.util.MarketUpdateHelper
import app.util.UpdateDialogManager
import app.repository.UpdateRepository
import com.galtenor.kxqp.ui.data.model.UpdateInfo

class UpdateActivity : StoragePermissionActivity() {

    private fun startUpdate(info: UpdateInfo) {
        UpdateDialogManager.getInstance().apply {
            setDismissListener { finish() }
            show(context, info)
            setUpdateListener { updateInfo ->
                updateInfo?.let {
                    if (it.marketUpdate) {
                        val marketUpdateInfo = it.toMarketUpdateInfo()
                        val marketUpdateSuccess = MarketUpdateHelper.tryUpdate(this@UpdateActivity, marketUpdateInfo)
                        if (!marketUpdateSuccess) {
                            UpdateRepository.downloadUpdate(context, it)
                        }
                    } else {
                        if (TextUtils.isEmpty(it.md5) || TextUtils.isEmpty(it.link)) {
                            return@setUpdateListener
                        }
                        UpdateRepository.downloadUpdate(context, it)
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val info = intent.getParcelableExtra<UpdateInfo>(EXTRA_UPDATE_INFO)
        // Example: an empty link with marketUpdate false finishes immediately, while an empty link
        // with marketUpdate true still shows the prompt.
        if (info != null && (!info.link.isNullOrEmpty() || info.marketUpdate)) {
            startUpdate(info)
        } else {
            finish()
        }
    }

    companion object {
        private const val EXTRA_UPDATE_INFO = "extra_update_info"
    }
}
