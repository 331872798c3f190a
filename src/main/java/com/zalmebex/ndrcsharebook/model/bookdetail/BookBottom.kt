/*
 * Holds three books as flat one/two/three slots of id, name, photo and author strings; every
 * property has a default, so it can be built with no arguments.
 */
package com.zalmebex.ndrcsharebook.model.bookdetail

data class BookBottom(
    var oneId: String = "",
    var oneName: String = "",
    var onePhoto: String = "",
    var oneAuthor: String = "",
    var twoId: String = "",
    var twoName: String = "",
    var twoPhoto: String = "",
    var twoAuthor: String = "",
    var threeId: String = "",
    var threeName: String = "",
    var threePhoto: String = "",
    var threeAuthor: String = ""
)
