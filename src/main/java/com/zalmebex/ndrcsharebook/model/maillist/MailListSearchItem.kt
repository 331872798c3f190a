/*
 * One search result entry with an id, a name and nullable users.
 */
package com.zalmebex.ndrcsharebook.model.maillist

data class MailListSearchItem(

    var id: String?,
    var name: String?,
    var items: List<MailListUser>?
)
