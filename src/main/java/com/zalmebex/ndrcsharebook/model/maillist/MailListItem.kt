/*
 * Holds one contact-list group: name, count text, position, flag and users.
 */
package com.zalmebex.ndrcsharebook.model.maillist

data class MailListItem(

    var name: String?,
    var count: String?,
    var position: Int = 0,
    var isIs_down: Boolean = false,
    var users: List<MailListUser>?
)
