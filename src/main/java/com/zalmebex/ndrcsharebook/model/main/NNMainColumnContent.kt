/*
 * Holds one column entry's title, ids, page URL and display style, all as strings that default to
 * empty.
 */
package com.zalmebex.ndrcsharebook.model.main

data class NNMainColumnContent(
        var title: String = "",
        var channel_type_id: String = "",
        var id: String = "",//id
        var url: String = "",//网页内容地址
        var displayType: String = "",//显示样式
        var isEdata: String = "",

)
