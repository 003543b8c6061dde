/*
 * Registers each screen with ActivityTaskManager on creation and passes it to finishActivity on
 * destruction; in between, onCreate styles the status bar by API level and then calls the two init
 * hooks, which are empty.
 */
package com.galbeno.musicdownloader.ui.activity

import android.os.Build
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.galbeno.musicdownloader.R
import com.galbeno.musicdownloader.general.ActivityTaskManager
import com.galbeno.musicdownloader.util.StatusBarUtils

open class BaseActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityTaskManager.getAppManager().addActivity(this)
        // API 23 and up get a white status bar through setStatusColor; older versions get
        // main_green through setColor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StatusBarUtils.setStatusColor(this, false, true, R.color.white)
        } else {
            StatusBarUtils.setColor(this, R.color.main_green, false)
        }
        initViews()
        initDatas()
    }


    fun initViews() {}


    override fun onDestroy() {
        super.onDestroy()
        ActivityTaskManager.getAppManager().finishActivity(this)
    }

    fun initDatas() {

    }
}
