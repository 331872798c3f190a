/*
 * Data holder of five string fields, each defaulting to empty, so a no-argument instance can be
 * built.
 */
package com.zalmebex.ndrcsharebook.model.message

data class SystemMessage (
    var id:String = "",
    var createDate:String = "",
    var content:String = "",
    var sysType:String = "",
    var linkId:String = "",
) {
}
