/*
 * Holds one normative-document entry as nine string fields, each empty by default so the class can
 * be built without arguments.
 */
package com.zalmebex.ndrcsharebook.model.normativedocument

data class NDBottom(
    var id: String = "",
    var title: String = "",
    var writingNum: String = "",
    var writingDate: String = "",
    var img: String = "",
    var guifanType: String = "",
    var author: String = "",
    var guihuajieduan: String = "",
    var tellDate: String = ""
) {

}
