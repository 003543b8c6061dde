/*
 * Body of a FreeMp3Resp; items is null, not empty, when nothing has set it.
 */
package com.galbeno.musicdownloader.bean.response

import com.galbeno.musicdownloader.bean.model.BaseModel
import com.galbeno.musicdownloader.bean.model.MyMp3Model

class FreeMp3Model : BaseModel() {

    var items: List<MyMp3Model>? = null
}
