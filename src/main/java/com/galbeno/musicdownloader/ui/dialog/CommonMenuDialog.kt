package com.galbeno.musicdownloader.ui.dialog

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.Window
import android.widget.TextView
import com.galbeno.musicdownloader.R

/**
 * Menu of one search result: a title and the licence link, download and play entries. Built and
 * shown through [Builder]; an entry without a listener does nothing when tapped.
 */
class CommonMenuDialog private constructor(context: Context) : Dialog(context) {

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_common_menu)
    }

    class Builder(private val context: Context) {
        private var title: String? = null
        private var cancelable = true
        private var canceledOnTouchOutside = true
        private var hideCC = false
        private var ccListener: View.OnClickListener? = null
        private var downloadListener: View.OnClickListener? = null
        private var playListener: View.OnClickListener? = null

        fun setTitle(title: String?): Builder {
            this.title = title
            return this
        }

        fun setCancelable(cancelable: Boolean): Builder {
            this.cancelable = cancelable
            return this
        }

        fun setCanceledOnTouchOutside(canceledOnTouchOutside: Boolean): Builder {
            this.canceledOnTouchOutside = canceledOnTouchOutside
            return this
        }

        /**
         * True hides the licence-link entry.
         */
        fun hideCC(hide: Boolean): Builder {
            this.hideCC = hide
            return this
        }

        fun setCCListener(listener: View.OnClickListener?): Builder {
            this.ccListener = listener
            return this
        }

        fun setDownloadListener(listener: View.OnClickListener?): Builder {
            this.downloadListener = listener
            return this
        }

        fun setPlayListener(listener: View.OnClickListener?): Builder {
            this.playListener = listener
            return this
        }

        /**
         * Creates the dialog from the settings so far, shows it and returns it.
         */
        fun show(): CommonMenuDialog {
            val dialog = CommonMenuDialog(context)
            dialog.setCancelable(cancelable)
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside)
            dialog.findViewById<TextView>(R.id.tv_menu_title).text = title ?: ""
            val ccView = dialog.findViewById<TextView>(R.id.tv_menu_cc)
            ccView.visibility = if (hideCC) View.GONE else View.VISIBLE
            ccView.setOnClickListener(ccListener)
            dialog.findViewById<TextView>(R.id.tv_menu_download).setOnClickListener(downloadListener)
            dialog.findViewById<TextView>(R.id.tv_menu_play).setOnClickListener(playListener)
            dialog.show()
            return dialog
        }
    }
}
