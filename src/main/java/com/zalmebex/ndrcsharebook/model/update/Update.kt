package com.zalmebex.ndrcsharebook.model.update

/**
 * app更新实体类
 */
data class Update(
    var url: String?,
    var updateMessage: String?,
    var versionCode: String?,
    var up: String?
)
