/*
 * Holds one book search result; every field defaults to an empty string, never null.
 */
package com.zalmebex.ndrcsharebook.model.search

data class SearchBook(
        var id: String = "",
        var name: String = "",
        var pressDate: String = "",
        var coverImg: String = "",
        var author: String = ""
)
