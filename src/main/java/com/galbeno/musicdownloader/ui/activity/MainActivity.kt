/*
 * Hosts three tab fragments in a ViewPager linked to a bottom navigation controller, with a title
 * TextView that follows the selected page. On creation it loads an interstitial ad only when the
 * network is up, covering the screen with a LoaderView until the ad loads or fails. It also asks
 * RequestApi for update info that may raise a dialog that cannot be closed. Back presses go
 * through a two-press exit, and onDestroy disposes the update request and destroys the ad.
 */
package com.galbeno.musicdownloader.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.afollestad.materialdialogs.MaterialDialog
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener
import com.galbeno.musicdownloader.R
import com.galbeno.musicdownloader.api.RequestApi
import com.galbeno.musicdownloader.bean.model.UpdateModel
import com.galbeno.musicdownloader.general.ActivityTaskManager
import com.galbeno.musicdownloader.ui.fragment.DownloadFragment
import com.galbeno.musicdownloader.ui.fragment.HomeFragment
import com.galbeno.musicdownloader.ui.fragment.SettingFragment
import com.galbeno.musicdownloader.ui.widget.LoaderView
import com.galbeno.musicdownloader.util.AndroidUtils
import com.galbeno.musicdownloader.util.MLog
import com.galbeno.musicdownloader.util.NetUtils
import com.galbeno.musicdownloader.util.StatusBarUtils
import com.galbeno.musicdownloader.util.ToastManager
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import java.util.ArrayList
import java.util.Timer
import java.util.TimerTask
import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : BaseActivity() {

    // Created in initView and read by getFragments through !!, so the pager adapter must not
    // request pages before initView has set them.
    private var homeFragment: HomeFragment? = null
    private var downloadFragment: DownloadFragment? = null
    private var settingFragment: SettingFragment? = null
    // Counts clicks on the interstitial; from the third click on, onAdClicked calls the listener's
    // own onInterstitialDismissed, which only logs.
    private var adClickCount = 0
    // Shown when the ad load starts and hidden in onAdLoaded or onError.
    private var loaderView: LoaderView? = null
    private var interstitialAd: InterstitialAd? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        loaderView = LoaderView(this)
        // The ad is requested only when a network is available; the update check below runs either
        // way.
        if (NetUtils.isNetworkAvailable(this)) {
            loadFBInterAd()
        }
        requestUpdateDialogInfo()
        initView()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Replacing the stored intent makes later intent reads see the newest launch rather than
        // the one that created the activity.
        this.intent = intent
    }

    // Held so onDestroy can dispose the update request and stop its callback from running after
    // the activity is gone.
    private var disposable: Disposable? = null

    private fun requestUpdateDialogInfo() {
        disposable = RequestApi.getInstance()
            .doRequestUpdateInfo(this, Consumer<UpdateModel> { data ->
                if (null != data && data.dialog_state == 1002) {
                    val packageName = data.package_name
                    // A null package_name fails the !! assertion here, so the dialog's fallback
                    // only ever sees empty or blank names.
                    showChangeApkDialog(packageName!!)
                }
            }, Consumer<Throwable> { })
    }


    private fun showChangeApkDialog(packageName: String) {
        val dialog = MaterialDialog(this)
        // With noAutoDismiss, cancelable(false) and cancelOnTouchOutside(false), neither the
        // button, the back key nor an outside tap closes the dialog.
        dialog.noAutoDismiss()
        dialog.title(R.string.app_name)
        dialog.message(R.string.str_dialog_stop_content)
        dialog.positiveButton(R.string.menu_download)
        // This second call registers the click handler; the call above set the button text.
        dialog.positiveButton(click = {
            val appPackageName: String = if (!packageName.isNullOrBlank()) {
                packageName
            } else {
                "com.newfzdownloader.musicdownloader"
            }
            AndroidUtils.jumpGp(this@MainActivity, appPackageName)

        })
        dialog.cancelable(false)
        dialog.cancelOnTouchOutside(false)
        dialog.show()
    }


    private fun initView() {
        // Every tab uses main_green as its checked color, indexed 0 to 2 in the builder below.
        val colors = intArrayOf(
            ContextCompat.getColor(this, R.color.main_green),
            ContextCompat.getColor(this, R.color.main_green),
            ContextCompat.getColor(this, R.color.main_green)
        )
        StatusBarUtils.setColor(this, R.drawable.main_bg, true)
        activity_main_toolbar.title = ""
        setSupportActionBar(activity_main_toolbar)
        homeFragment = HomeFragment.newInstance()
        downloadFragment = DownloadFragment.newInstance()
        settingFragment = SettingFragment.newInstance()

        // With three pages, a limit of 3 keeps every page attached, since no page is more than two
        // positions from the current one.
        home_view_pager.offscreenPageLimit = 3
        val navigationController = home_tab.material()    //材料设计风格
            .addItem(R.drawable.ic_tab_search, "Search", colors[0])
            .addItem(R.drawable.ic_tab_download, "Download", colors[1])
            .addItem(R.drawable.ic_tab_settings, "Setting", colors[2])
            .setDefaultColor(-1993922776)
            .setMode(1)
            .build()
        // The page count comes from the navigation items (three), which must match the three
        // fragments in getFragments, or getItem indexes past the list.
        home_view_pager.adapter = MyViewPagerAdapter(supportFragmentManager, navigationController.itemCount)
        navigationController.setupWithViewPager(home_view_pager)

        home_view_pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // Positions outside 0..2 leave the title as it is; this listener fires on page
            // changes, not for the page shown at start.
            override fun onPageSelected(position: Int) {
                when (position) {
                    0 -> tv_home_title.text = "Search"
                    1 -> tv_home_title.text = "Download"
                    2 -> tv_home_title.text = "Setting"
                }
            }
        })

    }

    // Builds a new list on each call, but it always holds the same three stored instances, so
    // getItem hands back existing fragments.
    private fun getFragments(): ArrayList<Fragment> {
        val fragmentList = ArrayList<Fragment>()
        fragmentList.add(homeFragment!!)
        fragmentList.add(downloadFragment!!)
        fragmentList.add(settingFragment!!)
        return fragmentList
    }

    inner class MyViewPagerAdapter(fm: FragmentManager?, private val size: Int) : FragmentPagerAdapter(fm!!) {

        /**
         * FragmentPagerAdapter calls this only when it has no fragment attached for the position
         * yet.
         */
        override fun getItem(position: Int): Fragment {
            return getFragments()[position]
        }

        override fun getCount(): Int {
            return size
        }

    }

    private var mIsExit = false

    // This is a double-back exit. The first press shows a toast and arms mIsExit, which a Timer
    // thread clears after 2000 ms before it ends. A second press within that window finishes this
    // activity and every registered one.
    private fun leaveApp() {
        if (!mIsExit) {
            mIsExit = true
            ToastManager.showShort(R.string.str_exit_app)
            val timer = Timer()
            timer.schedule(object : TimerTask() {
                override fun run() {
                    mIsExit = false
                    timer.cancel()
                }
            }, 2000)
        } else {
            finish()
            ActivityTaskManager.getAppManager().appExit()
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Returning true consumes every back key, so the default back handling never runs from
        // here; all other keys go to super.
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            leaveApp()
            true
        } else {
            super.onKeyDown(keyCode, event)
        }
    }


    private fun loadFBInterAd() {
        try {
            loaderView?.show()
            interstitialAd = InterstitialAd(this, "FB_PLACEMENT_ID_PLACEHOLDER")
            if (null != interstitialAd) {
                // Results arrive through this listener: a successful load hides the loader and
                // shows the ad at once, while an error only hides the loader.
                interstitialAd!!.setAdListener(object : InterstitialAdListener {
                    override fun onInterstitialDisplayed(ad: Ad) {
                        MLog.d("onInterstitialDisplayed run")
                    }

                    override fun onInterstitialDismissed(ad: Ad) {
                        MLog.d("onInterstitialDismissed run")
                    }

                    override fun onError(ad: Ad, adError: AdError) {
                        MLog.d("onError run")
                        loaderView?.hide()
                    }

                    override fun onAdLoaded(ad: Ad) {
                        loaderView?.hide()
                        showFBInterAd()
                        MLog.d("onAdLoaded run")
                    }

                    override fun onAdClicked(ad: Ad) {
                        MLog.d("onAdClicked run")
                        adClickCount++
                        if (adClickCount > 2) {
                            onInterstitialDismissed(interstitialAd!!)
                        }
                    }

                    override fun onLoggingImpression(ad: Ad) {
                        MLog.d("onLoggingImpression run")
                    }
                })
            }
            interstitialAd?.loadAd()
        } catch (e: Exception) {
        }

    }

    private fun showFBInterAd() {
        try {
            // Shows only an ad that has loaded and has not been invalidated; otherwise nothing
            // happens.
            if (null != interstitialAd && interstitialAd!!.isAdLoaded) {
                if (interstitialAd!!.isAdInvalidated) {
                    return
                }
                interstitialAd?.show()
            }
        } catch (e: Exception) {
        }
    }

    override fun onDestroy() {
        // Both are released before super.onDestroy, which then makes BaseActivity's
        // ActivityTaskManager call.
        disposable?.dispose()
        interstitialAd?.destroy()
        super.onDestroy()
    }
}
