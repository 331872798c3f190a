/*
 * Outermost level: a mutable list of columns, each of which holds its own content entries.
 */
package com.zalmebex.ndrcsharebook.model.main

data class NNMainColumnTwo(
    var NNMainColumnTwos: MutableList<NNMainColumnItem> = ArrayList()
)
