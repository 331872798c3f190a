/*
 * Data holder of three Int counters named integral, continueDay and newIntegral, each defaulting
 * to 0.
 */
package com.zalmebex.ndrcsharebook.model.my

data class MySignInItem (
    var integral:Int = 0,
    var continueDay:Int = 0,
    var newIntegral:Int = 0,
)
