package com.zalmebex.ndrcsharebook.ui

/**
 * A single confirm action, run by BookUnitDialog when the user agrees.
 */
interface SingleOnclickLis {
    fun click()
}
