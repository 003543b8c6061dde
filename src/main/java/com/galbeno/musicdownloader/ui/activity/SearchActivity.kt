/*
 * Runs searches from a text field and shows the results in three fragments on a swipeable pager
 * with tabs. onCreate reads the keyword and origin extras, puts the keyword in the field, builds
 * or reuses the fragments, then wires up searching. A search starts at once when the origin extra
 * is "search_start", or later from the keyboard action. Each search checks the network and a
 * non-empty trimmed keyword, shows the tabs and pager, then clears and refreshes every fragment.
 * getKeyword and getInput expose the field to other code.
 */
package com.galbeno.musicdownloader.ui.activity

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.flyco.tablayout.listener.OnTabSelectListener
import com.galbeno.musicdownloader.R
import com.galbeno.musicdownloader.ui.fragment.SearchFreeMp3Fragment
import com.galbeno.musicdownloader.ui.fragment.SearchJdFragment
import com.galbeno.musicdownloader.ui.fragment.SearchSiFragment
import com.galbeno.musicdownloader.util.KeyBoardUtils
import com.galbeno.musicdownloader.util.NetUtils
import com.galbeno.musicdownloader.util.StatusBarUtils
import com.galbeno.musicdownloader.util.ToastManager
import kotlinx.android.synthetic.main.activity_search.*

class SearchActivity : BaseActivity() {
    private var titles: Array<String>? = null

    // Set by initFragmentInfo to either the instance the fragment manager restored or a new one;
    // nullable, so getFragments and the search steps skip any that is missing.
    private var freeMp3Fragment: SearchFreeMp3Fragment? = null
    private var jdFragment: SearchJdFragment? = null
    private var siFragment: SearchSiFragment? = null

    // Filled from the intent extras before the layout is set; a missing extra makes the field
    // null, replacing the empty default.
    private var keyWord: String? = ""
    private var sourceFrom: String? = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Extras must be read before initView, which copies keyWord into the field that the first
        // search in initData reads.
        getIntentData()
        setContentView(R.layout.activity_search)
        initView()
    }

    override fun onResume() {
        super.onResume()
        // Focus returns to the field each time the screen resumes.
        search_input.requestFocus()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Only replaces what intent returns; getIntentData runs in onCreate alone, so keyWord,
        // sourceFrom and the field are not updated here.
        setIntent(intent)
    }

    private fun getIntentData() {
        this.keyWord = intent?.getStringExtra("search_key_word")
        this.sourceFrom = intent?.getStringExtra("source_from")
    }

    private fun initView() {
        search_input.setText(keyWord)
        StatusBarUtils.setStatusColor(this, false, false, R.color.main_start_color)
        search_toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.main_start_color))
        setSupportActionBar(search_toolbar)
        val actionBar = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)
        search_toolbar.setNavigationOnClickListener {
            onBackPressed()
        }
        initFragmentInfo()
        initData()
    }

    private fun initFragmentInfo() {
        // After a recreation the pager shows the fragments that the manager restored, so those are kept.
        val restored = supportFragmentManager.fragments
        freeMp3Fragment = restored.filterIsInstance<SearchFreeMp3Fragment>().firstOrNull() ?: SearchFreeMp3Fragment.newInstance()
        jdFragment = restored.filterIsInstance<SearchJdFragment>().firstOrNull() ?: SearchJdFragment.newInstance()
        siFragment = restored.filterIsInstance<SearchSiFragment>().firstOrNull() ?: SearchSiFragment.newInstance()
        // Must be set before the adapter is attached below, because getPageTitle dereferences
        // titles with !!.
        titles = arrayOf(getString(R.string.search_tab_one), getString(R.string.search_tab_two), getString(R.string.search_tab_three))

        // With three pages, a limit of three keeps every fragment alive while tabs switch.
        search_vp.offscreenPageLimit = 3
        search_vp.adapter = MyPagerAdapter(supportFragmentManager)
        // The tab layout builds its tabs from the adapter's titles, so it gets the pager only
        // after the adapter is set; the listener below moves the pager when a tab is tapped.
        search_tab_layout.setViewPager(search_vp)
        search_tab_layout.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                search_vp.currentItem = position
            }

            override fun onTabReselect(position: Int) {}

        })
        search_vp.currentItem = 0
    }

    // Count and items come from a fresh getFragments list on each call, so a null fragment field
    // shrinks the pager; FragmentPagerAdapter calls getItem only for positions where the manager
    // holds no fragment.
    private inner class MyPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

        override fun getCount(): Int {
            return getFragments().size
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return titles!![position]
        }

        override fun getItem(position: Int): Fragment {
            return getFragments()[position]
        }
    }

    // Page order is freeMp3Fragment, siFragment, jdFragment, not the field order; titles are indexed by
    // this same position. Only non-null fragments are added, so the count can be below three.
    private fun getFragments(): ArrayList<Fragment> {
        val fragments = ArrayList<Fragment>()
        if (freeMp3Fragment != null) {
            fragments.add(freeMp3Fragment!!)
        }

        if (siFragment != null) {
            fragments.add(siFragment!!)
        }

        if (jdFragment != null) {
            fragments.add(jdFragment!!)
        }
        return fragments
    }

    private fun initData() {
        // Only a launch whose source_from extra is "search_start" searches at once; any other or
        // missing value waits for the keyboard action.
        if (sourceFrom == "search_start") {
            if (NetUtils.isNetworkAvailable(this)) {
                // Example: a search_key_word extra of "  rock " becomes "rock" through getKeyword
                // and searches; "   " trims to empty and only the tip is shown.
                if (TextUtils.isEmpty(getKeyword())) {
                    ToastManager.showShort(getString(R.string.search_not_empty_tip))
                } else {
                    // Tabs and pager become visible only on a search that passes both checks.
                    showTab()
                    jdFragment?.clearData()
                    jdFragment?.refreshSearch()
                    siFragment?.clearData()
                    siFragment?.refreshSearch()
                    freeMp3Fragment?.clearData()
                    freeMp3Fragment?.refreshSearch()
                }
            } else {
                ToastManager.showShort(getString(R.string.str_no_network))
            }
        }

        // The search, done and send actions all run the same checks and refresh as the launch
        // search above.
        search_input.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_SEND) {
                if (NetUtils.isNetworkAvailable(this)) {
                    if (TextUtils.isEmpty(getKeyword())) {
                        ToastManager.showShort(getString(R.string.search_not_empty_tip))
                    } else {
                        showTab()
                        jdFragment?.clearData()
                        jdFragment?.refreshSearch()
                        siFragment?.clearData()
                        siFragment?.refreshSearch()
                        freeMp3Fragment?.clearData()
                        freeMp3Fragment?.refreshSearch()
                    }
                } else {
                    ToastManager.showShort(getString(R.string.str_no_network))
                }
            }
            // Returning false leaves the action unconsumed, so the editor's default handling still
            // runs.
            false
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
            }

            else -> {
            }
        }
        return super.onOptionsItemSelected(item)
    }

    private fun showTab() {
        search_tab_layout.visibility = View.VISIBLE
        search_vp.visibility = View.VISIBLE
    }

    fun getKeyword(): String {
        // Trimmed, so a field holding only spaces counts as empty in the search checks.
        return search_input.text.toString().trim()
    }

    fun getInput(): EditText {
        return search_input
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // The keyboard is hidden after super.onBackPressed, which normally finishes the activity.
        KeyBoardUtils.hideSystemInputMethod(this, search_input)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Back is sent to onBackPressed and consumed, so the keyboard-hiding step also runs for
        // the hardware key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
}
