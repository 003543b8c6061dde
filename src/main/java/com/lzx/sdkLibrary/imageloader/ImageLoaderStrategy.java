package com.lzx.sdkLibrary.imageloader;

import android.content.Context;

/**
 * Loads a cover image for the library (the notification's large icon). Registered through
 * SDKLibraryRegistry.registryImageLoader.
 */
public interface ImageLoaderStrategy {

    void loadImage(Context context, String url, ImageLoaderCallBack callBack);
}
