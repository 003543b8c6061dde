/*
 * Header plus an optional FreeMp3Model body; toString shows only the body.
 */
package com.galbeno.musicdownloader.bean.response

class FreeMp3Resp : BaseResp() {
    var response: FreeMp3Model? = null

    override fun toString(): String {
        return "FreeMp3Response(response=$response)"
    }
}
