/*
 * Abstracts a connection to a media session: callers start it with connect and register an
 * OnConnectListener to hear onConnected. They read the transport controls, the playback state both
 * raw and as LiveData, and the current metadata, and the nullable ones may be absent.
 */
package com.lzx.sdkLibrary.common

import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import androidx.lifecycle.MutableLiveData

interface IMediaConnection {

    fun connect()

    val transportControls    : MediaControllerCompat.TransportControls
    val playbackStateCompat  : PlaybackStateCompat?
    val playbackState        : MutableLiveData<PlaybackStage>?
    val nowPlaying           : MediaMetadataCompat?

    fun setOnConnectListener(onConnectListener: OnConnectListener)

    interface OnConnectListener {
        fun onConnected()
    }
}
