/*
 * Carries one song's metadata between the app and the player. PlayerControl reads songId to match
 * songs, songUrl to open the stream and duration as a fallback length. PlayerNotification reads
 * the name, artist and cover fields. Several fields, such as artistId, albumName and year, have
 * setters but no getter here.
 */
package com.lzx.sdkLibrary.provider;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * One song. Text fields are never null (null is stored as ""), except albumIcon, which stays null
 * until set so readers can fall back to songCover. duration is in milliseconds.
 */
public class SongInfo implements Serializable {

    /**
     * A fixed serialVersionUID keeps earlier serialized songs readable while field types stay
     * compatible; changing it makes reading them fail with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    /**
     * PlayerControl matches songs by comparing songId with equals, so two songs both left at ""
     * count as the same song.
     */
    private String songId = "";
    private String songName = "";
    private String artist = "";
    private String artistId = "";
    private String albumArtist = "";
    private String albumId = "";
    private String albumName = "";
    private String albumCover = "";
    /**
     * PlayerNotification prefers this over songCover whenever it is non-null, even when it is
     * empty.
     */
    private String albumIcon = null;
    private String songCover = "";
    /**
     * Being transient, the bitmap is dropped on serialization, so a deserialized song starts its
     * notification without a large icon.
     */
    private transient Bitmap songCoverBitmap;
    private String songUrl = "";
    private String downloadUrl = "";
    /**
     * PlayerControl reports this until the MediaPlayer gives a positive duration.
     */
    private long duration = 0L;
    private String description = "";
    private String year = "";
    private String time = "";
    private String publishTime = "";
    private String modifiedTime = "";
    private String mimeType = "";
    /**
     * Size is kept as text, not as a number.
     */
    private String size = "";
    private String country = "";

    /**
     * Maps null to ""; the setters for albumIcon, songCoverBitmap and duration bypass it.
     */
    private static String text(String value) {
        return value == null ? "" : value;
    }

    public String getSongId() { return songId; }
    public void setSongId(String songId) { this.songId = text(songId); }

    public String getSongName() { return songName; }
    public void setSongName(String songName) { this.songName = text(songName); }

    public String getArtist() { return artist; }
    public void setArtist(String artist) { this.artist = text(artist); }

    public void setArtistId(String artistId) { this.artistId = text(artistId); }

    public String getAlbumArtist() { return albumArtist; }
    public void setAlbumArtist(String albumArtist) { this.albumArtist = text(albumArtist); }

    public void setAlbumId(String albumId) { this.albumId = text(albumId); }

    public void setAlbumName(String albumName) { this.albumName = text(albumName); }

    public void setAlbumCover(String albumCover) { this.albumCover = text(albumCover); }

    /** Null unless set. */
    public String getAlbumIcon() { return albumIcon; }
    /**
     * Stored as given, so setting null brings back the songCover fallback.
     */
    public void setAlbumIcon(String albumIcon) { this.albumIcon = albumIcon; }

    public String getSongCover() { return songCover; }
    public void setSongCover(String songCover) { this.songCover = text(songCover); }

    /** Not serialized; null unless set. */
    public Bitmap getSongCoverBitmap() { return songCoverBitmap; }
    public void setSongCoverBitmap(Bitmap songCoverBitmap) { this.songCoverBitmap = songCoverBitmap; }

    public String getSongUrl() { return songUrl; }
    public void setSongUrl(String songUrl) { this.songUrl = text(songUrl); }

    public String getDownloadUrl() { return downloadUrl; }
    public void setDownloadUrl(String downloadUrl) { this.downloadUrl = text(downloadUrl); }

    public long getDuration() { return duration; }
    /**
     * No range check is made, so negative values are stored as given.
     */
    public void setDuration(long duration) { this.duration = duration; }

    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = text(description); }

    public void setYear(String year) { this.year = text(year); }

    public void setTime(String time) { this.time = text(time); }

    public void setPublishTime(String publishTime) { this.publishTime = text(publishTime); }

    public void setModifiedTime(String modifiedTime) { this.modifiedTime = text(modifiedTime); }

    public void setMimeType(String mimeType) { this.mimeType = text(mimeType); }

    public void setSize(String size) { this.size = text(size); }

    public void setCountry(String country) { this.country = text(country); }
}
