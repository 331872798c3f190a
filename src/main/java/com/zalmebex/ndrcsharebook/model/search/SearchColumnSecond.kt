/*
 * Child entry listed under SearchColumnOne.items; fields default to empty strings.
 */
package com.zalmebex.ndrcsharebook.model.search

data class SearchColumnSecond(
        var id: String = "",
        var name: String = ""
)
