/*
 * Searches songs for a keyword taken from the host SearchActivity and shows the results in a
 * RecyclerView. initViews builds the list and adapter, and initData reads the keyword and starts
 * the request. The request's success and error consumers hide the progress bar, then either fill
 * the adapter or switch the shared empty view to an empty or no-network state. Tapping a row
 * stores the whole result list in DataHolder under "song_info_list" and opens a menu dialog whose
 * link, download and play actions each check the network first and then dismiss the dialog. The
 * host must be a SearchActivity, since the activity is cast to that type.
 */
package com.galbeno.musicdownloader.ui.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.galbeno.musicdownloader.R
import com.galbeno.musicdownloader.api.RequestApi
import com.galbeno.musicdownloader.general.Cons
import com.galbeno.musicdownloader.general.DataHolder
import com.galbeno.musicdownloader.ui.activity.PlayerActivity
import com.galbeno.musicdownloader.ui.activity.SearchActivity
import com.galbeno.musicdownloader.ui.adapter.SiMp3SongResultAdapter
import com.galbeno.musicdownloader.ui.dialog.CommonMenuDialog
import com.galbeno.musicdownloader.ui.widget.EmptyDefaultView
import com.galbeno.musicdownloader.util.ActivityUtils
import com.galbeno.musicdownloader.util.ClickUtils
import com.galbeno.musicdownloader.util.DownloadUtil
import com.galbeno.musicdownloader.util.KeyBoardUtils
import com.galbeno.musicdownloader.util.NetUtils
import com.galbeno.musicdownloader.util.SwitchUtils
import com.galbeno.musicdownloader.util.ToastManager
import com.lzx.sdkLibrary.provider.SongInfo
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import java.net.URLEncoder

class SearchSiFragment: BaseFragment() {

    private var si_search_list: RecyclerView? = null
    private var progress_bar: ProgressBar? = null
    /**
     * Created by initAdapter with no initial data; results arrive later through setNewData.
     */
    private var adapter: SiMp3SongResultAdapter? = null
    /**
     * Holds the pending search request so it can be disposed before the next search and in
     * onDestroy.
     */
    private var disposable: Disposable? = null
    /**
     * Created in initAdapter only when the fragment has an activity; the one view is switched
     * between empty and no-network states and reattached to the adapter each time.
     */
    private var mEmptyDefaultView: EmptyDefaultView? = null
    private var mLoadMore = false
    /**
     * The dialog most recently built by showItemsDialog; cancelMenuDialog closes only this one.
     */
    private var menuDialog: CommonMenuDialog? = null


    companion object {

        fun newInstance(): SearchSiFragment {
            return SearchSiFragment()
        }

    }

    override fun initViews(
        inflater: LayoutInflater, parent: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The layout is inflated without attaching to the parent, because the fragment framework
        // adds the returned view itself.
        val view: View = inflater.inflate(R.layout.si_fragment, parent, false)
        progress_bar = view.findViewById(R.id.progress_bar)
        si_search_list = view.findViewById(R.id.si_search_list_view)
        si_search_list?.let {
            it.setLayoutManager(LinearLayoutManager(activity))
            it.setHasFixedSize(true)
            it.setOverScrollMode(View.OVER_SCROLL_NEVER)
        }
        // Must run after si_search_list is assigned, or the list would never receive the adapter.
        initMusicAdapter()
        return view

    }

    /**
     * initAdapter creates mEmptyDefaultView as a side effect, so the empty-view check below
     * depends on it running first.
     */
    private fun initMusicAdapter() {
        adapter = initAdapter()
        if (mEmptyDefaultView != null && adapter != null) {
            adapter!!.setEmptyView(mEmptyDefaultView!!)
        }

        if (si_search_list != null) {
            si_search_list!!.adapter = adapter
        }

        if (adapter != null) {
            adapter!!.setOnItemClickListener(object : OnItemClickListener {
                override fun onItemClick(
                    adapter: BaseQuickAdapter<*, *>,
                    view: View,
                    position: Int
                ) {
                    // The full current list is saved at tap time, before the dialog opens, so it
                    // matches the list the tapped row came from.
                    DataHolder.getInstance().setListData("song_info_list", adapter.data as MutableList<SongInfo>)
                    val musicSongInfo = (adapter.data as MutableList<SongInfo>)[position]
                    showItemsDialog(musicSongInfo, position)
                }

            })
        }
    }

    override fun initData() {
        // The keyword is read from SearchActivity on each call, so a refresh uses whatever the
        // activity holds at that moment.
        startMp3SongsSearch(false, (activity as SearchActivity).getKeyword())
    }

    /**
     * The player gets the song's songId under "EXTRA_INDEX" plus a fixed source tag, not the row
     * position.
     */
    private fun startAudioPlayerActivity(musicSongInfo: SongInfo, position: Int) {
        val intent = Intent(activity, PlayerActivity::class.java)
        intent.putExtra("EXTRA_INDEX", musicSongInfo.songId)

        intent.putExtra("source_from", "sildi_page")
        startActivity(intent)
    }

    private fun initAdapter(): SiMp3SongResultAdapter {
        val adapter = SiMp3SongResultAdapter(null)
        // The double-bang is guarded by the activity null check on the same line.
        mEmptyDefaultView = if (activity != null) EmptyDefaultView(activity!!) else null
        return adapter
    }

    private fun showItemsDialog(musicSongInfo: SongInfo, position: Int) {
        val builder = CommonMenuDialog.Builder(requireContext())

        if (menuDialog != null) {
            menuDialog = null
        }

        menuDialog = builder.setTitle(musicSongInfo.songName)
            .setCancelable(true)
            .setCanceledOnTouchOutside(true)
            .hideCC(true)
            .setCCListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    // Each action runs only when ClickUtils.doRealClick() returns true; otherwise
                    // the tap is ignored and the dialog stays open.
                    if (ClickUtils.doRealClick()) {
                        if (!NetUtils.isNetworkAvailable(requireContext())) {
                            ToastManager.showShort(getString(R.string.str_no_network))
                            cancelMenuDialog()
                            return
                        }

                        // The song's description field is handed to ActivityUtils.startUrl as the
                        // address to open.
                        ActivityUtils.startUrl(activity, musicSongInfo.description)
                        cancelMenuDialog()
                    }
                }
            })
            .setDownloadListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    if (ClickUtils.doRealClick()) {
                        if (!NetUtils.isNetworkAvailable(requireContext())) {
                            ToastManager.showShort(getString(R.string.str_no_network))
                            cancelMenuDialog()
                            return
                        }

                        // Constructing DownloadUtil with the activity and song is the whole
                        // download step here; its result is not kept.
                        DownloadUtil(activity, musicSongInfo)
                        cancelMenuDialog()
                    }
                }

            })
            .setPlayListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    if (ClickUtils.doRealClick()) {
                        if (!NetUtils.isNetworkAvailable(requireContext())) {
                            ToastManager.showShort(getString(R.string.str_no_network))
                            cancelMenuDialog()
                            return
                        }

                        // Playback needs either the network-play switch on or Wi-Fi: with the
                        // switch off on mobile data, the user gets str_play_only_wifi and nothing
                        // plays.
                        if (!SwitchUtils.isNetWorkPlay() && !NetUtils.isWifiConnected(
                                requireContext()
                            )
                        ) {
                            ToastManager.showShort(getString(R.string.str_play_only_wifi))
                            cancelMenuDialog()
                            return
                        }

                        // A song with an empty songUrl cannot be played; either way the dialog is
                        // dismissed afterwards.
                        if (!TextUtils.isEmpty(musicSongInfo.songUrl)) {
                            startAudioPlayerActivity(musicSongInfo, position)
                        } else {
                            ToastManager.showShort(activity?.getString(R.string.not_play))
                        }
                        cancelMenuDialog()
                    }
                }

            }).show()
    }


    /**
     * Does nothing when no dialog was built or it is already closed, so every action can call it
     * unconditionally.
     */
    private fun cancelMenuDialog() {
        if (menuDialog != null) {
            if (menuDialog!!.isShowing()) {
                menuDialog?.dismiss()
            }
        }
    }

    /**
     * A null or blank keyword returns before any UI change, and a first search (loadMore false)
     * swaps the list for the spinner until a reply arrives.
     */
    fun startMp3SongsSearch(loadMore: Boolean, keyWords: String?) {
        try {
            if (keyWords.isNullOrBlank()) return

            if (!loadMore) {
                progress_bar?.visibility = View.VISIBLE
                si_search_list?.visibility = View.GONE
            }

            (activity as SearchActivity).getInput().clearFocus()

            mLoadMore = loadMore
            val context: Context = requireContext()
            KeyBoardUtils.hideSystemInputMethod(context, (activity as SearchActivity).getInput())
            // A null reply only restores the spinner and list; an empty reply keeps earlier
            // adapter rows and just sets the empty view to its empty state.
            val callBack = Consumer { data: ArrayList<SongInfo>? ->
                if (data != null) {
                    if (data.isEmpty()) {
                        mEmptyDefaultView?.showEmpty()
                        mEmptyDefaultView?.let { adapter?.setEmptyView(it) }
                    } else {
                        adapter?.setNewData(data)
                    }
                }
                progress_bar?.visibility = View.GONE
                si_search_list?.visibility = View.VISIBLE
            }

            // Any request failure shows the no-network state, whatever the actual cause.
            val errorCall = Consumer<Throwable> {
                progress_bar?.visibility = View.GONE
                si_search_list?.visibility = View.VISIBLE
                mEmptyDefaultView?.showNoNetwork()
                mEmptyDefaultView?.let { adapter?.setEmptyView(it) }
            }
            // The keyword is encoded so characters like '&' or '#' stay part of the query value.
            // A pending older request is dropped so that its late reply cannot replace this one's.
            disposable?.dispose()
            // The query goes as base URL plus "?query=" and the encoded keyword, e.g. "a&b"
            // becomes "a%26b".
            disposable = RequestApi.getInstance().doRequestSiSongsData(activity, Cons.APP.SI_SEARCH_URL + "?query=" + URLEncoder.encode(keyWords, "UTF-8"), callBack, errorCall)

        } catch (e: Exception) {
        }

    }

    /**
     * Reloads right away when the fragment is visible; otherwise it calls setForceLoad(true)
     * instead of searching now.
     */
    fun refreshSearch() {
        if (isFragmentVisible()) {
            initData()
        } else {
            setForceLoad(true)
        }
    }

    override fun onDestroy() {
        // Disposing first keeps a late reply from touching this fragment's views after it is
        // destroyed.
        disposable?.dispose()
        cancelMenuDialog()
        super.onDestroy()
    }

    public fun clearData() {
        adapter?.let {
            // The adapter's backing list is cleared in place, so notifyDataSetChanged is needed
            // for the RecyclerView to redraw.
            it.data?.clear()
            it.notifyDataSetChanged()
        }
    }
}
