/*
 * Holds a book's id, name, author, press and press date, all as nullable strings.
 */
package com.zalmebex.ndrcsharebook.model.bookmanageinfo

data class BookInfo(var id:String?, var name: String?, var author: String?, var press: String?, var pressDate: String?)
