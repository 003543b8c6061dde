/*
 * Wraps the app's network requests and local media scans in a singleton, each public task exposed
 * as an RxJava Observable whose blocking work runs inside Observable.create, is composed with
 * RxTransformer.observable2Main, and is subscribed to the caller's two consumers, handing back the
 * Disposable. JSON endpoints go through doRequest or doRequestList, which apply setParams, fetch
 * synchronously with xUtils, turn an empty reply into an exception and parse the body with Gson.
 * One HTML page is scraped with jsoup into SongInfo objects. The local scan queries MediaStore for
 * audio under the download path and loads album art through getArtwork, which falls back to
 * getArtworkFromFile and getDefaultArtwork and sizes bitmaps with computeSampleSize.
 */
package com.galbeno.musicdownloader.api;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.galbeno.musicdownloader.R;
import com.galbeno.musicdownloader.bean.model.MyToToModel;
import com.galbeno.musicdownloader.bean.model.UpdateModel;
import com.galbeno.musicdownloader.bean.response.BaseResp;
import com.galbeno.musicdownloader.bean.response.FreeMp3Resp;
import com.galbeno.musicdownloader.bean.response.JdMp3Resp;
import com.galbeno.musicdownloader.general.Cons;
import com.galbeno.musicdownloader.general.RxTransformer;
import com.galbeno.musicdownloader.util.FileUtils;
import com.galbeno.musicdownloader.util.MLog;
import com.galbeno.musicdownloader.util.NetUtils;
import com.galbeno.musicdownloader.util.ProgressViewUtils;
import com.galbeno.musicdownloader.util.SwitchUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lzx.sdkLibrary.provider.SongInfo;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class RequestApi {
    /**
     * The one shared instance, created lazily by getInstance.
     */
    private static RequestApi mHttpRequest;
    /**
     * Read only through getGson, which builds a fresh Gson for each call while this is null.
     */
    private Gson gson;

    private RequestApi() {
    }

    /**
     * Double-checked lazy creation: the outer check skips locking once the instance exists, and
     * the inner check under the class lock stops two threads that both saw null from each building
     * one.
     */
    public static RequestApi getInstance() {
        if (mHttpRequest == null) {
            synchronized (RequestApi.class) {
                if (mHttpRequest == null) {
                    mHttpRequest = new RequestApi();
                }
            }
        }
        return mHttpRequest;
    }

    /**
     * 请求头部
     */
    private void addHeader(Context context, RequestParams requestParams) {
        Map<String, String> headMap = new HashMap<>();
        StringBuilder stringBuilder = new StringBuilder();
        // Each map entry becomes a request header, and the builder collects the same pairs as
        // key=value& text.
        for (Map.Entry<String, String> me : headMap.entrySet()) {
            String key = me.getKey();
            String value = me.getValue();
            requestParams.addHeader(key, value);
            stringBuilder.append(key).append("=").append(value).append("&");
        }
    }

    /**
     * Shared request settings: a 30,000 ms connect timeout, one retry, cookies on, then headers;
     * both fetch methods call this on the params they receive right before sending.
     */
    private void setParams(Context context, RequestParams requestParams) {
        requestParams.setConnectTimeout(30 * 1000);
        requestParams.setMaxRetryCount(1);
        requestParams.setUseCookie(true);
        addHeader(context, requestParams);
    }

    /**
     * Overload with no Class, so the body is parsed by pType alone.
     */
    public <T> T doRequest(Context pContext, RequestParams pRequestParams, HttpMethod pHttpMethod,
                           Type pType) throws Exception {
        return doRequest(pContext, pRequestParams, pHttpMethod, null, pType, true);
    }

    public <T> T doRequest(Context pContext, RequestParams params, HttpMethod pHttpMethod,
                           Class<T> pClass, Type pType, boolean pFlag) throws Exception {
        // A missing connection is only logged; the request is still sent, and a failure shows up
        // through the empty-result check below.
        if (!NetUtils.isNetworkConnected(pContext)) {
            MLog.w(pContext.getString(R.string.str_no_network));
        }
        String result = "";
        BaseResp baseResp;
        try {
            setParams(pContext, params);
            MLog.w("params: " + params.toString());
            result = x.http().requestSync(pHttpMethod, params, String.class);
            MLog.w(params.getUri() + ": " + result);
        } catch (Throwable e) {
            MLog.w(params.getUri() + " : " + e.getMessage());
        }

        // An empty result, from a failed call or an empty body, becomes an Exception naming the
        // URL, which the Observable wrappers pass to tryOnError.
        if (TextUtils.isEmpty(result)) {
            throw new Exception("network error, URL :" + params.getUri());
        }

        try {
            // pClass wins over pType when both are given. If Gson yields null, for example for the
            // body "null", the method returns null and callers emit nothing but still complete.
            if (pClass != null) {
                baseResp = (BaseResp) getGson().fromJson(result, pClass);
            } else {
                baseResp = getGson().fromJson(result, pType);
            }
            if (baseResp != null) {
                if (pClass != null) {
                    return getGson().fromJson(result, pClass);
                } else {
                    return getGson().fromJson(result, pType);
                }
            } else {
                return null;
            }
        } catch (Exception e) {
            MLog.w("Json parse fail: " + e.toString());
            throw new Exception("network error");
        }
    }


    /**
     * Same fetch and error handling as doRequest, but it parses only by pType into an Object, so
     * the target type need not be a BaseResp; the info and update requests use it.
     */
    public <T> T doRequestList(Context pContext, RequestParams params, HttpMethod pHttpMethod, Type pType) throws Exception {
        if (!NetUtils.isNetworkConnected(pContext)) {
            MLog.w(pContext.getString(R.string.str_no_network));
        }
        String result = "";
        Object resp;
        try {
            setParams(pContext, params);
            MLog.w("params: " + params.toString());
            result = x.http().requestSync(pHttpMethod, params, String.class);
            MLog.w(params.getUri() + ": " + result);
        } catch (Throwable e) {
            MLog.w(params.getUri() + " : " + e.getMessage());
        }

        if (TextUtils.isEmpty(result)) {
            throw new Exception("network error, URL :" + params.getUri());
        }

        try {
            resp = getGson().fromJson(result, pType);
            if (resp != null) {
                return getGson().fromJson(result, pType);
            } else {
                return null;
            }
        } catch (Exception e) {
            MLog.w("Json parse fail: " + e.toString());
            throw new Exception("network error");
        }
    }


    /**
     * Returns the field when set, otherwise a new Gson.
     */
    private Gson getGson() {
        return gson == null ? new Gson() : gson;
    }

    /**
     * Jd_down
     */
    public Disposable doRequestJdSongs(FragmentActivity pActivity, String pLimit, String pOrder, String pOffset,
                                       String pId, String pName, String pNameSearch, String pImageSize,
                                       String pAudioFormat, String pAudioDlFormat, String pSearchContent,
                                       Consumer<JdMp3Resp> pObserver, Consumer<Throwable> pThrowable) {

        // Each wrapper follows this pattern: skip the work if already disposed, emit at most one
        // response, then complete; exceptions go to tryOnError, which does not throw when the
        // downstream is already gone.
        return Observable.create((ObservableEmitter<JdMp3Resp> pEmitter) -> {
            try {
                if (!pEmitter.isDisposed()) {
                    // client_id, format and type are always sent; every optional argument is added
                    // only when non-empty, so null and "" both leave its key out of the request.
                    RequestParams params = new RequestParams(Cons.APP.JD_TRACKS_URL);
                    params.addBodyParameter("client_id", Cons.APP.JD_CLIENT_ID);
                    params.addBodyParameter("format", "jsonpretty");
                    if (!TextUtils.isEmpty(pId)) {
                        params.addBodyParameter("id", pId);
                    }
                    if (!TextUtils.isEmpty(pLimit)) {
                        params.addBodyParameter("limit", pLimit);
                    }
                    if (!TextUtils.isEmpty(pOrder)) {
                        params.addBodyParameter("order", pOrder);
                    }
                    params.addBodyParameter("type", "single albumtrack");
                    if (!TextUtils.isEmpty(pOffset)) {
                        params.addBodyParameter("offset", pOffset);
                    }
                    if (!TextUtils.isEmpty(pName)) {
                        params.addBodyParameter("name", pName);
                    }
                    if (!TextUtils.isEmpty(pNameSearch)) {
                        params.addBodyParameter("namesearch", pNameSearch);
                    }
                    if (!TextUtils.isEmpty(pImageSize)) {
                        params.addBodyParameter("imagesize", pImageSize);
                    }
                    if (!TextUtils.isEmpty(pAudioFormat)) {
                        params.addBodyParameter("audioformat", pAudioFormat);
                    }
                    if (!TextUtils.isEmpty(pAudioDlFormat)) {
                        params.addBodyParameter("audiodlformat", pAudioDlFormat);
                    }
                    if (!TextUtils.isEmpty(pSearchContent)) {
                        params.addBodyParameter("search", pSearchContent);
                    }
                    // The anonymous TypeToken subclass captures the full type for Gson to parse
                    // into.
                    Type type = new TypeToken<JdMp3Resp>() {
                    }.getType();
                    JdMp3Resp baseResp = doRequest(pActivity, params, HttpMethod.GET, type);
                    if (baseResp != null) {
                        pEmitter.onNext(baseResp);
                    }
                    pEmitter.onComplete();
                }
            } catch (Exception e) {
                pEmitter.tryOnError(e);
            }
        }).compose(RxTransformer.observable2Main()).subscribe(pObserver, pThrowable);
    }

    /**
     * free-mp3 搜索
     */
    public Disposable doRequestFreeMp3Songs(FragmentActivity pActivity, String pKeyword,
                                           Consumer<FreeMp3Resp> pObserver, Consumer<Throwable> pThrowable) {
        return Observable.create((ObservableEmitter<FreeMp3Resp> pEmitter) -> {
            try {
                if (!pEmitter.isDisposed()) {
                    RequestParams params = new RequestParams(Cons.APP.FREE_MP3_URL);
                    // The keyword is sent as the q query parameter exactly as given, with no empty
                    // check.
                    params.addQueryStringParameter("q", pKeyword);
                    Type type = new TypeToken<FreeMp3Resp>() {
                    }.getType();
                    FreeMp3Resp baseResp = doRequest(pActivity, params, HttpMethod.GET, type);
                    if (baseResp != null) {
                        pEmitter.onNext(baseResp);
                    }
                    pEmitter.onComplete();
                }
            } catch (Exception e) {
                pEmitter.tryOnError(e);
            }
        }).compose(RxTransformer.observable2Main()).subscribe(pObserver, pThrowable);
    }

    /**
     * 扫描下载目录中的歌曲列表
     */
    public Disposable doScanDownloadSongs(FragmentActivity pActivity, boolean pShowLoading,
                                          Consumer<List<SongInfo>> pObserver, Consumer<Throwable> pThrowable) {
        // The loading view is shown on the calling thread before subscribing, while the scan
        // itself runs inside the Observable.
        if (pShowLoading) {
            ProgressViewUtils.show(pActivity, pActivity.getResources().getString(R.string.toast_loading), false, null);
        }
        // There is no try/catch here: an exception thrown by doScanSongsLocal leaves the create
        // lambda, and RxJava routes it to pThrowable.
        return Observable.create((ObservableEmitter<List<SongInfo>> pEmitter) -> {
            if (!pEmitter.isDisposed()) {
                List<SongInfo> songInfo = doScanSongsLocal(pActivity);
                if (songInfo != null) {
                    pEmitter.onNext(songInfo);
                }
                pEmitter.onComplete();
            }
        }).compose(RxTransformer.observable2Main()).subscribe(pObserver, pThrowable);
    }


    /**
     * Builds one SongInfo per MediaStore audio row whose DATA path starts with the download path,
     * via LIKE with a trailing %. A path such as /sdcard/Music/ becomes /sdcard/Music/% and
     * matches files in subfolders too. A null cursor yields an empty list.
     */
    public List<SongInfo> doScanSongsLocal(Context pContext) {
        ContentResolver resolver = pContext.getContentResolver();
        resolver.notifyChange(Uri.parse("content://media"), null);
        String where = MediaStore.Audio.Media.DATA + " like ?";
        String pathPattern = SwitchUtils.getDownloadPath() + "%";
        String[] selectionArgs = new String[]{pathPattern};
        List<SongInfo> list = new ArrayList<>();
        // A null projection returns all columns, which the many getColumnIndex lookups below rely
        // on.
        Cursor cursor = pContext.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, where, selectionArgs, null);
        if (cursor == null) {
            return list;
        }
        while (cursor.moveToNext()) {
            SongInfo song = new SongInfo();
            String songid = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
            if (!TextUtils.isEmpty(songid)) {
                song.setSongId(songid);
            }
            String displayName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME));
            String songName = FileUtils.getPathFromName(displayName);
            if (!TextUtils.isEmpty(songName)) {
                song.setSongName(songName);
            }
            // The description keeps the raw display name, while the song name is derived from it
            // by FileUtils.
            song.setDescription(displayName);
            // Year, times and size are stored as the decimal text of the column's long value.
            song.setYear(String.valueOf(cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.YEAR))));


            String songUrl = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
            if (TextUtils.isEmpty(songUrl)) {
                songUrl = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.buildUpon().appendPath(songid).build().toString();
            }
            if (!TextUtils.isEmpty(songUrl)) {
                song.setSongUrl(songUrl);
            }
            long duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
            // A zero or negative MediaStore duration is replaced by one read from the file at
            // songUrl.
            if (duration <= 0) {
                duration = FileUtils.getAudioFileDuration(songUrl);
            }
            song.setDuration(duration);
            song.setPublishTime(String.valueOf(cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DATE_ADDED))));
            song.setModifiedTime(String.valueOf(cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DATE_MODIFIED))));
            String albumId = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
            if (!TextUtils.isEmpty(albumId)) {
                song.setAlbumId(albumId);
            }
            if (!TextUtils.isEmpty(albumId)) {
                // Art is loaded only when an album id exists, with allowDefault false so songs
                // without art get no bitmap, and small false so the decode targets 600 px; each
                // row decodes its own bitmap on the scanning thread.
                Bitmap albumCover = getArtwork(pContext, Long.parseLong(songid), Long.parseLong(albumId), false, false);
                if (albumCover != null) {
                    song.setSongCoverBitmap(albumCover);
                }
            }
            String albumName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));
            if (!TextUtils.isEmpty(albumName)) {
                song.setAlbumName(albumName);
            }
            String mimeType = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.MIME_TYPE));
            if (!TextUtils.isEmpty(mimeType)) {
                song.setMimeType(mimeType);
            }
            // The artist column fills the album artist, and an empty value becomes "Unknown".
            String albumArtist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
            if (!TextUtils.isEmpty(albumArtist)) {
                song.setAlbumArtist(albumArtist);
            } else {
                song.setAlbumArtist("Unknown");
            }
            song.setSize(String.valueOf(cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.SIZE))));

            list.add(song);
        }
        // The cursor is closed after the loop, and the list is returned even when no row matched.
        cursor.close();
        return list;

    }


    /**
     * A negative album id first tries the per-song art entry and then the default when allowed.
     * Otherwise the album-art URI is decoded in two passes, and a FileNotFoundException falls back
     * to getArtworkFromFile and then to the default.
     */
    public static Bitmap getArtwork(Context context, long songid, long albumid, boolean allowDefault, boolean small) {
        if (albumid < 0) {
            if (songid >= 0) {
                Bitmap bm = getArtworkFromFile(context, songid, -1);
                if (bm != null) {
                    return bm;
                }
            }
            if (allowDefault) {
                return getDefaultArtwork(context, small);
            }
            return null;
        }
        ContentResolver res = context.getContentResolver();
        Uri uri = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), albumid);
        if (uri != null) {
            InputStream inputstream = null;
            try {
                inputstream = res.openInputStream(uri);
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 1;
                // Only read the image size first
                options.inJustDecodeBounds = true;
                // The bounds pass fills outWidth and outHeight without allocating pixels, so the
                // sample size can be chosen before the real decode.
                BitmapFactory.decodeStream(inputstream, null, options);
                if (small) {
                    options.inSampleSize = computeSampleSize(options, 40);
                } else {
                    options.inSampleSize = computeSampleSize(options, 600);
                }
                // Decode bitmap with inSampleSize set
                options.inJustDecodeBounds = false;
                options.inDither = false;
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                // The first stream has been read by the bounds pass, so it is closed and the URI
                // reopened for the full decode.
                try {
                    if (inputstream != null) {
                        inputstream.close();
                    }
                } catch (Exception ex) {
                }
                inputstream = res.openInputStream(uri);
                return BitmapFactory.decodeStream(inputstream, null, options);
            } catch (FileNotFoundException ex) {
                Bitmap bm = getArtworkFromFile(context, songid, albumid);
                if (bm != null) {
                    // A bitmap with no reported config is copied to RGB_565; if that copy yields
                    // null and defaults are allowed, the default art is returned instead.
                    if (bm.getConfig() == null) {
                        bm = bm.copy(Bitmap.Config.RGB_565, false);
                        if (bm == null && allowDefault) {
                            return getDefaultArtwork(context, small);
                        }
                    }
                } else if (allowDefault) {
                    bm = getDefaultArtwork(context, small);
                }
                return bm;
            } finally {
                try {
                    if (inputstream != null) {
                        inputstream.close();
                        inputstream = null;
                    }
                } catch (Exception ex) {
                }
            }
        }
        return null;
    }

    private static Bitmap getArtworkFromFile(Context context, long songid, long albumid) {
        Bitmap bm = null;
        if (albumid < 0 && songid < 0) {
            throw new IllegalArgumentException("Must specify an album or a song id");
        }
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            FileDescriptor fd = null;
            ParcelFileDescriptor pfd;
            if (albumid < 0) {
                Uri uri = Uri.parse("content://media/external/audio/media/" + songid + "/albumart");
                pfd = context.getContentResolver().openFileDescriptor(uri, "r");
                if (pfd != null) {
                    fd = pfd.getFileDescriptor();
                }
            } else {
                Uri uri = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), albumid);
                pfd = context.getContentResolver().openFileDescriptor(uri, "r");
                if (pfd != null) {
                    fd = pfd.getFileDescriptor();
                }
            }
            options.inSampleSize = 1;
            // Only partially decode the image file, just to determine
            // the image size to calculate how much to scale down
            options.inJustDecodeBounds = true;
            // The bounds-only pass sets the size that computeSampleSize uses for the second, full
            // decode from the same descriptor.
            BitmapFactory.decodeFileDescriptor(fd, null, options);

            options.inSampleSize = computeSampleSize(options, 600);
            // Now actually decode the image, with the inSampleSize set
            options.inJustDecodeBounds = false;
            options.inDither = false;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            bm = BitmapFactory.decodeFileDescriptor(fd, null, options);
            pfd.close();
        } catch (Exception ex) {
        }
        return bm;
    }

    /**
     * Decodes in RGB_565, two bytes per pixel; only small requests get the drawable, and other
     * requests get null.
     */
    public static Bitmap getDefaultArtwork(Context context, boolean small) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inPreferredConfig = Bitmap.Config.RGB_565;

        if (small) {
            return BitmapFactory.decodeResource(context.getResources(), R.drawable.default_art, opts);
        }
        return null;
    }

    /**
     * Picks a downsampling factor from the larger of the width and height ratios to target. For
     * 2000x1000 with target 600, the ratios are 3 and 1, so the candidate is 3; width 2000/3 = 666
     * stays at or above 600, but height 1000 is over 600 and 1000/3 = 333 falls below it, so the
     * result is 2.
     */
    public static int computeSampleSize(BitmapFactory.Options options, int target) {
        int w = options.outWidth;
        int h = options.outHeight;
        int candidateW = w / target;
        int candidateH = h / target;
        int candidate = Math.max(candidateW, candidateH);
        // Both dimensions are below target, so the image is decoded at full size.
        if (candidate == 0) {
            return 1;
        }
        if (candidate > 1) {
            // Each dimension can lower the candidate by one at most, to avoid shrinking that
            // dimension below target, so the factor drops by two at most.
            if ((w > target) && (w / candidate) < target) {
                candidate -= 1;
            }
        }
        if (candidate > 1) {
            if ((h > target) && (h / candidate) < target) {
                candidate -= 1;
            }
        }

        return candidate;
    }

    /**
     * 从页面提取歌曲列表
     */
    public Disposable doRequestSiSongsData(FragmentActivity pActivity, String pUrl,
                                           Consumer<ArrayList<SongInfo>> pObserver, Consumer<Throwable> pThrowable) {
        // Fetches pUrl directly, without setParams, and emits the parsed list even when it is
        // empty; any Throwable, including parse errors, goes to tryOnError.
        return Observable.create((ObservableEmitter<ArrayList<SongInfo>> pEmitter) -> {
            if (!pEmitter.isDisposed()) {
                RequestParams params = new RequestParams(pUrl);
                try {
                    String result = x.http().requestSync(HttpMethod.GET, params, String.class);
                    ArrayList<SongInfo> list = new ArrayList<SongInfo>();
                    Document doc = Jsoup.parse(result);
                    // The [class=...] selectors compare the whole class attribute, so an element
                    // that gains another class no longer matches.
                    Elements elements = doc.select("ul[class=playlist]").select("li");
                    for (Element el : elements) {
                        SongInfo song = new SongInfo();
                        // Missing elements give "" from attr and text, so these fields become
                        // empty strings rather than null.
                        String songUrl = el.select("a[class=playlist-play no-ajax]").attr("data-url");
                        String time = el.select("span[class=playlist-duration]").text();
                        String singer = el.select("span[class=playlist-name-artist]").select("a").text();
                        String songname = el.select("span[class=playlist-name-title]").select("a").text();
                        // Math.random() in [0,1) times 9 plus 1 lies in [1,10), and times 100000
                        // cast to int gives a six-digit id from 100000 to 999999; ids can repeat
                        // across songs.
                        song.setSongId(String.valueOf((int) ((Math.random() * 9 + 1) * 100000)));
                        song.setSongName(songname);
                        song.setArtist(singer);
                        song.setAlbumArtist(singer);
                        song.setTime(time);
                        song.setSongUrl(songUrl);
                        // The same page URL is used both to play and to download the song.
                        song.setDownloadUrl(songUrl);
                        list.add(song);
                    }
                    pEmitter.onNext(list);
                    pEmitter.onComplete();
                } catch (Throwable throwable) {
                    pEmitter.tryOnError(throwable);
                }
            }
        }).compose(RxTransformer.observable2Main()).subscribe(pObserver, pThrowable);
    }


    /**
     * 获取MyToTo信息
     */
    public Disposable doRequestMpInfo(FragmentActivity pActivity, Consumer<MyToToModel> pObserver, Consumer<Throwable> pThrowable) {
        return Observable.create((ObservableEmitter<MyToToModel> pEmitter) -> {
            try {
                if (!pEmitter.isDisposed()) {
                    RequestParams params = new RequestParams(Cons.APP.INFO_URL);
                    Type type = new TypeToken<MyToToModel>() {
                    }.getType();
                    // Parsed through doRequestList, so the model is not cast to BaseResp.
                    MyToToModel baseResp = doRequestList(pActivity, params, HttpMethod.GET, type);
                    if (baseResp != null) {
                        pEmitter.onNext(baseResp);
                    }
                    pEmitter.onComplete();
                }
            } catch (Exception e) {
                pEmitter.tryOnError(e);
            }
        }).compose(RxTransformer.observable2Main()).subscribe(pObserver, pThrowable);
    }


    /**
     * 下载器更新
     */
    public Disposable doRequestUpdateInfo(FragmentActivity pActivity, Consumer<UpdateModel> pObserver, Consumer<Throwable> pThrowable) {
        return Observable.create((ObservableEmitter<UpdateModel> pEmitter) -> {
            try {
                if (!pEmitter.isDisposed()) {
                    RequestParams params = new RequestParams(Cons.APP.UPDATE_URL);
                    Type type = new TypeToken<UpdateModel>() {
                    }.getType();
                    // Same flow as the info request: one fetch, at most one emission, then
                    // completion.
                    UpdateModel baseResp = doRequestList(pActivity, params, HttpMethod.GET, type);
                    if (baseResp != null) {
                        pEmitter.onNext(baseResp);
                    }
                    pEmitter.onComplete();
                }
            } catch (Exception e) {
                pEmitter.tryOnError(e);
            }
        }).compose(RxTransformer.observable2Main()).subscribe(pObserver, pThrowable);
    }


}
