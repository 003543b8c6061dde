/*
 * Shows a placeholder for screens with no content: an image and a description text, inflated from
 * a layout into this FrameLayout when it is built. Each show method looks up its child views by id
 * on every call, so the layout must contain empty_img, empty_tv_desc and tv_empty_refresh. The
 * showEmpty, showDefaultEmpty and showNoNetwork presets hide the refresh label and then pass a
 * fixed image and string to show.
 */
package com.galbeno.musicdownloader.ui.widget

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.galbeno.musicdownloader.R

class EmptyDefaultView : FrameLayout {

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : this(context, attrs, defStyleAttr, 0)
    /**
     * The shorter constructors all chain into this one, so the layout is inflated once per
     * instance.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int)
            : super(context, attrs, defStyleAttr) {
        init()
    }

    private fun init() {
        View.inflate(context, R.layout.default_view_empty, this)
    }

    /**
     * 获取到数据后设置数据
     * @param resId empty资源
     * @param desc 错误描述
     * @param descResId 错误描述资源id
     */
    fun show(@DrawableRes resId: Int, desc: String = "", @StringRes descResId: Int = 0) {
        val emptyImg = findViewById<ImageView>(R.id.empty_img)
        emptyImg.setImageResource(resId)
        val emptyTvDesc = findViewById<TextView>(R.id.empty_tv_desc)
        // A non-empty desc wins and descResId is used only when desc is empty, e.g. show(img, "",
        // R.string.x) displays the text of R.string.x.
        if(TextUtils.isEmpty(desc)) {
            emptyTvDesc.setText(descResId)
        } else {
            emptyTvDesc.text = desc
        }
    }

    fun setEmptyBg(@ColorRes colorId: Int) {
    }

    fun showEmpty() {
        val refreshLabel = findViewById<TextView>(R.id.tv_empty_refresh)
        refreshLabel.visibility = View.GONE
        val str = context.getString(R.string.str_no_data)
        show(R.drawable.ic_no_files, str)
    }

    fun showDefaultEmpty() {
        val refreshLabel = findViewById<TextView>(R.id.tv_empty_refresh)
        refreshLabel.visibility = View.GONE
        val str = context.getString(R.string.str_no_data)
        show(R.drawable.ic_no_files, str)
    }

    /**
     * These are the same steps as showEmpty, but with the no-network string and the no-wifi image.
     */
    fun showNoNetwork() {
        val refreshLabel = findViewById<TextView>(R.id.tv_empty_refresh)
        refreshLabel.visibility = View.GONE
        val str = context.getString(R.string.str_no_network)
        show(R.drawable.ic_no_wifi, str)
    }

}
