package com.galbeno.musicdownloader.ui.dialog

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.Window
import android.widget.TextView

/**
 * A menu dialog: a title and entries, each a view whose tap runs its listener. Subclasses name the
 * layout; an entry without a listener does nothing when tapped.
 */
open class MenuDialog(context: Context, layout: Int) : Dialog(context) {

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(layout)
    }

    /**
     * Collects the title, the cancel behaviour and the entries' listeners; [show] wires them to a
     * new dialog and shows it.
     */
    abstract class Builder<B : Builder<B>> {
        private var title: String? = null
        private var cancelable = true
        private var canceledOnTouchOutside = true
        private val listeners = HashMap<Int, View.OnClickListener?>()

        @Suppress("UNCHECKED_CAST")
        private fun self() = this as B

        fun setTitle(title: String?) = self().also { this.title = title }

        fun setCancelable(cancelable: Boolean) = self().also { this.cancelable = cancelable }

        fun setCanceledOnTouchOutside(canceledOnTouchOutside: Boolean) =
            self().also { this.canceledOnTouchOutside = canceledOnTouchOutside }

        protected fun entry(id: Int, listener: View.OnClickListener?) = self().also { listeners[id] = listener }

        protected fun <D : MenuDialog> show(dialog: D, titleId: Int): D {
            dialog.setCancelable(cancelable)
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside)
            dialog.findViewById<TextView>(titleId).text = title ?: ""
            for ((id, listener) in listeners) {
                dialog.findViewById<View>(id).setOnClickListener(listener)
            }
            dialog.show()
            return dialog
        }
    }
}
