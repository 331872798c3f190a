/*
 * Holds one mail-list person's contact and organisation details as nullable strings, with an Int
 * posi that defaults to 0.
 */
package com.zalmebex.ndrcsharebook.model.maillist

data class MailListUser(
    var id: String?,
    var phone: String?,
    var email: String?,
    var name: String?,
    var nameHtml: String?,
    var img: String?,
    var level: String?,
    var zuoji: String?,
    var office: String?,
    var position: String?,
    var company: String?,
    var displayDetail: String?,
    var posi: Int = 0
)
