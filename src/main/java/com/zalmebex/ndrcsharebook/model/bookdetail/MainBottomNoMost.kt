/*
 * Pairs a mutable title with an integer mark, and data-class equality compares both of them.
 */
package com.zalmebex.ndrcsharebook.model.bookdetail

data class MainBottomNoMost(var title:String, var mark:Int)
