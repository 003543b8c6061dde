/*
 * Converts two kinds of song models into SongInfo objects for the player library. dealMp3Data
 * handles the app's own list, passing title and artist through UnicodeUtils.decode and deriving a
 * download URL from the play URL. dealJdMusicData copies each non-null field of the other model
 * one to one. Both convert durations from seconds to milliseconds, for example 215 to 215000.
 */
package com.galbeno.musicdownloader.util;

import android.text.TextUtils;

import com.galbeno.musicdownloader.bean.model.JdMp3Model;
import com.galbeno.musicdownloader.bean.model.MyMp3Model;
import com.lzx.sdkLibrary.provider.SongInfo;

import java.util.ArrayList;
import java.util.List;

public class DataUtils {

    //自定义音乐列表
    public static List<SongInfo> dealMp3Data(List<MyMp3Model> models) {
        // A null or empty input yields null rather than an empty list, so callers must null-check;
        // a non-empty input whose items all lack a URL yields an empty list instead.
        if (models == null || models.size() < 1) {
            return null;
        }
        List<SongInfo> songList = new ArrayList<>(models.size());
        for (MyMp3Model mp3Model : models) {
            // Items without a play URL are dropped, so the result can be shorter than the input.
            if (TextUtils.isEmpty(mp3Model.getUrl())) {
                continue;
            }
            SongInfo songInfo = new SongInfo();
            songInfo.setSongId(mp3Model.getId() + "");
            //设置歌曲名
            String name = UnicodeUtils.decode(mp3Model.getTitle());
            // A null decode result becomes an empty string so the player never receives a null
            // name; the artist below gets the same treatment.
            if (name == null) {
                name = "";
            }
            //设置歌手
            String artist = UnicodeUtils.decode(mp3Model.getArtist());
            if (artist == null) {
                artist = "";
            }
            songInfo.setSongName(name);
            songInfo.setArtist(artist);
            songInfo.setAlbumArtist(artist);
            //设置时长
            songInfo.setDuration(mp3Model.getDuration() * 1000L);
            //设置播放、下载地址
            songInfo.setSongUrl(mp3Model.getUrl());
            // The download URL is the play URL rewritten by FormatUrlInfoUtils.convertUrl, which
            // turns a hex-id .../index.m3u8 path into a direct .mp3 path; other URLs pass through
            // unchanged.
            songInfo.setDownloadUrl(FormatUrlInfoUtils.convertUrl(mp3Model.getUrl()));
            songList.add(songInfo);
        }
        return songList;
    }

    //Jd 音乐列表数据
    public static List<SongInfo> dealJdMusicData(List<JdMp3Model> mp3ModelList) {
        // The list must be non-null, since its size is read before any check. Each null field is
        // simply not set, leaving the SongInfo default.
        List<SongInfo> songList = new ArrayList<>(mp3ModelList.size());
        for (JdMp3Model mp3ListModel : mp3ModelList) {
            SongInfo songInfo = new SongInfo();
            String id = mp3ListModel.getId();
            if (id != null) {
                songInfo.setSongId(id);
            }
            String songName = mp3ListModel.getName();
            if (songName != null) {
                songInfo.setSongName(songName);
            }
            String songImage = mp3ListModel.getImage();
            if (songImage != null) {
                //设置歌曲图片
                songInfo.setSongCover(songImage);
            }
            //设置时长，转换成 ms
            songInfo.setDuration(mp3ListModel.getDuration() * 1000L);

            String album_id = mp3ListModel.getAlbum_id();
            if (album_id != null) {
                songInfo.setAlbumId(album_id);
            }
            String album_image = mp3ListModel.getAlbum_image();
            if (album_image != null) {
                songInfo.setAlbumCover(album_image);
            }
            String album_name = mp3ListModel.getAlbum_name();
            if (album_name != null) {
                songInfo.setAlbumName(album_name);
            }
            String artist_name = mp3ListModel.getArtist_name();
            if (artist_name != null) {
                songInfo.setAlbumArtist(artist_name);
                songInfo.setArtist(artist_name);
            }
            String artist_id = mp3ListModel.getArtist_id();
            if (artist_id != null) {
                songInfo.setArtistId(artist_id);
            }
            String audio = mp3ListModel.getAudio();
            if (audio != null) {
                songInfo.setSongUrl(audio);
            }

            String audiodownload = mp3ListModel.getAudiodownload();
            if (audiodownload != null) {
                songInfo.setDownloadUrl(audiodownload);
            }
            String releasedate = mp3ListModel.getReleasedate();
            if (releasedate != null) {
                songInfo.setPublishTime(releasedate);
            }
            // The share URL is stored in the country field and, below, the license URL in the
            // description field, so readers of those fields receive URLs.
            String share = mp3ListModel.getShareurl();
            if (share != null) {
                songInfo.setCountry(share);
            }
            String license_ccurl = mp3ListModel.getLicense_ccurl();
            if (license_ccurl != null) {
                songInfo.setDescription(license_ccurl);
            }
            songList.add(songInfo);
        }
        return songList;
    }

}
