/*
 * Holds one book application as nullable, mutable strings, so any field may be absent;
 * BookApplicationsResponse carries a list of these.
 */
package com.zalmebex.ndrcsharebook.model.bookapplication

data class BookApplication (
    var id :String?,
    var names :String?,
    var useravatar :String?,
    var user :String?,
    var isding :String?,
    var bookImg :String?,
    var dcount :String?,
    var createtime :String?,
    var bookcbs :String?,
    var bookauthor :String?,
    var bookcbyear :String?

    )
