/*
 * A process-wide holder of lists keyed by string: one screen stores a list with setListData, and
 * another fetches it with getListData under the same key. The single instance is created lazily
 * under double-checked locking, and both accessors synchronize on it.
 */
package com.galbeno.musicdownloader.general;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Hands lists between screens by key.
 */
public class DataHolder {
    private static volatile DataHolder instance;
    private final Map<String, List<?>> data = new HashMap<>();

    private DataHolder() {
    }

    public static DataHolder getInstance() {
        if (instance == null) {
            synchronized (DataHolder.class) {
                if (instance == null) {
                    instance = new DataHolder();
                }
            }
        }
        return instance;
    }

    public synchronized void setListData(String key, List<?> list) {
        // A second set under the same key replaces the first. The list reference is stored as
        // given.
        data.put(key, list);
    }

    /**
     * Null when nothing was set under the key.
     */
    @SuppressWarnings("unchecked")
    public synchronized <T> List<T> getListData(String key) {
        // The cast is unchecked, so a wrong T shows up only when an element is used.
        return (List<T>) data.get(key);
    }
}
