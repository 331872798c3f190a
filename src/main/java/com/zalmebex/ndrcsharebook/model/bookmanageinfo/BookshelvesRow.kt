/*
 * Holds a row option whose id defaults to 0, and getPickerViewText returns names, which is never
 * null here.
 */
package com.zalmebex.ndrcsharebook.model.bookmanageinfo

data class BookshelvesRow(var id:Int = 0, var names:String = ""){

    fun getPickerViewText(): String? {
        return names
    }

}
