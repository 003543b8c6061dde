/*
 * Shows the privacy policy page bundled in the app assets in a WebView, under a toolbar whose up
 * arrow goes back.
 */
package com.galbeno.musicdownloader.ui.activity

import android.os.Bundle

import com.galbeno.musicdownloader.R
import com.galbeno.musicdownloader.util.StatusBarUtils

import kotlinx.android.synthetic.main.activity_privacy.*

class PrivacyActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_privacy)
        setToolBar()
        initView()
    }

    private fun setToolBar() {
        // Sets the status bar color through StatusBarUtils to match the toolbar background.
        StatusBarUtils.setColor(this, R.drawable.main_bg, true)

        privacy_toolbar.setBackgroundResource(R.drawable.ic_home_bg)
        setSupportActionBar(privacy_toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = this.getString(R.string.privacy_policy)

        privacy_toolbar.setNavigationOnClickListener { onBackPressed() }
    }

    private fun initView() {
        // The page is loaded from the app's asset folder, not from the network.
        privacy_webview.loadUrl("file:////android_asset/privacy.html")
    }
}
