/*
 * Plain holder of a name, height and mark. The secondary constructors leave mark at 0, or take
 * height first.
 */
package com.zalmebex.ndrcsharebook.model.main

data class EmptyBottom(
    var emptyName: String = "",
    var height: Int = 0,
    var mark: Int = 0
) {
    constructor(emptyName: String, height: Int) : this() {
        this.emptyName = emptyName
        this.height = height
    }

    /**
     * This parameter order differs from the primary constructor's (String, Int, Int), which keeps
     * the two signatures distinct.
     */
    constructor(height: Int, emptyName: String, mark: Int) : this() {
        this.emptyName = emptyName
        this.height = height
        this.mark = mark
    }
}
