/*
 * A blank activity that starts one storage permission request, chosen from the "type" and "pkg"
 * intent extras, and closes once the answer arrives. Type 1 asks for all-files access. Otherwise,
 * a package name requests that package's data directory through AndroidDataUriHelper on Android R
 * and later, or the storage runtime permissions before R; with no package, a document picker
 * opens. Outcomes judged as granted post true on the LiveDataBus channel
 * "EVENT_DATA_PERMISSION_GRANT", while refusals show a toast or post nothing.
 */
package com.galtenor.kxqp.hanzify

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Environment
import android.text.TextUtils
import android.widget.FrameLayout
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.fragment.app.FragmentActivity
import logging.Logger
import app.storage2.AndroidDataUriHelper
import app.storage2.PermissionRequester
import app.qualavik.LiveDataBus

class RequestDataPermissionActivity : FragmentActivity() {

    private var from: String? = ""
    private var permissionType = 1
    private var pkgName: String = ""

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Logger.d("RequestDataPermissionActivity", "RequestDataPermissionActivity/onCreate")
        // An empty FrameLayout is the only content; the activity exists to start the request and
        // receive its result callbacks.
        setContentView(FrameLayout(this))
        from = intent.getStringExtra("from")
        permissionType = intent.getIntExtra("type", 1)
        val pkg = intent.getStringExtra("pkg") ?: ""

        // type 1 asks for all-files access, otherwise access to a package's data directory
        if (permissionType == 1) {
            PermissionRequester.requestManageAllFilesPermission(this@RequestDataPermissionActivity, REQUEST_CODE_APP_DATA_PERMISSION)
        } else if (!TextUtils.isEmpty(pkg)) {
            if (AndroidDataUriHelper.isAndroidROrLater()) {
                AndroidDataUriHelper.requestPackageDataAccess(
                    this@RequestDataPermissionActivity,
                    pkg,
                    REQUEST_CODE_OBB_DATA_PERMISSION
                )
            } else {
                val per = arrayOf(
                    "android.permission.READ_EXTERNAL_STORAGE",
                    "android.permission.WRITE_EXTERNAL_STORAGE"
                )
                try {
                    ActivityCompat.requestPermissions(this, per, REQUEST_CODE_OBB_DATA_PERMISSION)
                } catch (e: Exception) {
                    Logger.e("startActivity Settings/ex:$e")

                }
            }
        } else {
            // The picker also uses the OBB request code, so its result is handled by the same
            // branch of onActivityResult.
            AndroidDataUriHelper.startDocumentPicker(this, REQUEST_CODE_OBB_DATA_PERMISSION)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE_OBB_DATA_PERMISSION) {
            // Covers both the package-data request and the document picker: the returned URI's
            // permission is persisted before the event is posted, and the activity finishes
            // whether or not data came back.
            if (data != null && AndroidDataUriHelper.isAndroidROrLater()) {
                val uri = data.data
                AndroidDataUriHelper.persistUriPermission(this, uri)
                LiveDataBus.get().with<Boolean>("EVENT_DATA_PERMISSION_GRANT").post(true)
            }
            finish()
        } else if (requestCode == REQUEST_CODE_APP_DATA_PERMISSION && AndroidDataUriHelper.isAndroidROrLater()) {
            if (Environment.isExternalStorageManager()) {
                LiveDataBus.get().with<Boolean>("EVENT_DATA_PERMISSION_GRANT").post(true)
            } else {
                Toast.makeText(this, "未授予管理所有文件权限", Toast.LENGTH_SHORT).show()
            }
            finish()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST_CODE_OBB_DATA_PERMISSION) {
            // An empty grantResults array posts nothing and leaves the activity open; otherwise
            // every entry must be granted, so [GRANTED, DENIED] sets grant to false and shows the
            // toast.
            if (grantResults.isNotEmpty()) {
                var grant = true
                for (i in grantResults) {
                    if (i != PackageManager.PERMISSION_GRANTED) {
                        grant = false
                    }
                }
                if (grant) {
                    LiveDataBus.get().with<Boolean>("EVENT_DATA_PERMISSION_GRANT").post(true)
                } else {
                    Toast.makeText(this, "未授予“存储”权限", Toast.LENGTH_SHORT).show()
                }
                finish()
            }
        }
    }

    companion object {
        /**
         * Visible outside the class, unlike the private all-files code 1000; the two codes decide
         * which branch handles a result.
         */
        const val REQUEST_CODE_OBB_DATA_PERMISSION = 1001
        private const val REQUEST_CODE_APP_DATA_PERMISSION = 1000
    }
}
