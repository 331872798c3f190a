package com.zalmebex.ndrcsharebook.ui

/**
 * Position (as decimal text) of the level-one column a level-two search column belongs to.
 */
data class SplitPosi(var posi: String? = "0")
