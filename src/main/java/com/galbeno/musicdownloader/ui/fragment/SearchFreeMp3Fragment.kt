/*
 * BaseFragment calls initData when this tab becomes visible; initData reads the keyword from the
 * host activity and starts the request. The success callback fills the adapter or shows the empty
 * view, and the error callback shows the no-network view when the list is empty. Tapping a row
 * stores the list and opens a CommonMenuDialog, whose download and play entries check the network
 * before acting. The host drives the tab through refreshSearch and clearData, and onDestroy
 * disposes the request and closes the menu.
 */
package com.galbeno.musicdownloader.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galbeno.musicdownloader.R
import com.galbeno.musicdownloader.api.RequestApi
import com.galbeno.musicdownloader.bean.response.FreeMp3Resp
import com.galbeno.musicdownloader.general.DataHolder
import com.galbeno.musicdownloader.ui.activity.PlayerActivity
import com.galbeno.musicdownloader.ui.activity.SearchActivity
import com.galbeno.musicdownloader.ui.adapter.SiMp3SongResultAdapter
import com.galbeno.musicdownloader.ui.dialog.CommonMenuDialog
import com.galbeno.musicdownloader.ui.widget.EmptyDefaultView
import com.galbeno.musicdownloader.util.ClickUtils
import com.galbeno.musicdownloader.util.DataUtils
import com.galbeno.musicdownloader.util.DownloadUtil
import com.galbeno.musicdownloader.util.KeyBoardUtils
import com.galbeno.musicdownloader.util.NetUtils
import com.galbeno.musicdownloader.util.SwitchUtils
import com.galbeno.musicdownloader.util.ToastManager
import com.lzx.sdkLibrary.provider.SongInfo
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

/**
 * First search tab: songs from the free-mp3 server for the keyword held by the hosting
 * SearchActivity, each with download and play actions.
 */
class SearchFreeMp3Fragment : BaseFragment() {

    private var search_list: RecyclerView? = null
    private var progress_bar: ProgressBar? = null
    private var adapter: SiMp3SongResultAdapter? = null
    /**
     * Holds the current request. It is disposed before each new search and in onDestroy.
     */
    private var disposable: Disposable? = null
    private var mEmptyDefaultView: EmptyDefaultView? = null
    /**
     * Only the most recent menu is kept. The entry listeners and onDestroy close it through
     * cancelMenuDialog.
     */
    private var menuDialog: CommonMenuDialog? = null

    companion object {

        fun newInstance(): SearchFreeMp3Fragment {
            return SearchFreeMp3Fragment()
        }

    }

    override fun initViews(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated with attachToRoot false, so the view has no parent and BaseFragment adds it to
        // the page's container.
        val view: View = inflater.inflate(R.layout.si_fragment, container, false)
        progress_bar = view.findViewById(R.id.progress_bar)
        search_list = view.findViewById(R.id.si_search_list_view)
        search_list?.let {
            it.layoutManager = LinearLayoutManager(activity)
            it.setHasFixedSize(true)
            it.overScrollMode = View.OVER_SCROLL_NEVER
        }
        initMusicAdapter()
        return view
    }

    private fun initMusicAdapter() {
        // Starts with no rows; rows arrive from setNewData in the search callback.
        val songAdapter = SiMp3SongResultAdapter(null)
        adapter = songAdapter
        // This is null when the fragment has no activity here. Every later use goes through ?., so
        // the empty and no-network states are then never shown.
        mEmptyDefaultView = activity?.let { EmptyDefaultView(it) }
        search_list?.adapter = songAdapter
        songAdapter.setOnItemClickListener { _, _, position ->
            val songs = songAdapter.data
            // A copy of the whole list is stored, so a later clearData leaves the player's list.
            DataHolder.getInstance().setListData("song_info_list", ArrayList(songs))
            // position indexes the list that was just copied, so the menu is for the tapped song.
            showItemsDialog(songs[position])
        }
    }

    override fun initData() {
        // Without a SearchActivity host the keyword is null, and startMp3SongsSearch returns
        // before any request.
        startMp3SongsSearch((activity as? SearchActivity)?.getKeyword())
    }

    private fun startAudioPlayerActivity(musicSongInfo: SongInfo) {
        val intent = Intent(activity, PlayerActivity::class.java)
        // The player gets the song's id under the EXTRA_INDEX key, not its position, with
        // source_from naming this tab.
        intent.putExtra("EXTRA_INDEX", musicSongInfo.songId)
        intent.putExtra("source_from", "free_mp3_page")
        startActivity(intent)
    }

    private fun showItemsDialog(musicSongInfo: SongInfo) {
        // Each tap builds a new dialog with the licence entry hidden; the reference to any earlier
        // one is replaced.
        menuDialog = CommonMenuDialog.Builder(requireContext())
            .setTitle(musicSongInfo.songName)
            .setCancelable(true)
            .setCanceledOnTouchOutside(true)
            .hideCC(true)
            .setDownloadListener(View.OnClickListener {
                // When doRealClick returns false, the tap does nothing at all, not even closing
                // the menu.
                if (ClickUtils.doRealClick()) {
                    if (!NetUtils.isNetworkAvailable(requireContext())) {
                        ToastManager.showShort(getString(R.string.str_no_network))
                        cancelMenuDialog()
                        return@OnClickListener
                    }
                    // A blank download url gives the failure toast instead of a download. Either
                    // way the menu closes below.
                    if (musicSongInfo.downloadUrl.isNotBlank()) {
                        // The DownloadUtil instance is created and not kept.
                        DownloadUtil(activity, musicSongInfo)
                    } else {
                        ToastManager.showShort(getString(R.string.download_fail))
                    }
                    cancelMenuDialog()
                }
            })
            .setPlayListener(View.OnClickListener {
                if (ClickUtils.doRealClick()) {
                    if (!NetUtils.isNetworkAvailable(requireContext())) {
                        ToastManager.showShort(getString(R.string.str_no_network))
                        cancelMenuDialog()
                        return@OnClickListener
                    }
                    // Playback needs either the network-play switch on or a Wi-Fi connection.
                    if (!SwitchUtils.isNetWorkPlay() && !NetUtils.isWifiConnected(requireContext())) {
                        ToastManager.showShort(getString(R.string.str_play_only_wifi))
                        cancelMenuDialog()
                        return@OnClickListener
                    }
                    // Play checks songUrl, not the downloadUrl that the download entry checks.
                    if (musicSongInfo.songUrl.isNotBlank()) {
                        startAudioPlayerActivity(musicSongInfo)
                    } else {
                        ToastManager.showShort(getString(R.string.not_play))
                    }
                    cancelMenuDialog()
                }
            })
            .show()
    }

    /**
     * Does nothing when no menu was built yet or it is already closed.
     */
    private fun cancelMenuDialog() {
        menuDialog?.let {
            if (it.isShowing) {
                it.dismiss()
            }
        }
    }

    private fun startMp3SongsSearch(keyWord: String?) {
        // A blank keyword, or a fragment no longer in a SearchActivity, sends no request.
        if (keyWord.isNullOrBlank()) return
        val searchActivity = activity as? SearchActivity ?: return

        searchActivity.getInput().clearFocus()
        KeyBoardUtils.hideSystemInputMethod(searchActivity, searchActivity.getInput())

        // The list stays hidden behind the progress bar until either callback runs; both callbacks
        // undo this.
        progress_bar?.visibility = View.VISIBLE
        search_list?.visibility = View.GONE

        // Disposing first drops the callbacks of an earlier search still in flight, so its results
        // cannot overwrite this search's results.
        disposable?.dispose()
        disposable = RequestApi.getInstance().doRequestFreeMp3Songs(searchActivity, keyWord,
            Consumer<FreeMp3Resp> { resp ->
                progress_bar?.visibility = View.GONE
                search_list?.visibility = View.VISIBLE
                // A missing response or items list passes null to dealMp3Data through the safe
                // calls.
                val songs = DataUtils.dealMp3Data(resp?.response?.items)
                if (songs.isNullOrEmpty()) {
                    // The old rows are cleared before the empty view is shown.
                    adapter?.setNewData(null)
                    mEmptyDefaultView?.showEmpty()
                    // The same EmptyDefaultView serves both states: showEmpty or showNoNetwork
                    // switches its content before it is set as the adapter's empty view.
                    mEmptyDefaultView?.let { adapter?.setEmptyView(it) }
                } else {
                    adapter?.setNewData(songs)
                }
            },
            Consumer<Throwable> {
                progress_bar?.visibility = View.GONE
                search_list?.visibility = View.VISIBLE
                // Every failure is shown as the no-network state; rows already listed are kept.
                if ((adapter?.data?.size ?: 0) == 0) {
                    mEmptyDefaultView?.showNoNetwork()
                    mEmptyDefaultView?.let { adapter?.setEmptyView(it) }
                }
            })
    }

    /**
     * Searches now when visible; otherwise loads on the next time the page becomes visible.
     */
    fun refreshSearch() {
        // isFragmentVisible comes from BaseFragment's visibility check, so a hidden tab defers the
        // search instead of running it unseen.
        if (isFragmentVisible) {
            initData()
        } else {
            // BaseFragment reads this flag on the next change to visible and clears it when it
            // calls initData.
            isForceLoad = true
        }
    }

    fun clearData() {
        adapter?.let {
            // Empties the adapter's own list in place and redraws; no empty view is set here.
            it.data.clear()
            it.notifyDataSetChanged()
        }
    }

    override fun onDestroy() {
        // Stops a pending request's callbacks from touching views after the fragment is gone.
        disposable?.dispose()
        // An open menu is closed as well.
        cancelMenuDialog()
        super.onDestroy()
    }
}
