package com.zalmebex.ndrcsharebook.model.share

/**
 * 标题
 */
data class ShareTitle(var title: String = "")
