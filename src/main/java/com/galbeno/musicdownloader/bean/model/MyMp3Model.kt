package com.galbeno.musicdownloader.bean.model

/**
 * One song of the free-mp3 search. Duration is in seconds.
 */
class MyMp3Model : BaseModel() {
    var id: Long = 0
    var title: String? = null
    var artist: String? = null
    var duration: Int = 0
    var url: String? = null
}
