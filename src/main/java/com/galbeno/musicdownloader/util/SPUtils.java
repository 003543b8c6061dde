package com.galbeno.musicdownloader.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.galbeno.musicdownloader.base.MApp;

/**
 * Wraps one private preferences file. createInstance must run first; until then getInstance
 * returns null.
 */
public class SPUtils {

    private final SharedPreferences sp;

    /**
     * volatile, together with the double-checked lock in createInstance, lets other threads see a
     * fully built instance.
     */
    private volatile static SPUtils sInstance;

    private SPUtils(Context context) {
        sp = context.getSharedPreferences("music_downloader_sp", Context.MODE_PRIVATE);
    }

    public static SPUtils getInstance() {
        return sInstance;
    }

    /**
     * Only the first call creates the instance; later calls and their contexts are ignored.
     */
    public static void createInstance(Context context) {
        if (sInstance == null) {
            synchronized (SPUtils.class) {
                if (sInstance == null) {
                    sInstance = new SPUtils(context);
                }
            }
        }
    }

    /**
     * 设置String类型数据
     *
     * @param key 键
     * @param value 值
     */
    public void putStringKeyValue(String key, String value) {
        // Skipped silently while the app context is null. apply() writes in the background.
        if (MApp.Companion.getAppContext() == null) {
            return;
        }
        sp.edit().putString(key, value).apply();
    }

    /**
     * 得到String类型数据
     *
     * @param key 键
     * @param defValue 默认值
     * @return value
     */
    public String getStringKeyValue(String key, String defValue) {
        // Returns null here, not defValue, while the app context is null.
        if (MApp.Companion.getAppContext() == null) {
            return null;
        }
        return sp.getString(key, defValue);
    }

    /**
     * 设置播放音质(int类型数据)
     *
     * @param value 值
     */
    public void putIntPlayKeyValue(int value) {
        sp.edit().putInt("play_sound_quality", value).apply();
    }

    /**
     * 得到播放音质(int类型数据)
     *
     * @return value
     */
    public int getIntPlayKeyValue() {
        // An unset quality reads as 0.
        return sp.getInt("play_sound_quality", 0);
    }

    /**
     * 设置int类型数据
     *
     * @param key 键
     * @param value 值
     */
    public void putIntKeyValue(String key, int value) {
        sp.edit().putInt(key, value).apply();
    }

    /**
     * 得到int类型数据
     * @param key key
     *
     * @return value
     */
    public int getIntKeyValue(String key) {
        return sp.getInt(key, 0);
    }

    public void putBooleanKeyValue(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }

    public boolean getBooleanKeyValue(String key) {
        // An unset key reads as true, so the one boolean switch starts on like the others.
        return sp.getBoolean(key, true);
    }
}
