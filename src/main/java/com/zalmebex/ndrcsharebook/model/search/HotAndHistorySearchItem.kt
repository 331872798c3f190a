/*
 * Groups two nullable lists of search keywords, one named myList and one named list.
 */
package com.zalmebex.ndrcsharebook.model.search

data class HotAndHistorySearchItem(
        var myList: List<MainSearchKey>?,
        var list:List<MainSearchKey>?
)
