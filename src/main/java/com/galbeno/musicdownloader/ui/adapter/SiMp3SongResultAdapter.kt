package com.galbeno.musicdownloader.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.galbeno.musicdownloader.R
import com.lzx.sdkLibrary.provider.SongInfo

/**
 * Rows of the song-page and free-mp3 search tabs.
 * A row shows the song's name and its artist, or the album artist when the artist is empty.
 */
class SiMp3SongResultAdapter(data: MutableList<SongInfo>?) :
    BaseQuickAdapter<SongInfo, BaseViewHolder>(R.layout.item_song_result, data) {

    override fun convert(holder: BaseViewHolder, item: SongInfo) {
        holder.setText(R.id.tv_song_name, item.songName)
        holder.setText(R.id.tv_song_artist, if (item.artist.isNullOrEmpty()) item.albumArtist else item.artist)
    }
}
