package com.galbeno.musicdownloader.ui.dialog

import android.content.Context
import android.view.View
import com.galbeno.musicdownloader.R

/**
 * Menu of one downloaded song: a title and the play, delete, share and set-as-ringtone entries.
 */
class MoreMenuDialog private constructor(context: Context) : MenuDialog(context, R.layout.dialog_more_menu) {

    /**
     * The context is a fragment's activity, so it may be null; show() needs it.
     */
    class Builder(private val context: Context?) : MenuDialog.Builder<Builder>() {

        fun setDeleteListener(listener: View.OnClickListener?) = entry(R.id.tv_more_delete, listener)

        fun setShareListener(listener: View.OnClickListener?) = entry(R.id.tv_more_share, listener)

        fun setPlayListener(listener: View.OnClickListener?) = entry(R.id.tv_more_play, listener)

        fun setRingtoneListener(listener: View.OnClickListener?) = entry(R.id.tv_more_ringtone, listener)

        fun show(): MoreMenuDialog = show(MoreMenuDialog(context!!), R.id.tv_more_title)
    }
}
