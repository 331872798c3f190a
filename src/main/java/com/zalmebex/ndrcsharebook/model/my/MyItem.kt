package com.zalmebex.ndrcsharebook.model.my

/**
 * Content of MyResponse. adminPhone and menus are vals so that callers can smart-cast them
 * after a null check.
 */
data class MyItem(
    var img: String? = null,
    var integral: String? = null,
    @set:JvmName("setIsSign") var isSign: String? = null,
    var name: String? = null,
    var sign: String? = null,
    var signNum: String? = null,
    var displayIntegral: Int = 0,
    val adminPhone: String? = null,
    val menus: List<MyLinearView>? = null,
)
