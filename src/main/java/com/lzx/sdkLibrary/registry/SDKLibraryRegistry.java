package com.lzx.sdkLibrary.registry;

import com.lzx.sdkLibrary.imageloader.ImageLoaderStrategy;

/**
 * Components handed to the library by SDKLibraryConfig.applyStarrySkyRegistry.
 */
public class SDKLibraryRegistry {

    private ImageLoaderStrategy imageLoader;

    public void registryImageLoader(ImageLoaderStrategy imageLoader) {
        this.imageLoader = imageLoader;
    }

    /**
     * Null while no loader was registered; the notification then shows no cover.
     */
    public ImageLoaderStrategy getImageLoader() {
        return imageLoader;
    }
}
