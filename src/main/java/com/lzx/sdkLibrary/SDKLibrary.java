package com.lzx.sdkLibrary;

import android.app.Application;
import android.content.Context;

import com.lzx.sdkLibrary.registry.SDKLibraryRegistry;

/**
 * Entry point: init once from the Application, then reach the player through with().
 */
public final class SDKLibrary {

    private static PlayerControl sPlayer;

    private SDKLibrary() {
    }

    /**
     * Builds the options and registry through the config and creates the player. A second call
     * releases the previous player and replaces it.
     */
    public static synchronized void init(Application application, SDKLibraryConfig config) {
        Context context = application.getApplicationContext();
        if (context == null) {
            context = application;
        }
        SDKLibraryBuilder builder = new SDKLibraryBuilder();
        SDKLibraryRegistry registry = new SDKLibraryRegistry();
        if (config != null) {
            config.applyOptions(context, builder);
            config.applyStarrySkyRegistry(context, registry);
        }
        if (sPlayer != null) {
            sPlayer.release();
        }
        sPlayer = new PlayerControl(context, builder, registry);
    }

    /**
     * The player. Without init a player with default options and no context is created (it then
     * cannot open content:// songs and shows no notification).
     */
    public static synchronized PlayerControl with() {
        if (sPlayer == null) {
            sPlayer = new PlayerControl(null, new SDKLibraryBuilder(), new SDKLibraryRegistry());
        }
        return sPlayer;
    }
}
