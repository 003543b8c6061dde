/*
 * Response header. code and results_count default to -1, so -1 means the value was never set.
 */
package com.galbeno.musicdownloader.bean.response

import java.io.Serializable

class BaseHeader : Serializable {
    var code: Int = -1
    var results_count: Int = -1
    var status: String? = null
    var error_message: String? = null
    var next: String? = null
    var warnings: String? = null

}
