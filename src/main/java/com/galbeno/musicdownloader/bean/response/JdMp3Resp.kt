/*
 * Header plus a list of tracks in results, which is null until set.
 */
package com.galbeno.musicdownloader.bean.response

import com.galbeno.musicdownloader.bean.model.JdMp3Model

class JdMp3Resp : BaseResp() {
    var results: List<JdMp3Model>? = null
}
