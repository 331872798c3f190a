/*
 * Holds one mutable title string, with data-class equality, copying and toString.
 */
package com.zalmebex.ndrcsharebook.model.bookdetail

data class MainBottom(var title: String)
