/*
 * Data holder of an id, which defaults to -1 rather than 0, and three strings.
 */
package com.zalmebex.ndrcsharebook.model.my

data class MyLinearView (
    var id:Int = -1,
    var name:String = "",
    var adminPhone:String = "",
    var url:String = "",
)
