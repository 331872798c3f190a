package com.zalmebex.ndrcsharebook.model.my

/**
 * Header row of the "my" page. isSign "0" means already signed in today, "1" not yet;
 * displayIntegral 0 shows the points explanation; msgLen is the unread message count.
 */
data class MyTopItem(
    var img: String? = null,
    var name: String? = null,
    var integral: String? = null,
    var sign: String? = null,
    @set:JvmName("setIsSign") var isSign: String? = null,
    var signNum: String? = null,
    var displayIntegral: Int = 0,
    var msgLen: Int = 0,
)
