package com.zalmebex.ndrcsharebook.model.unit

/**
 * 单位信息实体类
 */
data class Unit(
    var name: String = "",
    var sourceName: String = "",
    var id: String = "",
    var nameHtml: String = "",
    var isOpen: String = "",
    var displayStudy: String = "",
    var isNn: String = "1",
    var weatherNeeded: String = "1"
)
