/*
 * Holds a shelf's id, names, row and lie as nullable strings, and getPickerViewText returns names,
 * which may be null.
 */
package com.zalmebex.ndrcsharebook.model.bookmanageinfo

data class Bookshelves(var id: String?, var names: String?, var row: String?, var lie: String?) {

    fun getPickerViewText(): String? {
        return names
    }

}
