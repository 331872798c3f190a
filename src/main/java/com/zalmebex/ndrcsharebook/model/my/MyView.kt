/*
 * Data holder of a single Int color that defaults to 0.
 */
package com.zalmebex.ndrcsharebook.model.my

data class MyView (
    var color:Int = 0,
)
