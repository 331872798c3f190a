/*
 * Holds one user's record as a mutable data class in which every property is nullable except the
 * two Int fields, which default to zero.
 */
package com.zalmebex.ndrcsharebook.model.user

/**
 * Being a data class, its equality, hashCode, toString and copy cover every listed property,
 * including password and token.
 */
data class User(
    var id: String?,
    var role: String?,
    var officeName: String?,
    var sourceName: String?,
    var officeId: String?,
    var phone: String?,
    var password: String?,
    var email: String?,
    var account: String?,
    var logintype: String?,
    var dzsurl: String?,
    var istuisong: String?,
    var token: String?,
    var isOpen: String?,
    var displayStudy: String?,
    var pressUrl: String?,
    var pressTitle: String?,
    var pressText: String?,
    var isView: Int = 0,
    var isNn: String?,
    var weatherNeeded: String?,
    var isOpenClient: Int = 0,
    var vodAccid: String?,
    var vodToken: String?
)
