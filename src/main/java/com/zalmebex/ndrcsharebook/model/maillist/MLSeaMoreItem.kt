package com.zalmebex.ndrcsharebook.model.maillist

/**
 * 通讯录搜索更多结果的条目
 */
data class MLSeaMoreItem(
    var name: String = "",
    var items: List<MailListUser> = emptyList()
)
