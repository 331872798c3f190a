/*
 * Mutable holder pairing a column with one content item; every field has a default, isEnd being 1,
 * so it can be built empty.
 */
package com.zalmebex.ndrcsharebook.model.main

data class NNMainColumn(
        var columnId: String="",
        var type: String = "",
        var columnTitle: String = "",
        var columnImg: String = "",
        var contentId: String = "",
        var contentTitle: String = "",
        var contentUrl: String = "",
        var contentStatus: Int = 0,
        var isEnd: Int = 1
)
