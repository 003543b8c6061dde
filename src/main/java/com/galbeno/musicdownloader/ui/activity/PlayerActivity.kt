/*
 * Runs a music player screen on top of SDKLibrary. onCreate reads the intent extras, then
 * initPlayer optionally loads a new playlist and starts the chosen song, fills the seek bar from
 * the current position, and wires a playback-state observer, a periodic progress task and the
 * control buttons. The observer switches the loading spinner, play icon and progress task for each
 * stage, and updateUIInfo refreshes title, artist and cover on every state. The progress task in
 * mTimerTask and the intent fields are shared between these steps, and onDestroy removes the task.
 */
package com.galbeno.musicdownloader.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.SeekBar
import android.widget.Toast

import androidx.lifecycle.Observer

import com.galbeno.musicdownloader.R
import com.galbeno.musicdownloader.base.GlideApp
import com.galbeno.musicdownloader.general.DataHolder
import com.galbeno.musicdownloader.util.ClickUtils
import com.galbeno.musicdownloader.util.DownloadUtil
import com.galbeno.musicdownloader.util.TimeFormatUtil
import com.lzx.sdkLibrary.SDKLibrary
import com.lzx.sdkLibrary.common.PlaybackStage
import com.lzx.sdkLibrary.provider.SongInfo
import com.lzx.sdkLibrary.utils.TimerTaskManager

import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.activity_play.*

class PlayerActivity : BaseActivity() {

    private var selectedId: String? = ""
    private var sourceFrom: String? = ""
    private var isNeedDialog = false

    // getIntentData must run before initPlayer, because isNeedRePlay and the song to start depend
    // on the extras it stores.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        getIntentData()

        setContentView(R.layout.activity_play)

        initPlayer()
    }

    private var currentWorker: Disposable? = null
    // Playback keeps running in SDKLibrary, so the views are first filled from its current
    // position and duration and then kept in sync by the observer and the progress task.
    private fun initPlayer() {

        // On a replay, any existing progress task and the player's event listeners are cleared
        // before the new playlist is loaded.
        if (isNeedRePlay()) {
            if (mTimerTask != null) {
                mTimerTask?.removeUpdateProgressTask()
            }
            SDKLibrary.with().clearPlayerEventListener()
        }
        mTimerTask = TimerTaskManager()
        if (isNeedRePlay()) {
            // Without a non-empty stored song list nothing is played and initPlayer returns early,
            // so no observer, progress task or click listener is set up.
            var list = DataHolder.getInstance().getListData<SongInfo>("song_info_list") ?: return

            if (list.size <1) {
                return
            }
            SDKLibrary.with().updatePlayList(list)
            // A null selectedId leaves the playlist loaded but starts no song.
            selectedId?.let {
                SDKLibrary.with().playMusicById(it)
            }
        }

        var playingPosition = SDKLibrary.with().playingPosition
        var duration = SDKLibrary.with().duration
        // duration is a long while the seek bar max is an Int, so they are compared as longs and
        // the max is reset only when they differ.
        if (sb_progress.max.toLong() != duration)
            sb_progress.max = duration.toInt()
        sb_progress.progress = playingPosition.toInt()
        tv_current_time.text = TimeFormatUtil.formatMs(playingPosition)
        tv_total_time.text = TimeFormatUtil.formatMs(duration)

        // The observer is bound to this activity's lifecycle, and null states are ignored.
        SDKLibrary.with().playbackState().observe(this, Observer {
            if (it == null) {
                return@Observer
            }
            // Runs before the stage switch, so every stage refreshes the song info; NONE then
            // blanks the title again afterwards.
            updateUIInfo(it)
            when (it.stage) {
                "SWITCH" -> {
                }
                "ERROR" -> {
                    loading_play.visibility = View.VISIBLE
                    iv_play.visibility = View.GONE
                    mTimerTask?.stopToUpdateProgress()
                    Toast.makeText(this, it.errorMessage, Toast.LENGTH_SHORT).show()
                }
                "COMPLETION" -> {
                    loading_play.visibility = View.GONE
                    iv_play.visibility = View.VISIBLE
                    mTimerTask?.stopToUpdateProgress()
                    sb_progress.progress = 0
                    tv_current_time.text = "00:00"
                    iv_play.setImageResource(R.drawable.ic_play_play)
                }
                "BUFFERING" -> {
                    loading_play.visibility = View.VISIBLE
                    iv_play.visibility = View.GONE
                }
                "STOP" -> {
                    loading_play.visibility = View.GONE
                    iv_play.visibility = View.VISIBLE
                    mTimerTask?.stopToUpdateProgress()
                    iv_play.setImageResource(R.drawable.ic_play_play)
                }
                "NONE" -> {
                    loading_play.visibility = View.VISIBLE
                    iv_play.visibility = View.GONE
                    tv_play_title.text = ""
                }
                "START" -> {
                    loading_play.visibility = View.GONE
                    iv_play.visibility = View.VISIBLE
                    // Only START runs the periodic progress updates; ERROR, COMPLETION, STOP and
                    // PAUSE stop them.
                    mTimerTask?.startToUpdateProgress()
                    iv_play.setImageResource(R.drawable.ic_play_pause)
                }
                "PAUSE" -> {
                    loading_play.visibility = View.GONE
                    iv_play.visibility = View.VISIBLE
                    mTimerTask?.stopToUpdateProgress()
                    iv_play.setImageResource(R.drawable.ic_play_play)
                }
            }
        })

        // Each tick reads position and duration again, so a new song's length also updates the
        // seek bar max.
        mTimerTask?.setUpdateProgressTask {
            val position = SDKLibrary.with().getPlayingPosition()
            val duration = SDKLibrary.with().getDuration()

            if (sb_progress.max.toLong() != duration) {
                sb_progress.max = duration.toInt()
            }
            sb_progress.progress = position.toInt()
            tv_current_time.text = TimeFormatUtil.formatMs(position)
            tv_total_time.text = TimeFormatUtil.formatMs(duration)
        }

          sb_progress.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                    // Updates the time label on every change, including while the user drags, so
                    // the label follows the thumb before any seek happens.
                    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                        tv_current_time.text = TimeFormatUtil.formatMs(progress.toLong())
                    }

                    override fun onStartTrackingTouch(seekBar: SeekBar) {

                    }


                    // The player seeks only when the drag ends, not on each intermediate progress
                    // value.
                    override fun onStopTrackingTouch(seekBar: SeekBar) {

                        SDKLibrary.with().seekTo(seekBar.progress)
                    }
                })

        // When the player is idle a tap does nothing; otherwise it pauses a playing song or
        // restarts the current song by its id.
        iv_play.setOnClickListener {
            if (ClickUtils.doRealClick()) {
                if (SDKLibrary.with().isIdle) {

                } else {
                    if (SDKLibrary.with().isPlaying) {
                        SDKLibrary.with().pauseMusic()
                    } else {
                        var playingMusicId = SDKLibrary.with().getNowPlayingSongId()
                        SDKLibrary.with().playMusicById(playingMusicId)
                    }
                }
            }
        }
        iv_next.setOnClickListener {
            if (ClickUtils.doRealClick()) {
                SDKLibrary.with().skipToNext()
            }
        }

        iv_prev.setOnClickListener {
            if (ClickUtils.doRealClick()) {
                SDKLibrary.with().skipToPrevious()
            }
        }

        iv_back.setOnClickListener {
            onBackPressed()
        }
        // A song with a blank downloadUrl only shows a toast; a null current song does nothing.
        iv_download.setOnClickListener {
            if (ClickUtils.doRealClick()) {
                var song = SDKLibrary.with().getNowPlayingSongInfo()
                song?.let {
                    if (it.downloadUrl.isBlank()) {
                        val toast = Toast.makeText(this,R.string.download_fail, Toast.LENGTH_SHORT)
                        toast.show()
                        return@setOnClickListener
                    }
                    DownloadUtil(this,it)
                }

            }
        }

    }

    // albumIcon is preferred over songCover, with default_art shown as a placeholder. With no song
    // info only the title is cleared, so the artist and cover keep their previous values.
    private fun updateUIInfo(state: PlaybackStage) {
        var data = state.songInfo
        if (data != null) {
            tv_play_title.text = data.songName
            tv_play_artist.text = data.albumArtist
            if (data.albumIcon != null) {
                GlideApp.with(this@PlayerActivity)
                        .load(data.albumIcon)
                        .placeholder(R.drawable.default_art)
                        .into(iv_music_icon)
            } else {
                GlideApp.with(this@PlayerActivity)
                        .load(data.songCover)
                        .placeholder(R.drawable.default_art)
                        .into(iv_music_icon)
            }
        } else {
            tv_play_title.text = ""
        }
    }

    private var mTimerTask: TimerTaskManager? = null

    // setIntent replaces the stored intent so that getIntentData reads the new extras.
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        getIntentData()
    }

    // Any other source, including a missing extra (null), counts as a replay.
    private fun isNeedRePlay(): Boolean {
        return "home_page" != sourceFrom
    }

    private fun getIntentData() {
        if (intent != null) {
            selectedId = intent.getStringExtra("EXTRA_INDEX")
            sourceFrom = intent.getStringExtra("source_from")
            isNeedDialog = intent.getBooleanExtra("isNeedDialog", false)
        }
    }

    // Removing the progress task stops it from updating the views after the activity is gone.
    override fun onDestroy() {
        currentWorker?.dispose()
        mTimerTask?.removeUpdateProgressTask()
        super.onDestroy()
    }
}
