package com.galbeno.musicdownloader.bean.model

/**
 * Info server answer; none of its content is read.
 */
class MyToToModel : BaseModel()
