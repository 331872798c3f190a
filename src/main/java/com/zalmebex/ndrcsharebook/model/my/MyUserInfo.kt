package com.zalmebex.ndrcsharebook.model.my

/**
 * Content of MyUserInfoResponse. isEader and isOffice are "0" for a leader / an office member;
 * url is the new picture address answered after a change of the user picture.
 */
data class MyUserInfo(
    var img: String? = null,
    var nickName: String? = null,
    var sign: String? = null,
    var name: String? = null,
    var phone: String? = null,
    var zuoji: String? = null,
    var email: String? = null,
    var company: String? = null,
    var office: String? = null,
    var position: String? = null,
    var level: String? = null,
    var isEader: String? = null,
    @set:JvmName("setIsOffice") var isOffice: String? = null,
    var url: String? = null,
)
