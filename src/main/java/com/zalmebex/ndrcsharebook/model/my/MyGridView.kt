/*
 * Data holder pairing an id and a drawable, both Int defaulting to 0, with a name.
 */
package com.zalmebex.ndrcsharebook.model.my

data class MyGridView (
    var id:Int = 0,
    var drawable:Int = 0,
    var name:String = "",
)
