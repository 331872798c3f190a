/*
 * Wraps one nullable keyword string, used as an entry in the keyword lists.
 */
package com.zalmebex.ndrcsharebook.model.search

data class MainSearchKey(
    var keyword: String?
)
