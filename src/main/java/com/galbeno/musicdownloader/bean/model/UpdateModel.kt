package com.galbeno.musicdownloader.bean.model

/**
 * Update server answer: dialog_state 1002 asks to move to the app named by package_name; an
 * answer without it reads as blank.
 */
class UpdateModel : BaseModel() {
    var dialog_state: Int = 0
    var package_name: String? = ""
}
