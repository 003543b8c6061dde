package com.galbeno.musicdownloader.bean.model

import java.io.Serializable

/**
 * 顶级父类
 */

open class BaseModel : Serializable {

}
