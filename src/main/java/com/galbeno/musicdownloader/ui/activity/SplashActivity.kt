/*
 * Shows a splash screen, then after a delay makes sure external storage write access is granted
 * before opening MainActivity and finishing. If access is missing, EasyPermissions asks for it.
 * Its callbacks then continue, finish, or send the user to system settings when never-ask-again
 * was chosen. On return from those settings, onActivityResult checks again.
 */
package com.galbeno.musicdownloader.ui.activity

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import com.galbeno.musicdownloader.R
import com.galbeno.musicdownloader.util.StatusBarUtils
import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions

class SplashActivity : BaseActivity(), EasyPermissions.PermissionCallbacks {
    companion object {

        /**
         * Shared by the request and the annotation, so the library calls checkPermission again
         * once access is granted.
         */
        private const val RC_WRITE_PERMISSION = 123
    }

    private val handler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        StatusBarUtils.transitionStatusBar(this)
        // The check starts 2500 ms after creation.
        handler.postDelayed({ checkPermission() }, 2500)
    }

    override fun onDestroy() {
        // A splash left within the delay does not check the permission any more.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    @AfterPermissionGranted(RC_WRITE_PERMISSION)
    private fun checkPermission() {
        if (!EasyPermissions.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            EasyPermissions.requestPermissions(this, getString(R.string.permission_request), RC_WRITE_PERMISSION, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        } else {
            goToHomeActivity()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Hands the result to EasyPermissions, which calls the callbacks below and the method
        // annotated with this request code.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
        goToHomeActivity()
    }

    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
        if (!EasyPermissions.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // Example: a user who ticked never-ask-again gets the settings dialog; a plain denial
            // closes the splash.
            if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
                showPermissionsSettingDialog()
            } else {
                finish()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // 1003 must match the request code given to AppSettingsDialog; the result code is ignored
        // and the permission itself is tested.
        if (requestCode == 1003) {
            if (EasyPermissions.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                goToHomeActivity()

            } else {

                finish()
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    private fun showPermissionsSettingDialog() {
        AppSettingsDialog.Builder(this)
                .setRequestCode(1003)
                .build()
                .show()
    }

    private fun goToHomeActivity() {
        // onPermissionsGranted and the annotated checkPermission both come here after a grant.
        if (isFinishing) return
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }
}
