/*
 * Data holder pairing two text values, sc and other_sc, both empty by default.
 */
package com.zalmebex.ndrcsharebook.model.main

data class SaveSC(
    var sc :String = "",
    var other_sc:String = ""
)
