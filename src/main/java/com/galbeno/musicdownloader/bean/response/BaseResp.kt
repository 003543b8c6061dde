/*
 * Base for response classes; each carries an optional header that is null until filled.
 */
package com.galbeno.musicdownloader.bean.response

import java.io.Serializable

open class BaseResp : Serializable{

    var headers: BaseHeader? = null

    override fun toString(): String {
        return "BaseResponse(headers=$headers)"
    }
}
