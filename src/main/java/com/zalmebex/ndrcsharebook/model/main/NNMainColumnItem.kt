/*
 * Pairs a column's id, type, title and image with its content entries; each new instance gets its
 * own empty list by default.
 */
package com.zalmebex.ndrcsharebook.model.main

data class NNMainColumnItem( var columnId: String = "",
                             var type: String = "",
                             var columnTitle: String = "",
                             var columnImg: String = "",
                             var NNMainColumns: MutableList<NNMainColumnContent> = ArrayList()
)
