/*
 * Plain holder for a book office entry, whose open flag is a string that defaults to "0".
 */
package com.zalmebex.ndrcsharebook.model.search

data class BookUnit(
        var name: String = "",
        var id: String = "",
        var nameHtml: String = "",
        var isOpen: String = "0"
)
