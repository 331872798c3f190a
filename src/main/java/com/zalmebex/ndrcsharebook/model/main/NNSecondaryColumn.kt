/*
 * Describes a secondary column by its id, style, title and images, plus a position that defaults
 * to 1.
 */
package com.zalmebex.ndrcsharebook.model.main

data class NNSecondaryColumn(
    //二级栏目id
    var columnId: String = "",
    //二级栏目样式
    var type: String = "",
    var columnTitle: String = "",
    var columnImg: String = "",
    var topImg: String = "",
    //二级栏目位置
    var columnLocation: Int = 1
)
