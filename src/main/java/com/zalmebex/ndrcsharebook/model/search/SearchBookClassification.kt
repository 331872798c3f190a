/*
 * Unlike the other search models, both fields are nullable and have no default.
 */
package com.zalmebex.ndrcsharebook.model.search

data class SearchBookClassification(
        var id: String?,
        var name: String?
)
