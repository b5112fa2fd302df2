/*
 * Replaces the camera permission step of the inherited image screen. Depending on checkPermission
 * for CAMERA, it either shows an explanation dialog whose confirm action asks the system for the
 * permission, or opens the camera right away.
 */
package com.galtenor.kxqp.ui.activity

import androidx.core.app.ActivityCompat
import app.permission.PermissionDialogHelper
import com.android.feedback.impl.images.ActivityShowImages
import com.mibelor.na.R

class PickPictureActivity : ActivityShowImages() {

    override fun requestCameraPermission() {
        val alreadyHasPermission = checkPermission(android.Manifest.permission.CAMERA)

        try {
            if (alreadyHasPermission) {
                // Deferred so that the system request starts only when the dialog invokes it,
                // using the inherited permissionRequestCode.
                val reqCameraPermissionRunnable = Runnable {
                    ActivityCompat.requestPermissions(
                        this,
                        arrayOf(android.Manifest.permission.CAMERA),
                        permissionRequestCode
                    )
                }

                val item = PermissionDialogHelper.PermissionItem().apply {
                    this.title = getString(R.string.necessary_permission_to_take_pic)
                    this.content = getString(R.string.camera_permission_content)
                    this.name = getString(R.string.camera_permission)
                    this.permissionKey = android.Manifest.permission.CAMERA
                }

                PermissionDialogHelper.showPermissionDialog(this, reqCameraPermissionRunnable, item)
            } else {
                openCamera()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
