/*
 * Header plus an optional error payload; toString labels it FreeMp3Response.
 */
package com.galbeno.musicdownloader.bean.response

class FreeMp3ErrorResp : BaseResp() {
    var error: FreeMp3ErrorModel? = null

    override fun toString(): String {
        return "FreeMp3Response(response=$error)"
    }
}
