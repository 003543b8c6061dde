package com.galbeno.musicdownloader.ui.dialog

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.Window
import android.widget.TextView
import com.galbeno.musicdownloader.R

/**
 * Menu of one downloaded song: a title and the play, delete, share and set-as-ringtone entries.
 * Built and shown through [Builder]; an entry without a listener does nothing when tapped.
 */
class MoreMenuDialog private constructor(context: Context) : Dialog(context) {

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_more_menu)
    }

    /**
     * The context may be null (a fragment's activity); show() then throws IllegalStateException.
     */
    class Builder(private val context: Context?) {
        private var title: String? = null
        private var cancelable = true
        private var canceledOnTouchOutside = true
        private var deleteListener: View.OnClickListener? = null
        private var shareListener: View.OnClickListener? = null
        private var playListener: View.OnClickListener? = null
        private var ringtoneListener: View.OnClickListener? = null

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

        fun setDeleteListener(listener: View.OnClickListener?): Builder {
            this.deleteListener = listener
            return this
        }

        fun setShareListener(listener: View.OnClickListener?): Builder {
            this.shareListener = listener
            return this
        }

        fun setPlayListener(listener: View.OnClickListener?): Builder {
            this.playListener = listener
            return this
        }

        fun setRingtoneListener(listener: View.OnClickListener?): Builder {
            this.ringtoneListener = listener
            return this
        }

        /**
         * Creates the dialog from the settings so far, shows it and returns it.
         */
        fun show(): MoreMenuDialog {
            val dialog = MoreMenuDialog(checkNotNull(context) { "MoreMenuDialog needs a context" })
            dialog.setCancelable(cancelable)
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside)
            dialog.findViewById<TextView>(R.id.tv_more_title).text = title ?: ""
            dialog.findViewById<TextView>(R.id.tv_more_play).setOnClickListener(playListener)
            dialog.findViewById<TextView>(R.id.tv_more_delete).setOnClickListener(deleteListener)
            dialog.findViewById<TextView>(R.id.tv_more_share).setOnClickListener(shareListener)
            dialog.findViewById<TextView>(R.id.tv_more_ringtone).setOnClickListener(ringtoneListener)
            dialog.show()
            return dialog
        }
    }
}
