/*
 * Holds one recommendation entry, and every field is nullable, so any of them may be absent.
 */
package com.zalmebex.ndrcsharebook.model.bookdetail

data class RecommendRecord(var id: String?, var name: String?, var content: String?, var img: String?, var createDate: String?)
