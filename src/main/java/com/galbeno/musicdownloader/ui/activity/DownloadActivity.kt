/*
 * Shows the download fragment under a toolbar titled from tab_dd; its own status bar call runs
 * after BaseActivity's API-dependent one, and the toolbar's navigation icon routes to
 * onBackPressed.
 */
package com.galbeno.musicdownloader.ui.activity

import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import com.galbeno.musicdownloader.R
import com.galbeno.musicdownloader.util.StatusBarUtils

class DownloadActivity : BaseActivity(){

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_download)
        supportFragmentManager.findFragmentById(R.id.download_fragment)
        StatusBarUtils.setColor(this, R.drawable.main_bg, true)
        setSupportActionBar(findViewById<Toolbar>(R.id.download_toolbar))
        supportActionBar?.title = getString(R.string.tab_dd)
        // The nullable apply skips the background and click handler if the layout has no such
        // toolbar.
        findViewById<Toolbar>(R.id.download_toolbar)?.apply {
            setBackgroundResource(R.drawable.ic_home_bg)
            setNavigationOnClickListener {
                onBackPressed()
            }
        }

    }
}
