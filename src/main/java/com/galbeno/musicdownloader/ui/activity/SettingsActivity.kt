/*
 * Shows the settings layout, colours the status bar and toolbar, and makes the toolbar the action
 * bar with the settings title and a back navigation icon.
 */
package com.galbeno.musicdownloader.ui.activity

import android.os.Bundle
import com.galbeno.musicdownloader.R
import com.galbeno.musicdownloader.util.StatusBarUtils
import kotlinx.android.synthetic.main.activity_setting.*

class SettingsActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)
        supportFragmentManager.findFragmentById(R.id.setting_fragment)
        StatusBarUtils.setColor(this, R.drawable.main_bg, true)
        settings_toolbar.setBackgroundResource(R.drawable.ic_home_bg)
        // The toolbar must become the action bar before supportActionBar is read, or the title
        // call below finds null.
        setSupportActionBar(settings_toolbar)
        val actionBar = supportActionBar
        actionBar?.setTitle(getString(R.string.tab_settings))
        settings_toolbar.setNavigationOnClickListener { onBackPressed() }
    }

}
