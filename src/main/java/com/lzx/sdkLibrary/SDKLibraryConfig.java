package com.lzx.sdkLibrary;

import android.content.Context;

import com.lzx.sdkLibrary.registry.SDKLibraryRegistry;

/**
 * Handed to SDKLibrary.init. Subclasses override these to change options and register components;
 * the base versions keep the defaults.
 */
public class SDKLibraryConfig {

    public void applyOptions(Context context, SDKLibraryBuilder builder) {
    }

    public void applyStarrySkyRegistry(Context context, SDKLibraryRegistry registry) {
    }
}
