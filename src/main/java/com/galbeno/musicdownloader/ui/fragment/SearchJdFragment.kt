/*
 * Shows paged song search results inside a SearchActivity, fetching 20 songs per request from
 * RequestApi.doRequestJdSongs into a SearchSongsResultAdapter. initData, the empty view's click
 * and refreshSearch start a fresh search that replaces the list, while the refresh layout's
 * load-more appends the next page. startMp3SongsSearch records mLoadMore and disposes any pending
 * request before sending a new one; setResultData then reads mLoadMore to replace or append and
 * advances size. Tapping a row opens a CommonMenuDialog whose open-link, download and play actions
 * each check connectivity first. The host activity must be a SearchActivity, because the keyword
 * and the input field are read through that cast.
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

import com.chad.library.adapter.base.listener.OnItemClickListener
import com.galbeno.musicdownloader.R
import com.galbeno.musicdownloader.api.RequestApi
import com.galbeno.musicdownloader.bean.response.JdMp3Resp
import com.galbeno.musicdownloader.general.DataHolder
import com.galbeno.musicdownloader.ui.activity.PlayerActivity
import com.galbeno.musicdownloader.ui.activity.SearchActivity
import com.galbeno.musicdownloader.ui.adapter.SearchSongsResultAdapter
import com.galbeno.musicdownloader.ui.dialog.CommonMenuDialog
import com.galbeno.musicdownloader.ui.widget.EmptyDefaultView
import com.galbeno.musicdownloader.ui.widget.MusicRefreshLayout
import com.galbeno.musicdownloader.util.ActivityUtils
import com.galbeno.musicdownloader.util.ClickUtils
import com.galbeno.musicdownloader.util.DataUtils
import com.galbeno.musicdownloader.util.DownloadUtil
import com.galbeno.musicdownloader.util.ExtensionUtils
import com.galbeno.musicdownloader.util.KeyBoardUtils
import com.galbeno.musicdownloader.util.ListViewUtils
import com.galbeno.musicdownloader.util.NetUtils
import com.galbeno.musicdownloader.util.SwitchUtils
import com.galbeno.musicdownloader.util.ToastManager
import com.lzx.sdkLibrary.provider.SongInfo
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener

import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

class SearchJdFragment : BaseFragment() {
    companion object {
        fun newInstance(): SearchJdFragment {
            return SearchJdFragment()
        }
    }

    /**
     * Attached as the adapter's empty view after a failed request with no rows, or after a
     * successful reply with no results. Clicking it reruns a fresh search.
     */
    private var mEmptyDefaultView: EmptyDefaultView? = null
    private var adapterSongs: SearchSongsResultAdapter? = null
    private var search_list: androidx.recyclerview.widget.RecyclerView? = null
    private var disposable: Disposable? = null
    private var progress_bar: ProgressBar? = null
    private var mTotalNum = 200
    /**
     * End offset of the next page. Fresh searches and clearData reset it to 20, and setResultData
     * raises it by 20 after each non-empty page.
     */
    private var size = 20
    private var mLoadMore=false
    /**
     * Holds only the most recently built menu, which is the one cancelMenuDialog closes.
     */
    private var menuDialog:CommonMenuDialog?=null

    override fun initViews(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view: View = inflater.inflate(R.layout.jame_fragment, container, false)
        search_list = view.findViewById(R.id.search_list)
        val refreshLayout: MusicRefreshLayout = view.findViewById(R.id.search_refresh_view)
        progress_bar = view.findViewById(R.id.progress_bar)
        val manager = LinearLayoutManager(requireContext())
        search_list?.layoutManager = manager
        search_list?.setHasFixedSize(true)
        search_list?.overScrollMode = View.OVER_SCROLL_NEVER

        // Only load-more is used here. initAdapter keeps it disabled until the first reply
        // arrives.
        refreshLayout.setEnableRefresh(false)
        refreshLayout.setOnLoadMoreListener(OnLoadMoreListener {
            // Prefers the activity's keyword; when that is empty, the trimmed text of the input
            // field is used instead.
            if (!TextUtils.isEmpty((activity as SearchActivity).getKeyword())) {
                startMp3SongsSearch(true,(activity as SearchActivity).getKeyword())
            } else {
                startMp3SongsSearch(true,((activity as SearchActivity).getInput()?.text).toString().trim())
            }
        })
        ListViewUtils.setScreenNoMore(refreshLayout, search_list)
        adapterSongs = initAdapter(refreshLayout)
        search_list?.adapter = adapterSongs
        adapterSongs?.setOnItemClickListener(
            OnItemClickListener { adapter, view, position ->
                val songs = adapter.data!!.filter { (it as SongInfo).songUrl.isNotBlank() }
                DataHolder.getInstance().setListData("song_info_list", songs)
                val item = adapter.data[position] as SongInfo
                showMenuDialog(item,position)
            })
        return view
    }

    /**
     * The player is given the song's id under EXTRA_INDEX, not its position in any list, plus a
     * fixed "search_page" source tag.
     */
    private fun startAudioPlayerActivity(item: SongInfo) {
        val playerIntent = Intent(activity, PlayerActivity::class.java)
        playerIntent.putExtra("EXTRA_INDEX", item.songId)
        playerIntent.putExtra("source_from", "search_page")
        startActivity(playerIntent)
    }

    /**
     * Creates the adapter with no rows and builds the empty view without attaching it. The view is
     * attached later by the error callback or setResultData. Its click starts a non-append search
     * with the same keyword fallback as load-more.
     */
    private fun initAdapter(refreshLayout: MusicRefreshLayout): SearchSongsResultAdapter {
        val adapter = SearchSongsResultAdapter(null)
        mEmptyDefaultView = EmptyDefaultView(activity as Context)
        mEmptyDefaultView!!.setOnClickListener {
            if (!TextUtils.isEmpty((activity as SearchActivity).getKeyword())) {
                startMp3SongsSearch(false,(activity as SearchActivity).getKeyword())
            } else {
                startMp3SongsSearch(false,((activity as SearchActivity).getInput()?.text).toString().trim())
            }
        }
        refreshLayout.setEnableLoadMore(false)
        mEmptyDefaultView!!.setEmptyBg(R.color.gray_f8f8)
        return adapter
    }

    /**
     * Uses only the activity keyword; startMp3SongsSearch returns before any request when it is
     * empty.
     */
    override fun initData() {
        startMp3SongsSearch(false,(activity as SearchActivity).getKeyword())
    }

    /**
     * A new dialog is built on every tap and replaces the stored reference. Each action first
     * filters repeated taps through ClickUtils.doRealClick, then checks the network, and closes
     * the dialog on every exit path.
     */
    private fun showMenuDialog(item: SongInfo, position: Int) {
        var menuBuilder= CommonMenuDialog.Builder(requireContext())
        if (menuDialog!=null){
            menuDialog=null
        }
        menuDialog=menuBuilder.setTitle(item.songName
        ).setCancelable(true
        ).setCanceledOnTouchOutside(true
        ).setCCListener(View.OnClickListener {
            if (ClickUtils.doRealClick()){
                if (!NetUtils.isNetworkAvailable(requireContext())){
                    ToastManager.showShort(getString(R.string.str_no_network))
                    cancelMenuDialog()
                    return@OnClickListener
                }
                // The item's description is passed to ActivityUtils.startUrl as the address to
                // open.
                ActivityUtils.startUrl(activity,item.description)
                cancelMenuDialog()
            }
        }
        ).setDownloadListener(View.OnClickListener {
            if (ClickUtils.doRealClick()){
                if (!NetUtils.isNetworkAvailable(requireContext())){
                    ToastManager.showShort(getString(R.string.str_no_network))
                    cancelMenuDialog()
                    return@OnClickListener
                }
                // The download starts only when the item has a non-blank downloadUrl; otherwise a
                // failure toast is shown.
                if (item.downloadUrl.isNotBlank()){
                    DownloadUtil(activity, item)
                }else{
                    ToastManager.showShort(activity?.getString(R.string.download_fail))
                }
                cancelMenuDialog()
            }
        }
        ).setPlayListener(View.OnClickListener {
            if (ClickUtils.doRealClick()){
                if (!NetUtils.isNetworkAvailable(requireContext())){
                    ToastManager.showShort(getString(R.string.str_no_network))
                    cancelMenuDialog()
                    return@OnClickListener
                }
                // Playback is refused when the network-play switch is off and the device is not on
                // Wi-Fi.
                if (!SwitchUtils.isNetWorkPlay()&&!NetUtils.isWifiConnected(requireContext())){
                    ToastManager.showShort(resources.getString(R.string.str_play_only_wifi))
                    cancelMenuDialog()
                    return@OnClickListener
                }
                if (item.songUrl.isNotBlank()){
                    startAudioPlayerActivity(item)
                }else{
                    ToastManager.showShort(activity?.getString(R.string.not_play))
                }
                cancelMenuDialog()
            }
        }
        ).show()
    }

    /**
     * Dismisses only a dialog that exists and is showing, so it may be called from every listener
     * and from onDestroy.
     */
    private fun cancelMenuDialog() {
        if (menuDialog!=null){
            if (menuDialog?.isShowing!!){
                menuDialog?.dismiss()
            }
        }
    }

    private fun startMp3SongsSearch(loadMore: Boolean, keyWord: String?) {
        // An exception thrown while the request is being set up ends the call with no message.
        // Callbacks run later, outside this try.
        try {
            // Kept in a field because setResultData reads it in the callback to choose append or
            // replace; a later call overwrites it and drops the earlier request below.
            mLoadMore=loadMore
            KeyBoardUtils.hideSystemInputMethod(requireContext(), (activity as SearchActivity).getInput())
            if (loadMore) {
                // size is the end offset of the next page to fetch: 20 before the first page, plus
                // 20 after each non-empty page. Pages use offsets 0, 20, …, 180, so at most 10
                // pages (200 songs) load before size passes mTotalNum (200) and load-more reports
                // no more data.
                if (size > mTotalNum) {
                    val refreshLayout = requireView().findViewById<MusicRefreshLayout>(R.id.search_refresh_view)
                    refreshLayout?.finishLoadMoreWithNoMoreData()
                    return
                }
            } else {
                // A fresh search goes back to the first page. With an empty keyword it returns
                // right after this reset and leaves the current rows untouched.
                size = 20
                if (TextUtils.isEmpty(keyWord)) return
                (activity as SearchActivity).getInput()?.clearFocus()
            }
            // For a fresh search, the list is hidden behind the progress bar until a reply
            // arrives. Load-more keeps the current list visible.
            if (!loadMore) {
                progress_bar?.visibility = View.VISIBLE
                search_list?.visibility = View.GONE
            }
            // Pages of 20 songs; the offset is the number of songs already loaded. A pending older
            // request is dropped so that its reply cannot mix into this one's list.
            disposable?.dispose()
            // Sends page size "20", the offset size-20 (for example size 60 gives offset "40"),
            // the play audio type and the keyword. The other text arguments are empty.
            disposable = RequestApi.getInstance().doRequestJdSongs(activity,"" + 20,""
                    ,""+(size-20),"","","","",ExtensionUtils.getPlayAudioType(),"",keyWord,Consumer<JdMp3Resp>{
                // Load-more is re-enabled before setResultData runs, because setResultData
                // disables it again when the page has no results.
                progress_bar?.visibility = View.GONE
                search_list?.visibility = View.VISIBLE
                val refreshLayout = requireView().findViewById<MusicRefreshLayout>(R.id.search_refresh_view)
                refreshLayout?.finishLoadMore()
                refreshLayout?.setEnableLoadMore(true)
                setResultData(it)
            },Consumer<Throwable>{
                progress_bar?.visibility = View.GONE
                search_list?.visibility = View.VISIBLE
                val refreshLayout = requireView().findViewById<MusicRefreshLayout>(R.id.search_refresh_view)
                refreshLayout?.finishLoadMore()
                // A failure replaces the list with the no-network view only when nothing is loaded
                // yet. Otherwise the rows stay and load-more remains enabled, so the user can
                // retry.
                if ((adapterSongs?.data?.size?:0) ==0) {
                    mEmptyDefaultView?.showNoNetwork()
                    mEmptyDefaultView?.let { adapterSongs?.setEmptyView(it) }
                    refreshLayout?.setEnableLoadMore(false)
                }
            })
        } catch (e: Exception) {
        }
    }

    /**
     * Acts only when headers is present and headers.code is 0. Any other reply leaves the list and
     * size unchanged. Non-empty results pass through DataUtils.dealJdMusicData and then replace or
     * append according to mLoadMore; for example, size goes from 20 to 40 after the first page.
     * Empty results set the empty view and disable load-more without changing size.
     */
    private fun setResultData(it: JdMp3Resp?) {
        if (it?.headers != null && it.headers!!.code==0){
            if (it.results!=null&&it.results!!.isNotEmpty()){
                if (mLoadMore){
                    adapterSongs?.addData(DataUtils.dealJdMusicData(it.results)!!)
                }else{
                    adapterSongs?.setNewData(DataUtils.dealJdMusicData(it.results))
                }
                size+=20
            }else{
                mEmptyDefaultView?.showEmpty()
                mEmptyDefaultView?.let { adapterSongs?.setEmptyView(it) }
                val refreshLayout = requireView().findViewById<MusicRefreshLayout>(R.id.search_refresh_view)
                refreshLayout?.setEnableLoadMore(false)
            }
        }
    }

    /**
     * Searches at once when the fragment is visible; otherwise it only sets BaseFragment's
     * isForceLoad flag.
     */
    fun refreshSearch() {
        if (isFragmentVisible) {
            initData()
        } else {
            isForceLoad = true
        }
    }

    /**
     * Disposing the pending request here stops its callbacks, which call requireView, from running
     * after the fragment is destroyed.
     */
    override fun onDestroy() {
        disposable?.dispose()
        cancelMenuDialog()
        super.onDestroy()
    }

    /**
     * Empties the adapter's list in place and resets size to 20, so the next load-more requests
     * offset 0 again. Any pending request is left running.
     */
    fun clearData() {
        adapterSongs?.let {
            it?.data?.clear()
            adapterSongs?.notifyDataSetChanged()
        }
        size=20
    }
}
