/*
 * Holds only an account string, which defaults to empty when omitted.
 */
package com.zalmebex.ndrcsharebook.model.user

data class UserInfo (
    var account : String = ""
)
