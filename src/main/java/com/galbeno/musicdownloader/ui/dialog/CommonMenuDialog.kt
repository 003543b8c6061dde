/*
 * Builds the menu for a single search result. Its Builder adds a flag for hiding the licence entry
 * to the shared MenuDialog builder and routes the three entries' listeners through entry(). show()
 * creates the dialog, applies the flag, then lets the shared show() set the title, cancel
 * behaviour and listeners.
 */
package com.galbeno.musicdownloader.ui.dialog

import android.content.Context
import android.view.View
import com.galbeno.musicdownloader.R

/**
 * Menu of one search result: a title and the licence link, download and play entries.
 */
class CommonMenuDialog private constructor(context: Context) : MenuDialog(context, R.layout.dialog_common_menu) {

    class Builder(private val context: Context) : MenuDialog.Builder<Builder>() {
        private var hideCC = false

        /**
         * True hides the licence-link entry.
         */
        fun hideCC(hide: Boolean) = also { hideCC = hide }

        fun setCCListener(listener: View.OnClickListener?) = entry(R.id.tv_menu_cc, listener)

        fun setDownloadListener(listener: View.OnClickListener?) = entry(R.id.tv_menu_download, listener)

        fun setPlayListener(listener: View.OnClickListener?) = entry(R.id.tv_menu_play, listener)

        fun show(): CommonMenuDialog = show(CommonMenuDialog(context).apply {
            // hideCC is read only here, so calling hideCC after show() does not change the dialog
            // already shown.
            findViewById<View>(R.id.tv_menu_cc).visibility = if (hideCC) View.GONE else View.VISIBLE
        }, R.id.tv_menu_title)
    }
}
