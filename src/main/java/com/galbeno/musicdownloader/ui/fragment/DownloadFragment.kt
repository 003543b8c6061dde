/*
 * Lists the downloaded songs found by a scan, sorted by name, and gives each one a menu to delete,
 * share, play or set it as a ringtone. onViewCreated wires the RecyclerView and adapter and starts
 * a scan; the refresh button and a successful delete rescan with isForce set to true. doScanSongs
 * either replaces the adapter data or installs mEmptyDefaultView in its empty or no-network state.
 * menuDialog keeps the open menu so each action, and onDestroy, can dismiss it.
 */
package com.galbeno.musicdownloader.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.afollestad.materialdialogs.MaterialDialog
import com.galbeno.musicdownloader.R
import com.galbeno.musicdownloader.api.RequestApi
import com.galbeno.musicdownloader.general.DataHolder
import com.galbeno.musicdownloader.ui.activity.PlayerActivity
import com.galbeno.musicdownloader.ui.adapter.DownloadSongsResultAdapter
import com.galbeno.musicdownloader.ui.dialog.MoreMenuDialog
import com.galbeno.musicdownloader.ui.widget.EmptyDefaultView
import com.galbeno.musicdownloader.util.AndroidUtils
import com.galbeno.musicdownloader.util.ClickUtils
import com.galbeno.musicdownloader.util.FileUtils
import com.galbeno.musicdownloader.util.ProgressViewUtils
import com.galbeno.musicdownloader.util.SwitchUtils
import com.galbeno.musicdownloader.util.ToastManager
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.lzx.sdkLibrary.SDKLibrary
import com.lzx.sdkLibrary.provider.SongInfo

import io.reactivex.functions.Consumer

class DownloadFragment: Fragment() {

    /**
     * Null until initAdapter runs in onViewCreated, so every use goes through a safe call.
     */
    private var adapterSongs: DownloadSongsResultAdapter? = null
    /**
     * One instance serves as the adapter's empty view for both the empty-result state and the
     * error state.
     */
    private var mEmptyDefaultView: EmptyDefaultView? = null

    /**
     * Replaced each time showMenuDialog runs, so only the most recent menu can be dismissed
     * through it.
     */
    private var menuDialog: MoreMenuDialog? = null

    companion object {
        fun newInstance(): DownloadFragment {
            return DownloadFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.download_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<FloatingActionButton>(R.id.refresh_btn).setOnClickListener {
            doScanSongs(true)
        }

        val recyclerView = requireView().findViewById<RecyclerView>(R.id.download_list_view)
        recyclerView?.let {
            it.layoutManager = LinearLayoutManager(this.activity)
            it.setHasFixedSize(true)
        }

        adapterSongs = initAdapter()

        recyclerView.adapter = adapterSongs

        // The first load passes false, while the refresh button and the post-delete path pass
        // true.
        doScanSongs(false)
        // The position indexes adapter.data directly, and the item is cast to SongInfo.
        adapterSongs?.setOnItemClickListener { adapter, _, position ->
            showMenuDialog(adapter.data[position] as SongInfo, position)
        }
    }


    /**
     * The rescan makes the deleted file drop out of the list before the toast appears.
     */
    private fun showDeleteSuccessTip() {
        doScanSongs(true)
        ToastManager.showShort(activity?.getString(R.string.success_delete_file))
    }

    private fun startAudioPlayerActivity(info: SongInfo) {
        val intent = Intent(activity, PlayerActivity::class.java)
        // The player gets only the songId. The full list travels separately through DataHolder
        // (see the play listener).
        intent.putExtra("EXTRA_INDEX", info.songId)
        intent.putExtra("source_from", "download_page")
        startActivity(intent)
    }

    private fun initAdapter(): DownloadSongsResultAdapter {
        // The adapter starts with no data. Rows only appear once doScanSongs calls setNewData.
        val adapter = DownloadSongsResultAdapter(null)

        // activity!! requires the fragment to be attached. This runs from onViewCreated.
        mEmptyDefaultView = EmptyDefaultView(this.activity!!)
        mEmptyDefaultView?.setEmptyBg(R.color.white)

        return adapter
    }

    private fun doScanSongs(isForce: Boolean) {
        activity?.let{
            RequestApi.getInstance().doScanDownloadSongs(activity, isForce, Consumer<List<SongInfo>> {
                // The progress dialog is closed on both the success path and the error path.
                ProgressViewUtils.closeProgressDialog()
                if (it != null && it.size > 0) {
                    // The list is cast to MutableList and sorted in place by songName. For
                    // example, "b","a" becomes "a","b". A single item skips the sort.
                    if (it.size > 1) {
                        (it as MutableList<SongInfo>).sortBy { i -> i.songName }
                    }
                    adapterSongs?.setNewData(it as MutableList<SongInfo>)
                } else {
                    // A null or empty result clears the adapter data and shows the default empty
                    // state.
                    mEmptyDefaultView?.showDefaultEmpty()
                    adapterSongs?.setNewData(null)
                    mEmptyDefaultView?.let { v ->
                        adapterSongs?.setEmptyView(v)
                    }
                }
            }, Consumer<Throwable> {
                ProgressViewUtils.closeProgressDialog()
                // On error, an already filled list stays visible. For example, with 3 songs shown,
                // nothing changes. Only a count of 0 switches to the no-network view.
                val count = adapterSongs?.data?.size ?: 0
                if (count == 0) {
                    mEmptyDefaultView?.showNoNetwork()
                    mEmptyDefaultView?.let { v ->
                        adapterSongs?.setEmptyView(v)
                    }
                }
            })
        }
    }

    private fun showMenuDialog(item: SongInfo, index: Int) {
        menuDialog = MoreMenuDialog.Builder(activity)
            .setTitle(item.songName)
            .setCancelable(true)
            .setCanceledOnTouchOutside(true)
            .setDeleteListener(View.OnClickListener {
                // Each menu action runs only when ClickUtils.doRealClick() returns true, and then
                // closes the menu.
                if (ClickUtils.doRealClick()) {
                    showDeleteMusicDialog(item)
                    cancelMenuDialog()
                }
            })
            .setShareListener(View.OnClickListener {
                if (ClickUtils.doRealClick()) {
                    AndroidUtils.shareMusic(activity, item.songUrl)
                    cancelMenuDialog()
                }
            })
            .setPlayListener(View.OnClickListener {
                if (ClickUtils.doRealClick()) {
                    // Stores the whole current adapter list under "song_info_list" before
                    // launching the player. The player can then locate the item by its songId.
                    DataHolder.getInstance().setListData(
                        "song_info_list",
                        adapterSongs?.data as MutableList<SongInfo>
                    )
                    startAudioPlayerActivity(item)
                    cancelMenuDialog()
                }
            })
            .setRingtoneListener(View.OnClickListener {
                if (ClickUtils.doRealClick()) {
                    AndroidUtils.requestSetRingtone(activity, item.songUrl)
                    cancelMenuDialog()
                }
            })
            .show()
    }

    private fun showDeleteMusicDialog(info: SongInfo) {
        // When SwitchUtils.isShowDeleteTip() is false, the file is deleted at once with no
        // confirmation.
        if (SwitchUtils.isShowDeleteTip()) {
            // If the fragment is detached, nothing happens and no delete occurs.
            if (activity != null) {
                val dialog = MaterialDialog(activity!!)
                dialog.apply {
                    cornerRadius(16f)
                    title(text = getString(R.string.download_delete_song))
                    message(text = getString(R.string.download_delete_song_tip))
                    positiveButton {
                        deleteMusic(info)
                        dismiss()
                    }
                    negativeButton {
                        dismiss()
                    }
                }
                dialog.show()
            }
        } else {
            deleteMusic(info)
        }
    }

    internal fun deleteMusic(item: SongInfo) {
        // A true result triggers a forced rescan and a success toast, then removes the song from
        // SDKLibrary. Any exception from that removal is ignored.
        FileUtils.deleteSingle(activity, item, Consumer<Boolean> {
            //callback
            if (it) {
                showDeleteSuccessTip()
                try {
                    SDKLibrary.with().removeSongInfo(item.songId)
                } catch (e: Exception) {
                }
            } else {
                // A false result and an error callback show the same failure toast.
                ToastManager.showShort(activity?.getString(R.string.error_delete_file_fail))
            }
        }, Consumer<Throwable> {
            //error
            ToastManager.showShort(activity?.getString(R.string.error_delete_file_fail))
        })
    }

    private fun cancelMenuDialog() {
        menuDialog?.let {
            // Dismisses only a dialog that is still showing. A missing or already closed menu is
            // left alone.
            if (it.isShowing) {
                menuDialog?.dismiss()
            }
        }
    }

    override fun onDestroy() {
        // A menu still open when the fragment is destroyed gets dismissed here.
        cancelMenuDialog()
        super.onDestroy()
    }
}
