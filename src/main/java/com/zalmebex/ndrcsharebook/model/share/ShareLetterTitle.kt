package com.zalmebex.ndrcsharebook.model.share

/**
 * 首字母
 */
data class ShareLetterTitle(var letter: String = "")
