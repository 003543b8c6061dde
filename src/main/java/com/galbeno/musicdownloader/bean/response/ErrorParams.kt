/*
 * One key/value pair of request parameters, both empty by default.
 */
package com.galbeno.musicdownloader.bean.response

import com.galbeno.musicdownloader.bean.model.BaseModel

class ErrorParams : BaseModel() {

    var key: String = ""
    var value: String = ""
}
