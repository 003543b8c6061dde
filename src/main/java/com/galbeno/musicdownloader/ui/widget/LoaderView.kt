package com.galbeno.musicdownloader.ui.widget

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Window
import android.widget.ProgressBar

/**
 * A small loading overlay over the activity: a progress circle in a dialog that neither back nor
 * an outside tap can close. show() and hide() may each be called any number of times.
 */
class LoaderView(private val activity: Activity) {

    private var dialog: Dialog? = null

    fun show() {
        if (activity.isFinishing) return
        val loader = dialog ?: createDialog().also { dialog = it }
        if (!loader.isShowing) {
            loader.show()
        }
    }

    fun hide() {
        val loader = dialog ?: return
        if (loader.isShowing) {
            try {
                loader.dismiss()
            } catch (e: Exception) {
                // The activity's window is already gone; nothing is left to hide.
            }
        }
    }

    private fun createDialog(): Dialog {
        val loader = Dialog(activity)
        loader.requestWindowFeature(Window.FEATURE_NO_TITLE)
        loader.setContentView(ProgressBar(activity))
        loader.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        loader.setCancelable(false)
        loader.setCanceledOnTouchOutside(false)
        return loader
    }
}
