package com.galbeno.musicdownloader.ui.widget

import android.content.Context
import android.util.AttributeSet
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.layout.SmartRefreshLayout

/**
 * The app's SmartRefreshLayout, with a classic footer for load-more.
 */
class MusicRefreshLayout(context: Context, attrs: AttributeSet?) : SmartRefreshLayout(context, attrs) {

    override fun onFinishInflate() {
        // The footer is set only after the layout has sorted out its children from XML, so it is
        // not taken for the header or the content there.
        super.onFinishInflate()
        setRefreshFooter(ClassicsFooter(context))
    }
}
