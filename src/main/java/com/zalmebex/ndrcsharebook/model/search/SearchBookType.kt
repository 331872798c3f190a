/*
 * An id and name pair; empty-string defaults allow construction without arguments.
 */
package com.zalmebex.ndrcsharebook.model.search

data class SearchBookType(
        var id: String = "",
        var name: String = ""
)
