/*
 * Error payload. error_code stays -1 and the strings stay empty unless set; request_params starts
 * as an empty list.
 */
package com.galbeno.musicdownloader.bean.response

import com.galbeno.musicdownloader.bean.model.BaseModel

class FreeMp3ErrorModel() : BaseModel() {
    var error_code: Int = -1
    var error_msg: String = ""
    var request_params: List<ErrorParams> = ArrayList()
    var captcha_sid: String = ""
    var captcha_img: String = ""

}
