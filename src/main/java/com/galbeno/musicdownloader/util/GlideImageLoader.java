/*
 * Implements the player library's image loader with Glide, decoding the URL as a Bitmap and
 * forwarding the outcome to the library's callback.
 */
package com.galbeno.musicdownloader.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.lzx.sdkLibrary.imageloader.ImageLoaderCallBack;
import com.lzx.sdkLibrary.imageloader.ImageLoaderStrategy;

/**
 * 类描述：实现图片加载接口的加载图片功能
 */
public class GlideImageLoader implements ImageLoaderStrategy {

    /**
     * 加载图片并返回回调
     *
     * @param mImageUrl      图片地址
     * @param loaderCallBack 加载回调
     */
    @Override
    public void loadImage(Context context, String mImageUrl,
                          final ImageLoaderCallBack loaderCallBack) {
        // 以 Bitmap 方式加载
        Glide.with(context)
                .asBitmap()
                .load(mImageUrl)
                .into(new CustomTarget<Bitmap>() {

                    // Nothing is released here, so the callback's receiver keeps the bitmap
                    // without being told when Glide clears it.
                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                    }

                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        // Success hands the decoded bitmap straight to the callback.
                        loaderCallBack.onBitmapLoaded(resource);
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        // The superclass handler runs first; the error drawable passed on may be
                        // null when no error placeholder is set.
                        loaderCallBack.onBitmapFailed(errorDrawable);
                    }

                });
    }


}
