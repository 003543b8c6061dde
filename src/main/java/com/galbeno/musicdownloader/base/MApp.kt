/*
 * Sets up process-wide services when the application starts. It stores the application context in
 * a companion field for static access, then initialises preferences, the xUtils HTTP layer, Flurry
 * analytics, the SDKLibrary player and notification channels, and finally Audience Network ads.
 * Callers of getAppContext get null until onCreate has run. The steps run in a fixed order inside
 * one try block, so an exception in one step skips every later step while the app still starts.
 */
package com.galbeno.musicdownloader.base

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.multidex.MultiDexApplication
import com.facebook.ads.AudienceNetworkAds
import com.flurry.android.FlurryAgent
import com.galbeno.musicdownloader.R
import com.galbeno.musicdownloader.util.GlideImageLoader
import com.galbeno.musicdownloader.util.SPUtils
import com.lzx.sdkLibrary.SDKLibrary
import com.lzx.sdkLibrary.SDKLibraryBuilder
import com.lzx.sdkLibrary.SDKLibraryConfig
import com.lzx.sdkLibrary.registry.SDKLibraryRegistry

class MApp : MultiDexApplication() {
    companion object {
        /**
         * Returns the same value as mdContext, which is null before onCreate has set it.
         */
        fun getAppContext(): Context? {
            return mdContext
        }

        /**
         * Holds the Application instance rather than an Activity, so this static field does not
         * keep any screen alive; only this class can assign it.
         */
        var mdContext: Context? = null
            private set
    }

    override fun onCreate() {
        super.onCreate()
        // Assigned before any initialiser below runs, so the context is already set while they
        // execute.
        mdContext = this
        try {
            SPUtils.createInstance(this)
            //init Http Client
            initHttpClient()
            //Init Flurry
            initFlurry()

            initLibrarySdk()

            // init notification channels
            initNotification()

            // Reached only when every earlier step finished without throwing.
            AudienceNetworkAds.initialize(this);

        } catch (e: Exception) {
        }
    }

    private fun initNotification() {
        // Notification channels exist only from API 26 (Android 8.0); on older versions both
        // channels are skipped.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return
        }
        val id: String = this.getString(R.string.notification_channel_id)
        val name: CharSequence = "MD_CHENNEL"
        val description: String = this.getString(R.string.notification_channel_description)
        val mChannel = NotificationChannel(id, name, NotificationManager.IMPORTANCE_LOW)
        mChannel.description = description
        val notificationManager: NotificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.createNotificationChannel(mChannel)

        // Called only after the version check above, because NotificationChannel is unavailable
        // below API 26.
        setUpUpdateNotificationChannel(NotificationManager.IMPORTANCE_LOW)

    }

    /**
     * Registers a second channel, with its own id, name and description from resources, at the
     * importance the caller passes.
     */
    private fun setUpUpdateNotificationChannel(importance: Int) {
        val id: String = this.getString(R.string.app_update_notification_channel_id)
        val name: String = this.getString(R.string.app_update_notification_channel_name)
        val description: String =
            this.getString(R.string.app_update_notification_channel_description)
        val mChannel = NotificationChannel(id, name, importance)

        mChannel.description = description

        val notificationManager: NotificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.createNotificationChannel(mChannel)
    }

    private fun initLibrarySdk() {
        val config = LibraryConfig()
        SDKLibrary.init(this, config)
    }

    /**
     * Options for SDKLibrary.init. It turns on the library's notification and registers
     * GlideImageLoader as its image loader. Each override calls super first, so the base defaults
     * are applied and then changed.
     */
    private class LibraryConfig : SDKLibraryConfig() {
        override fun applyOptions(context: Context, builder: SDKLibraryBuilder) {
            super.applyOptions(context, builder)
            builder.setOpenNotification(true)
        }

        override fun applyStarrySkyRegistry(context: Context, registry: SDKLibraryRegistry) {
            super.applyStarrySkyRegistry(context, registry)
            registry.registryImageLoader(GlideImageLoader())
        }
    }

    private fun initFlurry() {
        // Has its own try, so a Flurry failure does not stop the later steps in onCreate.
        try {
            FlurryAgent.Builder()
                .withLogEnabled(true)
                .build(this, "FLURRY_API_KEY");
        } catch (e: Exception) {
        }

    }

    private fun initHttpClient() {
        org.xutils.x.Ext.init(this);
        org.xutils.x.Ext.setDebug(false); // 是否输出debug日志
    }
}
