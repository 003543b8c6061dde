package com.lzx.sdkLibrary.imageloader;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

/**
 * Result of one {@link ImageLoaderStrategy#loadImage} call.
 */
public interface ImageLoaderCallBack {

    void onBitmapLoaded(Bitmap bitmap);

    /**
     * The error drawable may be null.
     */
    void onBitmapFailed(Drawable errorDrawable);
}
