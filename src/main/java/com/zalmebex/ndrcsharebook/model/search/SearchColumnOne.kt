/*
 * Parent column whose items hold SearchColumnSecond children, empty by default.
 */
package com.zalmebex.ndrcsharebook.model.search

data class SearchColumnOne(
        var id: String = "",
        var name: String = "",
        var items: List<SearchColumnSecond> = listOf()
)
